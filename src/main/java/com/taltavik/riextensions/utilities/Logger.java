/*
 * Writes debug messages to Android's log under one tag; null prints as "null".
 */
package com.taltavik.riextensions.utilities;

import android.util.Log;

public class Logger {
    private static final String TAG = "RIExtensions";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
