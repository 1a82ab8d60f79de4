/*
 * Takes app configuration from the backend, passes its app_bundles array to AssetBundleManager and
 * then applies iap save_data values through Utils.saveData. When enabled, refresh clears the
 * cached iap state and starts a thread that polls ExtensionManager.backendResponse for up to ten
 * seconds before handing bundles over and calling onConfigReady. postDynamicConfigRequest instead
 * sends its own POST and re-initializes bundles from the reply. setEnabled(true) must come before
 * refresh does anything.
 */
package com.taltavik.riextensions.dynamicconfig;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.assetbundle.AssetBundleManager;
import com.taltavik.riextensions.utilities.AdConfig;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DynamicConfigManager {
    public static DynamicConfigListener bundleManager;
    /**
     * Called only from the polling thread, after setBundles has run.
     */
    static void onConfigReady() {
        applySaveData();
    }


    /**
     * refresh does not clear this, so a value from an earlier fetch is reused when a later
     * response lacks app_bundles or never arrives.
     */
    private static JSONArray appBundles;
    private static JSONObject iapConfig;
    private static JSONArray iapCloudSyncArray;

    public static int currentIndex = -1;
    private static int retryCount = 0;
    public static boolean enabled = false;
    public static boolean ready = false;

    public interface DynamicConfigListener {

    }


    private static ArrayList<DynamicConfigManager> instances = new ArrayList<>();

    static public void refresh() {
        if(enabled){
            log("_init");

            currentIndex = -1;
            retryCount = 0;
            iapConfig = null;
            iapCloudSyncArray = null;
            bundleManager = null;
            instances = new ArrayList<>();

            fetchConfigAsync();
        }else{
            log("DynamicConfigManager disabled");
        }
    }

    public static void setEnabled(boolean enabled) {
        DynamicConfigManager.enabled = enabled;
    }

    private static void fetchConfigAsync() {
        try {

            Thread thread = new Thread(new Runnable() {
             @Override
             public void run() {
                 // Wait up to 10 seconds for the backend response
                 int remainingTime = 10000;
                 // Checks once per second, at most ten times; a response arriving at 3.5 s is seen
                 // at the check after the fourth sleep, at about 4 s.
                 while (ExtensionManager.backendResponse == null && remainingTime > 0) {
                     log("AppBundlesJson still not initialized");

                     remainingTime -= 1000;
                     Utils.sleep(1000);
                 }

                 // Even on timeout the code below still calls setBundles, possibly with null,
                 // which makes AssetBundleManager fall back to its saved list.
                 if (ExtensionManager.backendResponse == null) {
                     log("Failed to get dynamic config from server");
                 } else {
                     try {
                         if (ExtensionManager.backendResponse.has("app_bundles")) {
                             appBundles = ExtensionManager.backendResponse.getJSONArray("app_bundles");
                         }
                         if (ExtensionManager.backendResponse.has("iap")) {
                             iapConfig = ExtensionManager.backendResponse.getJSONObject("iap");
                         }
                         if (ExtensionManager.backendResponse.has("iap_cloud_sync")) {
                             iapCloudSyncArray = ExtensionManager.backendResponse.getJSONArray("iap_cloud_sync");
                         }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                 }

                 try {
                     AssetBundleManager.setBundles(appBundles);
                     onConfigReady();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from Utils.createRequestParams(true) and adds the caller's keys and values pairwise
     * by index, so entries from adConfigIn can replace defaults. A full request re-initializes
     * bundles from the reply and returns null; a config-only request returns the raw response
     * text.
     */
    public static String postDynamicConfigRequest(boolean dynamicConfigOnlyRequest, AdConfig adConfigIn) {
        AdConfig config = Utils.createRequestParams(true);
        if (adConfigIn != null) {

            Object[] keys = adConfigIn.getKeys();
            Object[] values = adConfigIn.getValues();

            for (int i = 0; i < keys.length; i++) {

                config.put(keys[i], values[i]);
            }
        }

        if (dynamicConfigOnlyRequest)config.put("DynamicConfigOnlyRequest", "true");

        String extraData = Utils.encodeParams(config);

        String responseJSON = Utils.sendRequest(ExtensionManager.backendUrl, extraData, "POST");

        Logger.log("getDynamicFeedback Server Response " + responseJSON);

        // A null or non-JSON reply throws on parsing, is logged and skips setBundles.
        if (!dynamicConfigOnlyRequest) {
            try {
                JSONObject response = new JSONObject(responseJSON);
                if (response.has("app_bundles")) {
                    log("appBundlesJSON received");

                    appBundles = response.getJSONArray("app_bundles");
                }
                if (response.has("iap")) {
                    iapConfig = response.getJSONObject("iap");
                }

                // Runs even when the reply had no app_bundles, reusing the previous array.
                AssetBundleManager.setBundles(appBundles);

            } catch (Exception e) {
                Logger.log("getDynamicFeedback Server Response exception");
                e.printStackTrace();


            }
            responseJSON = null;
        }
        return responseJSON;
    }


    /**
     * Save Data from iap json
     */
    private static void applySaveData() {
        try {
            // An exception on any key stops the remaining keys from being saved.
            if (iapConfig != null && iapConfig.has("save_data")) {
                JSONObject saveData = iapConfig.getJSONObject("save_data");
                Iterator<String> keys = saveData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (saveData.getString(key) != null) Utils.saveData(key, saveData.getString(key));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private static void log(String logS) {
        Logger.log("<<DynamicConfigManager>> "+logS);
    }

    /**
     * Runs the full request, so AssetBundleManager is re-initialized as a side effect;
     * ensureInternet calls this on a background thread.
     */
    static public void fetchDynamicConfig() {
        postDynamicConfigRequest(false,null);
    }


}
