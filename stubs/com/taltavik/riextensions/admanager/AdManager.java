// Stand-in for the ad manager over AppLovin, AdMob and Unity Ads (interstitials, videos, native
// ads), which are not rebuilt here: no ad is ever cached or shown, and the listener is told so.
package com.taltavik.riextensions.admanager;

public class AdManager {
    /** What the game asked of the ad service, in order ("cacheAd start", "showAd middle"...), as its log would show. */
    public static final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
    public static int refreshInterval;
    private static AdListener listener;
    private static boolean enabled;
    private static boolean consent;

    public static void preInit() {
    }

    public static void setUp() {
    }

    public static void init() {
    }

    public static void setConsent(boolean userConsent) {
        consent = userConsent;
    }

    public static void setListener(AdListener adListener) {
        listener = adListener;
    }

    public static void enableAds() {
        enabled = true;
    }

    public static void disableAds() {
        enabled = false;
    }

    /** No ad network fills the request. */
    public static void cacheAd(String key) {
        requests.add("cacheAd " + key);
        if (listener != null) listener.onAdDownloadFailed(key);
    }

    public static boolean isAdCached(String key) {
        requests.add("isAdCached " + key);
        return false;
    }

    /** Nothing to show: the ad closes at once. */
    public static void showAd(String key) {
        requests.add("showAd " + key);
        if (listener != null) listener.onAdClosed();
    }

    /** A native ad is never downloaded. */
    public static void startDownload(String key) {
        if (listener != null) listener.onAdDownloadFailed(key);
    }

    public static boolean isDownloaded(String key) {
        return false;
    }

    public static boolean isLoading(String key) {
        return false;
    }

    public static void markUsed(String key) {
    }
}
