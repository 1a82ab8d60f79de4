/*
 * Base for map objects built from map data or from a type id alone. It owns up to two animation
 * components, a collision object, a physics body and a parent object, and it disposes all of them
 * with itself. It derives its screen bounds from the primary animation or, failing that, the
 * collision object, scaled by the speed multipliers. canUpdate decides each frame whether the
 * object runs, from dirtiness, parent state, view overlap or a running cinematic, and allowsInput
 * tests the bounds against a box. onStart is final: it reapplies the map scale and then calls the
 * subclass's init().
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collider.CollidableObject;
import com.taltavik.core.Bitmap;
import com.taltavik.core.ObjectList;
import com.taltavik.newgameproject.MapObjectData;

abstract public class GameObject extends GameEntity {
    public Vector32 physicsBody;

    boolean isDestroying = false;

    public BaseComponent primaryAnim;
    public BaseComponent secondaryAnim;

    public CollidableObject animator2;
    public boolean isFlipped2;

    /**
     * Shared registry whose per-type lists hold GameObjects; applyLightScale disposes every object
     * in it and then clears it.
     */
    public static ListenerRegistry canvasPool;

    public int minLevel;
    public int maxLevel;
    public float baseScale;
    public GameObject parentObject;
    public float idleDamping;
    public float moveDamping;

    @Override
    public void onUpdate() {
        // The primary animation's rowCount is set back to 0 on every update.
        if(this.primaryAnim != null)
            this.primaryAnim.rowCount = 0;
    }

    public static void applyLightScale() {
        if (canvasPool != null) {
            // Each value is cast to a list of GameObjects, so any other value type throws
            // ClassCastException. size() bounds the loop over the values array.
            Object[] lists = canvasPool.listenersByType.values();

            for (int i = 0; i < canvasPool.listenersByType.size(); ++i) {
                ObjectList<GameObject> list = (ObjectList<GameObject>) lists[i];

                for (int j = 0; j < list.size(); ++j) {
                    if (list.get(j) != null)
                        list.get(j).dispose();
                }
                list.clear();
            }
            canvasPool.dispose();
        }
        canvasPool = null;
    }

    /**
     * Objects made without map data start at level 1 and leave both damping values at 0.
     */
    public GameObject(int typeId) {
        super();
        this.animator = this;
        this.minLevel = 1;
        this.maxLevel = 1;
        this.typeId = typeId;
    }


    public GameObject(int typeId, MapObjectData data) {
        super(data);
        // Both levels come from GeometryUtil.signOrZero of the x scale. The magnitudes of the x
        // and y scale become the speed multipliers that onRelease sizes the bounds by; e.g. scale
        // [-2, 3] gives multipliers 2 and 3.
        this.minLevel = this.maxLevel = GeometryUtil.signOrZero(data.scale[0]);
        this.setSpeedMultipliers(Math.abs(data.scale[0]), Math.abs(data.scale[1]));
        this.animator = this;

        this.typeId = typeId;
        this.idleDamping = 0.75F;
        this.moveDamping = 0.95F;
    }

    @Override
    public void dispose() {
        // The flag turns a nested dispose during teardown into a no-op. It is cleared at the end,
        // so a later call runs again and finds the fields already null.
        if (!this.isDestroying) {
            this.isDestroying = true;

            if (this.primaryAnim != null)
                this.primaryAnim.dispose();
            this.primaryAnim = null;
            if (this.secondaryAnim != null)
                this.secondaryAnim.dispose();
            this.secondaryAnim = null;
            if (this.animator2 != null)
                this.animator2.dispose();
            this.animator2 = null;
            if (this.physicsBody != null)
                this.physicsBody.dispose();
            this.physicsBody = null;
            // The parent object is disposed as well, not only detached.
            if (this.parentObject != null)
                this.parentObject.dispose();
            this.parentObject = null;

            super.dispose();

            this.isDestroying = false;
        }
    }

    @Override
    public void moveBy(float x, float y, float z) {
        super.moveBy(x, y, z);
        // The collision object is refreshed after each move so that it follows the new position.
        if (this.animator2 != null) {
            this.animator2.update();
        }
    }

    @Override
    public void onRelease() {
        if (this.primaryAnim != null) {
            // Bounds are centred on position: e.g. x 100, frameCount 40 and multiplier 1.5 give a
            // half-width of 30, so boundLeft 70 and boundRight 130. With neither component set,
            // the bounds stay as they were.
            this.boundLeft = this.position.x - (float)this.primaryAnim.getFrameCount() * this.getSpeedMultiplier() / 2.0F;
            this.boundRight = this.position.x + (float)this.primaryAnim.getFrameCount() * this.getSpeedMultiplier() / 2.0F;
            this.boundTop = this.position.y - (float)this.primaryAnim.getLayerCount() * this.getSpeedMultiplierY() / 2.0F;
            this.boundBottom = this.position.y + (float)this.primaryAnim.getLayerCount() * this.getSpeedMultiplierY() / 2.0F;
        } else if (this.animator2 != null) {
            this.boundLeft = this.position.x - (float)this.animator2.computeVolumeFromY() * this.getSpeedMultiplier() / 2.0F;
            this.boundRight = this.position.x + (float)this.animator2.computeVolumeFromY() * this.getSpeedMultiplier() / 2.0F;
            this.boundTop = this.position.y - (float)this.animator2.computeVolumeFromX() * this.getSpeedMultiplierY() / 2.0F;
            this.boundBottom = this.position.y + (float)this.animator2.computeVolumeFromX() * this.getSpeedMultiplierY() / 2.0F;
        }

    }

    @Override
    public final void onStart() {
        // Levels go back to 1 first, so an object without map data ends at level 1 whatever it
        // held before.
        this.animator = this;
        this.minLevel = 1;
        this.maxLevel = 1;
        if (this.entityData != null) {
            this.minLevel = this.maxLevel = GeometryUtil.signOrZero(this.entityData.scale[0]);
            this.setSpeedMultipliers(Math.abs(this.entityData.scale[0]), Math.abs(this.entityData.scale[1]));
        }

        this.init();
    }

    @Override
    public void onFinish() {
        // Both primaryAnim and animator2 must be set before this runs; neither is checked for
        // null.
        this.primaryAnim.onStart();
        this.animator2.update();
    }

    @Override
    public boolean onAreaEntered(CollidableObject other) {
        // Needs animator2 to be set; the overlap test is handed to it.
        return this.animator2.collidesWith(other);
    }

    @Override
    public boolean canUpdate(BoundingBox box) {
        boolean result = false;
        boolean inView = false;
        boolean cinematicActive = false;
        // An object owned by a scene, or marked dirty, always updates. Otherwise it updates if its
        // parent is dirty or active (unless the parent's type is -1), if its direction
        // controller's rectangle overlaps the box, or if a running cinematic's callback asks for
        // it. parent must not be null on this path.
        if (this.ownerScene == null && !this.isDirty) {
            if (this.parent.typeId != -1) {
                result = this.parent.isDirty || this.parent.isActiveState();
            }

            // The view test runs only when the parent test failed and a direction controller
            // exists.
            if (!result && this.directionController != null) {
                inView = this.intersectsRect(box);
            }

            if (this.activeCinematic != null) {
                cinematicActive = this.activeCinematic.callback.canUpdate(box);
            }

            if (result || inView || cinematicActive) {
                result = true;
            }

        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean allowsInput(BoundingBox box) {
        // Overlap is strict: bounds that only touch the box's edge, e.g. boundRight equal to
        // box.minX, do not count.
        return this.boundLeft < box.maxX && this.boundRight > box.minX && this.boundTop < box.maxY && this.boundBottom > box.minY;
    }

    protected boolean intersectsRect(BoundingBox box) {
        return this.directionController.left < box.maxX && this.directionController.right > box.minX && this.directionController.top < box.maxY && this.directionController.bottom > box.minY;
    }


    public void drawText(PolygonSpriteBatch batch, String text, int offsetY, Vector32 camPos) {
        Bitmap.drawTextOffset(batch, text, this.position.x, this.position.y + (float)offsetY, camPos);
    }

    @Override
    public void onChildAdded(int eventId, GameEntity entity) {
        // Event 600 attaches the entity at its own maxDistance through attach(), which does
        // nothing here; all other events go to the superclass.
        switch(eventId) {
            case 600:
                this.canAddChild(entity);
                break;
            default:
                super.onChildAdded(eventId, entity);
        }
    }

    @Override
    protected void onGravity(float scale) {
        this.baseScale = scale;
    }

    public final void canAddChild(GameEntity entity) {
        this.attach(entity, entity.maxDistance);
    }

    public void attach(GameEntity entity, float distance) {
    }

    @Override
    public void onAttach() {
        if (this.animator2 != null && this.animator2.spineGroup != null) {
            this.animator2.spineGroup.playback.onStart();
        }

    }

    @Override
    public void onPreUpdate() {
        if (this.primaryAnim != null && this.primaryAnim.cache != null) {
            this.primaryAnim.cache.update();
        }

    }

    @Override
    public void onDestroyLate() {
        if (this.primaryAnim != null) {
            this.primaryAnim.onUpdate();
        }

        if (this.animator2 != null) {
            this.animator2.onUpdate();
        }

        if (this.secondaryAnim != null) {
            this.secondaryAnim.onUpdate();
        }

        if (this.animator2 != null) {
            this.animator2.onUpdate();
        }

    }

    /**
     * MapManager silences a marked object (currentVolume 0) and stops its animator as it leaves
     * the map: the sounds its animation started end now.
     */
    public void stop() {
        if (this.primaryAnim != null && this.primaryAnim.cache != null) {
            this.primaryAnim.cache.stopAllSounds();
        }
    }

    public abstract void init();

}
