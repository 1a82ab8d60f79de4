/*
 * Told how the cloud sync start, the sync and a data commit each ended.
 */
package com.taltavik.riextensions.cloudsync;

public interface CloudSyncListener {
    void onCloudSyncInitialized(boolean success);

    void onCloudSyncComplete(boolean success);

    void onDataCommitComplete(boolean success);
}
