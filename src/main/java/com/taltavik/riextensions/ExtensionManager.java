/*
 * Sets up the extension layer for an Android app and relays the host's lifecycle events to it.
 * initialize stores the host context and the id dictionary, counts launches in persistent data and
 * runs the subsystem start-up chain on the caller's thread. It then starts worker threads that
 * post device info to three server endpoints and finish the ad, analytics and notification setup.
 * Lifecycle calls from the host (pause, resume, start, stop, exit, back key, activity result) go
 * to the registered listeners, which initialize resets to an empty list. All state lives in static
 * fields shared with those threads, so initialize has to run first, and isInitialized lets other
 * code wait for it.
 */
package com.taltavik.riextensions;

import android.app.Activity;
import android.os.Bundle;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.apps.AppConfigurator;
import com.taltavik.riextensions.services.DeviceInitializer;
import com.taltavik.riextensions.modules.startup.StartupModule;
import com.taltavik.riextensions.feedback.FeedbackStore;
import com.taltavik.riextensions.notifications.NotificationHandler;
import com.taltavik.riextensions.dynamicconfig.DynamicConfigManager;
import com.taltavik.riextensions.cloudsync.BackgroundTasks;
import com.taltavik.riextensions.utilities.AdConfig;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PersistentStore;
import com.taltavik.riextensions.utilities.Utils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class ExtensionManager {

    /**
     * Endpoint for the device-info POST whose JSON reply fetchServerFeedback parses into
     * backendResponse.
     */
    public static String backendUrl = "https://app-services.example/BackendManager/BackendManager.php";
    /**
     * Endpoint for the permission request; fetchPermissionFeedback stores its raw reply in
     * FeedbackStore.permissionResponse.
     */
    public static String permissionUrl = "https://app-services.example/PrivacyPolicyGDPR/permission.php";
    /**
     * Endpoint whose comma-separated reply becomes Utils.crashSaviourFlags and the persisted
     * CRASH_SAVIOUR_ entries.
     */
    public static String crashSaviourUrl = "https://app-services.example/misc/icu_saviour.php";

    /**
     * Parsed backend reply; set to null at the start of initialize and of each
     * fetchServerFeedback, and it stays null until a reply parses.
     */
    public static JSONObject backendResponse;
    /**
     * Milliseconds since the epoch, taken at initialize and again at each resume.
     */
    public static long sessionStartTime = 0;
    public static Object context = null;
    public static Object extraContext = null;
    /**
     * Host-supplied dictionary; initialize rejects null, and the setup thread later adds
     * _RIE_isRooted to it.
     */
    public static AdConfig idsDictionary = null;
    public static int platformId = -1;
    /**
     * Launch count including the current launch, read from persistent data and written back by
     * initialize.
     */
    public static int launchCount;
    /**
     * Receivers of relayed lifecycle events; null before initialize, and each dispatcher returns
     * early while it is null or empty.
     */
    public static ArrayList<LifecycleListener> listeners = null;
    public static int timeoutMillis = 6000;
    /**
     * Set by onExit2 and cleared by initialize.
     */
    public static boolean exiting = false;
    /**
     * True between onResume2 and the next onPause2.
     */
    public static boolean resumed = false;
    /**
     * Passed to ConsentSettings on the setup thread and checked before the device UID is sent to
     * analytics.
     */
    public static boolean consentGiven;


    /**
     * Set only after every start-up step has run and every worker thread has been started;
     * InstallReferrerReceiver polls it through isInitialized.
     */
    private static boolean initialized = false;

    /**
     * Meant to run once before anything else here. The steps through runStartupTasks run on the
     * caller's thread, while the three network requests and the ad and analytics setup carry on in
     * new threads after this returns.
     */
    public static void initialize(Object context, AdConfig idsDict, Object extraContext) {
        // Cleared so readers cannot see an earlier session's reply before the new fetch parses.
        backendResponse = null;

        // Makes English the default locale; every lifecycle method except stop, exit and back key
        // sets it again.
        Locale.setDefault(Locale.ENGLISH);

        if (idsDict == null)
            throw new InvalidParameterException("ExtensionManager-> idsDict can not be null");

        Logger.log("IDS DICTIONARY==========================================================>");
        // Logs every key and value of the dictionary.
        Object[] keys = idsDict.keys();
        for (int i = 0; i < keys.length; i++) {
            Logger.log(keys[i] + " ==> " + idsDict.get(keys[i]));
        }
        Logger.log("==========================================================================>");

        ExtensionManager.context = context;
        ExtensionManager.extraContext = extraContext;
        ExtensionManager.idsDictionary = idsDict;
        ExtensionManager.platformId = Utils.getPlatformId();

        // A fresh list drops any listeners registered before a repeated call.
        listeners = new ArrayList<>();
        exiting = false;

        sessionStartTime = System.currentTimeMillis();

        // A missing value defaults to "0". A value that will not parse resets the count to 0, so
        // this launch is counted as 1 and treated as the first.
        try {
            launchCount = Integer.parseInt(Utils.getData("launchCount", "0"));
        } catch (Exception e) {
            launchCount = 0;
            Logger.log("EXCEPTION IN LAUNCH COUNT" + e.getMessage());
            e.printStackTrace();
        }

        launchCount++;
        Utils.setData("launchCount", "" + launchCount);
        // Only the first launch writes DynamicIAPCloudSync as "false"; later launches keep the
        // stored value.
        if (launchCount == 1) {
            Logger.log("<<DynamicIAP>> LaunchCount " + launchCount);
            Utils.setData("DynamicIAPCloudSync", "false");
        }

        // Any Throwable from loading the class is ignored, so start-up goes on.
        try {
            // force-load the AsyncTask class
            Class.forName("android.os.AsyncTask");
        } catch (Throwable nsme) {
        }

        // Runs before any worker thread starts, so the subsystems are set up before the network
        // threads use them.
        runStartupTasks(idsDict);

        // The permission and CRASH_SAVIOUR requests share one thread and run one after the other;
        // the backend request gets its own thread in startBackgroundWork.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPermissionFeedback();
                fetchCrashSaviourFeedback();
            }
        }).start();
        startBackgroundWork(context, idsDict);

        initialized = true;
    }

    /**
     * Calls each subsystem's init in a fixed order. AdManager.preInit and setUp are not wrapped,
     * so an exception from them leaves initialize before initialized is set. Most other steps
     * catch only NoClassDefFoundError, so a subsystem whose class is absent is skipped. Utils.init
     * and DynamicConfigManager.refresh catch any Exception.
     */
    private static void runStartupTasks(final AdConfig idsDict) {
        AdManager.preInit();
        AdManager.setUp();

        try {
            Utils.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PersistentStore.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            NotificationHandler.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            StartupModule.init();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        try {
            DeviceInitializer.initialize();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            // String concatenation turns a missing key into the text "null" instead of a null
            // argument.
            AppConfigurator.configure(idsDict.get("applicationPackage") + "",
                    idsDict.get("mainActivityPackage") + "");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        try {
            BackgroundTasks.start();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        try {
            DynamicConfigManager.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts two threads: one for the backend request, and one that applies consent and then hands
     * the rest of the setup to Utils.execute.
     */
    public static void startBackgroundWork(final Object activity, final AdConfig idsDict) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchServerFeedback();
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // consentGiven is applied before Utils.execute is called, so AnalyticsManager.init
                // reads the enabled flag that was set here.
                ConsentSettings.applyConsent(consentGiven);
                Utils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AdManager.init();
                        } catch (NoClassDefFoundError e) {
                            e.printStackTrace();
                        }
                        try {
                            AnalyticsManager.init();
                        } catch (NoClassDefFoundError e) {
                            e.printStackTrace();
                        }
                        try {
                            // Stores the rooted check in the shared dictionary; a failure skips
                            // only this entry.
                            idsDict.put("_RIE_isRooted", Utils.isRooted());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            String message = null;
                            // A missing intent or extras bundle throws NullPointerException, which
                            // leaves message null and still reaches handleNotification. An
                            // argument that is not an Activity throws ClassCastException, which
                            // the outer catch logs, and handleNotification is then skipped.
                            try {
                                Bundle bundle = ((Activity) activity).getIntent().getExtras();
                                message = bundle.getString("notification");
                            } catch (NullPointerException e1) {
                            }
                            NotificationHandler.handleNotification(message);
                        } catch (Exception e) {
                            Logger.log("Exception while processing notification");
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Marks the app as not resumed. Only when listeners exist does it call Utils.onPause and then
     * each listener's onPause in list order.
     */
    public static void onPause2(Object activity) {
        Logger.log("ExtensionManager#onPause()");
        Locale.setDefault(Locale.ENGLISH);
        resumed = false;
        if (listeners == null || listeners.size() == 0)
            return;

        Utils.onPause();

        // One catch covers the whole loop, as in every dispatcher here, so a listener that throws
        // stops delivery to the listeners after it.
        try {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onPause(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets sessionStartTime to now, so it measures from the latest resume, and marks the app
     * resumed before the listeners are told.
     */
    public static void onResume2(Object activity) {
        Logger.log("ExtensionManager#onResume()");
        sessionStartTime = System.currentTimeMillis();
        Locale.setDefault(Locale.ENGLISH);
        resumed = true;
        if (listeners == null || listeners.size() == 0)
            return;

        try {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onResume(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The analytics session ends before the listener check, so it ends even when no listeners are
     * registered.
     */
    public static void onExit2(Object activity) {
        Logger.log("ExtensionManager#onExit()");
        exiting = true;
        AnalyticsManager.endSession();
        if (listeners == null || listeners.size() == 0)
            return;

        try {
            for (int i = 0; i < listeners.size(); i++)
                listeners.get(i).onExit(activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onBackKey2(Object activity) {
        Logger.log("ExtensionManager#onBackKey()");
        if (listeners == null || listeners.size() == 0)
            return;


        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onBackKey(activity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the request code, result code and data unchanged to each listener.
     */
    public static void onActivityResult(int requestCode, int resultCode, Object data) {
        Locale.setDefault(Locale.ENGLISH);
        if (listeners == null || listeners.size() == 0)
            return;

        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onStart2() {
        Logger.log("ExtensionManager#onStart()");
        Locale.setDefault(Locale.ENGLISH);

        if (listeners == null || listeners.size() == 0)
            return;

        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStart();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void onStop2() {
        Logger.log("ExtensionManager#onStop()");

        if (listeners == null || listeners.size() == 0)
            return;

        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onStop();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the full device info (getDeviceInfo(true)) and, if consent was given, sends the device
     * UID to analytics. It then parses the reply as JSON and calls Utils.applyServerResponse. A
     * reply that fails to parse is logged, and backendResponse stays null.
     */
    public static void fetchServerFeedback() {
        backendResponse = null;
        String params;

        AdConfig info = Utils.getDeviceInfo(true);

        params = Utils.toRequestParams(info);

        String response = Utils.sendRequest(backendUrl, params, "POST");
        // Runs whether or not the request succeeded.
        sendDeviceUid(info);

        try {
            backendResponse = new JSONObject(response);
            Utils.applyServerResponse();
        } catch (Exception e) {
            Logger.log("getServerFeedback Server Response exception");
            e.printStackTrace();
        }
    }

    /**
     * Sends the reduced device info (getDeviceInfo(false)) and stores the raw reply without
     * parsing it.
     */
    public static void fetchPermissionFeedback() {

        String params;
        AdConfig info = Utils.getDeviceInfo(false);

        params = Utils.toRequestParams(info);

        FeedbackStore.permissionResponse = Utils.sendRequest(permissionUrl, params, "POST");
    }

    /**
     * Splits the trimmed reply on commas; Boolean.parseBoolean makes a token true only if it
     * equals "true", ignoring case. Example: " true,false,TRUE " gives flags [true, false, true]
     * and saves CRASH_SAVIOUR_0 to CRASH_SAVIOUR_2 as "true", "false" and "TRUE". A null reply
     * throws before the flags are replaced.
     */
    public static void fetchCrashSaviourFeedback() {
        String params;
        AdConfig info = Utils.getDeviceInfo(false);

        params = Utils.toRequestParams(info);
        String response = Utils.sendRequest(crashSaviourUrl, params, "POST");
        Logger.log("getCrashSaviourFeedback Server Response " + response);

        try {
            response = response.trim();
            String[] array_feedback = response.split(",");
            Utils.crashSaviourFlags = new boolean[array_feedback.length];
            for (int i = 0; i < array_feedback.length; i++) {
                Utils.crashSaviourFlags[i] = Boolean.parseBoolean(array_feedback[i]);
                PersistentStore.save("CRASH_SAVIOUR_" + i, array_feedback[i]);
            }
        } catch (Exception e) {
            Logger.log("getCrashSaviourFeedback Server Response exception");
            e.printStackTrace();
        }
    }

    /**
     * The UID from the device info reaches analytics only when consentGiven is set.
     */
    private static void sendDeviceUid(AdConfig info) {
        if (consentGiven) {
            AnalyticsManager.setUserId((String) info.get("deviceUID"));
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

}
