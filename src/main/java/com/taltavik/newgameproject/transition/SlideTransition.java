/*
 * Slides a placeholder image along the y axis, 15 per update: in state 0 from just beyond the y =
 * 0 edge to past the screen's centre, and in state 2 on until it has fully left the far edge,
 * after which state 3 puts it back at the start. enterState delays a state change by arming a
 * timer, and the image stays still while the timer runs.
 */
package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;

public class SlideTransition extends Transition {

    private static int x;
    Vector32 position;
    CountdownTimer timer;
    private Bitmap y;
    private int targetState;
    private float speed = 1.5f;

    public SlideTransition() {
        super.start();
        state = 0;
    }

    public static void resetCounter(){
        x = 0;
    }

    @Override
    protected void onStart() {
        timer = new CountdownTimer(speed);
        y = new Bitmap(AssetDownloadManifest.placeholderImagePath);

        position = new Vector32(GameManager.screenWidth / 2, -y.getHeight() / 2);
        paused = false;
    }

    @Override
    protected void onUpdate() {
        if (timer.tick()) {
            timer.pause();
            // When the timer ends, the target state is applied directly along with its
            // onStateChanged call, which has the same effect as setState.
            state = targetState;
            onStateChanged(targetState);
        }

        if (!timer.isRunning()) {
            switch (getState()) {
                case 0:
                    position.y += 15;
                    // With screen height 600 and image height 100, the image starts at y = -50 and
                    // passes 300 on the 24th update, at 310.
                    if (position.y > GameManager.screenHeight / 2) {
                        setState(1);
                    }
                    break;
                case 2:
                    position.y += 15;
                    if (position.y > GameManager.screenHeight + y.getHeight() / 2) {
                        setState(3);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onRender(PolygonSpriteBatch batch) {
        Bitmap.drawBitmapAt(batch, y, position.x - y.getWidth() / 2, position.y - y.getHeight() / 2);
    }

    @Override
    protected void onStateChanged(int newState) {
        switch (newState) {
            case 0:
                SoundManager.playSound(((GameConstants.SoundIds) null).fadeInOutSound, false);
                break;
            case 3:
                position.x = GameManager.screenWidth / 2;
                position.y = -y.getHeight() / 2;
        }
    }

    @Override
    public void enterState(int newTarget, int ticks) {
        timer.setTicks(ticks);
        timer.start();

        targetState = newTarget;
    }

    @Override
    public void setState(int state) {
        super.setState(state);
    }


}
