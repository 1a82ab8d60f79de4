/*
 * Turns dialog notifications into on-screen DialogBox instances. handleNewDialog saves a STICKY
 * notification to shared preferences, then starts a thread that calls processNotifications.
 * processNotifications fetches the pending notification from NotificationHandler, waits its
 * "delay" and calls showDialog. showDialog parses the title, body and buttons, falling back to a
 * single OK button, and showDialogOnUiThread builds and shows the DialogBox on the UI thread. The
 * static dialogThread field holds the most recently started worker thread.
 */
package com.taltavik.riextensions.ui.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.notifications.NotificationHandler;
import com.taltavik.riextensions.ui.dialog.box.DialogBox;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

public class DialogManager {

    public static Thread dialogThread;

    public static void showDialog(JSONObject notification) {

        log("startURLOnUIThread(" + notification + ")");

        // Because title is read first, a missing "title" also skips reading "body": the default
        // title is shown with an empty body even when a body exists. A missing body alone keeps
        // the real title.
        String title = "Example Studio";
        String body = "";

        try {
            title = notification.getString("title");
            body = notification.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DialogButton[] buttons;

        try {
            JSONArray buttonsJSON = notification.getJSONArray("buttons");
            buttons = new DialogButton[buttonsJSON.length()];
            int count = 0;

            // Malformed entries are skipped and count only advances on success, so the usable
            // buttons stay packed at the front. For example, three entries where the middle one
            // lacks "actions" yield a two-element array whose indexes 0 and 1 match the displayed
            // labels.
            for (int i = 0; i < buttonsJSON.length(); i++) {
                try {
                    buttons[count] = new DialogButton(buttonsJSON.getJSONObject(i));
                    count++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (count < buttons.length)
                buttons = Arrays.copyOf(buttons, count);
            // An empty JSON array passes this check and yields a dialog with no buttons. Only a
            // non-empty array with no parsable entry is routed to the OK fallback.
            if (count == 0 && buttonsJSON.length() > 0)
                throw new JSONException("no usable button");

        } catch (JSONException e) {
            e.printStackTrace();
            // This fallback is reached when "buttons" is missing, is not an array or has no usable button.
            buttons = null;
            // Fall back to a single OK button that dismisses the dialog.
            DialogButton dialogButton;
            try {
                dialogButton = new DialogButton(new JSONObject("{\"text\": \"OK\"," +
                        "\"actions\": [{" +
                        "\"type\": \"dismiss\"," +
                        "\"thread\": \"ui\"" +
                        "}]}"));
                buttons = new DialogButton[]{dialogButton};
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }

        String[] labels = new String[buttons.length];

        for (int i = 0; i < buttons.length; i++)
            labels[i] = buttons[i].text;

        // The final copy lets the listener map the clicked index back to the same DialogButton.
        // That index equals both the DialogBox button id and the label position.
        final DialogButton[] dialogButtons = buttons;
        // No Runnable actions are passed, and DialogBox gives a non-null listener precedence, so
        // every click goes to this listener.
        showDialogOnUiThread(-1, title, body, labels, null, new DialogButtonListener() {
            @Override
            public void onButtonClick(int dialogID, int which, Runnable[] actionsToDo) {
                dialogButtons[which].performActions();
            }
        }, false);
    }

    public static void log(String message) {
        Logger.log("DialogBoxManager >>> " + message);
    }

    /**
     * Called when a notification of type "dialog" is received.
     * <p>
     * A STICKY dialog is saved to the preferences unless a saved dialog with the same signature
     * already exists; then the dialog notifications are processed on a new thread.
     *
     * @param notification JSON of the dialog notification
     */
    public static void handleNewDialog(JSONObject notification) {
        log("receivedNewDialog(" + notification + ")");

        SharedPreferences prefs = null;
        try {
            // A missing "notification_type" throws here and is caught at the bottom, so nothing is
            // saved and no thread starts. Types other than STICKY are not saved but still start
            // processing.
            String type = notification.getString("notification_type");
            if (type.equals("STICKY")) {
                // attempts counts failures. ++attempts runs only while prefs is still null and
                // stops once it passes 5, so there are at most six tries in total, with a 2 s
                // sleep and a fresh read of ExtensionManager.context after each failure.
                int attempts = 0;


                ContextWrapper context = (ContextWrapper) ExtensionManager.context;
                log("isAppInForeground : " + ExtensionManager.resumed);

                //Save the dialog.
                do {
                    try {
                        prefs = context.getSharedPreferences("com.taltavik.extension", Context.MODE_PRIVATE);
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        //Wait for 2 seconds and try again.
                        Utils.sleep(2000);
                        context = (ContextWrapper) ExtensionManager.context;
                    }
                }
                while ((prefs == null) && (++attempts <= 5));

                try {
                    //Save the dialog unless one with the same signature is already saved.
                    JSONObject savedDialog = null;

                    if (prefs.contains("dialog")) {
                        savedDialog = new JSONObject(prefs.getString("dialog", null));
                        // A saved dialog with a different signature is discarded through
                        // NotificationHandler and replaced by this one. A saved dialog with the
                        // same signature is kept as it is and the new copy is not written.
                        if (!savedDialog.getString("signature").equals(notification.getString("signature"))) {
                            NotificationHandler.discardNotification(savedDialog);
                            savedDialog = null;
                        }
                    }

                    if (savedDialog == null)
                        prefs.edit().putString("dialog", notification.toString()).commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (type.equals("NON-STICKY")) {
                //Non-sticky dialogs are not saved.
            }

            // Processing runs on its own thread so the caller returns immediately. Exceptions from
            // processNotifications are printed and end that thread.
            dialogThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        processNotifications("dialog");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialogThread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Construction and show both happen inside the posted Runnable, because DialogBox creates and
     * inflates Android views, which has to happen on the UI thread.
     */
    public static void showDialogOnUiThread(final int dialogId, final String title, final String message, final String[] labels, final Runnable[] actions, final DialogButtonListener listener, boolean cancelable) {
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new DialogBox(dialogId, title, message, labels, actions, listener).show();
            }
        });
    }

    public static void showDialogBox(final int dialogId, final String title, final String message, final String[] labels, final Runnable[] actions, final DialogButtonListener listener) {
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new DialogBox(dialogId, title, message, labels, actions, listener).show();
            }
        });
    }

    public static String getSavedDialog() {
        return Utils.getString("dialog", null);
    }

    public static void processNotifications(String type) {
        log("processNotifications(" + type + ")");
        JSONObject notificationToPrecess = null;

        try {
            // NotificationHandler.getNotification supplies the pending notification for the type
            // as a JSON string. A parse failure leaves notificationToPrecess null, and nothing is
            // shown.
            String processedJSONString = NotificationHandler.getNotification(type);

            log("String to be Processed : " + processedJSONString);

            notificationToPrecess = new JSONObject(processedJSONString);

            log("notificationToPrecess : " + notificationToPrecess);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (notificationToPrecess != null) {
            try {
                // An earlier worker that is still alive is interrupted before dialogThread is
                // reassigned, so the field refers to the thread that will show this notification.
                if (dialogThread != null && dialogThread.isAlive())
                    dialogThread.interrupt();

                final JSONObject notification = notificationToPrecess;
                dialogThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try { //Delay
                            // "delay" is a string of milliseconds passed to Utils.sleep; for
                            // example, "1500" waits 1.5 s first. A missing or non-numeric value
                            // throws and is ignored, so the dialog shows with no wait.
                            Utils.sleep(Integer.parseInt(notification.getString("delay")));
                        } catch (Exception e) {
                        }

                        try {
                            showDialog(notification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialogThread.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when maximum_launch_count parses to zero or less, or when reading or
     * saving throws. With updateDialog set, the count is first decremented and the whole dialog
     * re-saved under "dialog". For example, "3" saves 2 and returns false, while "0" saves -1 and
     * returns true.
     */
    public static boolean checkLaunchCount(JSONObject dialog, boolean updateDialog) {
        boolean continueProcess = true;
        int maximumCount = 1;

        try {
            maximumCount = Integer.parseInt(dialog.getString("maximum_launch_count"));
            if (updateDialog) {
                dialog.put("maximum_launch_count", maximumCount - 1);
                Utils.saveString("dialog", dialog.toString());
            }
            if (maximumCount > 0)
                continueProcess = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return continueProcess;
    }
}
