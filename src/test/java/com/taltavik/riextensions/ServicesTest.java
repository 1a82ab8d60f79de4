package com.taltavik.riextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.taltavik.core.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.scheduledNotifications.AlarmReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;

import phone.BundleServer;
import phone.Phone;
import phone.PhoneSession;

/** Job 12, from the game's start on the phone: analytics and consent, remote config, cloud sync,
 *  error reports, install referral, scheduled notifications, and a dialog the backend pushes (kept,
 *  and shown from the launch its count allows). */
public class ServicesTest extends PhoneSession {

    @Test
    public void servicesFromTheStart() throws Exception {
        server = new BundleServer(Path.of("stubs/server/bundles"));
        server.dialog = "dialogs/rate.json";   // a sticky dialog to show from the second launch on
        phone = new Phone(server);
        phone.network(true);
        phone.start();

        // first launch: the library's launch event goes through AnalyticsManager to Flurry, built with
        // the consent applied; the pushed dialog is kept for a later launch
        for (int i = 0; i < 600 && !phone.status().startsWith("canvas=BookLibraryScreen#508"); i++) phone.frames(1);
        assertTrue(phone.status(), phone.status().equals("canvas=BookLibraryScreen#508"));
        assertTrue(logged("RIExtensions", "Analytics Manager logEvent:launchCount"));
        assertNotNull(FlurryAgent.getFlurryConsent());
        assertEquals(ExtensionManager.consentGiven, AnalyticsManager.enabled);
        assertTrue("remote config fetch started", logged("FlurryAgent", "Fetching Config data."));
        assertTrue("cloud sync reported", logged("RIExtensions", "BackgroundTasks cloud sync, signed in: false"));

        // an error the game reports reaches the error-report server with its trace (its thread posts every 10 s)
        PlatformService.reportError("ServicesTest", new IllegalStateException("reported"));
        PlatformService.reportError("ServicesTest", new IllegalArgumentException("width=100%&more"));
        // the store's install referral broadcast calls the referral server
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "give_link=friend42"));
        for (int i = 0; i < 800 && !(received("/reporterror") && received("/referrer")); i++) phone.frames(1);
        assertTrue(server.received.toString(), server.received.toString().contains("&title0=ServicesTest&exception0=java.lang.IllegalStateException: reported"
                + "&stacktrace0=[com.taltavik.riextensions.ServicesTest.servicesFromTheStart(ServicesTest.java:"));
        assertTrue(server.received.toString(), server.received.toString().contains("=java.lang.IllegalArgumentException: width%3D100%25%26more&"));
        assertTrue(server.received.toString(), server.received.toString().matches("(?s).*POST /referrer\\S* &payload=give_link=friend42&.*"));

        // a scheduled alarm while the game is in the background shows its notification; dismissing it is handled
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(phone.activity);
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("title", "Story time").putExtra("content", "A new book is waiting.").putExtra("ID", 7));
        phone.frames(2);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(7);
        assertNotNull(n);
        assertEquals("Story time", n.extras.getString(Notification.EXTRA_TITLE));
        assertNull(ShadowToast.getTextOfLatestToast());          // no debug toast
        n.deleteIntent.send();
        phone.frames(2);
        assertNull(shadowOf(nm).getNotification(7));

        // second launch: the kept dialog shows over the game; its first button opens its link
        phone.activity.finish();
        phone.start();
        for (int i = 0; i < 300 && phone.openDialog() == null; i++) phone.frames(1);
        assertTrue(phone.status(), phone.status().contains("dialog=[Enjoying the stories?, Tell us on the store., Rate, No]"));
        phone.button(1);
        Intent link = null;
        for (int i = 0; i < 100 && link == null; i++) {
            phone.frames(1);
            link = shadowOf(phone.activity).getNextStartedActivity();
        }
        assertNotNull("the dialog button's url action", link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.example.storyapp", link.getDataString());
    }

    private boolean received(String path) {
        return server.received.toString().contains(path);
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.contains(message)) return true;
        return false;
    }
}
