/*
 * Splits one Spine skeleton into one child collider per bounding-box attachment and treats them as
 * a single collider. The constructor builds the children. onEnter refreshes every child from the
 * current pose and unions their extents into minX, minY, maxX and maxY. collidesWith asks every
 * child and records which ones hit: tempHits holds the hits from one call, and allHits collects
 * them across calls. Names passed to the constructor choose which attachments get exact polygon
 * children; all others get axis-aligned boxes.
 */
package com.taltavik.collider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.ObjectList;
import com.taltavik.core.UniqueSet;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;

public class SpineColliderGroup extends CollidableObject {

    boolean disposing7 = false;

    /**
     * Filled once in the constructor; collision tests and drawing go through the children instead.
     */
    SkeletonBounds bounds;
    Skeleton skeleton;

    /**
     * One child per slot whose same-named attachment is a BoundingBoxAttachment, kept in slot
     * order.
     */
    private ObjectList<CollidableObject> colliders;

    GameObject owner;


    /**
     * Children that hit in any collidesWith call. This class only adds to the set and never clears
     * it.
     */
    public UniqueSet<CollidableObject> allHits;
    /**
     * Children hit in the latest collidesWith call only; the set is cleared at the start of each
     * call.
     */
    private UniqueSet<CollidableObject> tempHits;

    /**
     * Union of the children's bounds from the last onEnter, truncated to int.
     */
    public int minX, minY, maxX, maxY;


    /**
     * A null owner works only when no attachment name is in ignore, because createBoxCollider
     * reads owner.position.
     */
    public SpineColliderGroup(Skeleton skeleton, GameObject owner, String... ignore) {
        instanceID2 = NextInstanceID2;
        NextInstanceID2++;
        bounds = new SkeletonBounds();
        if (owner != null) owner.primaryAnim.update();
        this.skeleton = skeleton;
        this.spineGroup = this;
        bounds.update(skeleton, true);
        this.colliders = new ObjectList<>();
        this.owner = owner;
        // The owner's animation is what GameObject.onAttach plays before a collision test.
        if (owner != null) this.playback = owner.primaryAnim;
        this.allHits = new UniqueSet<>();
        this.tempHits = new UniqueSet<>();
        Array<Slot> slots = skeleton.getSlots();
        for (int i = 0; i < slots.size; i++) {
            String name = slots.get(i).getData().getName();
            // The slot name is also used as the attachment name, so only an attachment named like
            // its slot is found.
            Attachment attachment = skeleton.getAttachment(name, name);
            if (attachment != null && attachment instanceof BoundingBoxAttachment) {
                String attachmentName = attachment.getName();
                CollidableObject collider;
                // Names listed in ignore get a SpinePolygonCollider with exact vertices; all
                // others get a SpineBoxCollider.
                if (!containsName(attachmentName, ignore)) {
                    collider = new SpineBoxCollider(owner, slots.get(i), (BoundingBoxAttachment) attachment, name);
                } else {
                    collider = createBoxCollider(owner, slots.get(i), (BoundingBoxAttachment) attachment, name);
                }
                this.colliders.add(collider);
            }
        }
        // Runs once so that the children and the union bounds are valid right after construction.
        onEnter();
    }
    public SpineColliderGroup(Skeleton skeleton, GameObject owner) {
        // The cast passes a null array, not an array holding null. containsName treats it as no
        // names, so every child becomes a SpineBoxCollider.
        this(skeleton, owner, (String[]) null);
    }

    @Override
    public void dispose() {
        // Disposes every child and the owner; the flag stops re-entry if that chain calls back
        // into this method.
        if (disposing7) return;
        disposing7 = true;


            if (this.colliders != null) {
                for (int ii = 0; ii < this.colliders.size(); ii++) {
                    if (this.colliders.get(ii) != null) this.colliders.get(ii).dispose();
                }
                this.colliders.clear();
            }
            this.colliders = null;

            this.allHits = null;
            this.bounds = null;
            this.skeleton = null;

            if (this.owner != null) this.owner.dispose();
            this.owner = null;

            this.tempHits = null;
    }

    /**
     * Entries of ignore must be non-null. Returns true on the first exact match.
     */
    private boolean containsName(String name, String[] ignore) {
        boolean contains = false;

        if (ignore != null && name != null) {
            for (int i = 0; i < ignore.length; i++) {
                if (ignore[i].equals(name))
                    return true;
            }
        }

        return contains;
    }

