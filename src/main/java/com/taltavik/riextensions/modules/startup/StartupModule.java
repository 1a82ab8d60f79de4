package com.taltavik.riextensions.modules.startup;

import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PersistentStore;

/**
 * Records when the app was first and last started.
 */
public class StartupModule {

    public static void init() {
        String now = "" + System.currentTimeMillis();
        if (PersistentStore.getString("firstLaunchTime", null) == null) {
            PersistentStore.save("firstLaunchTime", now);
        }
        PersistentStore.save("lastLaunchTime", now);
        Logger.log("StartupModule init at " + now);
    }
}
