package com.taltavik.riextensions.ui.dialog;

/**
 * Told which button of a DialogBox was pressed.
 */
public interface DialogButtonListener {
    void onButtonClick(int dialogId, int button, Runnable[] actions);
}
