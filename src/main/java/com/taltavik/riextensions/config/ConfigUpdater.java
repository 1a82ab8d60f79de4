package com.taltavik.riextensions.config;

import com.taltavik.riextensions.utilities.AdConfig;

public class ConfigUpdater {

    public static AdConfig configStore;
    public static Callback callback;

    public interface Callback {
        void onUpdate();
    }

    /**
     * The callback runs before the fetch starts, so it sees the values stored before this update.
     */
    public static void update() {
        if (callback != null) {
            callback.onUpdate();
        }
        FlurryConfigManager.initConfig();
    }

}
