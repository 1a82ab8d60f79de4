package com.taltavik.riextensions.ui.dialog.box.download;

import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;

/**
 * The download result listener, under the name some callers import it by.
 */
public interface DownloadResultListener extends DownloadProgressDialog.ResultListener {
}
