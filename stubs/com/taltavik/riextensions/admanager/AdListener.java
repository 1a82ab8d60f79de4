// Stand-in for the ad SDK's listener interface (the ad networks are not rebuilt here): the
// callbacks the ad manager stand-in gives the game.
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.AdConfig;

public interface AdListener {
    void onAdShown();

    void onReturnFromAd();

    void onAdClosed();

    void onVideoSkipped();

    void onVideoCompleted();

    void onAdConfig(AdConfig config);

    void onAdDownloaded(String adKey);

    void onAdDownloadFailed(String adKey);

    void onAdEnded();
}
