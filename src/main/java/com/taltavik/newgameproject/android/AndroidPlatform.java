/*
 * Implements the engine's PlatformBridge on Android around the launcher activity. The constructor
 * stores the activity in the static appContext, which every method later uses and several cast to
 * Activity or AndroidLauncher, so the context passed in has to be an AndroidLauncher. View work is
 * posted to the UI thread. setValue and stop add and remove the launcher's spinner, dispose and
 * start do the same for its progress bar, setFlag animates that bar, and log opens a text-input
 * dialog whose answer goes back through GameApplication.instance.handleSceneMessage. The remaining
 * methods report app label, version code, device model, connectivity, sound length and
 * asset-bundle availability.
 */
package com.taltavik.newgameproject.android;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.utils.Array;
import com.taltavik.core.GameApplication;
import com.taltavik.core.PlatformBridge;
import com.taltavik.entity.GameManager;
import com.taltavik.riextensions.assetbundle.AssetBundleManager;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.io.IOException;

public class AndroidPlatform implements PlatformBridge {
    static int cachedIndex = -1;
    public static Context appContext;
    /**
     * Written by the log dialog: set to null when the dialog is requested and to the typed text
     * when OK is pressed; inputDone marks that moment.
     */
    String input = "";
    boolean inputDone;
    private View view;
    /**
     * Pixel size of the default display, captured once at construction.
     */
    int screenWidth;
    int screenHeight;

    public AndroidPlatform(final Context context) {
        AndroidPlatform.appContext = context;
        final DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }

    @Override
    public String getName() {
        // Application label looked up through its string resource.
        final int stringId = appContext.getApplicationInfo().labelRes;
        return appContext.getString(stringId);
    }

