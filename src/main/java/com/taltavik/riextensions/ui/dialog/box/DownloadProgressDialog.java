/*
 * Shows a non-cancelable progress dialog for one named file, with a percentage bar and text. The
 * constructor installs its ResultListener as the static AssetBundleManager.downloadListener.
 * updateProgress moves the bar and, once progress reaches exactly 100 on a showing dialog,
 * switches to completion text. It then reports "OK" with the file name and
 * DownloadFile.lastDownloadedUrl and dismisses itself.
 */
package com.taltavik.riextensions.ui.dialog.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltavik.virtuallifeinteractive.R;
import com.taltavik.riextensions.assetbundle.AssetBundleManager;
import com.taltavik.riextensions.assetbundle.AssetPackage;
import com.taltavik.riextensions.assetbundle.DownloadFile;

public class DownloadProgressDialog extends Dialog implements android.view.View.OnClickListener {

    private Typeface typeface;
    private TextView titleView;
    private TextView messageView;
    private TextView progressText;
    private ProgressBar progressBar;
    private Context context;
    private String fileName;

    public interface ResultListener {
        void onResult(String button, String packageName, String url);
    }

    ResultListener resultListener;

    /**
     * The fileName stored here is the name the listener receives on completion.
     */
    public DownloadProgressDialog(@NonNull Context context, String fileName, ResultListener resultListener) {
        super(context);
        this.fileName=fileName;
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_progres_dialog_box);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = this.getWindow();

        layoutParams.copyFrom(window.getAttributes());
        if (!context.getResources().getBoolean(R.bool.isDeviceLarge)) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        progressText = (TextView) findViewById(R.id.progress);

        titleView.setTypeface(typeface, Typeface.BOLD);
        progressText.setTypeface(typeface);
        messageView.setTypeface(typeface);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.resultListener = resultListener;
        // AssetBundleManager.downloadListener is a single static slot, so constructing another
        // dialog replaces this listener there.
        AssetBundleManager.downloadListener = resultListener;
    }

    public void onClick(View view) {
        view.getId();
    }

    public void show() {
        // Like DialogBox, this skips showing for a finishing Activity, so the context passed in
        // has to be an Activity.
        if (!((Activity) context).isFinishing())
            super.show();
    }

    public void dismiss() {
        // The progress bar's drawing cache and any running animation are cleared before the window
        // is removed.
        if (progressBar != null) {
            progressBar.destroyDrawingCache();
            progressBar.clearAnimation();

        }
        super.dismiss();
    }

    /**
     * hide keeps the dialog and its views for a later show, unlike dismiss.
     */
    public void hide() {
        super.hide();
    }

    public void updateProgress(final AssetPackage assetPackage, final int progress, final String filename) {
        // A progress of -1 changes nothing: the bar, the percentage and the texts all stay as they
        // were.
        if (progress != -1) {
           try {
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                // Only exactly 100 on the shown dialog completes: the listener gets "OK", the file
                // name and DownloadFile.lastDownloadedUrl once, then the dialog closes.
                if (progress == 100 && isShowing()) {
                    titleView.setText("Download Complete!!!");
                    messageView.setText("Press OK to Continue");
                    resultListener.onResult("OK", fileName, DownloadFile.lastDownloadedUrl);
                    dismiss();
                } else {
                    // Any other value, including 100 while the dialog is not showing, sets the
                    // downloading texts. For example, 45 shows "45%" with "Please Wait...".
                    titleView.setText("Downloading");
                    messageView.setText("Please Wait...");
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

}
