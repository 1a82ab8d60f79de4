/*
 * Stores string settings in two libGDX Preferences files named after the app: a shared one and a
 * local one for the keys listed in localKeys. init must run before read or save, and it hands the
 * shared file to CloudSyncManager.
 */
package com.taltavik.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.config.DebugManager;

import java.util.HashSet;
import java.util.Map;

public class GameStorage {
    public static Preferences prefs;
    public static Preferences localPrefs;
    public static HashSet<String> localKeys;

    public static void init() {
        String str;
        localKeys = new HashSet();
        // Spaces become underscores, e.g. app name "My Game" gives com.taltavik.My_Game and
        // com.taltavik.My_Game_local.
        str = GameApplication.instance.platform.getAppName().replace(" ", "_");
        prefs = Gdx.app.getPreferences("com.taltavik." + str);
        localPrefs = Gdx.app.getPreferences("com.taltavik." + str + "_local");
        CloudSyncManager.initialize(prefs);
    }

    public static String read(String key, String defaultValue) {
        // The local value wins, then the shared value, then defaultValue.
        String value = localPrefs.getString(key, prefs.getString(key, defaultValue));
        DebugManager.logWithLevel("STORAGE READ: key: " + key + ", value retrieved: " + value, (short) 64);
        return value;
    }

    public static void save(String key, String value) {
        if (PlatformService.isAndroid()) {
        }
        DebugManager.logWithLevel("STORAGE SAVE: key: " + key + ", value: " + value, (short) 64);
        if (localKeys.contains(key)) {
            localPrefs.putString(key, value);
            localPrefs.flush();
            return;
        }
        prefs.putString(key, value);
        prefs.flush();
    }

    public static Map<String, String> loadAll() {
        Map map;
        try {
            // Only shared preferences are returned; on failure the stack trace is printed and null
            // is returned.
            map = prefs.get();
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
}
