/*
 * Wraps the Flurry SDK. init builds the agent from flurry_key in ExtensionManager's dictionary,
 * with a consent object built from the enabled flag. It starts a session only when that flag is
 * set, then collects device parameters and runs ConfigUpdater. The flag has to be set through
 * setEnabled before init to affect consent and the session start, and it also decides whether the
 * device UID is sent. Session start and end and event logging go straight to FlurryAgent with the
 * host context. collectRequestParameters fills the shared requestParameters list on its own
 * thread.
 */
package com.taltavik.riextensions.analytics;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.config.ConfigUpdater;
import com.taltavik.riextensions.utilities.AdConfig;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AnalyticsManager {
    /**
     * One map reused for every event and cleared at the start of each logEvent, so it holds only
     * the latest event's parameters.
     */
    private static Map<String, String> eventParams = new HashMap<>();
    public static List<List<NameValuePair>> pendingRequests = new ArrayList<List<NameValuePair>>();
    /**
     * Name/value pairs split out of the device-info query string; each collectRequestParameters
     * call appends to it.
     */
    public static List<NameValuePair> requestParameters = new ArrayList<>();
    public static String analyticsUrl = "https://app-services.example/analytics/gameanalytics.php";
    /**
     * True until setEnabled changes it.
     */
    public static boolean enabled = true;

    public static void init() {
        Logger.log("Analytics Manager init");
        Object key = ExtensionManager.idsDictionary.get("flurry_key");
        // Without a key, init returns before building the agent, starting a session or collecting
        // parameters.
        if (key == null) {
            Logger.log("flurry not found");
            return;
        }

        try {
            Map<String, String> adNetworkConsentMap = new HashMap<>();
            // Passed to FlurryConsent as its per-network consent map.
            adNetworkConsentMap.put("IAB", "iabString");

            //Flury SDK Initialization
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withConsent(new FlurryConsent(enabled, adNetworkConsentMap))
                    .withCaptureUncaughtExceptions(true)
                    .withContinueSessionMillis(10)
                    .withLogLevel(Log.VERBOSE)
                    .build((Context) ExtensionManager.context, (String) key);

            if (enabled) {
                startSession();
            }
            collectRequestParameters();
            ConfigUpdater.update();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setEnabled(boolean enabled) {
        AnalyticsManager.enabled = enabled;
    }

    public static void collectRequestParameters() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdConfig info = Utils.getDeviceInfo(false);
                if (enabled) {
                    setUserId((String) info.get("deviceUID"));
                }
                String params = Utils.toRequestParams(info);
                // Splits on & and then each pair on =, keeping only the first two tokens. Example:
                // "a=1=2&b=&c" keeps a→1 only, because "b=" splits into one token and "c" has no
                // =.
                String[] keyValue = params.split("&");
                Logger.log("requestParameters:  (count: " + keyValue.length + ")");
                for (int i = 0; i < keyValue.length; i++) {
                    if (keyValue[i].contains("=")) {
                        String[] tokens = keyValue[i].split("=");
                        if (tokens.length >= 2) {
                            requestParameters.add(new BasicNameValuePair(tokens[0], tokens[1]));
                            Logger.log(tokens[0] + " ==> " + tokens[1]);
                        }
                    }
                }
            }
        }).start();
    }

    public static void startSession() {
        Logger.log("Analytics Manager startSession");
        try {
            FlurryAgent.onStartSession((Context) ExtensionManager.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void endSession() {
        Logger.log("Analytics Manager endSession");
        try {
            FlurryAgent.onEndSession((Context) ExtensionManager.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces spaces with underscores in every key and value, so "level name" becomes
     * "level_name". More than 10 parameters only triggers a warning; all of them are still passed
     * to Flurry.
     */
    public static void logEvent(String eventName, AdConfig eventParams, boolean timed) {
        Logger.log("Analytics Manager logEvent:" + eventName);
        AnalyticsManager.eventParams.clear();
        if ((eventParams != null)) {
            Object[] keys = eventParams.keys();
            if (keys.length > 10) {
                Logger.log("WARNING!!! MORE THAN 10 PARAMETERS SENT WITH EVENT (MAX 10 for FLURRY, MAX 25 for Firebase)");
            }
            for (int i = 0; i < keys.length; i++) {
                AnalyticsManager.eventParams.put(keys[i].toString().replaceAll(" ", "_"), eventParams.get(keys[i]).toString().replaceAll(" ", "_"));
                Logger.log(keys[i] + " --> " + eventParams.get(keys[i]));
            }

        }
        try {
            FlurryAgent.logEvent(eventName, AnalyticsManager.eventParams, timed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes no consent check of its own; the callers shown check enabled or consentGiven first.
     */
    public static void setUserId(String deviceUID) {
        FlurryAgent.setUserId(deviceUID);
    }


}
