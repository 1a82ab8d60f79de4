/*
 * Base class for map entities: it builds an entity from a MapObjectData record and keeps a copy in
 * savedData so that resetToDefaults can apply the same attributes again later. Entities form a
 * parent/child tree whose root is a singleton with typeId -1, so the code calls parent without
 * null checks. tick saves the last pose, runs the subclass hooks, then passes the frame's movement
 * and rotation delta down to the children through moveBy. Cinematic timelines are registered per
 * cinematic index, and while one is active tick runs updateCinematic instead of onEnter. Listeners
 * hear about updates in preUpdate and about removal in updateEntity.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.config.DebugManager;
import com.taltavik.core.AnimationEventListener;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SetIterator;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.Timeline;
import com.taltavik.cinematic.tracks.CinematicTrack;
import com.taltavik.collider.CollidableObject;
import com.taltavik.entity.collider.CollisionInfo;
import com.taltavik.newgameproject.EffectEntity;
import com.taltavik.newgameproject.EffectsEntity;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.WaveSpawner;

public abstract class GameEntity implements AnimationEventListener {

    /**
     * Shared counter that hands out instanceIndex values: the first entity built gets 0, the next
     * 1, and so on.
     */
    public static int nextInstanceId = 0;
    /**
     * Taken from the "parent" attribute and looked up in MapManager.entities by findParentByName.
     */
    public String parentName;
    /**
     * Kept in step with children, adding and removing the same entries, so a child can be found by
     * its name.
     */
    public ObjectList<String> childNames;
    /**
     * lastX, lastY and lastRotation hold the pose from before this frame's movement;
     * propagateMovement subtracts them to get the delta it hands to children.
     */
    public float lastX;
    public float lastY;
    public float lastRotation;
    /**
     * Compared against frameInterval in tick; with frameInterval at its initial 1, the counter
     * goes 0→1, matches, resets to 0, so onSpecialUpdate runs on every tick.
     */
    public int frameCounter;
    public boolean isPaused;
    public int[] frameData;
    public boolean isActive;
    public float savedScale;
    public float minDistance;
    public float maxDistance;
    /**
     * Set whenever a "snapToEdge" attribute is present, whatever its value; only then does
     * setPosition move the entity.
     */
    public boolean snapToEdge;
    public boolean isCinematicActive;
    /**
     * sinRotation and cosRotation hold the sine and cosine of the last nonzero rotation delta,
     * written by propagateMovement just before children read them in moveBy.
     */
    public float sinRotation;
    public float cosRotation;
    /**
     * Timeline currently driving this entity; while isCinematicActive is true tick calls
     * updateCinematic instead of onEnter.
     */
    public Timeline activeCinematic;

    /**
     * When true, tick skips all per-frame work and drawWithDebug outlines the bounds.
     */
    public boolean debugDraw;
    public String[] tags;
    public WaveSpawner ownerScene;
    public int zOrder;
    public boolean needsRelink;
    public Bone spineBone;
    public boolean isFlipped;
    public boolean isGroupMember;
    public Color tintColor;
    /**
     * Set on each child whenever its parent moves it in propagateMovement.
     */
    public boolean isDirty;
    public boolean keepAlive;
    /**
     * Cleared at the end of every tick, so it only holds an event for the rest of the frame it
     * arrived in.
     */
    public CollisionInfo currentEvent;
    public boolean isEnabled;
    public float movementLerp;
    public PathFollower initialPath;
    public boolean isHidden;
    public float zDepth;
    /**
     * Special values used here: -1 marks the root singleton, 9997 switches draw to its other blend
     * mode, and 9992 makes removeAllChildren detach a child instead of marking it.
     */
    public int typeId;
    /**
     * Only used during cinematics in mode 0, where updateCinematicChild advances its primaryAnim
     * and animator2.
     */
    public GameObject animator;
    /**
     * The four bounds feed the volume falloff and the debug outlines.
     */
    public float boundLeft;
    public float boundRight;
    public float boundBottom;
    public float boundTop;
    /**
     * preUpdate copies currentSpeed into targetSpeed, a "speed" float event can then move the
     * target, and updateSpeed blends currentSpeed toward it at the end of tick.
     */
    public float currentSpeed;
    public float targetSpeed;
    /**
     * 0 = loop, 1 = pingPong, 2 = once (also used for stopOnEdge).
     */
    public int pathMode;
    public boolean stopOnEdge;
    public PathFollower directionController;
    /**
     * Never the entity itself; when it has no real parent it points to the root singleton rather
     * than null.
     */
    public GameEntity parent;

    public ObjectList<GameEntity> children;
    /**
     * Boxed copy of instanceIndex, set in the no-argument constructor.
     */
    public Integer instanceId = null;
    public float rotation = 0;
    /**
     * Update listeners stay registered across frames; removal listeners are told once and then the
     * whole list is emptied.
     */
    public ObjectList<EntityListener> listeners = new ObjectList<>();
    /**
     * Keyed by the owning Cinematic's instance index; beginCinematicAction looks the timeline up
     * by that key.
     */
    public MapWrapper<Integer, Timeline> cinematicActions = new MapWrapper<>();

    /**
     * veolume param
     */
    public float currentVolume = 1f;
    /**
     * Read from the "maxVolume" attribute with 1 as the default; currentVolume is scaled down from
     * it while the camera is active.
     */
    public float maxVolume = 1f;

    public MapWrapper<Integer, Long> lastEventTimes = new MapWrapper<>();
    public MapWrapper<Integer, Long> eventDurations = new MapWrapper<>();

    public float volumeFromY = 1;
    public float volumeFromX = 1;

    /**
     * -1 runs only the timeline during a cinematic, 0 also advances the animator, and 1 also calls
     * onEnter.
     */
    protected int cinematicMode = -1;
    /**
     * Stops dispose from recursing forever: a child being disposed calls dispose on its parent,
     * which is this entity, and that nested call returns at once because the flag is still set.
     */
    boolean isDisposing = false;

    /** The entity's animation component (HitboxEntity's box, AnimationTrack's player). */
    public BaseComponent playback;
    private boolean isMarked;
    private float speedMultiplier = 1f;
    private float speedMultiplierY = 1f;
    private float speedMultiplierZ = 1f;
    private int frameInterval = 1;
    private float movementSpeedLerp;
    private boolean isDestroyed;
    private float defaultLightScale = 3f;
    /**
     * Starts at 3 and is replaced by the "lightScale" attribute when the entity is built from map
     * data.
     */
    protected float lightScale = defaultLightScale;
    /**
     * Set during field initialisation, before the constructor body runs, so the constructor can
     * already use it for instanceId and the name.
     */
    public final int instanceIndex = GameEntity.nextInstanceId++;

    public Vector32 position;
    public Vector32 velocity;
    public float scale;
    public boolean breakFromParent;
    public Vector32 scaleVector;
    public Vector32 offsetVector;
    public Color color;
    public String name;
    public MapObjectData entityData;
    public MapObjectData savedData;

    public boolean isGUIEntity;
    /**
     * Every entity starts at the origin with unit scale and white colour, under the root
     * singleton, named ClassName.index, for example "Foo.0".
     */
    public GameEntity() {
        instanceId = instanceIndex;
        position = new Vector32();
        velocity = new Vector32();
        scale = 1.0f;
        initRootParent();
        scaleVector = new Vector32(1.0f, 1.0f, 1.0f);
        offsetVector = new Vector32();
        color = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        name = getClass().getSimpleName() + "." + getInstanceIndex();
    }

    public GameEntity(MapObjectData entityData) {
        // this() runs first so that position, colour and parent exist before any of the map values
        // are written into them.
        this();
        this.entityData = entityData;
        // initDepth reads entityData, so it has to come after the assignment above.
        initDepth();
        // Snapshot of the data as loaded, which resetToDefaults copies back later.
        this.savedData = new MapObjectData(entityData);
        this.name = entityData.name;
        setPositionArray(entityData.position);
        rotation = entityData.rotation[2];
        // The first two scale components go to the speed multipliers; the Z multiplier keeps its
        // value.
        setSpeedMultipliers(entityData.scale[0], entityData.scale[1]);
        color.set(entityData.tintColor[0], entityData.tintColor[1], entityData.tintColor[2], entityData.tintColor[3]);
        applyProperties(entityData.attributes);
        applySnapAndPath(entityData);
        applyVolume(entityData);
        applyCinematicUpdateType(entityData);
        // Boolean.parseBoolean gives true only for "true" in any letter case; every other value,
        // including a missing key, gives false.
        isGUIEntity = Boolean.parseBoolean(entityData.properties.getOrDefault("isGUIEntity", "false"));
        breakFromParent = Boolean.parseBoolean(entityData.attributes.getOrDefault("breakFromParent", "false"));
        // Float.parseFloat throws NumberFormatException on text that is not a number, which aborts
        // construction.
        movementSpeedLerp = Float.parseFloat(entityData.attributes.getOrDefault("movementSpeedLerp", "1"));
        applyKeepAlive();
        applyLightScale();
    }

    public static void initStatics() {

    }

    /**
     * Computes 1 - (target - far) / (prev - far), clamped to 0..1. With far = 100 and prev = 200:
     * target 150 gives 0.5, target 100 gives 1, and target 200 or beyond gives 0.
     */
    public static float progressRatio(float farBound, float prevSegmentEnd, float targetPosition) {
        return GeometryUtil.clamp(0f, 1.0f, 1 - ((targetPosition - farBound) / (prevSegmentEnd - farBound)));
    }

    private void applyLightScale() {
        // defaultLightScale + "" turns the default into the string "3.0", so a missing attribute
        // parses back to 3.
        lightScale = Float.parseFloat(entityData.attributes.getOrDefault("lightScale", defaultLightScale+""));
    }

    /**
     * Disposes everything linked to this entity, parent and children included, then nulls the
     * fields; the flag is cleared at the end, so a later call runs again against the nulled
     * fields.
     */
    public void dispose() {
        if (!isDisposing) {
            isDisposing = true;
            if (entityData != null) {
                entityData.dispose();
            }
            entityData = null;
            if (savedData != null) {
                savedData.dispose();
            }
            savedData = null;
            if (animator != null) {
                animator.dispose();
            }
            animator = null;
            if (position != null) {
                position.dispose();
            }
            position = null;
            if (velocity != null) {
                velocity.dispose();
            }
            velocity = null;
            color = null;
            if (directionController != null) {
                directionController.dispose();
            }
            directionController = null;
            if (parent != null) {
                parent.dispose();
            }
            parent = null;
            if (children != null) {
                // Each child's own dispose calls dispose on this entity, which returns at once
                // because isDisposing is still true.
                for (int i = 0; i < children.size(); i++) {
                    if (children.get(i) != null) {
                        children.get(i).dispose();
                    }
                }
                children.clear();
            }
            children = null;
            if (childNames != null) {
                childNames.clear();
            }
            childNames = null;
            frameData = null;
            if (listeners != null) {
                listeners.clear();
            }
            listeners = null;
            if (activeCinematic != null) {
                activeCinematic.dispose();
            }
            activeCinematic = null;
            if (offsetVector != null) {
                offsetVector.dispose();
            }
            offsetVector = null;
            if (scaleVector != null) {
                scaleVector.dispose();
            }
            scaleVector = null;
            tags = null;
            if (ownerScene != null) {
                ownerScene.dispose();
            }
            ownerScene = null;
            spineBone = null;
            if (playback != null) {
                playback.dispose();
            }
            playback = null;
            tintColor = null;
            isDisposing = false;
        }
    }

    public void initRootParent() {
        // The shared root stands in for "no parent" so that parent can be dereferenced anywhere
        // without a null check.
        this.parent = SingletonObject.getInstance();
    }

    public void initDepth() {
        // Joins the integer part of z and the instance index as decimal digits: z = 2.7 with index
        // 15 becomes "2.15", i.e. 2.15, so entities at the same depth still get distinct values.
        zDepth = Float.parseFloat((int) entityData.position[2] + "." + instanceIndex);
    }

    public abstract void onStart();

    public abstract void onEnter();

    public final void preUpdate() {
        // The target starts each frame equal to the current speed, so updateSpeed keeps the speed
        // steady unless something sets a new target during the frame.
        targetSpeed = currentSpeed;
        updateBehaviour();
        notifyListenersUpdated();

    }

    public final void update() {
        onLateBehaviour();
    }

    public final void activate() {
        isActive = true;
        onActivate();
    }

    public final void deactivate() {
        isActive = false;
        onDeactivate();
    }

    /**
     * Runs the three hooks, then tells listeners the entity is removed, empties the listener list,
     * and detaches the entity from every cinematic.
     */
    public final void updateEntity() {
        onPreUpdate();
        onFinalUpdate();
        onUpdate();
        notifyListenersRemoved();
        clearCinematicActions();
    }

    public void onUpdate() {
    }

    public void clearCinematicActions() {
        // Each cinematic's callback drops this actor before its entry is removed through the
        // iterator; removing through the iterator is what allows deletion during the loop.
        for (SetIterator<Integer> n1 = cinematicActions.keyIterator(); n1.moveNext(); ) {
            cinematicActions.get(n1.getCurrent()).callback.removeActor(this);
            n1.remove();
        }
        if (activeCinematic != null) {
            isCinematicActive = false;
            activeCinematic = null;
        }
    }

    protected void updateBehaviour() {
        onBehaviour();
    }

    protected void onBehaviour() {

    }

    protected void onLateBehaviour() {

    }

    protected void onActivate() {
        // On-demand loading applies only when both the "texture" property and the
        // "onDemandLoading" attribute are present.
        if (isOnDemandLoadable()) {
            entityData.textures = entityData.loadTextures(MapManager.getInstance(), entityData.properties);
            onDemandLoad();
        }
    }

    protected void onDeactivate() {
        if( isOnDemandLoadable()) {
            // The texture names are split on commas and matched to the textures array by index, so
            // the property must list at least as many names as there are textures.
            String textureNames[] = entityData.properties.get("texture").split(",");
            if(entityData.textures != null) {
                for (int i = 0; i < entityData.textures.length; i++) {
                    MapManager.getInstance().removeSprite(textureNames[i]);
                    entityData.textures[i] = null;
                }
            }
            entityData.textures = null;
        }
        // Runs whether or not textures were unloaded.
        onUnload();
    }

    protected boolean isOnDemandLoadable() {
        return entityData != null && entityData.properties.containsKey("texture") && entityData.attributes.containsKey("onDemandLoading");
    }
    public void onDemandLoad() {
    }

    public void onUnload() {
        onPreUpdate();
        // Puts every track of the active timeline to sleep for this entity.
        applyCinematicEffects();
    }

    public void onFinalUpdate() {

    }

    public boolean isActiveState() {
        return isActive;
    }

    public void onChildAdded(int index, GameEntity gameEntity) {
    }


    public final void tick() {
        if (!debugDraw) {
            // The pose is saved before anything can move the entity, so propagateMovement later
            // sees exactly this frame's delta.
            saveLastPosition();
            updateIfEnabled();
            if (isCinematicActive) {
                updateCinematic();
            } else {
                onEnter();
            }
            // The pre-increment compares the new count; the counter resets to 0 as soon as it
            // reaches frameInterval.
            if (++frameCounter == frameInterval) {
                frameCounter = 0;
                onSpecialUpdate();
            }
            // Passes on to the children whatever movement this tick produced.
            propagateMovement();
            updateSpeed();
            currentEvent = null;
        }
    }

    public void updateIfEnabled() {
       if( CameraManager.isActive()) {
           updateVolumeLevel();
       }
    }

    public void updateVolumeLevel() {
        // The base allowsInput always returns true, so the volume stays at maxVolume unless a
        // subclass reports the entity outside the camera bounds.
        currentVolume = maxVolume;
        if (!isInputAllowed(CameraManager.getCameraBounds())) {
            float ratioX = computeVolumeFromX();
            float ratioY = computeVolumeFromY();
            // The two axis ratios multiply: ratioX 0.5 and ratioY 0.8 with maxVolume 1 give 0.4.
            currentVolume = ratioX * maxVolume * ratioY;
        }
    }

    protected boolean isInputAllowed(BoundingBox cameraBounds) {
        return allowsInput(cameraBounds);
    }

    private float computeVolumeFromY() {
        // Depending on whether the entity is above or below the camera's centre, it measures the
        // entity's opposite edge between that camera edge and the matching soundRect edge.
        return position.y > CameraManager.getCenterY() ? progressRatio(CameraManager.getBottom(), MapManager.soundRect.getMaxY(), getBoundTop()) :
                progressRatio(CameraManager.getTop(), MapManager.soundRect.getBottom(), getBoundBottom());
    }

    private float computeVolumeFromX() {
        // Uses the same scheme as the Y version on the horizontal axis: right of centre measures
        // the left edge between the camera's right and the soundRect's max X, otherwise the right
        // edge between the left edges.
        return position.x > CameraManager.getCenterX() ? progressRatio(CameraManager.getRight(), MapManager.soundRect.getMaxX(), getBoundLeft()) :
                progressRatio(CameraManager.getLeft(), MapManager.soundRect.getLeft(), getBoundRight());
    }

    public void onPostUpdate() {
    }

    public void onAfterUpdate() {
    }

    protected void updateCinematic() {
        // onAfterUpdate and onPostUpdate wrap the cinematic step even when no timeline is active.
        onAfterUpdate();
        if (activeCinematic != null) {
            activeCinematic.update();
            switch (cinematicMode) {
                case 0:
                    if (animator != null) {
                        updateCinematicChild();
                    }
                    break;
                case 1:
                    onEnter();
                    break;
            }
        }
        onPostUpdate();
    }

    protected void updateCinematicChild() {
        if (animator.primaryAnim != null) {
            animator.primaryAnim.onStart();
        }
        if (animator.animator2 != null) {
            animator.animator2.update();
        }
    }

    public void draw(PolygonSpriteBatch batch, Vector32 cameraOffset) {
        // type 9997 uses GL_DST_COLOR/GL_ONE blending, all others standard alpha blending
        if (typeId == 9997) {
            batch.setBlendFunction(774, 1);
        } else {
            batch.setBlendFunction(770, 771);
        }
        drawSprite(batch, cameraOffset);
    }

    final void drawWithDebug(PolygonSpriteBatch batch, Vector32 cameraOffset) {
        // Layers are drawn first so that the debug rectangle lands on top.
        onDrawLayer(batch, cameraOffset);
        if (debugDraw) {
            // Math.abs keeps the width and height positive whichever way round the bounds are
            // stored; the colour is green at alpha 150.
            Bitmap.drawRect(batch, boundLeft - cameraOffset.x, boundTop - cameraOffset.y, Math.abs(boundLeft - boundRight), Math.abs(boundTop - boundBottom), 0, 255, 0, 150);
        }
    }

    protected void onDrawLayer(PolygonSpriteBatch batch, Vector32 cameraOffset) {
    }

    protected void drawPositionDebug(PolygonSpriteBatch batch, Vector32 cameraOffset) {
        if (DebugManager.showPositions) {
            Bitmap.drawPoint(batch, position, cameraOffset);
        }
    }

    /** PathFollower snaps its owner onto a vertex it reaches; only a snapToEdge entity moves. */
    public void setPosition(float x, float y) {
        if (snapToEdge) {
            position.x = x;
            position.y = y;
        }
    }

    public boolean canUpdate(BoundingBox rect) {
        return true;
    }

    public boolean allowsInput(BoundingBox rect) {
        return true;
    }

    public void applyProperties(MapWrapper<String, String> attributes) {
        // With no "parent" key the previous parentName stays, which matters when resetToDefaults
        // applies this again.
        if (attributes.containsKey("parent")) {
            parentName = attributes.get("parent");
        }
    }

    public void addChild(GameEntity child) {
        // Refuses a child that is this entity's parent or an ancestor, which would close a loop in
        // the tree.
        if (!wouldCreateCycle(child)) {
            if (children == null) {
                children = new ObjectList<>();
                childNames = new ObjectList<>();
            }
            // Detaching from a non-root parent first means a child already under this entity is
            // removed and then added again at the end, not listed twice.
            if (child.parent != null && child.parent.typeId != -1) {
                child.detachFromParent();
            }
            children.add(child);
            childNames.add(child.name);
            child.parent = this;
        }
    }

    public void saveLastPosition() {
        lastX = position.x;
        lastY = position.y;
        lastRotation = rotation;
    }

    public void moveBy(float x, float y, float rotation) {
        // Saved here so that this entity's own propagateMovement passes on exactly the shift
        // applied below.
        saveLastPosition();
        position.x += x;
        position.y += y;
        // The translated point is turned around the parent's position by the parent's latest
        // rotation delta, given as sin/cos, and the difference is then added to the position.
        float newX = GeometryUtil.scaledRotatedX(parent.position.x, parent.position.y, position.x, position.y, parent.sinRotation, parent.cosRotation);
        float newY = GeometryUtil.scaledRotatedY(parent.position.x, parent.position.y, position.x, position.y, parent.sinRotation, parent.cosRotation);
        float dX = newX - position.x;
        float dY = newY - position.y;
        position.x += dX;
        position.y += dY;

        // Keeps the spatial grid in step with the new position before the move passes on to this
        // entity's own children.
        MapManager.getInstance().spatialGrid.updateObject(this);

        propagateMovement();
    }

    public void propagateMovement() {
        if (children != null) {
            // For example, a move from (5, 5) to (8, 5) with no rotation gives dX = 3, dY = 0, sin
            // 0 and cos 1, so each child is shifted 3 to the right.
            float dX = position.x - lastX;
            float dY = position.y - lastY;
            float dRotation = rotation - lastRotation;
            // With no movement the children are not touched and the previous sin/cos values stay.
            if (dRotation != 0 || dX != 0 || dY != 0) {
                sinRotation = GeometryUtil.sinDegrees(dRotation);
                cosRotation = GeometryUtil.cosDegrees(dRotation);
                for (int i = 0; i < children.size(); i++) {
                    GameEntity child = children.get(i);
                    child.isDirty = true;
                    child.moveBy(dX, dY, dRotation);
                }
            }
        }
    }

    public void removeChild(GameEntity entity) {
        if (children != null) {
            children.remove(entity);
            childNames.remove(entity.name);
        }
        // The entity goes back under the root even if it was not in this entity's list.
        entity.initRootParent();
    }

    public void removeAllChildren() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                // Children of type 9992 or flagged breakFromParent are detached and go back to the
                // root; all others are only marked and still name this entity as their parent.
                if (children.get(i).typeId != 9992 && !children.get(i).breakFromParent) {
                    children.get(i).setMarked(true);
                } else {
                    children.get(i).detachFromParent();
                }
            }
            children.clear();
            childNames.clear();
            children = null;
            childNames = null;
        }
        // After its children are handled, this entity also leaves its own parent.
        detachFromParent();
    }

    public void detachFromParent() {
        // For an entity under the root this asks the root to remove it, which only sends it back
        // to the root.
        parent.removeChild(this);
    }

    // true when the given entity is this entity's parent or one of its ancestors
    private boolean wouldCreateCycle(GameEntity entity) {
        // The walk stops at the root (typeId -1) with false; only a match on the direct parent is
        // logged, deeper matches return true silently.
        boolean result = true;
        if (parent.equals(entity)) {
            DebugManager.logWithLevel("CAN NOT ADD CHILD : CHILD IS PARENT  ", (short) 2);
        } else if (parent.typeId == -1 || !parent.wouldCreateCycle(entity)) {
            result = false;
        }
        return result;
    }

    public void resetChildren() {
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).resetChildren();
            }
        }
    }

    public void drawDebugBounds(PolygonSpriteBatch pg, Vector32 cameraOffset) {
        if (DebugManager.showGrid) {
            Bitmap.drawLine(pg, boundLeft - cameraOffset.x, boundTop - cameraOffset.y, boundLeft - cameraOffset.x, boundBottom - cameraOffset.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(pg, boundRight - cameraOffset.x, boundTop - cameraOffset.y, boundRight - cameraOffset.x, boundBottom - cameraOffset.y, 3, 255, 150, 0, 255);
            Bitmap.drawLine(pg, boundRight - cameraOffset.x, boundTop - cameraOffset.y, boundLeft - cameraOffset.x, boundTop - cameraOffset.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(pg, boundRight - cameraOffset.x, boundBottom - cameraOffset.y, boundLeft - cameraOffset.x, boundBottom - cameraOffset.y, 3, 0, 0, 255, 255);
        }
    }

    public void onRelease() {

    }

    public abstract void drawSprite(PolygonSpriteBatch pg, Vector32 cameraOffset);

    @Override
    protected void finalize() {
        DebugManager.logInfo("GC: Removing " + toString());
    }

    public void drawOverlay(PolygonSpriteBatch pg) {

    }

    @Override
    public String toString() {
        return "[" + this.getClass().getSimpleName() + " :: " + name + "]";
    }

    /**
     * Restores the transform and, when a saved copy exists, re-applies the same map values as the
     * constructor, then re-links the parent and restarts through onStart.
     */
    public final void resetToDefaults() {
        position.reset();
        velocity.reset();
        scale = 1.0f;
        scaleVector.set(1.0f, 1.0f, 1.0f);
        offsetVector.reset();
        color.set(1.0f, 1.0f, 1.0f, 1.0f);
        setMarked(false);
        if(savedData != null) {
            // savedData is copied into entityData without being replaced, so the snapshot survives
            // later resets.
            entityData.copyFrom(savedData);
            initDepth();
            name = savedData.name;
            setPositionArray(savedData.position);
            rotation = savedData.rotation[2];
            setSpeedMultipliers(savedData.scale[0], savedData.scale[1]);
            color.set(savedData.tintColor[0], savedData.tintColor[1], savedData.tintColor[2], savedData.tintColor[3]);
            applyProperties(savedData.attributes);
            applySnapAndPath(savedData);
            applyVolume(savedData);
            applyCinematicUpdateType(savedData);
            isGUIEntity = Boolean.parseBoolean(savedData.properties.getOrDefault("isGUIEntity", "false"));
            movementSpeedLerp = Float.parseFloat(savedData.attributes.getOrDefault("movementSpeedLerp", "1"));
            // Unlike the constructor, this seeds both speeds from the "speed" attribute;
            // breakFromParent, keepAlive and lightScale keep their current values.
            currentSpeed = Float.parseFloat(savedData.attributes.getOrDefault("speed", "0"));
            targetSpeed = currentSpeed;
        }
        relinkParent();
        onStart();
    }

    private void relinkParent() {
        // The root does not track its children, so removal is skipped when the parent is the root.
        switch (parent.typeId) {
            case -1:
                break;
            default:
                parent.removeChild(this);
        }
        findParentByName();
    }

    private void findParentByName() {
        // Falls back to the root when no entity is registered under parentName; addChild still
        // applies its cycle check.
        parent = MapManager.entities.getOrDefault(parentName, SingletonObject.getInstance());
        parent.addChild(this);
    }

    void logPathCreated(PathFollower path) {
        DebugManager.logInfo("Created Path with name " + path.name);
    }

    protected void onGravity(float f1) {

    }

    protected void setPositionX(float f1) {
        position.x = f1;
    }

    protected void setPositionY(float f1) {
        // Event Y values are negated, so an event value of 40 puts the entity at y = -40.
        position.y = -f1;
    }

    final void handleStringEvent(SwitchActor switchActor, String name, String value) {
        switch (name) {
            case "changePath":
                PathFollower.attachNamed(this, value, -1);
                break;
            case "changeDirection":
                directionController.steer(value);
                break;
            case "changePathType":
                // Path type names not listed here are ignored and the mode stays as it is.
                switch (value) {
                    case "pingPong":
                        setPathMode(1);
                        break;
                    case "once":
                        setPathMode(2);
                        break;
                    case "loop":
                        setPathMode(0);
                        break;
                }
                break;

            default:
                onUnhandledStringEvent(switchActor, name, value);
        }
    }

    final void handleFloatEvent(SwitchActor switchActor, String name, float value) {
        switch (name) {
            case "positionX":
                setPositionX(value);
                // After a position change the entity is handed to MapManager.addEntity again.
                MapManager.getInstance().addEntity(this);
                break;
            case "positionY":
                setPositionY(value);
                MapManager.getInstance().addEntity(this);
                break;
            case "reset":
                MapManager.getInstance().insertIntoGrid(this);
                break;
            case "gravity":
                onGravity(value);
                break;
            case "breakFromParent":
                // Only exactly 1 detaches the entity; any other value is ignored.
                if (value == 1f) {
                    detachFromParent();
                }
                break;
            case "speed":
                targetSpeed = value;
                break;
            default:
                onUnhandledFloatEvent(switchActor, name, value);
                break;
        }
    }

    protected void onUnhandledStringEvent(SwitchActor switchActor, String name, String value) {
        DebugManager.logWithLevel("===", (short) 2);
        DebugManager.logWithLevel("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        DebugManager.logWithLevel("Switch: " + switchActor + ", Attribute: " + name + ", value: " + value, (short) 2);
        DebugManager.logWithLevel("===", (short) 2);
    }

    protected void onUnhandledFloatEvent(SwitchActor switchActor, String name, float value) {
        DebugManager.logWithLevel("===", (short) 2);
        DebugManager.logWithLevel("Switch event called for: " + this.name + ", but has not been implemented", (short) 2);
        DebugManager.logWithLevel("Switch: " + switchActor + ", Attribute: " + name + ", value: " + value, (short) 2);
        DebugManager.logWithLevel("===", (short) 2);
    }

    private void setPathMode(int newMode) {
        int previousMode = pathMode;
        pathMode = newMode;
        // Leaving "once" mode asks directionController to update its owner point, so a controller
        // must be attached at that point.
        if (previousMode == 2) {
            directionController.updateOwnerPoint();
        }
    }

    public abstract void onSpecialUpdate();

    public int getInstanceIndex() {
        return instanceIndex;
    }

    public void setSpeedMultiplier(float speedMultiplier) {
        this.speedMultiplier = speedMultiplier;
        this.speedMultiplierY = speedMultiplier;
        this.speedMultiplierZ = speedMultiplier;
    }

    /**
     * Unlike setSpeedMultiplier, this leaves the Z multiplier unchanged.
     */
    public void setSpeedMultipliers(float speedMultiplier, float speedMultiplierY) {
        this.speedMultiplier = speedMultiplier;
        this.speedMultiplierY = speedMultiplierY;
    }

    public float getSpeedMultiplier() {
        return speedMultiplier;
    }

    public float getSpeedMultiplierY() {
        return speedMultiplierY;
    }

    public void addListener(EntityListener listener) {
        listeners.add(listener);
    }

    private void notifyListenersRemoved() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onEntityRemoved(this);
        }
        // Clearing the list afterwards means each listener hears of a removal only once and must
        // register again to hear about later frames.
        listeners.clear();
    }

    private void notifyListenersUpdated() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onEntityUpdated(this);
        }
    }

    public void onHit(EffectsEntity sensor, int side) {
        // not implemented
    }

    public void onHitDetailed(EffectsEntity sensor, int side, float difVelX, String tag) {
        // not implemented
    }

    public void onTrigger(EffectEntity trigger, int triggerType) {
    }

    public void onTriggerDetailed(EffectEntity trigger, int triggerType, float triggerValue, String triggerTag) {

    }


    public final void beginCinematicAction(Cinematic cine) {
        // A different cinematic that is still running is interrupted before this one takes over;
        // starting the same one again only rewinds it.
        if (activeCinematic != null && activeCinematic.callback.instanceIndex != cine.instanceIndex) {
            activeCinematic.callback.interrupt();
        }
        // The timeline must have been registered through addCinematicAction under this cinematic's
        // index, or activeCinematic is null and rewind fails.
        activeCinematic = cinematicActions.get(cine.getInstanceIndex());
        isCinematicActive = true;
        activeCinematic.rewind();
        onCinematicBegin(cine);
    }

    public void onCinematicBegin(Cinematic cinematicCallback) {
    }

    public final void handleCinematicEvent(String event, String[] args) {
        DebugManager.logInfo("Cinematic Event in " + name + " action " + event);
        // Needs an active cinematic, because the callback is read from activeCinematic.
        this.dispatchCinematicEvent(event, args, activeCinematic.callback);
    }

    public void dispatchCinematicEvent(String event, String[] args, Cinematic cinematicCallback2) {
        // A labelled cinematic sends the event to the entity registered under that label;
        // otherwise the event is handled here and unknown names are ignored.
        if (cinematicCallback2.label != null) {
            MapManager.entities.get(cinematicCallback2.label).dispatchCinematicEvent(event, args, cinematicCallback2);
        } else {
            switch (event) {
                case "hide":
                    isHidden = true;
                    break;
                case "unHide":
                    isHidden = false;
                    break;
                case "breakFromParent":
                    detachFromParent();
                    break;
                case "setParent":
                    // args[0] names the new parent entity, which adopts this one through the
                    // cycle-checked addChild.
                    MapManager.entities.get(args[0]).addChild(this);
                    break;
            }
        }
    }

    public final void endCinematicAction(Cinematic cinematicCallback2) {
        // Only the cinematic that is actually running can end it, so a late end call from a
        // different cinematic leaves the current one in place.
        if (activeCinematic != null && activeCinematic.callback.instanceIndex == cinematicCallback2.instanceIndex) {
            activeCinematic = null;
            isCinematicActive = false;
            onCinematicEnd(cinematicCallback2);
        }
    }

    public void onCinematicEnd(Cinematic cinematicCallback2) {
        if (cinematicCallback2.label != null) {
            MapManager.entities.get(cinematicCallback2.label).onCinematicEnd(cinematicCallback2);
        }
    }

    public void addCinematicAction(int i, Timeline action) {
        action.setScene(this);
        // A second put under the same index replaces the earlier timeline.
        cinematicActions.put(i, action);
    }

    public final void stopCinematicAction(Cinematic cinematicCallback2) {
        if (isCinematicActive) {
            // A running timeline is played backwards instead of being dropped; onCinematicStop is
            // called whether or not one was running.
            activeCinematic.reverse();
        }
        onCinematicStop(cinematicCallback2);
    }

    public void onCinematicStop(Cinematic cinematicCallback2) {
    }

    public PolygonMeshData[] getAttachments() {
        return null;
    }

    public boolean onAreaEntered(CollidableObject collidableObject) {
        return false;
    }

    public float getBoundLeft() {
        return boundLeft;
    }


    public float getBoundRight() {
        return boundRight;
    }


    public float getBoundTop() {
        return boundTop;
    }

    public float getBoundBottom() {
        return boundBottom;
    }

    public void onAttach() {

    }

    public void onPreUpdate() {
    }

    protected void applyKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityData.attributes.getOrDefault("keepAlive", "false"));
        // Entities with keepAlive are registered with MapManager by key.
        if (keepAlive) {
            MapManager.getInstance().registerEntityKey(this);
        }
    }

    protected void applyCinematicUpdateType(MapObjectData entityData) {
        // A missing or unknown value gives -1, which also clears a mode set earlier when this runs
        // again on reset.
        switch (entityData.attributes.getOrDefault("cinematicUpdateType", "")) {
            case "updateAnimationAndCollision":
                cinematicMode = 0;
                break;
            case "updatePhysics":
                cinematicMode = 1;
                break;
            default:
                cinematicMode = -1;
        }
    }

    private void applyVolume(MapObjectData entityData) {
        // The current maxVolume is the default, so a missing attribute keeps 1 at construction and
        // the last value on reset.
        maxVolume = Float.parseFloat(entityData.attributes.getOrDefault("maxVolume", maxVolume + ""));
    }

    private void applySnapAndPath(MapObjectData entityData) {
        // Only the key's presence counts, so even "snapToEdge" set to "false" enables it.
        snapToEdge = entityData.attributes.containsKey("snapToEdge");
        String pathType = entityData.attributes.getOrDefault("pathType", "loop");
        applyPathType(pathType);
    }

    private void applyPathType(String pathType) {
        // Unknown names leave pathMode as it was; stopOnEdge sets "once" and raises a flag that
        // nothing here lowers again.
        switch (pathType) {
            case "loop":
                pathMode = 0;
                break;
            case "pingPong":
                pathMode = 1;
                break;
            case "once":
                pathMode = 2;
                break;
            case "stopOnEdge":
                pathMode = 2;
                stopOnEdge = true;
                break;
        }
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean marked) {
        isMarked = marked;
    }

    public void onCinematicTick(CinematicTrack track, float time, Cinematic cinematic) {
    }

    public void setPositionArray(float[] pos) {
        // Two-element arrays give z = 0.
        position.set(pos[0], pos[1], pos.length == 3 ? pos[2] : 0);
    }

    private void applyCinematicEffects() {
        if (activeCinematic != null) {
            for (SetIterator<CinematicTrack> n1 = activeCinematic.tracks.iterator(); n1.moveNext(); ) {
                n1.getCurrent().onSleep(this);

            }
        }
    }

    public final void destroy() {
        // Subclass hooks run first, then ResourceReleaser releases the entity.
        onDestroy();
        onDestroyLate();
        ResourceReleaser.releaseResources(this, null, false);
    }

    public void onDestroy() {

    }

    public void onDestroyLate() {

    }

    public void onDataArray(float[] data) {
    }

    public Vector32[] getPoints() {
        return null;
    }

    public float[][] getMatrices() {
        return null;
    }

    public void onVelocity(float vX, float vY) {
    }

    public void onRotate(float angle) {
    }

    public void onShapeChanged(int val, float p0, float p1, float p2, float p3) {
    }

    protected void updateSpeed() {
        // Blends with the movementSpeedLerp attribute as the factor, default "1".
        currentSpeed = GeometryUtil.lerp(currentSpeed, targetSpeed, movementSpeedLerp);
    }

    public boolean isUpdatable() {
        return true;
    }

    public void onPause() {
    }

    public boolean isDone() {
        return isDestroyed;
    }

    public void onFinish() {

    }
}
