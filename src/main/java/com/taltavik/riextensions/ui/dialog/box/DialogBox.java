/*
 * Builds an untitled dialog on ExtensionManager.context with a title, a message and one button per
 * label, styled with a font loaded from assets. A click plays a sound and animates the button. It
 * then either reports the button index to the DialogButtonListener or runs the matching Runnable,
 * and it dismisses the dialog 100 ms later. Each button's id is its label index, which is how
 * onClick maps a clicked view back to its position.
 */
package com.taltavik.riextensions.ui.dialog.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.virtuallifeinteractive.R;
import com.taltavik.riextensions.ui.dialog.Displayable;
import com.taltavik.riextensions.ui.dialog.DialogButtonListener;
import com.taltavik.riextensions.utilities.Logger;

public class DialogBox extends Dialog implements android.view.View.OnClickListener, Displayable {

    Typeface typeface;
    TextView titleView;
    TextView messageView;
    Button[] buttons;
    String[] labels;
    Context context;
    Animation buttonAnimation;
    DialogButtonListener listener;
    int dialogId;
    Runnable[] actions;

    public DialogBox(int dialogId, String title, String message, String[] labels, Runnable[] actions, DialogButtonListener listener) {
        // ExtensionManager.context has to be an Activity, because show and onClick cast it to one.
        super((Context) ExtensionManager.context);

        this.dialogId = dialogId;
        this.actions = actions;

        // Back presses and touches outside the window are ignored; the dialog closes when a button
        // is clicked.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        context = (Context) ExtensionManager.context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_dialog_box);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = this.getWindow();

        layoutParams.copyFrom(window.getAttributes());
        // Devices whose isDeviceLarge resource is false get a full-width window. On large devices
        // the layout's own size is kept.
        if (!context.getResources().getBoolean(R.bool.isDeviceLarge)) {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        typeface = Typeface.createFromAsset(context.getAssets(), "donotdelete/dialog_font.ttf");

        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);

        titleView.setTypeface(typeface, Typeface.BOLD);
        messageView.setTypeface(typeface);

        titleView.setText(title);
        messageView.setText(message);

        buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_button);

        buttons = new Button[labels.length];

        this.labels = labels;
        this.listener = listener;
        setupButtons();
    }

    private void setupButtons() {
        LinearLayout buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);

        // Every button shares this one LayoutParams object with the same weight of 0.5, so the
        // buttons split the panel's leftover width equally.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(10, 10, 10, 10);
        buttonParams.weight = 0.5f;

        buttons = new Button[labels.length];
        for (int i = 0; i < labels.length; i++) {
            buttons[i] = (Button) Button.inflate(context, R.layout.layout_button, null);
            // The id is the label index. onClick compares it against each button to find the
            // position it reports to the listener.
            buttons[i].setId(i);
            buttons[i].setTypeface(typeface);
            buttons[i].setText(labels[i]);
            buttons[i].setLayoutParams(buttonParams);
            buttons[i].setOnClickListener(this);
            buttonPanel.addView(buttons[i]);
        }
    }

    public void show() {
        // Showing is skipped while the Activity is finishing, so no window is added to an Activity
        // that is going away.
        if (!((Activity) context).isFinishing())
            super.show();
    }

    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        try {
            // Each click creates its own MediaPlayer and releases it when playback completes. If
            // create returns null, the resulting exception is caught and only logged, and the
            // click is still handled.
            MediaPlayer mediaPlayer = MediaPlayer.create((Activity) ExtensionManager.context, R.raw.button_click);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.start();
        } catch (Exception e) {
            Logger.log("Error while playing DialogBox button click sound");
            e.printStackTrace();
        }

        for (int i = 0; i < buttons.length; i++)
            if (viewId == buttons[i].getId()) {
                final int buttonId = i;

                view.startAnimation(buttonAnimation);
                // A listener takes precedence. Without one, actions[index] runs only if the array
                // has that index: index 2 with two actions runs nothing but still dismisses.
                if (listener != null)
                    listener.onButtonClick(dialogId, buttonId, actions);
                else if (actions != null && actions.length - 1 >= buttonId)
                    actions[buttonId].run();

                // Dismissal happens 100 ms later on a separate thread, which gives the press
                // animation and sound time to start. Dialog.dismiss may be called off the UI
                // thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                        dismiss();
                    }
                }).start();
                break;
            }
    }
}
