/*
 * Keeps a 100-by-100 box centred on its position and, once linked, makes that position follow a
 * Spine bone of its parent's skeleton. onLateBehaviour looks up the bone named by the parentBone
 * attribute. onEnter then copies the bone's world coordinates into position, and moveBy does
 * nothing while a bone is linked. onPostUpdate recomputes the box, and onDrawLayer outlines it as
 * a closed polyline.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;
import com.taltavik.camera.CameraManager;

public class BoneBoundsObject extends GameObject {
    public Bone parentBone;

    public BoneBoundsObject(MapObjectData data) {
        super(9870, data);
        boundTop = position.y - 50f;
        boundBottom = position.y + 50f;
        boundRight = position.x + 50f;
        boundLeft = position.x - 50f;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void init() {

    }

    @Override
    public void onEnter() {
        if (parentBone != null) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
            boundTop = position.y - 50f;
            boundBottom = position.y + 50f;
            boundRight = position.x + 50f;
            boundLeft = position.x - 50f;
        }
    }

    @Override
    public void moveBy(float vx, float vy, float positionAdjust) {
        // While a bone is linked, velocity has no effect on position, which the bone drives
        // through onEnter.
        if (parentBone == null)
            super.moveBy(vx, vy, positionAdjust);
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
    }

    @Override
    protected void onDrawLayer(PolygonSpriteBatch g, Vector32 offset) {
        super.onDrawLayer(g, offset);
        // Corners run top-left, top-right, bottom-right, bottom-left and are shifted by the
        // negated draw offset.
        Bitmap.drawPolyline(g, new float[]{boundLeft, boundTop, boundRight, boundTop, boundRight, boundBottom, boundLeft, boundBottom}, (int) CameraManager.lineWidth, 4, 255, 255, 255, 255, -offset.x, -offset.y);
    }

    @Override
    public void onComplete(int animID) {
    }

    @Override
    public void onEvent(int animID, float trackTime, String eventName) {

    }

    @Override
    protected void onLateBehaviour() {
        super.onLateBehaviour();
        // The lookup is retried on each late update until a bone is found, so an unmatched name
        // costs a search every time; parent must have a loaded skeleton.
        if (parentBone == null && entityData.attributes.containsKey("parentBone")) {
            parentBone = parent.animator.primaryAnim.cache.skeleton.findBone(String.valueOf(entityData.attributes.get("parentBone")));
        }
    }

    @Override
    public void onPostUpdate() {
        super.onPostUpdate();
        boundTop = position.y - 50f;
        boundBottom = position.y + 50f;
        boundRight = position.x + 50f;
        boundLeft = position.x - 50f;
    }

}
