/*
 * Gathers the extensions' static helpers, each finding the Android context in
 * ExtensionManager.context at call time. The saved-data methods forward to PersistentStore.
 * getDeviceInfo builds an AdConfig of device and app fields, encodeParams turns it into
 * URL-encoded text, and sendRequest posts or gets it and returns the response; NotificationHandler
 * and FeedbackStore chain these three. Background work runs one task at a time on a single daemon
 * thread, and main-thread work goes through a Handler that init creates, or runOnMainThread
 * creates when it is first needed.
 */
package com.taltavik.riextensions.utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.info.AppInfo;
import com.taltavik.riextensions.notifications.NotificationHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Static helpers of the extensions: saved data, device info, backend requests, threads and the
 * display size. The Android context is ExtensionManager.context (the launcher activity).
 */
public class Utils {
    /**
     * Sent as the platform field of every device-info map.
     */
    private static final int PLATFORM_ANDROID = 1;

    public static boolean[] crashSaviourFlags;

    /**
     * Created by init, or by the first runOnMainThread call if init has not run yet.
     */
    private static Handler mainHandler;
    /**
     * There is only one worker thread, so tasks given to execute run one after another in the
     * order they were sent, and a long task delays the rest.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RIExtensions-tasks");
            // A daemon thread, so a queued or running task does not keep the process alive at
            // exit.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void init() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static int getPlatformId() {
        return PLATFORM_ANDROID;
    }

    private static Context context() {
        return (Context) ExtensionManager.context;
    }

    // ---- saved data

    public static String getData(String key, String defaultValue) {
        // getData, getString, setData, saveData and saveString all read or write the same
        // PersistentStore keys, so a value set by one of them is read by any of the others.
        return PersistentStore.getString(key, defaultValue);
    }

    public static void setData(String key, String value) {
        PersistentStore.save(key, value);
    }

    public static void saveData(String key, String value) {
        PersistentStore.save(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return PersistentStore.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        PersistentStore.save(key, value);
    }

    /**
     * The app may be killed once paused, so the saved data is written out now.
     */
    public static void onPause() {
        PersistentStore.flush();
    }

    // ---- threads

    public static void execute(Runnable task) {
        // Waits behind any earlier task on the single worker thread.
        executor.execute(task);
    }

    /**
     * Needs ExtensionManager.context to be an Activity, or the cast throws; Android runs the task
     * at once when called on the UI thread.
     */
    public static void runOnUiThread(Runnable task) {
        ((Activity) context()).runOnUiThread(task);
    }

