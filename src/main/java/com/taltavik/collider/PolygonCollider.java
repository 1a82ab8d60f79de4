package com.taltavik.collider;

import com.taltavik.entity.GameObject;

/**
 * Box collider whose bounds are read from the owner's collider data and offset by the owner's position.
 * Note: Computation using axis aligned bounding boxes only, no true line intersections used.
 */
public class PolygonCollider extends BoxCollider {

    private float[] points;
    boolean disposing5 = false;

    /**
     * Needs owner.entityData.bounds with at least four values. The BoxCollider constructor has
     * already set boxCollider, so collision tests treat this as a box.
     */
    public PolygonCollider(GameObject owner) {
        super(owner);
        polygonCollider = this;

        setPoints(owner.entityData.bounds);
    }

    @Override
    public void dispose() {
        if (disposing5) return;
        disposing5 = true;

        this.points = null;

        super.dispose();
        disposing5 = false;
    }

    @Override
    public void onEnter() {
        // Stored points are relative to the owner. Position (100, 50) with points {-10, -20, 10,
        // 20} gives x 90..110 and y 30..70 before the inset.
        maxX = (int) (owner.position.x + points[2]);
        minX = (int) (owner.position.x + points[0]);
        maxY = (int) (owner.position.y + points[3]);
        minY = (int) (owner.position.y + points[1]);

        interpolate(insetX, insetY);
    }

    private void setPoints(float[] points) {
        // Copied, so later changes to the owner's array don't move this collider.
        this.points = new float[points.length];
        System.arraycopy(points, 0, this.points, 0, this.points.length);

        /*
         * Makes sure the coordinates are ordered as min, max respectively.
         */
        if (this.points[2] < this.points[0]) {
            float curMinX = this.points[0];
            this.points[0] = this.points[2];
            this.points[2] = curMinX;
        }

        if (this.points[1] > this.points[3]) {
            float curMinY = this.points[1];
            this.points[1] = this.points[3];
            this.points[3] = curMinY;

        }

    }


}
