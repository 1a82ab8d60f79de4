package com.taltavik.entity;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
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
     * The bones that leave out what their parent gives: onlyTranslation bones (neither rotation
     * nor scale), noRotationOrReflection bones (no rotation), noScale bones (no scale).
     */
    final Array<Bone> noInherit = new Array<Bone>(), noRotation = new Array<Bone>(), noScale = new Array<Bone>();

    /**
     * The size is read once, here; width and height stay 0 when either "boundingbox" lookup
     * returns null, and later changes to the attachment are not picked up.
     */
    public BoundedBoneEntity(GameEntity rootEntity, SpineAnimator cachedAnimator) {
        super();
        this.root = rootEntity;
        this.cache = cachedAnimator;
        rootBone = cache.skeleton.getRootBone();
        for (Bone bone : cache.skeleton.getBones()) {
            if (bone == rootBone) continue;
            BoneData.TransformMode mode = bone.getData().getTransformMode();
            if (mode == BoneData.TransformMode.onlyTranslation) noInherit.add(bone);
            else if (mode == BoneData.TransformMode.noRotationOrReflection) noRotation.add(bone);
            else if (mode == BoneData.TransformMode.noScale || mode == BoneData.TransformMode.noScaleOrReflection) noScale.add(bone);
        }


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
        if (cache.skeleton.findSlot("boundingbox") == null) {
            return;
        }

        BoundingBoxAttachment bbAttachment = (BoundingBoxAttachment) cache.skeleton.getAttachment("boundingbox", "boundingbox");

        if (bbAttachment == null) {
            return;
        }

        float[] vertices = bbAttachment.getVertices();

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
     * rootBone is set first because all three loops read its values. Bones in noInherit take
     * rootBone's two factors and the rotation offset, bones in noRotation take only the rotation
     * offset, and bones in noScale take only the factors.
     */
    public void applyPose(float x, float y, float rotationDegrees) {
        cache.skeleton.setX(x);
        cache.skeleton.setY(y);
        rootBone.setRotation(rotationDegrees);

        if (root != null) {
            rootBone.setScale(root.getSpeedMultiplier(), root.getSpeedMultiplierY());
        }

        int s = noInherit.size;

        for (int i = 0; i < s; i++) {
            Bone bone = noInherit.get(i);

            bone.setScaleX(bone.getScaleX() * rootBone.getScaleX());
            bone.setScaleY(bone.getScaleY() * rootBone.getScaleY());
            bone.setRotation(bone.getRotation() + rotationDegrees);
        }

        s = noRotation.size;

        for (int i = 0; i < s; i++) {
            Bone bone = noRotation.get(i);

            bone.setRotation(bone.getRotation() + rotationDegrees);
        }

        s = noScale.size;

        for (int i = 0; i < s; i++) {
            Bone bone = noScale.get(i);
            bone.setScaleX(bone.getScaleX() * rootBone.getScaleX());
            bone.setScaleY(bone.getScaleY() * rootBone.getScaleY());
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
            cache.data.dispose();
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
