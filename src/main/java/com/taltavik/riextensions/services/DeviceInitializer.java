package com.taltavik.riextensions.services;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Sets up the Google Play Games client at start and signs the player in and out through it.
 */
public class DeviceInitializer {

    public static void initialize() {
        PlayGamesSignIn.init(ExtensionManager.context);
    }

    /**
     * Blocks until the attempt ends and returns its status code (0 signed in; 3 the service is
     * off, so the game stops connecting at start).
     */
    public static int signIn() {
        int status = PlayGamesSignIn.signIn();
        Logger.log("DeviceInitializer signIn status " + status);
        return status;
    }

    public static boolean isSignedIn() {
        return PlayGamesSignIn.isSignedIn();
    }

    public static void signOut() {
        PlayGamesSignIn.signOut();
    }
}
