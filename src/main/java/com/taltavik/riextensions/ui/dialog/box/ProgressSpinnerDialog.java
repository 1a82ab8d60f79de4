/*
 * Wraps an Android ProgressDialog as a ProgressIndicator, posting its creation, message changes
 * and show/hide through Utils.runOnUiThread. Only ProgressDialog.STYLE_SPINNER creates a dialog,
 * an indeterminate, non-cancelable spinner; any other style leaves progressDialog unset.
 */
package com.taltavik.riextensions.ui.dialog.box;

import android.app.ProgressDialog;
import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialog.ProgressIndicator;
import com.taltavik.riextensions.utilities.Utils;

public class ProgressSpinnerDialog extends ProgressIndicator {
    private ProgressDialog progressDialog;

    public ProgressSpinnerDialog(final int style) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (style) {
                    case ProgressDialog.STYLE_SPINNER:
                        progressDialog = new ProgressDialog((Context) ExtensionManager.context);
                        progressDialog.setIndeterminate(true);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setCancelable(false);
                        break;

                    default:
                        break;
                }
            }
        });

        // style is assigned on the calling thread, whenever the posted creation happens to run.
        this.style = style;
    }

    @Override
    public void setMessage(final String message) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.setMessage(message);
            }
        });
    }

    @Override
    public void setSpinning(final boolean spinning) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing is skipped when the dialog is already visible. Stopping uses hide rather
                // than dismiss, so the same dialog can be shown again by a later
                // setSpinning(true).
                if (spinning) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } else
                    progressDialog.hide();
            }
        });
    }
}
