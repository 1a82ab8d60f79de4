/*
 * Collider backed by Spine's SkeletonBounds, which holds one polygon per bounding-box attachment
 * of the skeleton. onEnter refreshes those polygons and their overall box from the current pose,
 * and the constructor calls it once so the bounds are usable at once. collidesWith first rejects
 * pairs whose boxes do not overlap. It then tests segment intersection edge by edge, and finally
 * checks vertex containment to catch one shape lying inside the other. Custom colliders and groups
 * are asked to test themselves against this one.
 */
package com.taltavik.collider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Vector32;

/**
 * Encapsulates the Spine Skeleton bounding box collision functionality, which manages a game entities skeleton as a collection of polygon bounds.
 * Note: Computation on the bounds is relayed to the encapsulated data class, see documentation for SkeletonBounds for more information.
 */

public class SpineBoundsCollider extends CollidableObject {

    /**
     * Re-entry guard, since super.dispose disposes skeletonCollider, which is this object.
     */
    boolean disposing6 = false;
    /**
     * Scratch endpoints reused by every collidesWith call, so no vector is allocated per edge
     * pair; they hold nothing between calls.
     */
    private Vector32 edgeStart = new Vector32();
    private Vector32 edgeEnd = new Vector32();
    private Vector32 otherStart = new Vector32();
    private Vector32 otherEnd = new Vector32();

    Skeleton skeleton;
    public SkeletonBounds bounds;

    /**
     * Takes the next instance id and marks itself as the skeleton collider. The skeleton must be
     * non-null, because onEnter reads it right away.
     */
    public SpineBoundsCollider(Skeleton skeleton) {
        instanceID2 = NextInstanceID2;
        NextInstanceID2++;
        bounds = new SkeletonBounds();
        this.skeleton = skeleton;
        this.skeletonCollider = this;
        onEnter();
    }

    @Override
    public void dispose() {
        if (disposing6) return;
        disposing6 = true;

            this.bounds = null;
            this.skeleton = null;

            if(this.edgeStart != null) this.edgeStart.dispose();
            this.edgeStart = null;

            if(this.edgeEnd != null) this.edgeEnd.dispose();
            this.edgeEnd = null;

            if(this.otherStart != null) this.otherStart.dispose();
            this.otherStart = null;

            if(this.otherEnd != null) this.otherEnd.dispose();
            this.otherEnd = null;

        super.dispose();
        disposing6 = false;
    }

    /**
     * The true argument makes SkeletonBounds also recompute its axis-aligned box, which
     * aabbContainsPoint, aabbIntersectsSkeleton and the min/max accessors read. Unless this runs
     * after the skeleton moves, every test uses the old pose.
     */
    @Override
    public void onEnter() {
        bounds.update(skeleton, true);
    }

