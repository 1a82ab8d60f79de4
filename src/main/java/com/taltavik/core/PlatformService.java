/*
 * Static helpers the game calls for platform work: dialogs, URLs, random numbers, string hashing,
 * audio control and blocking HTTP requests. Errors go through reportError into errorLog. A
 * background thread started when the class loads posts that log in batches to errorReportUrl every
 * ten seconds. HTTP calls share static response fields and the requestBusy and reportPending
 * flags, and each caller blocks, polling, until a libGDX listener marks the response received.
 * Most helpers reach the game through GameApplication.instance, which must exist before they are
 * called.
 */
package com.taltavik.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.config.DebugManager;
import com.taltavik.entity.dialog.Dialog2;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;

import java.nio.IntBuffer;
import java.util.Calendar;

public class PlatformService {
    /**
     * The HTTP listener callbacks set this on another thread while the waiting caller polls it.
     * Being volatile makes the change visible to the poll loop.
     */
    private static volatile boolean responseReceived;
    private static Bitmap responseHolder;
    /**
     * Maps each value returned by hashString back to the string that produced it; lookupString
     * reads it.
     */
    public static MapWrapper<Integer, String> stringHashes = new MapWrapper();
    /**
     * Pending error records. reportError caps and deduplicates them, and the reporter thread
     * drains them; each access locks on the list itself.
     */
    public static ObjectList<ErrorRecord> errorLog = new ObjectList();
    private static String responseBody;
    private static boolean reportPending;
    /**
     * Together with reportPending, this makes httpRequest callers wait; resetRequestState clears
     * both.
     */
    private static boolean requestBusy;
    public static String errorReportUrl = "http://www.errorreports.example/misc/reporterror.php";

