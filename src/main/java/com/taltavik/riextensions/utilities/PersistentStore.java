package com.taltavik.riextensions.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.taltavik.riextensions.ExtensionManager;

/**
 * The extensions' saved strings, in the shared preferences file that DialogManager also writes.
 */
public class PersistentStore {
    static final String PREFS_NAME = "com.taltavik.extension";
    private static SharedPreferences prefs;

    public static void init() {
        prefs = null;
        prefs();
    }

    static SharedPreferences prefs() {
        if (prefs == null) {
            prefs = ((Context) ExtensionManager.context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * A null value removes the key.
     */
    public static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        save(key, value);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * Blocks until every saved value is on disk.
     */
    static void flush() {
        prefs().edit().commit();
    }
}
