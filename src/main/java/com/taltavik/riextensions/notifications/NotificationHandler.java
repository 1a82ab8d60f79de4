package com.taltavik.riextensions.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialog.DialogManager;
import com.taltavik.riextensions.utilities.AdConfig;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PersistentStore;
import com.taltavik.riextensions.utilities.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Server-pushed notifications (dialogs): receives them, hands out the one to show, runs their
 * button actions, and sends promo impressions.
 */
public class NotificationHandler {
    /** Notifications received this launch and not saved, by type. */
    private static final HashMap<String, JSONObject> received = new HashMap<>();
    private static boolean consent;

    public static void init() {
        received.clear();
    }

    public static void setConsent(boolean userConsent) {
        consent = userConsent;
    }

    /**
     * message is a dialog notification's JSON text (from the launch intent or the backend); null
     * means there is none.
     */
    public static void handleNotification(String message) {
        if (message == null) return;
        try {
            JSONObject notification = new JSONObject(message);
            received.put("dialog", notification);
            DialogManager.handleNewDialog(notification);
        } catch (Exception e) {
            Logger.log("NotificationHandler: bad notification " + message);
            e.printStackTrace();
        }
    }

    /**
     * The notification of this type to show now, as JSON text, or null. A saved (sticky) one wins
     * over one received this launch; either is shown only when its launch count allows, and the
     * saved one's count is updated.
     */
    public static String getNotification(String type) {
        try {
            String saved = PersistentStore.getString(type, null);
            JSONObject notification = saved != null ? new JSONObject(saved) : received.remove(type);
            if (notification == null || !DialogManager.checkLaunchCount(notification, saved != null)) {
                return null;
            }
            return notification.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops the saved dialog when it is this notification (same signature).
     */
    public static void discardNotification(JSONObject notification) {
        try {
            String saved = DialogManager.getSavedDialog();
            if (saved != null && new JSONObject(saved).optString("signature").equals(notification.optString("signature"))) {
                PersistentStore.save("dialog", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a button's actions in order: "url" opens its "url", "exit" closes the app, "dismiss"
     * needs nothing more (the dialog closes itself). An action with "thread": "ui" runs on the UI
     * thread unless onCurrentThread is set.
     */
    public static void executeActions(JSONArray actions, boolean onCurrentThread) {
        if (actions == null) return;
        for (int i = 0; i < actions.length(); i++) {
            try {
                final JSONObject action = actions.getJSONObject(i);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        executeAction(action);
                    }
                };
                if (!onCurrentThread && "ui".equals(action.optString("thread"))) {
                    Utils.runOnUiThread(run);
                } else {
                    run.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void executeAction(JSONObject action) {
        String type = action.optString("type");
        Context context = (Context) ExtensionManager.context;
        if (type.equals("url")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.optString("url")));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (type.equals("exit")) {
            ((Activity) context).finish();
        } else if (!type.equals("dismiss")) {
            Logger.log("NotificationHandler: unknown action " + action);
        }
    }

    /**
     * Reports a promo impression to the action's "url"; not sent without the user's consent.
     */
    public static void sendImpression(JSONObject action, String animationName, String cacheKey, String elementName) {
        if (!consent) return;
        AdConfig params = Utils.getDeviceInfo(false);
        params.put("animation", animationName);
        params.put("cacheKey", cacheKey);
        params.put("element", elementName);
        String response = Utils.sendRequest(action.optString("url"), Utils.toRequestParams(params), "POST");
        Logger.log("NotificationHandler impression response " + response);
    }
}