    static {
        try {
            // Runs forever: each pass posts the current errorLog, if it has entries, then sleeps
            // 10000 ms.
            new Thread() {
                public void run() {
                    while (true) {
                        try {
                            if (PlatformService.errorLog.size() > 0) {
                                // Each batch starts with the app name, platform id and device id,
                                // then adds numbered fields for each record.
                                String data = "name=" + GameApplication.instance.getPlatformName() + "&platform=android&version=" + GameApplication.instance.getPlatformId() + "&device=" +
                                        PlatformService.getDeviceId() + "&";
                                int count = 0;
                                int sent;
                                // Only the records present now are encoded; sent fixes how many
                                // are removed after the post.
                                synchronized (PlatformService.errorLog) {
                                    sent = PlatformService.errorLog.size();
                                    for (int i = 0; i < sent; i++) {
                                        ErrorRecord er = PlatformService.errorLog.get(i);
                                        // Records without an exception are skipped and take no
                                        // number, but they are still counted in sent and removed.
                                        // With two usable records the body carries title0 to
                                        // data0, title1 to data1, and reportCount=2.
                                        if (er != null && er.exception != null) {
                                            data += "title" + count + "=" + formEncode(er.title) + "&exception" + count + "=" + formEncode(er.exception) + "&stacktrace"
                                                    + count + "=" + formEncode(java.util.Arrays.toString(er.exception.getStackTrace())) + "&innerexception" + count + "=" + formEncode(er.exception.getLocalizedMessage()) + "&data" + count + "=&";
                                            count++;
                                        }
                                    }
                                }
                                data += "reportCount=" + count;
                                // This goes through httpRequest, so the thread waits for any other
                                // request and then blocks until this post completes. The result is
                                // ignored.
                                PlatformService.httpRequest(errorReportUrl, data);        //send error data to server
                                synchronized (PlatformService.errorLog) {
                                    // records reported while the batch was posted stay for the next one
                                    for (int i = 0; i < sent; i++) {
                                        // Removing index 0 sent times drops the oldest records.
                                        // reportError only appends, so these are the batch just
                                        // posted.
                                        PlatformService.errorLog.removeAt(0);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // The failure is posted on its own as a single unnumbered
                            // ErrorReporting record. If the failure came before the removal step,
                            // the queued records stay for the next pass.
                            DebugManager.logException("ReportError Thread", ex);
                            if (ex != null) {
                                String data = "name=" + GameApplication.instance.getPlatformName() + "&platform=android&version=" + GameApplication.instance.getPlatformId() + "&device=" +
                                        PlatformService.getDeviceId() + "&title=ErrorReporting&exception=" + formEncode(ex) + "&stacktrace=" + formEncode(java.util.Arrays.toString(ex.getStackTrace())) + "&innerexception=" + formEncode(ex.getLocalizedMessage()) +
                                        "&data=";
                                PlatformService.httpRequest(errorReportUrl, data);        //send error data to server
                            }
                        }
                        PlatformService.sleepThread(10000);
                    }
                }
            }.start();
        } catch (Exception ex) {
            DebugManager.logException("ReportErrorStart", ex);
        }
    }

    /**
     * Clears the shared response and both busy flags, which releases any caller waiting in
     * httpRequest.
     */
    public static void resetRequestState() {
        responseReceived = false;
        responseHolder = null;
        responseBody = null;
        reportPending = false;
        requestBusy = false;
    }

    /**
     * Only asks the game to quit; nothing is written here.
     */
    public static void flushStorage() {
        GameApplication.instance.quitGame();
    }

    public static void showMessage(final String title, final String msg) {
        (new Dialog2(2, title, msg, new String[]{"Ok"}, null)).show();
    }

    public static void showDialog(int type, final String title, final String body, final String[] labelCanc, final String tags[]) {
        new Dialog2(type, title, body, labelCanc, tags).show();
    }

    public static void showDialog(int type, final String title, final String body, final String[] labelCanc) {
        showDialog(type, title, body, labelCanc, null);
    }

    public static void logEvent(int event, String name) {
        GameApplication.instance.notifyPlatform(event, name);
    }

    /**
     * Failures are logged and also queued for the error reporter.
     */
    public static void openUrl(String url) {        //open url in browser
        try {
            Gdx.net.openURI(url);
        } catch (Exception ex) {
            DebugManager.logException("platformService->openURL", ex);
            reportError("platformService->openURL", ex);
        }
    }

    /**
     * Blocking GET used by httpRequest: it sends through Gdx.net, then polls every 200 ms until a
     * callback sets responseReceived. Only status 200 leaves a body; other codes, failures and
     * cancellation return null.
     */
    private static String httpGet(final String url) {
        try {
            responseReceived = false;
            responseBody = null;
            Net.HttpRequest httpRequest = new Net.HttpRequest("GET");
            httpRequest.setUrl(url);
            Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    // This stays -1 in the log message when getStatus itself throws.
                    int statusCode = -1;
                    try {
                        statusCode = httpResponse.getStatus().getStatusCode();
                        if (statusCode == 200) {
                            responseBody = httpResponse.getResultAsString();
                            responseReceived = true;
                        } else {
                            responseReceived = true;
                        }
                    } catch (Exception ex) {
                        DebugManager.logException("PlatformService->GetStringFromServerIN:" + statusCode, ex);
                        reportError("PlatformService->GetStringFromServerIN:" + statusCode, ex);
                        responseBody = null;
                        responseReceived = true;
                    }
                }

                @Override
                public void failed(Throwable t) {
                    responseReceived = true;
                }

                @Override
                public void cancelled() {
                    responseReceived = true;
                }
            });

            // There is no timeout: the wait lasts until one of the three callbacks runs.
            while (!responseReceived) {
                sleepThread(200);
            }
        } catch (Exception ex) {
            DebugManager.logException("PlatformService->GetStringFromServer", ex);
            reportError("PlatformService->GetStringFromServer", ex);
            responseReceived = true;
        }
        DebugManager.logWithLevel("Server response: " + responseBody, (short) 64);
        return responseBody;
    }

