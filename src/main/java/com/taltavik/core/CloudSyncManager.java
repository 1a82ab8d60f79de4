/*
 * Receives cloud-sync callbacks as a lazily created singleton. When a sync finishes, it copies the
 * synced key/value pairs into GameStorage. initialize stores the shared preferences and registers
 * the singleton with BackgroundTasks, so it must run before any callback can arrive;
 * GameStorage.init calls it. On sync completion each entry of the static cloudData map is saved,
 * then every stored preference is merged back into cloudData and logged.
 */
package com.taltavik.core;

import com.badlogic.gdx.Preferences;
import com.taltavik.config.DebugManager;
import com.taltavik.riextensions.cloudsync.BackgroundTasks;
import com.taltavik.riextensions.cloudsync.CloudSyncListener;

import java.util.Iterator;
import java.util.Map;

public class CloudSyncManager implements CloudSyncListener {
    private static CloudSyncManager instance;
    private static Preferences preferences;
    private static Map<String, String> cloudData;

    /**
     * The private constructor records itself as the instance, so getInstance never builds a second
     * object.
     */
    private CloudSyncManager() {
        instance = this;
    }

    public static CloudSyncManager getInstance() {
        if (instance == null) {
            instance = new CloudSyncManager();
        }
        return instance;
    }

    public static void initialize(Preferences prefs) {
        preferences = prefs;
        BackgroundTasks.setCloudSyncListener(getInstance());
    }

    /**
     * Requires cloudData to be non-null; onCloudSyncComplete calls it only after that check.
     */
    public static void logAll() {
        Iterator<String> it = cloudData.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            DebugManager.logInfo(key + " = " + cloudData.get(key));
        }
    }

    @Override
    public void onCloudSyncInitialized(boolean z) {
        DebugManager.logInfo("onCloudSyncInitialized(" + z + ")");
    }

    @Override
    public void onCloudSyncComplete(boolean z) {
        // Exceptions from saving or merging are caught and logged with one fixed message, so a
        // failed sync never reaches the caller.
        try {
            DebugManager.logInfo("onCloudSyncComplete(" + z + ")");
            if (cloudData == null) {
                DebugManager.logInfo("Data object is not retrieved from extension manager");

            } else {
                Iterator<String> it = cloudData.keySet().iterator();
                while (it.hasNext()) {
                    DebugManager.logInfo("CLOUDSYNCMANAGER: OnCloudSyncComplete Listnr");
                    String key = it.next();
                    GameStorage.save(key, cloudData.get(key));
                }
                Map<String, String> stored = GameStorage.loadAll();
                cloudData.putAll(stored);
                logAll();
            }
        } catch (Exception e) {
            DebugManager.logInfo("Cloud sync manager error updating HUD container");
        }
    }

    @Override
    public void onDataCommitComplete(boolean z) {
        DebugManager.logInfo("onDataCommitComplete(" + z + ")");
    }
}