    /**
     * Always posted to the main looper, even when called from the main thread.
     */
    public static void runOnMainThread(Runnable task) {
        // Creating the handler here lets this work before init; it is bound to the main looper
        // whichever thread builds it.
        if (mainHandler == null) {
            init();
        }
        mainHandler.post(task);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because sleep clears it, so callers can still see the
            // interruption; the sleep may end early.
            Thread.currentThread().interrupt();
        }
    }

    // ---- device

    public static boolean isRooted() {
        // Either check on its own is enough to return true: test-keys in Build.TAGS, or any of the
        // paths below.
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        // If any one of these su or Superuser paths exists, the device counts as rooted.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The device's id is Android's ANDROID_ID, or a random id kept in the saved data when the
     * device has none.
     */
    private static String getDeviceUID() {
        String uid = null;
        try {
            uid = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // A failed lookup is printed and then handled like a missing id.
            e.printStackTrace();
        }
        // An empty id is handled the same as null.
        if (uid == null || uid.isEmpty()) {
            uid = getData("deviceUID", null);
            // The generated id is saved under deviceUID, so later calls and later launches reuse
            // it.
            if (uid == null) {
                uid = UUID.randomUUID().toString();
                setData("deviceUID", uid);
            }
        }
        return uid;
    }

    /**
     * The parameters every backend request carries; withSession adds this launch's count and
     * start time.
     */
    public static AdConfig getDeviceInfo(boolean withSession) {
        // Each call builds a new map, so a caller may add its own keys, as sendImpression does.
        AdConfig info = new AdConfig();
        info.put("deviceUID", getDeviceUID());
        info.put("platform", getPlatformId());
        info.put("package", context().getPackageName());
        info.put("versionCode", AppInfo.getVersionCode());
        info.put("versionName", getVersion());
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("locale", Locale.getDefault().toString());
        // The full physical screen size, not the area the app's views get.
        info.put("screenWidth", getScreenWidth());
        info.put("screenHeight", getScreenHeight());
        if (withSession) {
            info.put("launchCount", ExtensionManager.launchCount);
            info.put("sessionStartTime", ExtensionManager.sessionStartTime);
        }
        return info;
    }

    public static AdConfig createRequestParams(boolean withSession) {
        // The same map as getDeviceInfo, under another name.
        return getDeviceInfo(withSession);
    }

    /**
     * Each pair is written as "&key=value" (value URL-encoded), so the result can be appended to
     * other parameters.
     */
    public static String encodeParams(AdConfig params) {
        StringBuilder sb = new StringBuilder();
        // keys and values each come from one walk of the same map, so index i pairs them; {a=1,
        // b="x y"} gives "&a=1&b=x+y", in map order.
        Object[] keys = params.getKeys();
        Object[] values = params.getValues();
        // An empty map gives an empty string.
        for (int i = 0; i < keys.length; i++) {
            try {
                sb.append('&').append(URLEncoder.encode(String.valueOf(keys[i]), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(values[i]), "UTF-8"));
            } catch (Exception e) {
                // A pair that fails to encode is left out; the other pairs are still written.
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String toRequestParams(AdConfig params) {
        return encodeParams(params);
    }

    /**
     * Sends the parameters by POST (as the form body) or GET (after the url) and returns the
     * response text, or null when the request fails.
     */
    public static String sendRequest(String url, String params, String method) {
        HttpURLConnection connection = null;
        try {
            // Any method other than POST, in any letter case, is sent as GET.
            boolean post = "POST".equalsIgnoreCase(method);
            String target = url;
            if (!post && params != null && !params.isEmpty()) {
                // With params from encodeParams, url "h/p" and params "&k=v" give the target
                // "h/p?&k=v".
                target += (url.contains("?") ? "&" : "?") + params;
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            // Both timeouts use ExtensionManager.timeoutMillis; when one runs out it throws, and
            // the method returns null.
            connection.setConnectTimeout(ExtensionManager.timeoutMillis);
            connection.setReadTimeout(ExtensionManager.timeoutMillis);
            connection.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                // The parameters are sent as the body; when params is null the body is empty.
                out.write((params == null ? "" : params).getBytes("UTF-8"));
                out.close();
            }
            // getInputStream throws on an error status (400 and above), so such responses also
            // return null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined again with \n and no newline at the end, so "a\r\nb" comes back
                // as "a\nb".
                if (response.length() > 0) response.append('\n');
                response.append(line);
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            Logger.log("sendRequest failed for " + url + ": " + e);
            return null;
        } finally {
            // The connection is closed both on success and on failure.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Applies the parts of ExtensionManager.backendResponse that DynamicConfigManager does not
     * read: a pushed "dialog" notification goes to the notification handler.
     */
    public static void applyServerResponse() {
        try {
            // Only the "dialog" key is read; its object is turned back into text because
            // handleNotification parses JSON text.
            if (ExtensionManager.backendResponse != null && ExtensionManager.backendResponse.has("dialog")) {
                NotificationHandler.handleNotification(ExtensionManager.backendResponse.getJSONObject("dialog").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- app and display

    public static String getVersion() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns empty text when the lookup fails.
            return "";
        }
    }

    /**
     * The size the app's views get (without system bars).
     */
    public static int getDisplayWidth() {
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full physical size of the screen.
     */
    public static int getScreenWidth() {
        return realMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return realMetrics().heightPixels;
    }

    private static DisplayMetrics realMetrics() {
        // getRealMetrics fills this object in place from the default display of the window
        // service.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
