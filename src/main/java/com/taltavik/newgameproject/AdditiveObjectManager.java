/*
 * Collects entities during a frame and draws their Spine skeletons together in one drawSprite
 * pass. A static list holds every manager and is kept in ascending zDepth order at construction.
 * Later drawOrder events change zDepth without moving the manager in that list. Callers queue
 * children by list index through addChildToInstance, and drawSprite empties the queue after
 * drawing, so a child must be queued again before each draw. relinkParent disposes every manager
 * and drops the list.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.cinematic.Cinematic;

public class AdditiveObjectManager extends GameObject {
    public static ObjectList<AdditiveObjectManager> instances;
    private ObjectList<GameEntity> childEntities;

    public AdditiveObjectManager(MapObjectData data) {
        super(426, data);
        computeVolumeFromX();
        if (instances == null) {
            instances = new ObjectList<>();
        }
        // Inserts before the first manager with a strictly greater zDepth: with depths 1, 3, 5, a
        // new manager at 3 goes in at index 2, after the existing 3.
        for (int i = 0; i < instances.size(); i++) {
            if (zDepth < instances.get(i).zDepth) {
                instances.insert(i, this);
                break;
            }
        }
        // With an empty list or no greater depth the loop inserts nothing, so the manager is
        // appended.
        if (!instances.contains(this)) {
            instances.add(this);
        }
        onRelease();
    }

    public static void computeVolumeFromY() {
        instances = new ObjectList<>();
        instances = new ObjectList<>();
    }

    /**
     * index is a position in the depth-sorted list, and instances must already exist.
     */
    public static void addChildToInstance(int index, GameEntity gameEntity) {
        instances.get(index).childEntities.add(gameEntity);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void init() {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        // The two values read before the children are drawn are passed back to setBlendFunction afterwards, so
        // the batch leaves this method as it entered.
        int sourceFunction = polygonSpriteBatch.getBlendSrcFunc();
        int destFunction = polygonSpriteBatch.getBlendDstFunc();
        for (int i = 0; i < childEntities.size(); i++) {
            SpineAnimator.drawSkeleton(polygonSpriteBatch, childEntities.get(i).animator.primaryAnim.cache.skeleton, point, true);
        }
        polygonSpriteBatch.setBlendFunction(sourceFunction, destFunction);
        childEntities.clear();
    }

    @Override
    public void onComplete(int animID) {
    }

    @Override
    public void onEvent(int animID, float trackTime, String eventName) {
    }

    @Override
    public boolean allowsInput(BoundingBox boundingBox) {
        return true;
    }

    @Override
    public boolean canUpdate(BoundingBox boundingBox) {
        return true;
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor reciever, String event, float value) {
        // The value replaces zDepth, but the manager keeps its old place in instances.
        if (event.equalsIgnoreCase("drawOrder")) {
            zDepth = value;
        }
    }

    @Override
    public void dispatchCinematicEvent(String eventName, String[] params, Cinematic source) {
        super.dispatchCinematicEvent(eventName, params, source);
        if (eventName.equalsIgnoreCase("drawOrder")) {
            // The first parameter must parse as a float.
            zDepth = Float.parseFloat(params[0]);
        }
    }

    @Override
    public void updateIfEnabled() {
    }

    @Override
    public boolean isUpdatable() {
        return false;
    }

    public void computeVolumeFromX() {
        childEntities = new ObjectList<>();
        // For example, the manager at index 2 is named AdditiveObjectManager.2.
        name = getClass().getSimpleName() + "." + getInstanceIndex();
    }

    @Override
    public void onRelease() {
        boundLeft = position.x - 10f;
        boundRight = position.x + 10f;
        boundTop = position.y - 10f;
        boundBottom = position.y + 10f;
    }

    /**
     * After this, the next constructor call starts a new list.
     */
    public static void relinkParent() {
        if (instances != null) {
            for (int i = 0; i < instances.size(); i++) {
                instances.get(i).dispose();
            }
            instances.clear();
        }
        instances = null;
    }
}