    public static String httpRequest(final String url, final String data) {        //GET when data is null, POST with data otherwise
        // Callers take turns here, checking every 200 ms; both return paths below clear
        // requestBusy.
        while (requestBusy || reportPending) {     //wait until no other request is in progress
            sleepThread(200);
        }
        requestBusy = true;
        DebugManager.logWithLevel("Connecting server: " + url, (short) 64);
        // A null body selects GET. Any other body, even an empty one, makes a POST with the data
        // as content.
        if (data == null) {
            DebugManager.logWithLevel("Doing HTTP_GET............", (short) 64);
            String res = httpGet(url);
            requestBusy = false;
            DebugManager.logWithLevel("Server response: " + res, (short) 64);
            return res;
        } else {
            try {
                responseReceived = false;
                responseBody = null;
                Net.HttpRequest httpRequest = new Net.HttpRequest("POST");
                httpRequest.setUrl(url);
                // The body is sent as given; the error reporter builds it already form-encoded.
                httpRequest.setContent(data);
                Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        int statusCode = -1;
                        try {
                            statusCode = httpResponse.getStatus().getStatusCode();
                            if (statusCode == 200) {
                                responseBody = httpResponse.getResultAsString();
                                responseReceived = true;
                            } else {
                                // Unlike GET, a non-200 POST is also reported, so it joins the
                                // errorLog that the reporter thread posts.
                                DebugManager.logException("PlatformService->Invalid Status code:" + statusCode, new Exception());
                                reportError("PlatformService->Invalid Status code:" + statusCode, new Exception());
                                responseBody = null;
                                responseReceived = true;
                            }
                        } catch (Exception ex) {
                            DebugManager.logException("PlatformService->GetStringFromServerPostIN:" + statusCode, ex);
                            reportError("PlatformService->GetStringFromServerPostIN:" + statusCode, ex);
                            responseBody = null;
                            responseReceived = true;
                        }
                    }

                    @Override
                    public void failed(Throwable t) {
                        responseReceived = true;
                    }

                    @Override
                    public void cancelled() {
                        responseReceived = true;
                    }
                });
                // Blocks until a callback fires, as in httpGet.
                while (!responseReceived) {
                    sleepThread(200);
                }
            } catch (Exception ex) {
                DebugManager.logException("PlatformService->GetStringFromServerPost", ex);
                reportError("PlatformService->GetStringFromServerPost", ex);
                responseReceived = true;
            }
            requestBusy = false;
            DebugManager.logWithLevel("Server response: " + responseBody, (short) 64);
            return responseBody;
        }
    }

    public static String getDeviceId() {
        return GameApplication.instance.platform.getDeviceId();
    }

    /**
     * An interrupt ends the sleep early and is only logged.
     */
    public static void sleepThread(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ex) {
            DebugManager.logException("platformservice->sleepthread", ex);
        }
    }

    /** Escapes the characters that would split a form field: %, & and =. */
    private static String formEncode(Object value) {
        // % is replaced first so the %26 and %3D added next are not escaped again. For example
        // a=b&c%d becomes a%3Db%26c%25d, and null becomes the text null.
        return String.valueOf(value).replace("%", "%25").replace("&", "%26").replace("=", "%3D");
    }

    public static float randomFloat(float min, float max) { //returns random float in min & max range
        // Adds max - min times the generator's nextDouble to min; a draw of 0.25 with min 2 and
        // max 4 gives 2.5.
        return (float) (min + GameApplication.instance.random.nextDouble() * (max - min));
    }

    public static int randomInt(int max) { //returns random int from 0 up to but excluding max
        return GameApplication.instance.random.nextInt(max);
    }

    public static int randomRange(int min, int max) { //returns random int in min & max range
        // Shifts randomInt's range: min 3 and max 6 call nextInt(3) and return 3, 4 or 5, so max
        // itself is never returned.
        return min + GameApplication.instance.random.nextInt(max - min);
    }


    public static long now() {
        return System.currentTimeMillis();
    }

    public static void initSwipeTracker() {
        GameApplication.instance.overlay = new SwipeTracker();
    }

    /**
     * Hashes s with three random numbers appended, so the same s gives different tokens. The token
     * is the decimal hash, which is also recorded in stringHashes.
     */
    public static String makeToken(String s) {
        return "" + hashString(s + randomString(100));
    }

    public static String randomString(int nTokens) { // three random numbers below nTokens, concatenated

        String randomToken = "";

        // The numbers are joined without separators, so 7, 42 and 0 give 7420, and the length
        // varies.
        for (int k = 0; k < 3; k++)
            randomToken += randomInt(nTokens);

        return randomToken;
    }

    public static boolean isSupported() {
        // Returns true whatever the platform.
        return true;
    }

    public static void update() {
        GameApplication.instance.startUpdateThread();
    }

    /**
     * Marks the game as not running, then stops and restarts the platform, in that order.
     */
    public static void resetAudio() {
        GameApplication.instance.running = false;
        GameApplication.instance.platform.stop();
        GameApplication.instance.platform.start();
    }

    public static void vibrate(int nTime) {
        try {
            Gdx.input.vibrate(nTime);
        } catch (Exception ex) {
            DebugManager.logWithLevel("exception in PlatformService.vibrate:" + ex, (short) 2);
        }
    }

    /**
     * Polynomial hash seeded with 17 and multiplied by 31 for each character. Each one-character
     * substring hashes to its char value, so "a" gives 31 × 17 + 97 = 624. Overflow wraps, and a
     * negative result is negated before it is stored with its string.
     */
    public static int hashString(String data) {
        int result = 17;
        for (int i = 0; i < data.length(); i++) {
            result = 31 * result + data.substring(i, i + 1).hashCode();
        }
        if (result < 0) {
            result = -result;
        }

        // Records the mapping so lookupString can recover the text; colliding strings share one
        // key.
        stringHashes.put(result, data);
        return result;
    }

    public static String lookupString(int hash) {
        return stringHashes.get(hash);
    }

    /**
     * Queues an error for the reporter thread, skipping it when an equal record is already queued.
     */
    public static void reportError(String key, Exception ex) {
        ErrorRecord er = new ErrorRecord(key, ex);
        synchronized (errorLog) {
            try {
                for (int i = 0; i < errorLog.size(); i++) {
                    ErrorRecord temp = errorLog.get(i);
                    if (er.equals(temp))
                        return;
                }
            } catch (Exception exx) {
                DebugManager.logException("PlatformService->reportError", exx);
            }
            // The size test runs before adding, so the log can hold 11 records. Further errors are
            // dropped until the thread drains it.
            if (errorLog.size() <= 10)
                errorLog.add(er);
        }
    }

    /**
     * Figures are in whole megabytes: each byte count is divided by 1048576 and truncated.
     */
    public static void logMemoryStats() {
        Runtime runtime = Runtime.getRuntime();
        DebugManager.logWithLevel("***** Heap utilization statistics [MB] *****", (short) 1);
        DebugManager.logWithLevel("Total Memory: " + runtime.totalMemory() / 1048576, (short) 1);
        DebugManager.logWithLevel("Free Memory: " + runtime.freeMemory() / 1048576, (short) 1);
        DebugManager.logWithLevel("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / 1048576, (short) 1);
        DebugManager.logWithLevel("Max Memory: " + runtime.maxMemory() / 1048576, (short) 1);
    }

    public static void sendPair(int type, int id) {
        // Forwarded to the platform as setValue(type, id).
        GameApplication.instance.platform.setValue(type, id);
    }

    public static void stopAudio() {
        GameApplication.instance.platform.stop();
    }

    /**
     * A screen has finished loading: the platform's spinner is hidden, as after a scene switch.
     */
    public static void onScreenLoaded() {
        stopAudio();
    }

    public static boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public static boolean isIOS() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public static int getMaxTextureSize() {
        // Room for 16 ints, since glGetIntegerv writes several values for some queries; only the
        // first value is read.
        IntBuffer caps = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(3379, caps); // GL_MAX_TEXTURE_SIZE
        return caps.get();
    }

    public static int getDayOfWeek() //returns the today's number of day in the week
    {
        // Date.getDay numbers the days from 0 for Sunday to 6 for Saturday, in the default time
        // zone.
        return Calendar.getInstance().getTime().getDay();

    }

    public static boolean playSound(String path, boolean loop, boolean singleInstance, DownloadProgressDialog.ResultListener listener) {
        // Returns false both when the platform declines and when it throws; the exception is only
        // printed.
        try {
            if (GameApplication.instance.platform.play(path, loop, singleInstance, listener)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
