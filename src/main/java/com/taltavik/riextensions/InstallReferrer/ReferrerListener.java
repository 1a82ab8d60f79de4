/*
 * Callback that receives the referrer payload and the server's reply to it.
 */
package com.taltavik.riextensions.InstallReferrer;

public interface ReferrerListener {
    public void onReferrerReceived(String referrerUrl, String serverResponse);
}
