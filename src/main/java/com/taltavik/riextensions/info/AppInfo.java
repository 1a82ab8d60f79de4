/*
 * Reads the app's versionCode from the package manager, using ExtensionManager.context as the
 * Android context.
 */
package com.taltavik.riextensions.info;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

public class AppInfo {

    /**
     * The package's versionCode as text; "-1" when the lookup fails.
     */
    public static String getVersionCode() {
        int versionCode = -1;
        try {
            Context context = (Context) ExtensionManager.context;
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Concatenating with "" turns the int into text, so a failed lookup still returns a
        // string.
        return "" + versionCode;
    }
}
