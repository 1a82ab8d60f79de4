package com.taltavik.newgameproject;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.AdConfig;

/**
 * Static helpers for story analytics events. Every method catches and prints its own exceptions,
 * so a failed report never reaches the caller.
 */
public class StoryAnalytics {

    /**
     * This method is called when the Story begins
     *
     * @param target name of the story
     */
    public static void reportStoryStarted(String target) {

        try {
            AdConfig properties = new AdConfig();
            properties.put("storyName", target);
            // Each story event carries the current launch count.
            properties.put("launchCount", ExtensionManager.launchCount);

            AnalyticsManager.logEvent("startStory", properties, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called when the Story is completed.
     *
     * @param target name of the story
     */
    public static void reportStoryCompleted(String target) {
        try {
            AdConfig properties = new AdConfig();
            properties.put("storyName", target);
            properties.put("launchCount", ExtensionManager.launchCount);

            AnalyticsManager.logEvent("completedStory", properties, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportLaunchCount() {
        try {
            AdConfig properties = new AdConfig();
            // This event sends the count under "count" rather than "launchCount".
            properties.put("count", ExtensionManager.launchCount);

            AnalyticsManager.logEvent("launchCount", properties, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called when the Home Button is pressed
     *
     * @param target1 name of the view
     * @param target2 name of the screen
     * @param target3 name of the book
     * @param target4 name of the block
     */
    public static void reportHomePressed(String target1, String target2, String target3, String target4) {
        try {

            // All four names are sent as given, including null.
            AdConfig properties = new AdConfig();
            properties.put("view", target1);
            properties.put("screen", target2);
            properties.put("bookName", target3);
            properties.put("blockName", target4);
            properties.put("launchCount", ExtensionManager.launchCount);

            AnalyticsManager.logEvent("homePressed", properties, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
