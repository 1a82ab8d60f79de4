/*
 * Holds one dialog button's label and JSON action list. Construction throws JSONException if
 * either key is missing, and performActions hands the list to NotificationHandler.executeActions
 * on a new thread, so a click returns at once.
 */
package com.taltavik.riextensions.ui.dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DialogButton {
    String text;
    JSONArray actions;

    DialogButton(JSONObject buttonJSON) throws JSONException {
        text = buttonJSON.getString("text");
        actions = buttonJSON.getJSONArray("actions");
    }

    void performActions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.taltavik.riextensions.notifications.NotificationHandler.executeActions(actions, false);
            }
        }).start();
    }
}
