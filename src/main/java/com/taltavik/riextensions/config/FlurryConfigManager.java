/*
 * Fetches remote configuration through the Flurry Config SDK and merges it into
 * ConfigUpdater.configStore. initConfig resets the SDK state, registers a listener and starts a
 * fetch. A successful fetch is activated, and when activation completes the remote strings are
 * copied over each key already in the store before ConfigUpdater.callback fires. Keys that exist
 * only remotely are never added.
 */
package com.taltavik.riextensions.config;

import com.flurry.android.FlurryConfig;
import com.flurry.android.FlurryConfigListener;

public class FlurryConfigManager {

    private static FlurryConfig config;
    private static FlurryConfigListener listener;

    public static void initConfig() {
        try {
            config = FlurryConfig.getInstance();
            config.resetState();
            listener = new FlurryConfigListener() {
                @Override
                public void onFetchSuccess() {
                    config.activateConfig();
                }

                // When the fetch reports no change or an error, the store is left untouched and
                // the callback is not invoked.
                @Override
                public void onFetchNoChange() {
                }

                @Override
                public void onFetchError(boolean isRetrying) {
                }

                @Override
                public void onActivateComplete(boolean isCache) {
                    // Overwrite each stored value with the remote one, falling back to the current value.
                    for (Object key : ConfigUpdater.configStore.keys()) {
                        // put always receives a String because the current value goes through
                        // toString: a stored 30 whose key is absent remotely is written back as
                        // "30".
                        String oldVal = ConfigUpdater.configStore.get(key.toString()).toString();
                        String newVal = config.getString(key.toString(), oldVal);
                        ConfigUpdater.configStore.put(key.toString(), newVal);
                    }
                    if (ConfigUpdater.callback != null) {
                        ConfigUpdater.callback.onUpdate();
                    }
                }
            };
            config.registerListener(listener);
            config.fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
