/*
 * Passes one consent flag to the ad, notification and analytics managers so all three follow the
 * same user choice.
 */
package com.taltavik.riextensions;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.notifications.NotificationHandler;

public class ConsentSettings {
    public static void applyConsent(boolean userConsent) {
        AdManager.setConsent(userConsent);
        NotificationHandler.setConsent(userConsent);
        AnalyticsManager.setEnabled(userConsent);
    }
}