    @Override
    public String getDisplayName() {
        // Returns the version code as text, e.g. 42 becomes "42"; if the package lookup throws,
        // the exception is swallowed and "-1" is returned.
        String versionCode = "";
        int v = -1;
        try {
            v = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (Exception e) { }

        versionCode += v;
        return versionCode;
    }

    @Override
    public void clear() {
        // Invalidation is posted to the main thread; the view comes from register, so register has
        // to run before clear.
        Utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AndroidPlatform.this.view.invalidate();
            }
        });
    }

    @Override
    public void register(final Object view) {
        this.view = (View)view;
    }

    @Override
    public void openStorePage() {
        // Opens this app's store listing through a VIEW intent on a store URI built from the
        // package name.
        appContext.startActivity(new Intent("android.intent.action.VIEW",
                Uri.parse("market://details?id=" + appContext.getApplicationContext().getPackageName())));
    }

    @Override
    public void log(final int id, final String message) {
        // Reset on the calling thread before the dialog is posted, so inputDone stays false and
        // input null until OK is pressed.
        inputDone = false;
        input = null;
        ((Activity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(AndroidPlatform.appContext);
                builder.setTitle("");
                builder.setMessage(message);
                final EditText text = new EditText(appContext);
                // Input is capped at 15 characters, and the dialog cannot be dismissed by back or
                // an outside touch, so OK is the only way to close it.
                text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                builder.setView(text);
                builder.setCancelable(false);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        input = text.getText().toString();
                        inputDone = true;
                        // Blank or whitespace-only text, e.g. "   ", is reported as null; any
                        // other text is passed on unchanged and untrimmed.
                        if (input != null && input.trim().equals("")) {
                            GameApplication.instance.handleSceneMessage(id, null);
                            return;
                        }
                        GameApplication.instance.handleSceneMessage(id, input);
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public String getDeviceId() {
        // Returns the device model string, which is the same on every device of that model.
        return Build.MODEL;
    }

    @Override
    public Object load(final String command) {
        // Only logs a message and returns null; store likewise only logs.
        Logger.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void store(final Object stream, final String command) {
        Logger.log("sendInputToProcess currently not supported on Android");
    }

    @Override
    public boolean isRunning() {
        // True only when an active network exists and reports connected; with no active network
        // getActiveNetworkInfo gives null and the result is false.
        final ConnectivityManager connectivityManager = (ConnectivityManager)appContext.getSystemService("connectivity");
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }


    @Override
    public void setValue(final int x, final int y) {
        ((Activity)appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while the spinner is shown, so repeated calls neither move it nor add it
                // to the layout a second time.
                if (!AndroidLauncher.spinner.isShown()) {
                    // Converts game coordinates to display pixels and centres the spinner on them.
                    // Example: x = 640 with GameManager.screenWidth 1280 on a 1920-pixel display
                    // gives 640*1920/1280 = 960, minus half the spinner's minimum width.
                    // Multiplying before the integer division keeps precision.
                    SpinnerSetup.layoutParams.leftMargin = x* Utils.getDisplayWidth()/GameManager.screenWidth - AndroidLauncher.spinner.getMinimumWidth() / 2;
                    SpinnerSetup.layoutParams.topMargin = y* Utils.getDisplayHeight()/GameManager.screenHeight - AndroidLauncher.spinner.getMinimumHeight() / 2;
                    AndroidLauncher.spinner.setVisibility(View.VISIBLE);
                    ((AndroidLauncher)appContext).layout.addView(AndroidLauncher.spinner, SpinnerSetup.layoutParams);
                }
            }
        });
    }

    @Override
    public void stop() {
        ((Activity)appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hides and detaches the spinner so the next setValue can attach it again at a new
                // position.
                AndroidLauncher.spinner.setVisibility(View.INVISIBLE);
                ((AndroidLauncher)appContext).layout.removeView(AndroidLauncher.spinner);
            }
        });
    }

    @Override
    public int getDuration(final String name) {
        int duration = -1;
        try {
            String fileName = name;
            // Normalises the asset path: a leading slash is dropped, ".ogg" is appended when the
            // name contains no dot anywhere, and backslashes become slashes. Example:
            // "/music/intro" becomes "music/intro.ogg".
            if (fileName.startsWith("/")) {
                fileName = fileName.substring(1);
            }
            if (!fileName.contains(".")) {
                fileName += ".ogg";
            }
            fileName = fileName.replace("\\", "/");
            Logger.log("Loading sound length: " + fileName);
            // openFd works only for assets stored uncompressed; otherwise it throws an IOException
            // and -1 is returned.
            final AssetFileDescriptor fileDescriptor = appContext.getAssets().openFd(fileName);
            final long startOffset = fileDescriptor.getStartOffset();
            final long length = fileDescriptor.getLength();
            final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // The descriptor points into the packaged archive, so the start offset and length
                // are passed so that only this asset's bytes are read.
                mediaMetadataRetriever.setDataSource(fileDescriptor.getFileDescriptor(), startOffset, length);
                duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(9));
            } finally {
                // Releases the retriever and closes the descriptor whether or not the read
                // succeeded.
                mediaMetadataRetriever.release();
                fileDescriptor.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // -1 means the asset could not be opened or read.
        return duration;
    }

    @Override
    public Array<Runnable> getPendingTasks() {
        // Hands back the launcher's pending runnables array through the activity cast.
        return ((AndroidLauncher)appContext).getRunnables();
    }

    @Override
    public void dispose() {
        ((Activity)appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //puts the progress bar on the screen
                if (!AndroidLauncher.progressBar.isShown()) {
                    AndroidLauncher.progressBar.setVisibility(View.VISIBLE);
                    // The position is laid out for a 1280x720 reference and scaled to the display:
                    // on 1920x1080 the point (271, 536) becomes (406, 804) after truncation.
                    float xcentreBar = (float)271 * (((float) Utils.getDisplayWidth())/1280);
                    float ycentreBar = (float)536 * (((float)Utils.getDisplayHeight())/720);
                    AndroidLauncher.progressBar.setX((int)xcentreBar);
                    AndroidLauncher.progressBar.setY((int)ycentreBar);
                    // Progress restarts from 0 each time the bar is shown, and later setFlag calls
                    // animate from there.
                    AndroidLauncher.progressBar.setProgress(0);
                    ((AndroidLauncher)appContext).layout.addView(AndroidLauncher.progressBar, ProgressBarSetup.layoutParams);
                }
            }
        });
    }

    @Override
    public void start() {
            ((Activity)appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                //removes progress bar from screen
                if (AndroidLauncher.progressBar.isShown()) {
                    AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                    ((AndroidLauncher)appContext).layout.removeView(AndroidLauncher.progressBar);
                }
            }
        });
    }

    @Override
    public void setFlag(final int progress) {

        // Calls that arrive before ProgressBarSetup has run are dropped.
        if (AndroidLauncher.progressBar != null) {

            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Animates from the bar's current progress to the target over 200 ms at a
                    // linear rate; every call starts its own animator.
                    ObjectAnimator animation = ObjectAnimator.ofInt (AndroidLauncher.progressBar, "progress", progress);
                    animation.setDuration (200);
                    animation.setInterpolator (AndroidLauncher.progressInterpolator);
                    animation.start ();
                }
            });

        }
    }

    @Override
    public boolean play(final String assetName, final boolean showDialogOnFail, final boolean isPlayButtonPressed, final DownloadProgressDialog.ResultListener listener) {
        // Returns true only when the named asset is already available; otherwise a download is
        // started with the listener and false is returned. A null name returns false without
        // starting a download.
        if (assetName != null) {
            if (AssetBundleManager.isAssetAvailable(assetName, isPlayButtonPressed)) {
                return true;
            } else {
                AssetBundleManager.download(assetName, showDialogOnFail, isPlayButtonPressed, listener);
            }
        }
        return false;
    }
}
