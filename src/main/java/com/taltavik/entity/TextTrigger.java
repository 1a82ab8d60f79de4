/*
 * A map-placed trigger with type id 343 whose area is the map object's bounds offset by its
 * position. While active, it draws text from the "setText" event 20 units below its position at
 * scale 3. An "activate" value of 1 turns it on and puts the game screen into its pause state, and
 * any other value turns it off. "textTime" sets and starts the timer, and onEnter marks the object
 * once the timer ticks out while active.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.credits.GameScreen;

@SuppressWarnings({"unused"})
public class TextTrigger extends GameObject {
    String text;
    CountdownTimer timer;
    private boolean active;
    boolean updating = false;

    public TextTrigger(MapObjectData volumeMapObject) {
        super(343, volumeMapObject);
        timer = new CountdownTimer(0);

        applyVolume(volumeMapObject);
    }

    @Override
    public void dispose() {
        // The updating flag keeps a nested dispose call from running the teardown twice. The flag
        // is reset once super.dispose returns.
        if (updating) {
            return;
        }

        updating = true;

        if (timer != null) {
            timer.stop();
        }

        timer = null;

        super.dispose();

        updating = false;
    }

    private void applyVolume(MapObjectData volumeMapObject) {
        // The bounds array is read as left, top, right, bottom, each added to the position. For
        // example, an x of 100 with bounds[0] = -10 gives a left bound of 90.
        boundLeft = position.x + volumeMapObject.bounds[0];
        boundRight = position.x + volumeMapObject.bounds[2];
        boundTop = position.y + volumeMapObject.bounds[1];
        boundBottom = position.y + volumeMapObject.bounds[3];
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void init() {
    }

    @Override
    public void onEnter() {
        if (active) {
            // The timer advances only while active, so a "textTime" event received earlier waits
            // until "activate" arrives.
            if (timer.tick()) {
                setMarked(true);
            }
        }
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 cameraOffset) {
        if (active) {
            Bitmap.drawTextScaled(g, text, position.x - cameraOffset.x, position.y + 20 - cameraOffset.y,
                    3);
        }
    }

    @Override
    public void onComplete(int animID) {
    }

    @Override
    public void onEvent(int eventID, float value, String value3) {
    }

    @Override
    protected void onUnhandledStringEvent(SwitchActor switchActor, String name, String value) {
        if (name.equalsIgnoreCase("setText")) {
            text = value;
        }
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor switchActor, String name, float value) {

        if (name.equalsIgnoreCase("activate")) {
            active = (value == 1);
            if (active) {
                GameScreen.setState(GameScreen.pauseState);
            }
        }

        if (name.equalsIgnoreCase("textTime")) {
            // A new "textTime" event restarts the timer with the new duration, even while an
            // earlier countdown is still running.
            timer.setDuration(value);
            timer.start();
        }

    }

}
