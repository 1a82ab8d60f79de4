package com.taltavik.riextensions.apps;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Holds the application and main activity packages from the ids dictionary; the running
 * package stands in for one that is not given.
 */
public class AppConfigurator {
    public static String applicationPackage;
    public static String mainActivityPackage;

    public static void configure(String appPackage, String mainActivity) {
        String running = ((Context) ExtensionManager.context).getPackageName();
        applicationPackage = (appPackage == null || appPackage.equals("null")) ? running : appPackage;
        mainActivityPackage = (mainActivity == null || mainActivity.equals("null")) ? running : mainActivity;
        Logger.log("AppConfigurator: " + applicationPackage + " / " + mainActivityPackage);
    }
}