    /**
     * Each polygon is a flat x,y array, so size / 2 is its vertex count.
     */
    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector32 offset) {
        if (!DebugManager.collisionsAndPaths) {
            return;
        }
        Array<FloatArray> polygons = bounds.getPolygons();
        for (int i = 0, n = polygons.size; i < n; i++) {
            FloatArray polygon = polygons.get(i);
            Bitmap.drawPolyline(spriteBatch, polygon.items, 3, polygon.size / 2, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -offset.x, -offset.y);
        }
    }

    /**
     * The cheap box check runs first. containsPoint then returns the attachment whose polygon
     * holds the point, or null.
     */
    public boolean contains(float px, float py) {
        return bounds.aabbContainsPoint(px, py) && bounds.containsPoint(px, py) != null;
    }

    /**
     * Returns true at the first hit. Pairs whose boxes do not overlap, and collider kinds not
     * handled here, give false.
     */
    @Override
    public boolean collidesWith(CollidableObject other) {
        if (other.skeletonCollider != null) { // SpineBounds vs SpineBounds
            // The cast holds because, among these classes, only SpineBoundsCollider sets
            // skeletonCollider to itself.
            SpineBoundsCollider otherSkeleton = ((SpineBoundsCollider) other);
            if (bounds.aabbIntersectsSkeleton(otherSkeleton.bounds)) {
                Array<FloatArray> otherPolygons = other.skeletonCollider.bounds.getPolygons();
                Array<FloatArray> polygons = bounds.getPolygons();
                for (int i = 0, n = polygons.size; i < n; i++) {
                    float[] points1 = polygons.get(i).items;
                    int count1 = polygons.get(i).size;
                    for (int j = 0, m = otherPolygons.size; j < m; j++) {
                        float[] points2 = otherPolygons.get(j).items;
                        // Stepping by 2 walks the vertices, and the modulo closes the polygon:
                        // with 4 vertices (size 8), the edge from ii = 6 ends at indices 0 and 1.
                        for (int ii = 0; ii < count1; ii += 2) {
                            edgeStart.x = points1[ii];
                            edgeStart.y = points1[ii + 1];
                            edgeEnd.x = points1[(ii + 2) % count1];
                            edgeEnd.y = points1[(ii + 3) % count1];

                            for (int jj = 0; jj < otherPolygons.get(j).size; jj += 2) {
                                otherStart.x = points2[jj];
                                otherStart.y = points2[jj + 1];
                                otherEnd.x = points2[(jj + 2) % otherPolygons.get(j).size];
                                otherEnd.y = points2[(jj + 3) % otherPolygons.get(j).size];

                                if (GeometryUtil.segmentsIntersect(edgeStart, edgeEnd, otherStart, otherEnd)) {
                                    return true;
                                }

                            }
                        }
                    }
                }

                // a vertex of the other skeleton lies inside this one.
                for (int i = 0, n = otherPolygons.size; i < n; i++) {
                    float[] points2 = otherPolygons.get(i).items;
                    for (int jj = 0; jj < otherPolygons.get(i).size; jj += 2) {
                        float px = points2[jj];
                        float py = points2[jj + 1];

                        // Needed because a skeleton lying wholly inside this one crosses none of
                        // its edges.
                        if (contains(px, py)) {
                            return true;
                        }
                    }
                }

            }

        } else if (other.boxCollider != null) { // SpineBounds vs Box
            BoxCollider box = other.boxCollider;

            // This pre-check uses inclusive comparisons, so a box that only touches the skeleton's
            // box still goes on to the exact tests.
            if (box.minX <= bounds.getMaxX() && box.maxX >= bounds.getMinX() && box.minY <= bounds.getMaxY() && box.maxY >= bounds.getMinY()) {
                Array<FloatArray> polygons = bounds.getPolygons();

                for (int i = 0, n = polygons.size; i < n; i++) {
                    float[] points = polygons.get(i).items;
                    int count = polygons.get(i).size;
                    // Each polygon edge is tested against all four box sides, with otherStart and
                    // otherEnd reused for every side.
                    for (int ii = 0; ii < count; ii += 2) {
                        float x2 = points[ii];
                        float y2 = points[ii + 1];

                        float x3 = points[(ii + 2) % count];
                        float y3 = points[(ii + 3) % count];

                        edgeStart.x = x2;
                        edgeStart.y = y2;
                        edgeEnd.x = x3;
                        edgeEnd.y = y3;


                        otherStart.x = box.minX;
                        otherStart.y = box.minY;
                        otherEnd.x = box.minX;
                        otherEnd.y = box.maxY;

                        // polygon edge vs box left edge.
                        if (GeometryUtil.segmentsIntersect(edgeStart, edgeEnd, otherStart, otherEnd)) {
                            return true;
                        }

                        otherStart.x = box.maxX;
                        otherStart.y = box.minY;
                        otherEnd.x = box.maxX;
                        otherEnd.y = box.maxY;

                        // polygon edge vs box right edge.
                        if (GeometryUtil.segmentsIntersect(edgeStart, edgeEnd, otherStart, otherEnd)) {
                            return true;
                        }

                        otherStart.x = box.minX;
                        otherStart.y = box.minY;
                        otherEnd.x = box.maxX;
                        otherEnd.y = box.minY;

                        // polygon edge vs box edge at minY.
                        if (GeometryUtil.segmentsIntersect(edgeStart, edgeEnd, otherStart, otherEnd)) {
                            return true;
                        }

                        otherStart.x = box.minX;
                        otherStart.y = box.maxY;
                        otherEnd.x = box.maxX;
                        otherEnd.y = box.maxY;

                        // polygon edge vs box edge at maxY.
                        if (GeometryUtil.segmentsIntersect(edgeStart, edgeEnd, otherStart, otherEnd)) {
                            return true;
                        }

                    }
                }

                // a box corner lies inside the polygon.
                if (contains(box.minX, box.maxY)) {
                    return true;
                }
                if (contains(box.minX, box.minY)) {
                    return true;
                }
                if (contains(box.maxX, box.maxY)) {
                    return true;
                }
                if (contains(box.maxX, box.minY)) {
                    return true;
                }

                // a polygon vertex lies inside the box.
                for (int i = 0, n = polygons.size; i < n; i++) {
                    // Covers a polygon lying wholly inside the box. box.contains is strict, so a
                    // vertex exactly on the box edge does not count here.
                    float[] points = polygons.get(i).items;
                    int count = polygons.get(i).size;

                    // Because count is even, the bound count - 1 still visits every x,y pair.
                    for (int ii = 0; ii < count - 1; ii += 2) {
                        edgeStart.x = points[ii];
                        edgeStart.y = points[ii + 1];
                        if (box.contains(edgeStart.x, edgeStart.y)) return true;
                    }
                }

            }

        } else if (other.customCollider != null) { // SpineBounds vs Custom
            // Delegation puts this skeleton on the other side of the test, so the custom or group
            // collider runs its own check against it.
            return other.collidesWith(this);

        } else if (other.spineGroup != null) { // SpineBounds vs Spine Collider Group
            return other.collidesWith(this);
        }


        return false;
    }

    /**
     * Returns the name of a bounding-box attachment whose polygon holds the point, or an empty
     * string rather than null when none does. The result reflects the pose as of the last onEnter.
     */
    public String getAttachmentName(float px, float py) {
        if (bounds.aabbContainsPoint(px, py)) {
            BoundingBoxAttachment prom = bounds.containsPoint(px, py);
            if (prom != null) {
                return prom.getName();
            }
        }
        return "";
    }


    /**
     * Width and height of the skeleton's box as of the last onEnter.
     */
    @Override
    public float computeVolumeFromY() {
        return bounds.getWidth();
    }

    @Override
    public float computeVolumeFromX() {
        return bounds.getHeight();
    }

    @Override
    public float relinkParent() {
        return bounds.getMinY();
    }

    @Override
    public float findParentByName() {
        return bounds.getMaxY();
    }

    @Override
    public float notifyListenersUpdated() {
        return bounds.getMinX();
    }

    @Override
    public float notifyListenersRemoved() {
        return bounds.getMaxX();
    }

}
