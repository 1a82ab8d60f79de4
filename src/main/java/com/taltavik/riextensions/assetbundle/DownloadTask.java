/*
 * Background thread that downloads asset packages over HTTP, one file at a time. processQueue()
 * serves packages requested through startDownload() first, then walks AssetBundleManager.entries
 * in order, downloading only autoDownload packages not yet downloaded. downloadFiles() streams
 * each file to a _temp path, resumes partial files with a Range header, verifies and unpacks it
 * through DownloadFile, and reports progress to an optional dialog on the UI thread. A failed
 * package becomes retryPackage and waits 5000 ms from its failure. Other threads call
 * startDownload(), sharing the synchronized queue with this loop.
 */
package com.taltavik.riextensions.assetbundle;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.dynamicconfig.DynamicConfigManager;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;
import com.taltavik.riextensions.utilities.AssetList;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadTask extends Thread {
    public boolean stopped;
    public AssetPackage requestedPackage;
    public AssetPackage currentPackage;
    public AssetPackage retryPackage;
    /**
     * Position in packages for the automatic walk; it only grows, advancing past a package once it
     * is done or not flagged autoDownload.
     */
    private int index;
    private DownloadProgressDialog progressDialog;
    private DownloadProgressDialog.ResultListener listener;
    /**
     * Set true by each file passing all checks and false by any failing; downloadFiles reads it
     * after the file loop to choose success or failure.
     */
    private boolean anyDownloaded = false;
    private boolean halted = false;
    // requests come from the game's threads while this thread reads the queue
    private List<AssetPackage> queue = Collections.synchronizedList(new ArrayList<AssetPackage>());
    private long lastAttemptTime = 0;
    /**
     * A retry of the same package waits until 5000 ms have passed since this time.
     */
    private long lastFailureTime = 0;
    /**
     * Read once when the task is created, so a later reassignment of AssetBundleManager.entries is
     * not seen.
     */
    private AssetList packages = AssetBundleManager.entries;

    @Override
    public void run() {
        processQueue();
    }

    public void processQueue() {
        while (!stopped) {

            // Explicitly requested packages go first
            while (!queue.isEmpty() && !halted) {
                if (stopped)
                    return;
                // The head is removed only after it downloads, so a failing request stays first
                // and holds back later ones until it succeeds.
                currentPackage = queue.get(0);
                // Wait before retrying a package that just failed
                if (retryPackage != null && retryPackage == currentPackage) {
                    lastAttemptTime = System.currentTimeMillis();
                    if (lastAttemptTime - lastFailureTime < 5000)
                        continue;
                }
                if (downloadFiles(true)) {
                    queue.remove(currentPackage);
                    retryPackage = null;
                } else {
                    retryPackage = currentPackage;
                }
            }

            // past the list's end the thread stays to take requests
            if (index >= packages.size()) {
                Utils.sleep(100);
                continue;
            }
            currentPackage = (AssetPackage) packages.get(index);

            if (retryPackage != null && retryPackage == currentPackage) {
                lastAttemptTime = System.currentTimeMillis();
                if (lastAttemptTime - lastFailureTime < 5000)
                    continue;
            }

            // Packages finished through the queue or found complete by prepare() are skipped.
            if (currentPackage.isDownloaded()) {
                index++;
                retryPackage = null;
                continue;
            }
            if (currentPackage.autoDownload) {
                if (downloadFiles(false)) {
                    index++;
                } else {
                    retryPackage = currentPackage;
                }
            } else {
                index++;
            }
        }

    }

    /**
     * Downloads each not-yet-downloaded file of currentPackage, returning true once the package is
     * marked downloaded. A failed check ends the file loop, resets the package to IDLE and records
     * lastFailureTime; an exception records the time without resetting. If another package moves
     * to the queue's front, the transfer stops with false and the partial _temp file is kept.
     */
    private boolean downloadFiles(boolean shouldPop) {


        HttpURLConnection connection;
        InputStream input = null;
        FileOutputStream output = null;

        try {
            // Turns off HTTP keep-alive process-wide, so each file opens a fresh connection.
            System.setProperty("http.keepAlive", "false");
            URL url;
            for (int i = 0; i < this.currentPackage.files.size(); i++) {
                DownloadFile eachFile = this.currentPackage.files.get(i);
                // localFile must already be set by checkExisting(), through
                // AssetPackage.prepare(), before a file is downloaded.
                if (!eachFile.downloaded) {
                    url = new URL(eachFile.url);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(5000);

                    long total = 0;

                    if (!eachFile.localFile.getPath().contains("_temp")) {
                        eachFile.localFile = new File(eachFile.localFile.getPath() + "_temp");
                    }

                    // Resume a partial download
                    if (eachFile.localFile.exists() && eachFile.localFile.length() < eachFile.size) {
                        // With 300000 bytes on disk and size 1000000, this asks for bytes=300000-
                        // and appends; identity encoding keeps byte offsets matching the file.
                        connection.setRequestProperty("Range", "bytes=" + eachFile.localFile.length() + "-");
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        output = new FileOutputStream(eachFile.localFile, true);

                    } else {
                        // A _temp file already at full size, or absent, is written from the start.
                        output = new FileOutputStream(eachFile.localFile);
                    }
                    // Reading the response code sends the request, so the headers must be set
                    // before this.
                    log("Connection response Code" + connection.getResponseCode());
                    log("Connection Content length" + connection.getContentLength());


                    input = connection.getInputStream();
                    byte data[] = new byte[1024];
                    int count;

                    while ((count = input.read(data)) > 0) {
                        try {
                            // Another package was moved to the front of the queue
                            if (!queue.isEmpty() && this.currentPackage != queue.get(0)) {
                                input.close();
                                output.close();
                                connection.disconnect();
                                anyDownloaded = false;
                                // keep the partial file so this package resumes later
                                currentPackage.downloadedSize += total;
                                return false;
                            }
                            output.write(data, 0, count);
                            total += count;
                            // Percent spans the package: earlier files' bytes plus this file's so
                            // far, over totalSize, so 2 MB done of 8 MB gives 25.
                            float progress = (this.currentPackage.downloadedSize + total) / (float) currentPackage.totalSize * 100;
                            currentPackage.percent = (int) progress;
                            // 100 (the dialog's "OK") is sent only once the files are checked, below
                            updateProgress(Math.min(currentPackage.percent, 99), total + currentPackage.downloadedSize);
                        } catch (Exception e) {
                            if (DynamicConfigManager.ready)
                                e.printStackTrace();
                            throw e;
                        }
                    }

                    currentPackage.downloadedSize += total;
                    // Checks run in order: MD5 of the raw file, extraction, then the extracted
                    // tree's hash; only a file passing all three is finalized.
                    boolean checksumValid = eachFile.isChecksumValid();

                    if (checksumValid) {
                        boolean unzipComplete = eachFile.unzip();
                        if (unzipComplete) {
                            File assetPathFile = new File(AssetBundleManager.filesDir, eachFile.assetPath);
                            boolean unCompressedChecksumValid = eachFile.isUncompressedValid(assetPathFile);
                            if (unCompressedChecksumValid) {
                                input.close();
                                output.close();

                                connection.disconnect();

                                eachFile.finalizeFile();
                                anyDownloaded = true;
                                DownloadFile.lastDownloadedUrl = eachFile.url;


                            } else {
                                // A failed check sends -1 to the dialog and leaves the file loop,
                                // so the remaining files are not tried.
                                updateProgress(-1, currentPackage.downloadedSize);
                                input.close();
                                output.close();

                                connection.disconnect();
                                anyDownloaded = false;
                                DownloadFile.lastDownloadedUrl = null;
                                if (stopped)
                                    return false;
                                break;
                            }
                        } else {
                            updateProgress(-1, currentPackage.downloadedSize);
                            input.close();
                            output.close();

                            connection.disconnect();
                            anyDownloaded = false;
                            DownloadFile.lastDownloadedUrl = null;
                            if (stopped)
                                return false;
                            break;
                        }
                    } else {
                        updateProgress(-1, currentPackage.downloadedSize);
                        input.close();
                        output.close();

                        connection.disconnect();
                        anyDownloaded = false;
                        DownloadFile.lastDownloadedUrl = null;
                        if (stopped)
                            return false;
                        break;

                    }


                } else {
                    if (stopped)
                        return false;
                }
            }
            if (anyDownloaded) {
                log("Download completed for package" + this.currentPackage.name);
                updateProgress(100, currentPackage.downloadedSize);
                // The DOWNLOADED state makes processQueue skip this package, and the listener
                // receives the last verified URL.
                this.currentPackage.markDownloaded();
                if (listener != null)
                    listener.onResult("downloaded", this.currentPackage.name, DownloadFile.lastDownloadedUrl);
            } else {
                log("Download failed for package" + this.currentPackage.name);
                updateProgress(-1, currentPackage.downloadedSize);
                // Back to IDLE so a later startDownload can queue the package again.
                this.currentPackage.reset();
                lastFailureTime = System.currentTimeMillis();
                return false;

            }
        } catch (Exception e) {
            updateProgress(-1, currentPackage.downloadedSize);
            lastFailureTime = System.currentTimeMillis();
            if (DynamicConfigManager.ready)
                e.printStackTrace();
            return false;
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException ioe) {
                    if (DynamicConfigManager.ready)
                        ioe.printStackTrace();
                }
            if (output != null)
                try {
                    output.close();
                } catch (IOException ioe) {
                    if (DynamicConfigManager.ready)
                        ioe.printStackTrace();
                }
        }
        return true;
    }


    /**
     * Builds and shows the dialog on the UI thread; progressDialog is assigned only when that
     * Runnable runs, so earlier updates find it null and are dropped.
     */
    private void showProgressDialog(AssetPackage pkg, DownloadProgressDialog.ResultListener listener) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progressDialog = new DownloadProgressDialog((Context) ExtensionManager.context, pkg.name, listener);
                progressDialog.updateProgress(pkg, pkg.percent, formatMegabytes(pkg.downloadedSize, 1) + "/" + formatMegabytes(pkg.totalSize, 1) + "MB");
                progressDialog.show();
            }
        });

    }

    private void updateProgress(int percent, long finished) {
        // The megabytes shown derive from percent, not finished, so 25 percent of an 8 MB package
        // shows 2.0/8.0MB.
        String downloadDetails = formatMegabytes((float) ((percent / 100.0f) * currentPackage.totalSize), 1) + "/" + formatMegabytes(currentPackage.totalSize, 1) + "MB";

        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates reach the dialog only while one is open; after 100 the reference is
                // dropped so later packages leave it alone.
                if (progressDialog != null && currentPackage != null && requestedPackage != null) {
                    progressDialog.updateProgress(currentPackage, percent, downloadDetails);
                    if (percent == 100) {
                        progressDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Queues pkg only if its state allows starting: asynchronous requests join the back once,
     * synchronous ones move to the front, which makes downloadFiles abandon the running transfer.
     * Each call replaces requestedPackage and listener, so the last caller gets results. A dialog
     * appears for blocking synchronous requests even when the package was already downloading.
     */
    public void startDownload(AssetPackage pkg, boolean showBlocking, boolean asynchronous, DownloadProgressDialog.ResultListener listener) {
        this.requestedPackage = pkg;
        this.listener = listener;
        boolean actionTaken = pkg.startDownload();

        // one step for the downloader's thread: a package moved to the front is never missing in between
        if (actionTaken) synchronized (queue) {
            if (asynchronous) {
                if (!queue.contains(pkg)) {
                    queue.add(pkg);
                }
            } else {
                // Synchronous requests jump to the front of the queue
                if (queue.contains(pkg)) {
                    queue.remove(pkg);
                }
                queue.add(0, pkg);
            }

        }

        if (showBlocking && !asynchronous) {
            this.showProgressDialog(pkg, listener);
        }

    }


    /**
     * Divides bytes by 1048576 and keeps i decimals, so 1572864 with i of 1 gives 1.5; the default
     * locale may make the separator a comma.
     */
    public static String formatMegabytes(double size, int i) {
        return String.format("%." + i + "f", size / (1024 * 1024));
    }

    private void log(String message) {
        Logger.log("<<DownloadTask>> " + message);
    }

}
