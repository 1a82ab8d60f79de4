/*
 * Elapsed-time overlay drawn as a Spine watch with a rotating hand, plus a "Time : N" text line.
 * computeVolumeFromY starts it. From then on, each onEnter call counts one 60 fps frame, advances
 * the hand and poses the watch sprite on an anchor bone. drawOverlay draws both skeletons and the
 * elapsed time in whole seconds.
 */
package com.taltavik.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.core.Bitmap;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.BoundedBoneEntity;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.credits.GameScreen;

public class StopwatchTimer extends GameObject {
    @SuppressWarnings("NonConstantFieldWithUpperCaseName") private static final int watchAnimId = PlatformService.hashString("watch");
    @SuppressWarnings("NonConstantFieldWithUpperCaseName") private static final int watchDanceAnimId = PlatformService.hashString("watchDance");
    private BoundedBoneEntity watchSprite;
    private Bone anchorBone, handBone;
    boolean disposing = false;
    private Vector32 drawPos = new Vector32();
    private float remainingMillis, elapsedMs, rotation3, rotationStep;
    private boolean running, visible;

    public StopwatchTimer() {
        super(356);
    }

    @Override
    public void onComplete(int aID) {

    }

    @Override
    public void onEvent(int i, float m, String n) {

    }

    @Override
    public void init() {

    }

    @Override
    public void onPause() {

    }

    public void onEntityEvent(int animId, GameEntity anim){

    }

    @Override
    public void onEnter()
    {
        if (running)
        {
            remainingMillis-=16.666; //1 frame

            // Once 9 seconds or less remain, the watch switches to its dance animation and
            // reapplies it on each later call.
            if(remainingMillis<= 9000f) {
                primaryAnim.applyState(watchDanceAnimId,false, -1);
            }
            primaryAnim.onStart();

            // Needs watchSprite, anchorBone and handBone set; the sprite is placed 55 units off
            // the anchor's world y, and the hand copies the anchor's scale.
            watchSprite.applyPose(anchorBone.getWorldX(), anchorBone.getWorldY() + 55, rotation);
            handBone.setScale(anchorBone.getScaleX(), anchorBone.getScaleY());
            // rotation3 accumulates, so after n calls the hand has turned n times rotationStep.
            handBone.setRotation(rotation3 += rotationStep);
            elapsedMs += 16.666666f;
        }
    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch point, Vector32 cameraCoods){

    }

    @Override
    public void dispose()
    {
        // Guards against re-entry during super.dispose; the bones are dropped before the sprite
        // and drawPos are released.
        if (disposing)
        {
            return;
        }
        disposing = true;
        handBone = null;
        anchorBone = null;
        if (watchSprite != null)
        {
            watchSprite.onUpdate();
        }
        watchSprite = null;
        if (drawPos != null)
        {
            drawPos.dispose();
        }
        drawPos = null;
        super.dispose();
        disposing = false;
    }
    @Override
    public void drawOverlay(PolygonSpriteBatch point)
    {
        if (visible && (GameScreen.currentState == null || GameScreen.currentState.screenId != 401))
        {
            SpineAnimator.drawSkeleton(point, primaryAnim.cache.skeleton, drawPos);
            SpineAnimator.drawSkeleton(point, watchSprite.cache.skeleton, drawPos);
            // Whole seconds only: elapsedMs 2500 prints "Time : 2", always at (650, 200).
            Bitmap.drawText(point, "Time : " + (int)(elapsedMs/1000), 650, 200);
        }
    }

    @Override
    public boolean canUpdate(BoundingBox camera)
    {
        return true;
    }


    /**
     * Sets running; no method here clears it again.
     */
    public void computeVolumeFromY()
    {
        running = true;
    }
}