    /**
     * Builds a SpinePolygonCollider from the attachment's stored vertices, not the posed ones. For
     * example, vertices {-10,0, 10,0, 0,20} give three shape points with minX -10, maxX 10, minY 0
     * and maxY 20. The owner's position is copied at this moment, so owner must be non-null.
     */
    public SpinePolygonCollider createBoxCollider(GameObject owner, Slot slot, BoundingBoxAttachment attachment, String name) {
        float[] position = new float[]{owner.position.x, owner.position.y, owner.position.z};
        float[][] collisionShape = new float[attachment.getVertices().length / 2][2];
        // Starting at the int extremes lets the first vertex replace them.
        float minXIndex = Integer.MAX_VALUE;
        float minYIndex = Integer.MAX_VALUE;
        float maxXIndex = Integer.MIN_VALUE;
        float maxYIndex = Integer.MIN_VALUE;

        float[] collisionBankShape = attachment.getVertices();
        for (int scanIdx = 0; scanIdx < collisionBankShape.length; scanIdx += 2) {
            float curX = collisionBankShape[scanIdx];
            float curY = collisionBankShape[scanIdx + 1];

            minXIndex = Math.min(minXIndex, curX);
            minYIndex = Math.min(minYIndex, curY);
            maxXIndex = Math.max(maxXIndex, curX);
            maxYIndex = Math.max(maxYIndex, curY);

            collisionShape[scanIdx / 2][0] = curX;
            collisionShape[scanIdx / 2][1] = curY;

        }

        return new SpinePolygonCollider(owner, slot, attachment, name, position, collisionShape, (int) minXIndex, (int) maxXIndex, (int) minYIndex, (int) maxYIndex);
    }

    @Override
    public void onEnter() {
        // Resetting to the extremes lets the first child set the union. Children spanning x 0..10
        // and 20..40 give minX 0 and maxX 40. With no children the bounds stay inverted, with minX
        // greater than maxX.
        minX = Integer.MAX_VALUE;
        maxX = Integer.MIN_VALUE;
        minY = Integer.MAX_VALUE;
        maxY = Integer.MIN_VALUE;

        for (int i = 0; i < colliders.size(); i++) {

            CollidableObject col = colliders.get(i);
            // Each child is refreshed before its bounds are read, so the union reflects the
            // current pose.
            col.onEnter();
            minX = Math.min(minX, (int) col.notifyListenersUpdated());
            maxX = Math.max(maxX, (int) col.notifyListenersRemoved());
            minY = Math.min(minY, (int) col.relinkParent());
            maxY = Math.max(maxY, (int) col.findParentByName());

        }
    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector32 offset) {
        if (!DebugManager.collisionsAndPaths) return;
        for (int i = 0; i < colliders.size(); i++) {
            colliders.get(i).drawSprite(spriteBatch, offset);
        }
    }

    /**
     * Every child is tested with no early exit, so tempHits lists all children hit in this call.
     */
    @Override
    public boolean collidesWith(CollidableObject other) {
        tempHits.clear();
        for (int i = 0; i < colliders.size(); i++) {
            CollidableObject cur = colliders.get(i);
            if (cur.collidesWith(other)) {
                tempHits.add(cur);
                allHits.add(cur);
            }
        }
        return tempHits.size() > 0;
    }

    /**
     * The children take the layer first, then the group itself.
     */
    @Override
    public void applyPathType(String layerName) {
        for (int i = 0; i < colliders.size(); i++) {
            colliders.get(i).applyPathType(layerName);
        }
        super.applyPathType(layerName);
    }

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
    public float notifyListenersRemoved() {
        return maxX;
    }

    @Override
    public float notifyListenersUpdated() {
        return minX;
    }

    /**
     * Inner class, so each instance belongs to a group. It keeps the slot and the attachment so
     * that onEnter can re-pose the polygon from the bone on every call.
     */
    public class SpinePolygonCollider extends PolygonCollider2 {
        private Slot slot;
        private Bone bone;
        private BoundingBoxAttachment attachment;
        /**
         * Scratch buffer for the world vertices, one float per coordinate.
         */
        private float[] localPoints;

        public SpinePolygonCollider(GameObject owner, Slot slot, BoundingBoxAttachment attachment, String name, float[] pos, float[][] collisionShape, float minX, float maxX, float minY, float maxY) {
            super(name, pos, collisionShape, minX, maxX, minY, maxY, null);
            this.slot = slot;
            bone = slot.getBone();
            this.attachment = attachment;
            localPoints = new float[attachment.getVertices().length];
        }

