/*
 * Hosts the game engine in an Android activity and turns controller input into engine key presses.
 * onCreate builds the engine around an AndroidPlatform bound to this activity and puts the game
 * view in a RelativeLayout. It then starts the extension manager with the service keys and that
 * layout, and builds the shared spinner and progress bar that AndroidPlatform later shows and
 * hides in the same layout. Controller buttons become ControlButton codes in dispatchKeyEvent.
 * Stick and hat axes go through readAxis and the two handle*Axis methods, which keep the held move
 * and look actions in fields so a key is released when the stick centres or flips.
 */
package com.taltavik.newgameproject.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.taltavik.core.ControlButton;
import com.taltavik.core.GameApplication;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.PromoState;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.dynamicconfig.DynamicConfigManager;
import com.taltavik.riextensions.utilities.AdConfig;

public class AndroidLauncher extends AndroidApplication {
    /**
     * Created in onCreate; every input handler and onBackPressed dereference it, so they rely on
     * onCreate having run.
     */
    GameApplication engine;
    /**
     * Static so AndroidPlatform can reach it; assigned by SpinnerSetup.setupSpinner in onCreate,
     * then added to or removed from layout on demand.
     */
    public static ProgressBar spinner;
    /**
     * Static, assigned by ProgressBarSetup.setupProgressBar in onCreate; AndroidPlatform adds it
     * to layout, animates its progress and removes it again.
     */
    public static ProgressBar progressBar;
    /**
     * Shared linear timing for the progress animations started by AndroidPlatform.setFlag.
     */
    public static Interpolator progressInterpolator;

    private ControlButton pendingAction = ControlButton.NO_ACTION;
    /**
     * Move action currently held down from the horizontal axis, or NO_ACTION; handleMoveAxis reads
     * it to know which key to release.
     */
    private ControlButton moveAction = ControlButton.NO_ACTION;
    /**
     * Same role as moveAction for the vertical axis, kept up to date by handleLookAxis.
     */
    private ControlButton lookAction = ControlButton.NO_ACTION;

    /**
     * Root view holding the game view; the spinner and progress bar are attached to it, and
     * AndroidPlatform reaches it by casting its context to this activity.
     */
    RelativeLayout layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keys for the ad, analytics and purchase services, read by ExtensionManager.initialize
        // further down.
        AdConfig adConfig = new AdConfig();

        adConfig.put("applovin_start", "YOUR_APPLOVIN_ZONE_ID");
        adConfig.put("applovin_middle", "YOUR_APPLOVIN_ZONE_ID");
        adConfig.put("applovin_end", "YOUR_APPLOVIN_ZONE_ID");
        adConfig.put("applovin_video", "YOUR_APPLOVIN_VIDEO_ZONE_ID");

        adConfig.put("admob_start", "YOUR_ADMOB_START_UNIT_ID");
        adConfig.put("admob_middle", "YOUR_ADMOB_MIDDLE_UNIT_ID");
        adConfig.put("admob_end", "YOUR_ADMOB_END_UNIT_ID");
        adConfig.put("admob_native", "YOUR_ADMOB_NATIVE_UNIT_ID");
        adConfig.put("admobVideo_unitID", "YOUR_ADMOB_VIDEO_UNIT_ID");

        adConfig.put("flurry_key", "YOUR_FLURRY_API_KEY");

        adConfig.put("unity_key", "YOUR_UNITY_GAME_ID");
        adConfig.put("unity_start", "start");
        adConfig.put("unity_middle", "middle");
        adConfig.put("unity_end", "end");
        adConfig.put("unityVideo_video", "rewardedVideo");

        adConfig.put("iap_publickey", "YOUR_IAP_PUBLIC_KEY");

        // No accelerometer or compass input is read, and immersive mode hides the system bars.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useImmersiveMode = true;
        config.useCompass = false;

        // The engine must exist before the view is registered with its platform and before any
        // input callback runs.
        View gameView = initializeForView(engine = new GameApplication(new AndroidPlatform(this)), config);


