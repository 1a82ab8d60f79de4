package com.taltavik.riextensions.feedback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utils;

/**
 * The privacy/consent page: the backend's answer to the permission request, and opening the
 * page in the browser.
 */
public class FeedbackStore {
    public static String permissionResponse;

    /**
     * withDeviceInfo appends the device's request parameters, so the page knows the device.
     */
    public static void open(String url, boolean withDeviceInfo) {
        String target = url;
        if (withDeviceInfo) {
            target += (url.contains("?") ? "" : "?") + Utils.toRequestParams(Utils.getDeviceInfo(false));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Context) ExtensionManager.context).startActivity(intent);
    }
}
