/*
 * Shows a two-digit countdown on screen using a Spine skeleton whose slots "0" and "1" hold the
 * tens and ones digits as attachments. It starts in the "center" state. When the "centerToRight"
 * animation completes, it switches to "right" and starts ticking. While ticking, each onEnter call
 * removes one 60 fps frame and refreshes the digits. Below 11 seconds the digits switch to red
 * variants and a one-time camera zoom is triggered.
 */
package com.taltavik.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.animation.SpineSkeleton;
import com.taltavik.entity.BoundedBoneEntity;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.credits.GameScreen;

public class CountdownTimer extends StopwatchTimer {
    /**
     * Hashed animation name compared against the id onComplete receives.
     */
    public static final int centerToRightId = PlatformService.hashString("centerToRight");

    boolean disposing2 = false;
    private Vector32 drawPos2 = new Vector32();
    private float totalMillis, remainingMillis;
    /**
     * warningPlayed makes the low-time zoom fire once; visible2 gates drawOverlay.
     */
    private boolean ticking, warningPlayed, visible2;

    public CountdownTimer(int seconds) {
        this.position = new Vector32(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        primaryAnim = new BoundedBoneEntity(this, new SpineSkeleton("Images/GUI/countdownTimer/", 1f));
        this.primaryAnim.applyState(PlatformService.hashString("center"), false, -1);
        primaryAnim.onStart();

        totalMillis = seconds;
        remainingMillis = totalMillis;
        ticking = false;
        warningPlayed = false;
        visible2 = true;

        // Seconds are truncated, e.g. 12999 gives 12.
        int sec = (int) (remainingMillis / 1000f);
        String str = "" + sec;

        // Two or more digits fill both slots from the first two characters; one digit goes to the
        // ones slot and the tens slot is cleared.
        if (str.length() > 1) {
            primaryAnim.cache.skeleton.setAttachment("0", str.charAt(0) + "");
            primaryAnim.cache.skeleton.setAttachment("1", str.charAt(1) + "");
        } else {
            primaryAnim.cache.skeleton.setAttachment("1", str.charAt(0) + "");
            primaryAnim.cache.skeleton.setAttachment("0", null);
        }
    }

    @Override
    public void onComplete(int aID)
    {
        if (aID == centerToRightId) {
            primaryAnim.applyState(PlatformService.hashString("right"), false, -1);
            // Starts ticking; before this, onEnter changes nothing.
            computeVolumeFromY();
        }
    }

    @Override
    public void onEvent(int i, float m, String n) { }

    @Override
    public void init() { }

    @Override
    public void onPause() { }

    public void onEntityEvent(int animId, GameEntity anim) { }

    @Override
    public void onEnter()
    {
        if (ticking)
        {
            remainingMillis-=16.666; //1 frame
            String postfix;
            // Example: 10500 gives 10.5, below 11, so the digits use "_red" attachments such as
            // "1_red" and "0_red".
            if (remainingMillis / 1000f < 11f) {
                postfix = "_red";
                computeVolumeFromX();
            } else {
                postfix = "";
            }

            int sec = (int) (remainingMillis / 1000f);
            String str = "" + sec;
            if (str.length() > 1) {
                primaryAnim.cache.skeleton.setAttachment("0", str.charAt(0)+postfix);
                primaryAnim.cache.skeleton.setAttachment("1", str.charAt(1)+postfix);
            } else {
                primaryAnim.cache.skeleton.setAttachment("1", str.charAt(0)+postfix);
                // While ticking, a single digit gets a leading zero, so 7 shows as 07, unlike the
                // cleared tens slot set in the constructor.
                primaryAnim.cache.skeleton.setAttachment("0", "0"+postfix);
            }
        }
    }

    private void computeVolumeFromX()
    {
        if (!warningPlayed)
        {
            warningPlayed = true;
            CameraManager.zoomTo(0, 0, 0, true, 50);
        }
    }

    @Override
    public void onSpecialUpdate() { }

    @Override
    public void drawSprite(PolygonSpriteBatch point, Vector32 cameraCoods) { }

    @Override
    public void dispose()
    {
        // Own flag, separate from the parent's disposing, so each level guards its own part before
        // super.dispose runs.
        if (disposing2) {
            return;
        }
        disposing2 = true;
        if (drawPos2 != null) {
            drawPos2.dispose();
        }
        drawPos2 = null;
        super.dispose();
        disposing2 = false;
    }

    @Override
    public void drawOverlay(PolygonSpriteBatch point)
    {
        // Hidden on screen 401; the skeleton is refreshed through onStart before every draw.
        if (visible2 && (GameScreen.currentState == null || GameScreen.currentState.screenId != 401)) {
            primaryAnim.onStart();
            SpineAnimator.drawSkeleton(point, primaryAnim.cache.skeleton, drawPos2);
        }
    }

    @Override
    public boolean canUpdate(BoundingBox camera)
    {
        return true;
    }

    @Override
    public void computeVolumeFromY()
    {
        ticking = true;
    }
}
