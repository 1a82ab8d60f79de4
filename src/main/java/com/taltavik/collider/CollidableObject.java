/*
 * Base for every collider kind here. It holds a unique instance id, a layer with its debug color,
 * and one typed self-reference per collider kind, which collidesWith implementations check to pick
 * a test. The bound accessors let callers such as SpineColliderGroup union child extents without
 * knowing the kind. onLateBehaviour reruns onEnter, so each update rebuilds the shape.
 */
package com.taltavik.collider;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.Vector32;

public abstract class CollidableObject extends GameEntity {

    /**
     * Shared counter. Each concrete constructor copies it into instanceID2 and then increments it,
     * so ids start at 1.
     */
    public static int NextInstanceID2 = 1;
    public int instanceID2;

    /**
     * Each subclass points its own field at itself (BoxCollider sets boxCollider,
     * SpineBoundsCollider sets skeletonCollider, SpineColliderGroup sets spineGroup). This is how
     * collidesWith tells the kinds apart.
     */
    public BoxCollider boxCollider;
    public SpineBoundsCollider skeletonCollider;
    public SpineColliderGroup spineGroup;
    public PolygonCollider2 customCollider;
    public PolygonCollider polygonCollider;


    public String attachmentName;
    /**
     * Runs at construction, so Layers.initDefaults must already have registered defaultLayer;
     * otherwise the fallback lookup yields null and unboxing it throws NullPointerException.
     */
    public int layerIndex = Layers.getLayerId("defaultLayer");
    public Color layerColor = Layers.getLayerColor(layerIndex);

    boolean disposing = false;

    /**
     * The typed fields normally refer to this object, so each dispose call here re-enters the
     * subclass's dispose, whose own flag makes it return. This flag does the same for this level.
     */
    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;

            this.layerColor = null;

            if (this.boxCollider != null) this.boxCollider.dispose();
            this.boxCollider = null;

            if (this.skeletonCollider != null) this.skeletonCollider.dispose();
            this.skeletonCollider = null;

            if (this.spineGroup != null) this.spineGroup.dispose();
            this.spineGroup = null;

            if (this.customCollider != null) this.customCollider.dispose();
            this.customCollider = null;

            if (this.polygonCollider != null) this.polygonCollider.dispose();
            this.polygonCollider = null;

        super.dispose();
        disposing = false;
    }



    public static void applyLightScale() {

    }

    /**
     * An unknown name is logged and falls back to defaultLayer. The color is refreshed together
     * with the index, so debug drawing matches the layer.
     */
    public void applyPathType(String path) {
        layerIndex = Layers.getLayerId(path);
        layerColor = Layers.getLayerColor(layerIndex);
    }

    public CollidableObject() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    public void onComplete(int animID) {

    }

    @Override
    public void onEvent(int animID, float time, String name) {

    }

    @Override
    public void onDestroy() {
        boxCollider = null;
        skeletonCollider = null;
        spineGroup = null;
        customCollider = null;
        attachmentName = null;
    }

    @Override
    public abstract void drawSprite(PolygonSpriteBatch spriteBatch, Vector32 offset);

    /**
     * Accessor mapping used throughout: computeVolumeFromY is the width, computeVolumeFromX the
     * height, relinkParent minY, findParentByName maxY, notifyListenersUpdated minX and
     * notifyListenersRemoved maxX.
     */
    public abstract boolean collidesWith(CollidableObject other);

    public abstract float computeVolumeFromY();

    public abstract float computeVolumeFromX();

    public abstract float relinkParent();

    public abstract float findParentByName();

    public abstract float notifyListenersUpdated();

    public abstract float notifyListenersRemoved();

    @Override
    public abstract void onEnter();

    /**
     * Callers refresh a collider through update(), which runs this: the shape is rebuilt as in
     * onEnter.
     */
    @Override
    protected void onLateBehaviour() {
        onEnter();
    }


}
