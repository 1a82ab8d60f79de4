/*
 * Turns an alarm broadcast into a status-bar notification, using the title, content and ID extras
 * of the incoming intent, but only while ExtensionManager.resumed is false. On Android O and later
 * it first registers the "default" channel that the builder targets. Tapping the notification
 * opens the app's launch activity, and dismissing it fires DeleteBroadcastReceiver. Both carry the
 * same ID extra, which is also the notification ID, so a later alarm with the same ID replaces the
 * earlier notification.
 */
package com.taltavik.riextensions.utilities.scheduledNotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.virtuallifeinteractive.R;
import com.taltavik.riextensions.utilities.Logger;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Keys that the scheduling code must use when filling the alarm intent. These fields are
     * public and not final, so reassigning one changes which key is read here.
     */
    public static String titleExtra = "title";
    public static String contentExtra = "content";
    public static String idExtra = "ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log("Received pending intent with context = " + context + " and intent = " + intent);
        // Falls back to 999 when the ID extra is absent, but this value is only logged. The reads
        // further down fall back to 0 instead.
        int ID = intent.getIntExtra(idExtra, 999);
        Logger.log("ID = " + ID);

        // Request code derived from the current time so each notification's pending intents stay distinct.
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);

        Logger.log("ExtensionManager.isAppInForeground = " + ExtensionManager.resumed);
        // isAppInForeground used here to stop notifications from being shown if the app is in foreground.
        if (ExtensionManager.resumed == false) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This ID must match the channel string passed to the builder below. If it
                // differs, the notification has no registered channel on O and later.
                String CHANNEL_ID = "default";
                String CHANNEL_NAME = "RENDERED_IDEAS";
                String CHANNEL_DESCRIPTION = "RENDERED_IDEAS_NOTIFICATION";

                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                channel.setDescription(CHANNEL_DESCRIPTION);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder;
            builder = new NotificationCompat.Builder(context, "default")
                    .setContentTitle(intent.getStringExtra(titleExtra))
                    .setColor(Color.GRAY)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra(contentExtra)))
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentText(intent.getStringExtra(contentExtra))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));

            // Returns null when the package has no launcher activity. In that case the ID extra is
            // not attached.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (notificationIntent != null) {
                notificationIntent.putExtra(AlarmReceiver.idExtra, intent.getIntExtra(AlarmReceiver.idExtra, 0));
            }
            // Shares requestCode with the delete PendingIntent. They do not clash because activity
            // and broadcast PendingIntents are matched separately. FLAG_UPDATE_CURRENT refreshes
            // the extras of any matching PendingIntent that already exists.
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setAutoCancel(true);

            Intent deleteIntent = new Intent(context, DeleteBroadcastReceiver.class);
            deleteIntent.putExtra(AlarmReceiver.idExtra, intent.getIntExtra(AlarmReceiver.idExtra, 0));
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);
            builder.setDeleteIntent(deletePendingIntent);

            builder.build();

            // Posts under the intent's ID, or 0 when it is absent, so notifications that share an
            // ID overwrite one another.
            if (notificationManager != null) {
                notificationManager.notify(intent.getIntExtra(AlarmReceiver.idExtra, 0), builder.build());
            }
        }

        Logger.log("Notification Received");
    }
}
