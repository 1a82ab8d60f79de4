/*
 * Receives the install-referrer broadcast and reports its payload to a server once the extension
 * layer is ready. onReceive ignores a missing referrer and any referrer containing utm_source, and
 * keeps the payload in a static field. It then starts a thread that waits for ExtensionManager to
 * finish initializing, saves the payload and a Referred flag, and posts the payload with device
 * info. Finally it hands the payload and the server reply to the listener in
 * ReferrerListenerHolder, if one is set.
 */
package com.taltavik.riextensions.InstallReferrer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.PersistentStore;
import com.taltavik.riextensions.utilities.Utils;

public class InstallReferrerReceiver extends BroadcastReceiver {

    public static String referrerUrl = "https://app-services.example/InstallReferrer/GiveLinkFulfillment.php?";
    /**
     * Last accepted referrer, read by the worker thread.
     */
    static String referrerPayload = "";

    @Override
    public void onReceive(Context context, final Intent intent) {
        try {
            if (intent.getStringExtra("referrer") == null || intent.getStringExtra("referrer").contains("utm_source")) {
                return;
            }

            System.out.println("RIInstallReferrerReceiver" + "\t" + "Referrer:" + "\t" + intent.getStringExtra("referrer"));
            referrerPayload = intent.getStringExtra("referrer");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String params = "&payload=" + referrerPayload;

                    // Polls once a second with no time limit, so nothing is saved or sent until
                    // initialize has finished.
                    while (!ExtensionManager.isInitialized()) {
                        Utils.sleep(1000);
                    }

                    PersistentStore.save("payload", referrerPayload);
                    PersistentStore.save("Referred", "true");
                    params += Utils.toRequestParams(Utils.getDeviceInfo(false));
                    System.out.println("RIInstallReferrerReceiver" + "\t" + "parameter:" + "\t" + params);
                    String response = Utils.sendRequest(referrerUrl, params, "POST");
                    System.out.println("RIInstallReferrerReceiver" + "\t" + "response:" + "\t" + response);

                    if(ReferrerListenerHolder.listener!=null){
                        ReferrerListenerHolder.listener.onReferrerReceived(referrerPayload, response);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
