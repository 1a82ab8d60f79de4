package com.taltavik.riextensions.ui.dialog;

/**
 * A progress dialog of some style (ProgressDialog.STYLE_*).
 */
public abstract class ProgressIndicator {
    public int style;

    public abstract void setMessage(String message);

    public abstract void setSpinning(boolean spinning);
}
