package com.taltavik.riextensions.assetbundle;

/**
 * Keeps the current downloader. Registering a new one stops the one it replaces, so a rebuilt
 * bundle list never has two downloaders at work.
 */
public class DownloadTaskRegistry {
    private static DownloadTask current;

    public static synchronized void register(DownloadTask task) {
        if (current != null && current != task) {
            current.stopped = true;
        }
        current = task;
    }
}
