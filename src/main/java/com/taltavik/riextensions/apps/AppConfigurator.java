package com.taltavik.riextensions.apps;

import com.taltavik.riextensions.utilities.Logger;

/**
 * Takes the application and main activity packages from the ids dictionary. Nothing in the app
 * reads them back, so they are only logged.
 */
public class AppConfigurator {

    public static void configure(String appPackage, String mainActivity) {
        Logger.log("AppConfigurator: " + appPackage + " / " + mainActivity);
    }
}
