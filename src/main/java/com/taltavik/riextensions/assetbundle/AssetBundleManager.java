/*
 * Keeps a list of downloadable asset packages, described by a JSON array, and drives their
 * downloads through shared static state. initialize clears that state, stops any running
 * downloader and merges or replaces the bundle list. It then calls setup, which in order removes
 * outdated cache files, loads or saves the list, builds AssetPackage entries and starts a
 * background DownloadTask. download and isAssetAvailable look up entries by name. Internet and
 * storage checks show dialogs whose "Try Again" buttons resume the requested download through
 * pendingEntry and downloadListener.
 */
package com.taltavik.riextensions.assetbundle;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.dynamicconfig.DynamicConfigManager;
import com.taltavik.riextensions.info.AppInfo;
import com.taltavik.riextensions.ui.dialog.DialogButtonListener;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;
import com.taltavik.riextensions.utilities.AssetList;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PersistentStore;
import com.taltavik.riextensions.utilities.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetBundleManager {
    /**
     * initialize never nulls this, so the list survives re-initialization and refresh mode appends
     * to it.
     */
    public static JSONArray bundleList;

    public static File filesDir;

    public static AssetBundleManager instance;
    public static AssetList entries = new AssetList();
    public static AssetPackage currentEntry;
    public static DownloadProgressDialog.ResultListener downloadListener;
    /**
     * Entry last asked for through download; the no-internet dialog's retry resumes it.
     */
    private static AssetPackage pendingEntry;
    public static DownloadTask downloader;
    public static DownloadSession assetConfig;
    public static boolean waitingForInternet;
    /**
     * True only after parseEntries has read the whole list without a JSONException; initialize
     * resets it.
     */
    public static boolean loaded = false;

    private AssetBundleManager() {

    }

    public static void initialize(JSONArray appBundles, Boolean doRefresh) {
        filesDir = null;
        currentEntry = null;
        instance = null;
        // Flags the old task as stopped before the reference is dropped, so that task can see it
        // should end.
        if (downloader != null) downloader.stopped = true;
        downloader = null;
        assetConfig = null;
        loaded = false;
        entries = new AssetList();
        filesDir = ((Context) ExtensionManager.context).getFilesDir();
        try {
            // Refresh mode appends without removing duplicates: a list of 2 plus an incoming 3
            // gives 5 entries. Replace mode with a null array sets bundleList to null, and setup
            // then falls back to the saved file.
            if (doRefresh) {
                if (bundleList == null)
                    bundleList = new JSONArray();
                for (int i = 0; i < appBundles.length(); i++) {
                    bundleList.put(appBundles.get(i));
                }
            } else
                bundleList = appBundles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setup runs on the calling thread; only the entry preparation and the download start run
        // on a background thread.
        instance = new AssetBundleManager();
        instance.setup();
    }

    public static void setBundles(JSONArray appBundles) {
        initialize(appBundles, false);
    }

    public static boolean isAssetAvailable(String name, boolean doRefresh) {
        // When a list exists, false until parseEntries has built the entry list at least once.
        if (!loaded && bundleList != null) return false;
        // With no list at all, this asks for a connection with refresh on, so an online device
        // starts a background config fetch.
        if (bundleList == null && !doRefresh) {
            Logger.log("<<AssetDownloadManager >> Show Internet Dialog" + bundleList);
            ensureInternet(true, true);
            return false;
        }
        // True only when an entry matching the name, ignoring case, exists and reports itself
        // downloaded.
        if (instance != null) {
            AssetPackage e = instance.findEntry(name);
            return (e != null && e.isDownloaded());
        }
        return false;
    }

    /**
     * Requires initialize to have run, since instance is dereferenced directly.
     */
    public static void download(String name, boolean doRefresh, boolean showDialog, DownloadProgressDialog.ResultListener listener) {
        downloadListener = listener;
        // Recorded before the internet check so that the dialog's retry can resume this entry
        // while offline.
        pendingEntry = instance.findEntry(name);
        // Refreshes config only when the caller asks and a list exists; no dialog is shown here,
        // and being offline returns quietly.
        if (!ensureInternet(doRefresh && bundleList != null, false)) return;
        AssetPackage e = instance.findEntry(name);
        // An unknown name, a missing downloader or too little space ends the call; in the last
        // case the storage dialog is already showing.
        if (e == null || downloader == null || !hasEnoughStorage(e)) return;
        downloader.startDownload(e, doRefresh, showDialog, listener);
    }

    /**
     * Overwrites asset_Bundle.json in the files directory with bundleList's JSON; bundleList must
     * be non-null.
     */
    private static void saveBundleList() {

        // Write bundle list to file
        FileOutputStream fos = null;
        try {
            File f = new File(((Context) ExtensionManager.context).getFilesDir(), "asset_Bundle.json");
            fos = new FileOutputStream(f);
            fos.write(bundleList.toString().getBytes());
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Returns the packaged assetBundle.json from the app assets when readLocal is set, and
     * otherwise the saved asset_Bundle.json (null if absent). Each call deletes any
     * assetBundle.json found in the files directory, and any exception yields null.
     */
    private static String readBundleJson(boolean readLocal) {

        InputStream is = null;
        try {
            String text;
            File bundleFileNew = new File(((Context) ExtensionManager.context).getFilesDir(), "assetBundle.json");
            if (bundleFileNew.exists()) {
                bundleFileNew.delete();
            }
            File bundleFile = new File(((Context) ExtensionManager.context).getFilesDir(), "asset_Bundle.json");
            if (readLocal) {
                is = ((Context) ExtensionManager.context).getAssets().open("assetBundle.json");
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();
                text = new String(buffer, "UTF-8");
            } else {
                if (!bundleFile.exists()) return null;
                int size = (int) bundleFile.length();
                byte[] buffer = new byte[size];
                is = new FileInputStream(bundleFile);
                is.read(buffer);
                is.close();
                java.util.Scanner scanner = new java.util.Scanner(bundleFile);
                try {
                    // "\\A" matches only the start of input, so next() returns the whole file as
                    // one token; an empty file throws and the method returns null.
                    text = scanner.useDelimiter("\\A").next();
                } finally {
                    scanner.close();
                }
            }
            return text;

        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * Returns true when online, and also starts a background config fetch when doRefresh is set.
     * When offline it returns false, and with showDialog it shows dialog 123 with Exit (button 0)
     * and Try Again (button 1).
     */
    public static boolean ensureInternet(boolean showDialog, boolean doRefresh) {
        if (!Utils.isInternetAvailable()) {
            if (showDialog) {
                waitingForInternet = true;
                String title = "No Internet Connection", msg = "Please Connect to Internet in order to Play the Game.", buttonTitles[] = {"Exit", "Try Again"};
                int id = 123;
                DialogManager.showDialogOnUiThread(id, title, msg, buttonTitles, null, new DialogButtonListener() {
                    @Override
                    public void onButtonClick(int dialogId, int buttonID, Runnable[] actions) {
                        if (buttonID == 1) {
                            // Re-runs the check with the dialog on, so a device still offline gets
                            // the dialog again.
                            if (AssetBundleManager.ensureInternet(true, doRefresh)) {
                                if (pendingEntry == null) return;
                                // a bundle that came meanwhile goes on as a finished download does
                                if (pendingEntry.isDownloaded()) downloadListener.onResult("OK", pendingEntry.name, DownloadFile.lastDownloadedUrl);
                                else AssetBundleManager.downloader.startDownload(AssetBundleManager.pendingEntry, true, false, AssetBundleManager.downloadListener);
                            }
                        } else {
                            // Exit reports "noInternet" to the listener; any exception from that
                            // call, such as a null listener, is caught.
                            waitingForInternet = false;
                            try {
                                downloadListener.onResult("noInternet", "", DownloadFile.lastDownloadedUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, false);
            }
            return false;
        }
        // fetchDynamicConfig posts a full request and calls setBundles, so this re-initializes
        // this manager off the calling thread.
        if (doRefresh) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DynamicConfigManager.fetchDynamicConfig();
                }
            }).start();
        }
        return true;

    }


    /**
     * Compares the package size with the free bytes on the data partition. For example, 4096-byte
     * blocks × 1000 free blocks gives 4,096,000 bytes, so a 5,000,000-byte package fails. The
     * operands are cast to long before multiplying so the product cannot overflow int. Any
     * exception counts as enough space.
     */
    private static boolean hasEnoughStorage(AssetPackage e) {
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            if (e.totalSize <= bytesAvailable) return true;
            DialogManager.showDialogBox(101, "Not Enough Storage Available", "Please Clear Storage in order to continue and Try Again.", new String[]{"Exit", "Try Again"}, null, new DialogButtonListener() {
                @Override
                public void onButtonClick(int dialogId, int buttonID, Runnable[] actions) {
                    if (buttonID == 1) {
                        // Try Again checks again, which reopens this dialog if space is still
                        // short, and on success starts the download with refresh.
                        if (AssetBundleManager.hasEnoughStorage(e))
                            AssetBundleManager.downloader.startDownload(e, true, false, AssetBundleManager.downloadListener);
                    }
                }
            });
            AnalyticsManager.logEvent("Device Storage Full", null, false);
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }


    /**
     * Stale files go first so an outdated cached list is never loaded after an app update. Loading
     * comes before parsing so entries come from the server list or the saved fallback. An
     * exception skips all later steps.
     */
    private void setup() {
        try {
            deleteStaleFiles();
            loadBundleList(false);
            parseEntries();
            startDownloads();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * On first run (no stored version code), or when the app's version code is higher than the
     * stored one, this deletes both cached list files and stores the current code. Stored "41"
     * with app "42" deletes; equal codes keep the files. A non-numeric code throws, and setup then
     * skips its remaining steps.
     */
    private void deleteStaleFiles() {
        String currentAppVersionCode = PersistentStore.getString("versionCode", null);
        if (currentAppVersionCode == null) {
            File bundleFile = new File(((Context) ExtensionManager.context).getFilesDir().getPath() + "/asset_Bundle.json");
            if (bundleFile.exists()) {
                bundleFile.delete();
            }
            File bundleFileNew = new File(((Context) ExtensionManager.context).getFilesDir().getPath(), "assetBundle.json");
            if (bundleFileNew.exists()) {
                bundleFileNew.delete();
            }
            PersistentStore.putString("versionCode", AppInfo.getVersionCode());
        } else {
            if (Integer.parseInt(AppInfo.getVersionCode()) > Integer.parseInt(currentAppVersionCode)) {
                File bundleFile = new File(((Context) ExtensionManager.context).getFilesDir().getPath() + "/asset_Bundle.json");
                if (bundleFile.exists()) {
                    bundleFile.delete();
                }
                File bundleFileNew = new File(((Context) ExtensionManager.context).getFilesDir().getPath(), "assetBundle.json");
                if (bundleFileNew.exists()) {
                    bundleFileNew.delete();
                }
                PersistentStore.putString("versionCode", AppInfo.getVersionCode());
            }
        }
    }

    /**
     * A list already set, for example from the server, replaces the saved file and the file's
     * content is ignored. Otherwise the saved list, if it parses, becomes bundleList.
     */
    private void loadBundleList(boolean readLocal) {
        String text = readBundleJson(readLocal);
        JSONArray assetBundle = null;
        try {
            if (text != null) {
                assetBundle = new JSONArray(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (bundleList != null) {
            try {
                saveBundleList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (assetBundle != null) {
            bundleList = assetBundle;
        }

    }


    /**
     * Each JSON object becomes an AssetPackage with its array index. A bad element stops parsing
     * and leaves the earlier entries with loaded false; a null list leaves entries empty.
     */
    private void parseEntries() {
        if (bundleList != null) {
            try {
                for (int i = 0; i < bundleList.length(); i++) {
                    JSONObject jo = bundleList.getJSONObject(i);
                    entries.add(new AssetPackage(jo, i));
                }
                loaded = true;
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * assetConfig is built once per initialize, since initialize nulls it.
     */
    private void startDownloads() {
        downloader = new DownloadTask();
        if (assetConfig == null) assetConfig = new DownloadSession();
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Every entry is prepared before downloader.start, on this background
                            // thread.
                            for (int i = 0; i < entries.size(); i++) {
                                AssetPackage entry = ((AssetPackage) entries.get(i));
                                entry.prepare();
                            }
                            downloader.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
        // Registration runs on the calling thread, possibly before the background thread has
        // prepared anything.
        DownloadTaskRegistry.register(downloader);

    }

    /**
     * Linear, case-insensitive search in which the first match wins, so duplicates from
     * refresh-mode merges resolve to the earliest entry. Returns null when nothing matches.
     */
    private AssetPackage findEntry(String name) {
        for (int i = 0; i < entries.size(); i++) {
            AssetPackage e = ((AssetPackage) entries.get(i));
            if (e.name.equalsIgnoreCase(name)) {
                return e;
            }
        }
        return null;
    }
}
