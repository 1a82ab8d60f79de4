package com.taltavik.riextensions.cloudsync;

import com.taltavik.riextensions.services.DeviceInitializer;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Starts the cloud sync of saved data at launch and tells the listener how it went. The sync
 * needs a signed-in Play Games player; without one it reports failure. A listener set after the
 * start is told at once.
 */
public class BackgroundTasks {
    private static CloudSyncListener listener;
    private static boolean started;

    public static void start() {
        started = true;
        report();
    }

    public static void setCloudSyncListener(CloudSyncListener cloudSyncListener) {
        listener = cloudSyncListener;
        report();
    }

    private static void report() {
        if (!started || listener == null) return;
        boolean signedIn = DeviceInitializer.isSignedIn();
        Logger.log("BackgroundTasks cloud sync, signed in: " + signedIn);
        listener.onCloudSyncInitialized(signedIn);
        if (!signedIn) {
            listener.onCloudSyncComplete(false);
        }
    }
}