        // Create the root layout and add the game view to it
        layout = new RelativeLayout(this);
        // Registering the view lets AndroidPlatform.clear invalidate it later; without this, clear
        // would act on a null view.
        engine.platform.register(gameView);
        layout.addView(gameView);
        setContentView(layout);

        DynamicConfigManager.setEnabled(true);
        AdManager.refreshInterval = 180;
        // Runs after setContentView so the extensions receive the layout that already holds the
        // game view.
        ExtensionManager.initialize(this, adConfig, layout);

        // Both helpers fill the static spinner and progressBar fields and their layout params for
        // AndroidPlatform; neither view is attached to the layout yet.
        SpinnerSetup.setupSpinner(layout, this);
        ProgressBarSetup.setupProgressBar(this);
        progressInterpolator = new LinearInterpolator();


    }

    @Override
    public void onBackPressed() {
        // Releases the current scene if there is one; super is not called, so the default back
        // handling that would finish the activity is skipped.
        if(engine.scene != null)
        {
            engine.scene.release();
        }

        ExtensionManager.onBackKey2(null);

    }

    @Override
    protected void onResume() {

        // Each lifecycle callback runs the superclass first and then forwards the event to
        // ExtensionManager.
        super.onResume();
        ExtensionManager.onResume2(null);
    }

    @Override
    protected void onPause() {

        super.onPause();
        ExtensionManager.onPause2(null);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        ExtensionManager.onExit2(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results so extensions that started other activities can handle their
        // replies.
        ExtensionManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        try {
            // Exceptions thrown by the framework while focus changes are logged and ignored
            super.onWindowFocusChanged (hasFocus);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ExtensionManager.onStart2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ExtensionManager.onStop2();
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Check that the event came from a game controller
        if ((event.getSource() & InputDevice.SOURCE_DPAD) ==
                InputDevice.SOURCE_DPAD &&
                event.getDevice().getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
            // Written on every generic motion event, so the flag reflects the device of the latest
            // event: true only for a D-pad source whose keyboard type is non-alphabetic.
            GameManager.isDebug = true;
        } else {
            GameManager.isDebug = false;
        }

        // Only joystick or gamepad move events are mapped; anything else falls through to the
        // superclass.
        if ((((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) || ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD))
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            // Each axis falls back to the next one while the previous reads 0 after the flat-range
            // check: horizontal tries X, hat X, then Z; vertical tries Y, hat Y, then RZ. For
            // example, a hat press with the stick at rest yields the hat value.
            float x = readAxis(event, MotionEvent.AXIS_X);
            if (x == 0)
                x = readAxis(event, MotionEvent.AXIS_HAT_X);
            if (x == 0) x = readAxis(event, MotionEvent.AXIS_Z);

            float y = readAxis(event, MotionEvent.AXIS_Y);
            if (y == 0) y = readAxis(event, MotionEvent.AXIS_HAT_Y);
            if (y == 0) y = readAxis(event, MotionEvent.AXIS_RZ);

            // Both axes are handled for every event.
            if (handleMoveAxis(x) | handleLookAxis(y))
                return true;
        }

        // Reached for non-controller events and when both axes are centred with nothing held; the
        // non-short-circuit | above makes sure a held look key is still released even when the
        // move axis already reported processed.
        return super.dispatchGenericMotionEvent(event);
    }

    /**
     * Returns 0 while the value is within the device's flat range, so small drift presses no key.
     * An axis the device does not report for this source reads as 0.
     */
    private float readAxis(MotionEvent event, int axisNumber) {
        InputDevice device = event.getDevice();
        float val = 0.0f;
        // The range is looked up for this event's source, so the same axis can be missing for one
        // source and present for another.
        InputDevice.MotionRange range = device.getMotionRange(axisNumber, event.getSource());
        if (range == null)
            return val;
        float flat = range.getFlat();
        float tmpV = event.getAxisValue(axisNumber);
        // Worked example: with a flat of 0.1, a reading of -0.05 returns 0 and -0.4 returns -0.4;
        // values past the flat range pass through unscaled.
        if (Math.abs(tmpV) > flat) {
            val = tmpV;
        }
        return val;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Same D-pad check as in dispatchGenericMotionEvent, so key events also overwrite
        // GameManager.isDebug.
        if ((event.getSource() & InputDevice.SOURCE_DPAD) ==
                InputDevice.SOURCE_DPAD &&
                event.getDevice().getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
            GameManager.isDebug = true;
        } else {
            GameManager.isDebug = false;
        }
        // Keys not listed keep NO_ACTION and go to the superclass; X and Y both fire, and A jumps,
        // or selects while PromoState.active is set.
        ControlButton action = ControlButton.NO_ACTION;
        switch (event.getKeyCode()) {
            case 99: // KeyEvent.KEYCODE_BUTTON_X:
                action = ControlButton.FIRE;
                break;
            case 100: // KeyEvent.KEYCODE_BUTTON_Y:
                action = ControlButton.FIRE;
                break;
            case 96: // KeyEvent.KEYCODE_BUTTON_A:
                if (!PromoState.active) {
                    action = ControlButton.JUMP;
                } else
                    action = ControlButton.SELECT;
                break;
            case 97: // KeyEvent.KEYCODE_BUTTON_B:
                action = ControlButton.SWITCHGUN;
                break;
            case 102: //KeyEvent.KEYCODE_BUTTON_L1
                action = ControlButton.HUDMISSILE2;
                break;
            case 103: //KeyEvent.KEYCODE_BUTTON_R1
                action = ControlButton.HUDMISSILE1;
                break;
        }
        if (action != ControlButton.NO_ACTION) {
            // Any action other than ACTION_DOWN, such as ACTION_UP, sends a key release; returning
            // true consumes the event so the system does not handle it as well.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                engine.keyDown(action.code);
            else
                engine.keyUp(action.code);

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Turns the horizontal axis into one held key: positive presses MOVE_FORWARD, negative presses
     * MOVE_BACKWARD, and 0 releases whatever is held. It returns false only when the axis is 0 and
     * nothing was held.
     */
    private boolean handleMoveAxis(float value) {
        boolean processed = true;
        ControlButton action = value > 0 ? ControlButton.MOVE_FORWARD : ControlButton.MOVE_BACKWARD;
        if (value == 0) {
            if (moveAction != ControlButton.NO_ACTION) {
                engine.keyUp(moveAction.code);
                moveAction = ControlButton.NO_ACTION;
            } else
                processed = false;
        } else {
            // On a direction flip, e.g. from 0.8 to -0.6, MOVE_FORWARD is released before
            // MOVE_BACKWARD is pressed, so the engine never sees both held; while the direction
            // stays the same, keyDown is sent again on every move event.
            if (moveAction != ControlButton.NO_ACTION && moveAction != action)
                engine.keyUp(moveAction.code);
            engine.keyDown(action.code);
            moveAction = action;
        }
        return processed;
    }

    /**
     * Mirror of handleMoveAxis for the vertical axis: negative values press LOOK_UPWARD, positive
     * values press DUCK, and 0 releases the held key, tracked in lookAction.
     */
    private boolean handleLookAxis(float value) {
        boolean processed = true;
        ControlButton action = value < 0 ? ControlButton.LOOK_UPWARD : ControlButton.DUCK;
        if (value == 0) {
            if (lookAction != ControlButton.NO_ACTION) {
                engine.keyUp(lookAction.code);
                lookAction = ControlButton.NO_ACTION;
            } else
                processed = false;
        } else {
            if (lookAction != ControlButton.NO_ACTION && lookAction != action)
                engine.keyUp(lookAction.code);
            engine.keyDown(action.code);
            lookAction = action;
        }
        return processed;
    }

}
