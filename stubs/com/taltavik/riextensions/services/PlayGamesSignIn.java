// Stand-in for the Google Play Games Services sign-in client (not rebuilt here): there is no
// Play Games on this phone, so the player is never signed in.
package com.taltavik.riextensions.services;

public class PlayGamesSignIn {
    /** ConnectionResult.SERVICE_MISSING: Play Games is not on the device. */
    public static final int SERVICE_MISSING = 1;

    public static void init(Object context) {
    }

    /** Sign-in attempts made, as the service's log would show. */
    public static int attempts;

    public static int signIn() {
        attempts++;
        return SERVICE_MISSING;
    }

    public static boolean isSignedIn() {
        return false;
    }

    public static void signOut() {
    }
}
