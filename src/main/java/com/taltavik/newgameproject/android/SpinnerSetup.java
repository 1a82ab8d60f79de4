package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

/**
 * Used to correctly setup the spinner on load.
 *
 */
public class SpinnerSetup {
    public static RelativeLayout.LayoutParams layoutParams;
    /**
     * Creates the spinner and its shared layout params; AndroidPlatform sets the margins before
     * adding the spinner to the layout.
     */
    public static void setupSpinner(RelativeLayout layout, Context context) {
        //this code is used to set up the spinner displayed when loading things
        AndroidLauncher.spinner = new ProgressBar(context);
        AndroidLauncher.spinner.getIndeterminateDrawable().setColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);
        // WRAP_CONTENT size; only the margins change later.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        AndroidLauncher.spinner.setIndeterminateDrawable(new CircularProgressDrawable
                .Builder(context)

                .sweepSpeed(1.f)
                .strokeWidth(12f)
                .build());

    }
}
