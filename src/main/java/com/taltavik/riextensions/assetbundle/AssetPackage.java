/*
 * Describes one downloadable package built from JSON: its name, an autoDownload flag and a list of
 * DownloadFile entries whose declared sizes are summed into totalSize. prepare() has each file
 * look for an existing copy and marks the package downloaded when every file has one. A
 * three-state field (IDLE, DOWNLOADING, DOWNLOADED) governs requests: startDownload() moves only
 * an idle package on, markDownloaded() ends it and reset() returns it to idle.
 */
package com.taltavik.riextensions.assetbundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.taltavik.riextensions.utilities.Logger;

public class AssetPackage {
    private boolean initialized = false;

    public String name;
    public ArrayList<DownloadFile> files = new ArrayList<>();
    /**
     * A file with no size in its JSON counts as 1, the DownloadFile default, so files of 500 and
     * unknown size give 501.
     */
    public long totalSize = 0;
    public long downloadedSize = 0;
    public int percent = 0;
    public boolean autoDownload = false;

    public int index;
    JSONObject json;
    private PackageState state;

    public AssetPackage(JSONObject json, int index) {
        this.index = index;
        this.json = json;
        this.state = PackageState.IDLE;
        parseJson();
    }

    private void parseJson() {
        try {
            if (this.json.has("name"))
                this.name = json.getString("name");

            if (this.json.has("autoDownload"))
                this.autoDownload = json.getBoolean("autoDownload");

            if (this.json.has("files")) {
                JSONArray filesArray = this.json.getJSONArray("files");
                for (int i = 0; i < filesArray.length(); i++) {
                    JSONObject fileJson = filesArray.getJSONObject(i);
                    DownloadFile newFile = new DownloadFile(fileJson);
                    this.files.add(newFile);
                    totalSize += newFile.size;
                }
            }

        } catch (JSONException e) {
            // A malformed entry stops parsing there; files read before it stay in the list and in
            // totalSize.
            e.printStackTrace();
        }
    }

    public void prepare() {
        try {
            boolean downloadComplete = true;
            for (int i = 0; i < this.files.size(); i++) {
                DownloadFile eachFile = this.files.get(i);
                // checkExisting also sets each file's localFile, which the downloader needs before
                // it can write.
                eachFile.checkExisting();
                if (!eachFile.downloaded) {
                    downloadComplete = false;
                }
            }
            // An empty file list also counts as complete.
            if (downloadComplete) {
                markDownloaded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean startDownload() {
        boolean actionTaken = false;
        // Only an idle package starts; one already downloading or downloaded is left as is and
        // false is returned.
        if (this.state == PackageState.IDLE) {
            this.state = PackageState.DOWNLOADING;
            actionTaken = true;
        } else if (this.state == PackageState.DOWNLOADING) {
            actionTaken = false;
        }
        return actionTaken;

    }

    public boolean isDownloaded() {
        return this.state == PackageState.DOWNLOADED;
    }

    public void markDownloaded() {
        Logger.log("<<AssetDownloadManager>> Download Complete for " + this.name);
        this.state = PackageState.DOWNLOADED;
    }

    public void reset() {
        this.state = PackageState.IDLE;
    }

    private enum PackageState {
        IDLE,
        DOWNLOADING,
        DOWNLOADED
    }

}
