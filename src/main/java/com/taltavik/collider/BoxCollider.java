/*
 * Axis-aligned rectangle collider sized from the owner's primary animation and centered on the
 * owner's position. onEnter rebuilds the bounds from the current scale factors, then shrinks them
 * by the inset percentages through interpolate. contains, collidesWith and the bound accessors all
 * read the int fields that onEnter writes. Box-against-box overlap is tested here. Skeleton,
 * custom and group colliders are asked to run their own test against this box.
 */
package com.taltavik.collider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;

public class BoxCollider extends CollidableObject {

    /**
     * Bounds in world units, truncated to int; they stay zero until onEnter runs.
     */
    public int maxY;
    public int minY;
    public int maxX;
    public int minX;

    /**
     * Percentages of the width and height that interpolate trims, half taken from each side.
     */
    public int insetX;
    public int insetY;
    boolean disposing4 = false;

    protected GameObject owner;
    private float scaleX, scaleY;


    /**
     * Points boxCollider at itself so that any collider's collidesWith recognises this object as a
     * box; both scale factors start at 1.
     */
    public BoxCollider(GameObject owner, int insetX, int insetY) {
        instanceID2 = NextInstanceID2;
        NextInstanceID2++;

        this.owner = owner;
        this.insetX = insetX;
        this.insetY = insetY;
        boxCollider = this;

        scaleX = 1;
        scaleY = 1;
    }

    /**
     * The flag stops re-entry: super.dispose disposes boxCollider, which is this object, and that
     * inner call returns at once instead of recursing.
     */
    @Override
    public void dispose() {
        if (disposing4) return;
        disposing4 = true;

            if (this.owner != null) this.owner.dispose();
            this.owner = null;

        super.dispose();
        disposing4 = false;
    }

    public BoxCollider(GameObject owner) {
        this(owner, 0, 0);
    }


    /**
     * Shrinks the box by a percentage of its own size, halved per side. Width 100 with insetX 20
     * gives (100 * 20 / 2) / 100 = 10, so minX rises by 10 and maxX drops by 10, leaving a width
     * of 80. Multiplying before dividing keeps small boxes from rounding the inset to zero, and a
     * negative inset grows the box.
     */
    public void interpolate(int insetX, int insetY) {
        int xInset = ((maxX - minX) * insetX / 2) / 100;
        int yInset = ((maxY - minY) * insetY / 2) / 100;

        minX += xInset;
        maxX -= xInset;
        minY += yInset;
        maxY -= yInset;

    }

    /**
     * Width 64 at scale 1 with position.x 100 gives minX 68 and maxX 132. The inset is applied
     * afterwards, so it is a percentage of the scaled size. Needs owner and owner.primaryAnim to
     * be non-null.
     */
    @Override
    public void onEnter() {
        int width = (int) ((float) owner.primaryAnim.getWidth() * scaleX);
        int height = (int) ((float) owner.primaryAnim.getHeight() * scaleY);

        minX = (int) (owner.position.x - width / 2);
        maxX = width / 2 + (int) owner.position.x;
        minY = (int) owner.position.y - height / 2;
        maxY = (int) (owner.position.y + height / 2);

        interpolate(insetX, insetY);

    }

    /**
     * Passes the four corners in order in the layer color, with channels scaled from 0..1 to
     * 0..255, and only while the debug flag is set.
     */
    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector32 offset) {
        if (DebugManager.collisionsAndPaths)
            Bitmap.drawPolyline(spriteBatch, new float[]{minX, minY, maxX, minY, maxX, maxY, minX, maxY}, (int) CameraManager.lineWidth,
                    4, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -offset.x, -offset.y);
    }

    /**
     * Comparisons are strict, so a point lying exactly on an edge counts as outside.
     */
    public boolean contains(float px, float py) {
        return px > minX && px < maxX && py > minY && py < maxY;
    }

    /**
     * Boxes overlap only when both axes overlap strictly, so boxes that merely share an edge do
     * not collide. Because boxCollider is checked first, subclasses that also set it are tested as
     * boxes. Other kinds delegate to their own collidesWith, and a collider with no typed
     * reference set gives false.
     */
    @Override
    public boolean collidesWith(CollidableObject other) {
        boolean ret = false;
        if (other.boxCollider != null) {
            BoxCollider b = other.boxCollider;
            if (minX < b.maxX && maxX > b.minX && minY < b.maxY && maxY > b.minY) {

                ret = true;

            }
        } else if (other.skeletonCollider != null) {
            ret = other.collidesWith(this);
        } else if (other.customCollider != null) {
            ret = other.collidesWith(this);
        } else if (other.spineGroup != null) {
            ret = other.collidesWith(this);
        }
        return ret;
    }

    /**
     * Returns the width, maxX - minX; computeVolumeFromX returns the height.
     */
    @Override
    public float computeVolumeFromY() {
        return maxX - minX;
    }

    @Override
    public float computeVolumeFromX() {
        return maxY - minY;
    }

    @Override
    public float relinkParent() {
        return minY;
    }

    @Override
    public float findParentByName() {
        return maxY;
    }

    @Override
    public float notifyListenersUpdated() {
        return minX;
    }

    @Override
    public float notifyListenersRemoved() {
        return maxX;
    }

    /**
     * Sets both scale factors, which only take effect on the next onEnter.
     */
    @Override
    public void setSpeedMultiplier(float speedMultiplier) {
        this.scaleX = speedMultiplier;
        this.scaleY = speedMultiplier;
    }

    @Override
    public void setSpeedMultipliers(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    @Override
    public float getSpeedMultiplier() {
        return scaleX;
    }

    @Override
    public float getSpeedMultiplierY() {
        return scaleY;
    }
}
