/*
 * Keeps an axis-aligned rectangle as an origin, a base size and a scale for each axis. Scaling
 * grows or shrinks the box about its centre, while the origin stays the unscaled bottom-left
 * corner. getLeft, getBottom, getWidth and getHeight derive the edges from those six values. Each
 * non-silent setter then calls updateBounds to refresh the public min/max fields. The *Silently
 * setters skip that refresh, so a caller can change several values and refresh once, as copyFrom
 * does.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;

public class BoundingBox {

    /**
     * These cached edges are refreshed by updateBounds and go stale after a silent setter until
     * updateBounds runs again.
     */
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public int zOrder;
    /**
     * Returns copy() rather than a field-by-field clone, so the result holds the scaled rectangle
     * at scale 1 and carries no zOrder.
     */
    @Override
    public Object clone() {
        return copy();
    }

    /**
     * A single shared box of zero size at the origin.
     */
    public static final BoundingBox ZERO = new BoundingBox(0, 0, 0, 0);
    boolean updating=false;

    public void flush(){
        if(!updating){
            updating = true;


            updating = false;
        }
    }

    private float originX;
    private float originY;
    private float baseWidth;
    private float baseHeight;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /**
     * Field initializers set both scales to 1 before this body runs, so the updateBounds calls
     * made by the setters already see scale 1.
     */
    public BoundingBox() {
        setOriginX(0);
        setOriginY(0);
        setBaseWidth(0);
        setBaseHeight(0);
    }
    public float getMinX()   { return getLeft(); }
    public float getMaxX()   { return getLeft() + getWidth(); }

    public float getMaxY()   { return getBottom() + getHeight(); }
    public float getMinY()   { return getBottom(); }
    public BoundingBox(float originX, float originY, float baseWidth, float baseHeight) {
        setOriginX(originX);
        setOriginY(originY);
        setBaseWidth(baseWidth);
        setBaseHeight(baseHeight);
    }
    @Override
    public String toString() {
        return "(x=" + getLeft() + ", y=" + getBottom() + ", w=" + getWidth() + ", h=" + getHeight() + ")";
    }

    /**
     * Draws the scaled rectangle shifted by minus offset, then writes msg inset from the
     * bottom-left by 3% of the width and height. For example, a box 100 wide puts the text 3 units
     * right of its left edge.
     */
    public void drawLabel( PolygonSpriteBatch batch, String msg, Vector32 offset, int r, int g, int b, int a, float xScale) {
        int iWidth = (int) (getWidth() );
        int iHeight = (int) (getHeight() );
        Bitmap.drawPixelRect(batch, (int) getLeft() - offset.x, (int) getBottom() - offset.y, iWidth, iHeight, r, g, b, a, (int) xScale);
        Bitmap.drawStringAt(batch, msg + "", (int) getLeft() + getWidth() * 0.03f - offset.x, getBottom() + getHeight() * 0.03f - offset.y, r , g , b , a );
    }

    /**
     * Works out to baseHeight * scaleY; for example, base 20 at scale 1.5 gives 30.
     */
    public float getHeight() {
        return baseHeight + baseHeight * (getScaleY() - 1);
    }

    public void setBaseHeight(float baseHeight) {
        this.baseHeight = baseHeight;
        updateBounds();
    }

    /**
     * Moves the left edge out by half the growth so the centre stays put. With originX 10,
     * baseWidth 20 and scaleX 2, this gives 10 - 10 * 1 = 0 and width 40, so the centre is 20, the
     * same as at scale 1.
     */
    public float getLeft() {
        return originX - (baseWidth / 2) * (getScaleX() - 1);
    }

    public void setOriginX(float originX) {
        this.originX = originX;
        updateBounds();
    }

    public float getBottom() {
        return originY - (baseHeight / 2) * (getScaleY() - 1);
    }

    public void setOriginY(float originY) {
        this.originY = originY;
        updateBounds();
    }

    public float getWidth() {
        return baseWidth + baseWidth * (getScaleX() - 1);
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
        updateBounds();
    }

    /**
     * Each axis setter refreshes the bounds on its own, so updateBounds runs twice here.
     */
    public void setScale(float scaleX, float scaleY) {
        setScaleX(scaleX);
        setScaleY(scaleY);
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        updateBounds();
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        updateBounds();
    }

    public void setBounds(float originX, float originY, float baseWidth, float baseHeight) {
        setOriginX(originX);
        setOriginY(originY);
        setBaseWidth(baseWidth);
        setBaseHeight(baseHeight);
    }

    /**
     * Bakes the current scale into the result: the origin becomes the scaled left and bottom, and
     * the base size becomes the scaled size, at scale 1. The edges match this box, but zOrder is
     * not carried over.
     */
    public BoundingBox copy() {
        BoundingBox copy = new BoundingBox();
        copy.setOriginX(getLeft());
        copy.setOriginY(getBottom());
        copy.setBaseWidth(getWidth());
        copy.setBaseHeight(getHeight());
        return copy;
    }

    public float getCenterX() {
        return (getMinX() + getMaxX()) / 2f;
    }

    public float getCenterY() {
        return (getMinY() + getMaxY()) / 2f;
    }

    /**
     * Sets every value silently and refreshes the cached edges once at the end. As with copy, the
     * source's scale is baked in and this box's scale goes back to 1.
     */
    public void copyFrom(BoundingBox copyFrom) {
        setOriginXSilently(copyFrom.getLeft());
        setOriginYSilently(copyFrom.getBottom());
        setBaseWidthSilently(copyFrom.getWidth());
        setBaseHeightSilently(copyFrom.getHeight());
        setScaleSilently(1, 1);
        updateBounds();
    }

    public void setOriginXSilently(float originX) {
        this.originX = originX;
    }

    public void setOriginYSilently(float originY) {
        this.originY = originY;
    }

    public void setBaseWidthSilently(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public void setBaseHeightSilently(float baseHeight) {
        this.baseHeight = baseHeight;
    }

    private void setScaleSilently(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * The comparisons are strict, so a point lying exactly on an edge counts as outside.
     */
    public boolean contains(Vector32 pos) {
        return pos.x > getMinX() && pos.x < getMaxX() && pos.y > getMinY() && pos.y < getMaxY();
    }

    /**
     * Every non-silent setter calls this, so during a batch of setters the cache only matches all
     * six values after the last one.
     */
    public void updateBounds() {
        minX = getMinX();
        maxX = getMaxX();

        minY = getMinY();
        maxY = getMaxY();
    }

    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    public void setUniformScale(float scale){
        setScale(scale, scale);
    }
}
