package com.taltavik.entity;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.core.SpineAnimator;
import com.taltavik.animation.SpineSkeleton;

/**
 * Component that poses a {@link SpineAnimator} skeleton with the position, rotation and
 * scale of its entity.
 *
 * <p>Its size is taken from the skeleton's "boundingbox" attachment.</p>
 */
public class BoundedBoneEntity extends BaseComponent {
    /** Width of the "boundingbox" attachment, returned by {@link #getFrameCount()} */
    int width;

    /** Height of the "boundingbox" attachment, returned by {@link #getLayerCount()} */
    int height;

    /** Guards repeated disposal work */
    boolean updating = false;

    Bone rootBone;

    /**
     * The size is read once, here; width and height stay 0 when either "boundingbox" lookup
     * returns null, and later changes to the attachment are not picked up.
     */
    public BoundedBoneEntity(GameEntity rootEntity, SpineAnimator cachedAnimator) {
        super();
        this.root = rootEntity;
        this.cache = cachedAnimator;
        rootBone = cache.skeleton.h();


        computeBounds();
    }

    public BoundedBoneEntity(GameEntity rootEntity, SpineSkeleton skeleton) {
        this(rootEntity, new SpineAnimator(rootEntity, skeleton));
    }

    @Override
    public void dispose() {
        // A nested dispose call made while disposal is running returns at once, so the work below
        // runs only once per outer call.
        if (updating) {
            return;
        }

        updating = true;
        rootBone = null;
        super.dispose();
        updating = false;
    }

    private void computeBounds() {
        if (cache.skeleton.b("boundingbox") == null) {
            return;
        }

        BoundingBoxAttachment bbAttachment = (BoundingBoxAttachment) cache.skeleton.a("boundingbox", "boundingbox");

        if (bbAttachment == null) {
            return;
        }

        float[] vertices = bbAttachment.h();

        // Vertices are x,y pairs, with even indices x and odd indices y. At least one pair is
        // expected. The loop stops at length - 1, so a trailing unpaired value is ignored.
        float right = vertices[0];
        float left = vertices[0];
        float bottom = vertices[1];
        float top = vertices[1];

        for (int i = 2; i < vertices.length - 1; i = i + 2) {
            if (vertices[i] > right) {
                right = vertices[i];
            }

            if (vertices[i] < left) {
                left = vertices[i];
            }

            if (vertices[i + 1] > bottom) {
                bottom = vertices[i + 1];
            }

            if (vertices[i + 1] < top) {
                top = vertices[i + 1];
            }
        }


        // For the box {-10,0, 30,0, 30,20, -10,20}, width is 30 - (-10) = 40 and height is 20 - 0
        // = 20. The int cast truncates, so 40.7 becomes 40.
        this.width = (int) (right - left);
        this.height = (int) (bottom - top);
    }

    @Override
    public void applyState(int newState, boolean forceReset, int layer) {
        // The animation is restarted only when the state changes or forceReset is set. rowCount
        // still records every requested state.
        if (rowCount != newState || forceReset) {
            cache.setAnimation(newState, layer);
            this.layer = layer;
        }

        rowCount = newState;
    }

    @Override
    public void onStart() {
        applyPose(root.position.x, root.position.y, root.rotation);
    }

    /**
     * rootBone is set first because all three loops read its values. Bones in j take rootBone's
     * two factors and the rotation offset, bones in l take only the rotation offset, and bones in
     * k take only the factors.
     */
    public void applyPose(float x, float y, float rotationDegrees) {
        cache.skeleton.a(x);
        cache.skeleton.b(y);
        rootBone.a(rotationDegrees);

        if (root != null) {
            rootBone.b(root.getSpeedMultiplier(), root.getScaleY());
        }

        int s = cache.skeleton.j.b();

        for (int i = 0; i < s; i++) {
            Bone bone = cache.skeleton.j.a(i);

            bone.b(bone.f() * rootBone.f());
            bone.c(bone.g() * rootBone.g());
            bone.a(bone.e() + rotationDegrees);
        }

        s = cache.skeleton.l.b();

        for (int i = 0; i < s; i++) {
            Bone bone = cache.skeleton.l.a(i);

            bone.a(bone.e() + rotationDegrees);
        }

        s = cache.skeleton.k.b();

        for (int i = 0; i < s; i++) {
            Bone bone = cache.skeleton.k.a(i);
            bone.b(bone.f() * rootBone.f());
            bone.c(bone.g() * rootBone.g());
        }

        // This runs after every bone has been set, so it works from the final pose.
        cache.update();
    }

    /**
     * After this call cache and root are null, so this component must not be posed or given a
     * state again.
     */
    @Override
    public void onUpdate() {
        if (cache != null && cache.data != null) {
            cache.data.a();
        }


        if (cache != null) {
            cache.dispose();
        }

        cache = null;
        root = null;
    }

    @Override
    public int getFrameCount() {
        return width;
    }

    @Override
    public int getLayerCount() {
        return height;
    }

}