        /**
         * position2 holds the bone origin, which is added back to the relative vertices when
         * drawing.
         */
        @Override
        public void drawSprite(PolygonSpriteBatch spriteBatch, Vector32 offset) {

            if (DebugManager.collisionsAndPaths) {
                Bitmap.drawPolygon(spriteBatch, this.vertices, 2, this.vertices.length, (int) (layerColor.r * 255), (int) (layerColor.g * 255), (int) (layerColor.b * 255), (int) (layerColor.a * 255), -offset.x + position2[0], -offset.y + position2[1], true);
            }
        }

        @Override
        public void onEnter() {
            float minX = Integer.MAX_VALUE;
            float maxX = Integer.MIN_VALUE;
            float minY = Integer.MAX_VALUE;
            float maxY = Integer.MIN_VALUE;
            // When slot.getAttachment() is null the shape collapses to a point at 0,0.
            if (slot.getAttachment() == null) {
                this.maxY = 0;
                this.minY = 0;
                this.maxX = 0;
                this.minX = 0;
                for (int i = 0; i < vertices.length; i++) {
                    vertices[i].set(0, 0);
                }
                return;
            }
            // Vertices are stored relative to slot.getBone().getWorldX()/getWorldY(). That origin is also kept in
            // position2, so drawSprite adds it back. A point at (120, 40) with origin (100, 30)
            // becomes vertex (20, 10), while min/max keep the absolute 120 and 40.
            position2[0] = slot.getBone().getWorldX();
            position2[1] = slot.getBone().getWorldY();
            // Spine writes the attachment's world-space vertices for the slot's current pose into
            // localPoints.
            attachment.computeWorldVertices(slot, localPoints);
            for (int scanIdx = 0, n = localPoints.length; scanIdx < n; scanIdx += 2) {
                float curX = localPoints[scanIdx];
                float curY = localPoints[scanIdx + 1];

                minX = Math.min(minX, curX);
                minY = Math.min(minY, curY);
                maxX = Math.max(maxX, curX);
                maxY = Math.max(maxY, curY);

                vertices[scanIdx / 2].x = curX - slot.getBone().getWorldX();
                vertices[scanIdx / 2].y = curY - slot.getBone().getWorldY();
            }

            // Bounds are truncated to int after the loop, so 120.7 becomes 120.
            this.minX = (int) minX;
            this.maxX = (int) maxX;

            this.minY = (int) minY;
            this.maxY = (int) maxY;
        }
    }

    /**
     * Box child for one slot. Each onEnter takes the axis-aligned box around the attachment's
     * posed vertices, so a rotated attachment widens the box instead of being followed exactly.
     */
    public class SpineBoxCollider extends BoxCollider {

        private Slot slot;
        private BoundingBoxAttachment attachment;
        private float[] localPoints;

        public SpineBoxCollider(GameObject owner, Slot slot, BoundingBoxAttachment attachment, String name) {
            super(owner);
            this.slot = slot;
            // attachmentName is the slot name, which the group also used to look up the
            // attachment.
            attachmentName = name;
            this.attachment = attachment;
            localPoints = new float[attachment.getVertices().length];
        }

        @Override
        public void onEnter() {
            float minX = Integer.MAX_VALUE;
            float maxX = Integer.MIN_VALUE;
            float minY = Integer.MAX_VALUE;
            float maxY = Integer.MIN_VALUE;
            // With no attachment showing, the inverted extremes make the box fail every strict
            // overlap test in BoxCollider.collidesWith. In the group union, Math.min and Math.max
            // then leave the other children's bounds unchanged.
            if (slot.getAttachment() == null) {
                this.minX = Integer.MAX_VALUE;
                this.maxX = Integer.MIN_VALUE;
                this.minY = Integer.MAX_VALUE;
                this.maxY = Integer.MIN_VALUE;
                return;
            }
            attachment.computeWorldVertices(slot, localPoints);
            for (int scanIdx = 0, n = localPoints.length; scanIdx < n; scanIdx += 2) {
                float curX = localPoints[scanIdx];
                float curY = localPoints[scanIdx + 1];

                minX = Math.min(minX, curX);
                minY = Math.min(minY, curY);
                maxX = Math.max(maxX, curX);
                maxY = Math.max(maxY, curY);
            }

            this.minX = (int) minX;
            this.maxX = (int) maxX;

            this.minY = (int) minY;
            this.maxY = (int) maxY;
        }
    }

    /**
     * Clears the references without disposing anything; dispose is the method that releases the
     * children and the owner.
     */
    @Override
    public void onDestroy() {
        colliders = null;
        allHits = null;
        bounds = null;
        skeleton = null;
        owner = null;
        tempHits = null;
    }

}
