/*
 * Handles the user dismissing a scheduled notification: takes the notification's id from
 * AlarmReceiver's id extra, logs it, and cancels that id with the notification service.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.utilities.Logger;

/**
 * Receives the delete intent of an AlarmReceiver notification when the user dismisses it.
 */
public class DeleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing the id is 0, so notification 0 is cancelled.
        int id = intent.getIntExtra(AlarmReceiver.idExtra, 0);
        Logger.log("Notification " + id + " dismissed");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the service is not available, only the log line is written.
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }
}
