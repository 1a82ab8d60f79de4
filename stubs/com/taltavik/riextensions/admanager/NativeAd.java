// Stand-in for a native ad view of the ad SDK (not rebuilt here): it holds no ad and shows
// nothing; it only keeps the bounds it is given.
package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.AdConfig;

public class NativeAd {
    public boolean alternateReady = false;
    private float[] bounds = new float[4];

    public void refresh() {
    }

    public void setBounds(float left, float top, float width, float height) {
        bounds = new float[]{left, top, width, height};
    }

    public void setBounds(float height, float width, float x, float y, AdConfig props, boolean withButton) {
        bounds = new float[]{x, y, width, height};
    }
}
