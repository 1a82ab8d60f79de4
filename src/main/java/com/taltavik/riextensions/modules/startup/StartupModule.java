package com.taltavik.riextensions.modules.startup;

import com.taltavik.riextensions.utilities.Logger;

/**
 * The start-up module ExtensionManager.initialize starts. Nothing in the app reads anything it
 * could keep, so starting it is only logged.
 */
public class StartupModule {

    public static void init() {
        Logger.log("StartupModule init");
    }
}
