/*
 * Static slot for the single referrer listener; null means no callback is made.
 */
package com.taltavik.riextensions.InstallReferrer;

public class ReferrerListenerHolder {
    public static ReferrerListener listener;
}
