// Stand-in for gdx-controllers' Android manager (gdx-controllers-android is not served for libGDX
// 1.9.12): Controllers finds it by this name on Android. It lists no controllers; a key from a
// gamepad or joystick becomes buttonDown/buttonUp for each listener, on the game's thread.
package com.badlogic.gdx.controllers.android;

import android.view.InputDevice;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.utils.Array;

public class AndroidControllers implements ControllerManager {
    private final Array<ControllerListener> listeners = new Array<>();

    public AndroidControllers() {
        ((AndroidInput) Gdx.input).addKeyListener((view, keyCode, event) -> {
            int source = event.getSource();
            if ((source & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD
                    && (source & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) return false;
            boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
            Gdx.app.postRunnable(() -> {
                for (ControllerListener listener : listeners) {
                    if (down) listener.buttonDown(null, keyCode);
                    else listener.buttonUp(null, keyCode);
                }
            });
            return true;
        });
    }

    @Override
    public Array<Controller> getControllers() {
        return new Array<>();
    }

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }
}
