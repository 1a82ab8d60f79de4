package com.taltavik.riextensions.config;

import com.taltavik.riextensions.utilities.AdConfig;

public class ConfigUpdater {

    public static AdConfig configStore = new AdConfig();
    public static Callback callback;

    public interface Callback {
        void onUpdate();
    }

    /**
     * Starts a fetch; once the fetched config is activated and stored, the callback runs.
     */
    public static void update() {
        FlurryConfigManager.initConfig();
    }

}
