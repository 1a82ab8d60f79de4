package com.taltavik.riextensions.ui.dialog;

/**
 * A dialog the extensions show (DialogBox).
 */
public interface Displayable {
}
