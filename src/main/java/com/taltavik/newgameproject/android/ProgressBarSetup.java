package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltavik.riextensions.utilities.Utils;
import com.taltavik.virtuallifeinteractive.R;

/**
 * Sets up the progress bar
 *
 */
public class ProgressBarSetup {
    public static RelativeLayout.LayoutParams layoutParams;
    /**
     * ctx must be an Activity, since the inflater is taken from it. AndroidPlatform adds the bar
     * to the layout later.
     */
    public static void setupProgressBar(Context ctx) {
        LayoutInflater inflater = ((Activity)ctx).getLayoutInflater();
        AndroidLauncher.progressBar = (ProgressBar) inflater.inflate(R.layout.progress_bar_res, null);
        //we want it to execute the progress bar by moving the end view of the bar while the player loads
        AndroidLauncher.progressBar.setIndeterminate(false);
        // The size scales a 740x57 bar on a 1280x720 layout; on 1920x1080 it is 1110x85.
        float progWidth = (Utils.getDisplayWidth() * 740)/1280.0f;
        float progHeight = (Utils.getDisplayHeight() * 57)/720.0f;
        layoutParams = new RelativeLayout.LayoutParams((int) progWidth, (int) progHeight);
        AndroidLauncher.progressBar.setProgress(0);
    }
}
