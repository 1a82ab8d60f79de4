/*
 * A map entity drawn from a Spine skeleton, whose bounds, parallax, visibility and animation come
 * from the map object's attributes and events. applyProperties wraps the skeleton in an animator,
 * then applyLightScale reads scale, locks, animation, blend, bounds, depth, frame rate, visibility
 * and eye settings; a subclass reruns both when it rebuilds the skeleton. Each draw offsets the
 * skeleton by parallax relative to the camera centre and poses it only on every frameRate-th call.
 * It then draws the skeleton, or builds a replacement actor while the asset is absent. The overlap
 * tests and bound getters shift the stored bounds by the same kind of parallax offset.
 */
package com.taltavik.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.core.GameApplication;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.BoundedBoneEntity;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.collider.SpineBoundsCollider;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.credits.GameScreen;

public class SpineActor extends GameEntity {

    public BoundedBoneEntity animator3;
    public boolean visible;
    public String gameDataPath;
    public SpineBoundsCollider drawer;

    public SpineSkeleton actorData;
    protected float parallax;
    protected boolean lockX, lockY;
    /**
     * The number of draw calls per skeleton pose; frameCounter2 counts up toward it.
     */
    int frameRate;
    int frameCounter2 = 0;
    boolean disposed = false;
    private String defaultAnimName = "default";
    private final static int defaultAnimId = PlatformService.hashString("default");
    /**
     * A copy of the position taken at draw time. allowsInput and canUpdate measure from it rather
     * than from the live position.
     */
    private Vector32 renderPosition = new Vector32(position);
    protected float width, height;
    private Bone leftEye;
    private Bone rightEye;
    private float eyeMaxX;
    private float eyeMaxY;
    private boolean hasEyes;
    private SpineActor replacement;
    private final SpineSkeleton spawnData;
    private final MapObjectData spawnParams;

    public SpineActor(SpineSkeleton spawnData, MapObjectData spawnParams) {
        super(spawnParams);

        int slashIdx = spawnParams.mapPath.lastIndexOf("/");
        final String folderPath = spawnParams.mapPath.substring(0, slashIdx);
        gameDataPath = folderPath + "/gameData/" + spawnParams.textureName;

        applyProperties(spawnData);
        applyLightScale();
        drawer = new SpineBoundsCollider(animator3.cache.skeleton);
        replacement = this;

        this.spawnData = spawnData;
        this.spawnParams = spawnParams;

        if (name.toLowerCase().contains("tutorial")) MapManager.getInstance().registerEntityKey(this);
    }

    public void applyProperties(SpineSkeleton actorData) {
        this.actorData = actorData;
        try {
            animator3 = new BoundedBoneEntity(this, actorData);
            animator3.cache.name = actorData.name;
            playback = animator3; // cinematic animation keys play on this skeleton
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyLightScale() {
        setSpeedMultipliers(entityData.scale[0], entityData.scale[1]);

        lockX = Boolean.parseBoolean(entityData.attributes.getAttribute("lockX", "false"));
        lockY = Boolean.parseBoolean(entityData.attributes.getAttribute("lockY", "false"));
        relinkParent();

        Array<Slot> slotArray = animator3.cache.skeleton.getSlots();
        for (int i = 0; i < slotArray.size; i++) {
            // One additive slot is enough to set isGroupMember, which drawSkeleton receives.
            if (slotArray.get(i).getData().getBlendMode() == BlendMode.additive) {
                isGroupMember = true;
                break;
            }
        }
        // The frame and layer counts serve as the skeleton's width and height, both for the bounds
        // below and in canUpdate.
        width = animator3.getFrameCount();
        height = animator3.getLayerCount();

        // The bounds are centred on the spawn position, with half the size times the absolute
        // scale on each side. x 500, width 200 and scale -1.5 give left 350 and right 650.
        boundLeft = entityData.position[0] - (width / 2) * Math.abs(entityData.scale[0]);
        boundRight = entityData.position[0] + (width / 2) * Math.abs(entityData.scale[0]);
        boundTop = entityData.position[1] - (height / 2) * Math.abs(entityData.scale[1]);
        boundBottom = entityData.position[1] + (height / 2) * Math.abs(entityData.scale[1]);

        if (entityData.attributes.hasAttribute("moveWithPlayer")) {
            entityData.position[2] = Float.parseFloat(entityData.attributes.getAttribute("moveWithPlayer"));
            position.z = entityData.position[2];
        }

        // An invalid value throws NumberFormatException. When a value is given the time scale is
        // left unchanged; otherwise the frame rate and time scale both become 2.
        if (entityData.attributes.hasAttribute("frameRate")) {
            frameRate = Integer.parseInt(entityData.attributes.getAttribute("frameRate"));
        } else {
            frameRate = 2;
            animator3.cache.setTimeScale(frameRate);
        }

        // A depth within 1000 either way widens the bounds by the factor |z| / (1000 - |z|),
        // applied to half of 1.8 screen sizes plus the scaled skeleton. z = 500 gives factor 1 and
        // z = 750 gives 3. At |z| = 1000 the float division gives infinity, so the bounds become
        // infinite.
        if (Math.abs(entityData.position[2]) <= 1000f) {
            // Calculate the width factor considering parallax
            float parallaxFactor = Math.abs(entityData.position[2]) / (1000f - Math.abs(entityData.position[2]));
            float widthFactor = parallaxFactor * (1.8f * GameManager.screenWidth + (animator3.getFrameCount() * getSpeedMultiplier())) / 2f;

            boundLeft -= widthFactor;
            boundRight += widthFactor;

            // Calculate the height factor considering parallax
            float heightFactor = parallaxFactor * (1.8f * GameManager.screenHeight + (animator3.getLayerCount() * getSpeedMultiplierY())) / 2f;

            boundTop -= heightFactor;
            boundBottom += heightFactor;
        }
        // Depths of 20 or less get no parallax. z = 300 gives -0.3, so with the camera centre 100
        // to the right the skeleton is drawn 30 to the left.
        if (Math.abs(entityData.position[2]) > 20) {
            parallax = -entityData.position[2] / 1000f;
        } else {
            parallax = 0;
        }

        visible = true;
        hasEyes = false;

        if (entityData.attributes.hasAttribute("visible")) {
            visible = Boolean.parseBoolean(entityData.attributes.getAttribute("visible"));
        }

        readEyeBones();
    }

    // "setEyes" holds: left eye bone, right eye bone, max x offset, max y offset
    private void readEyeBones() {
        // Fewer than four comma-separated values throw. Both bone names must exist in the
        // skeleton, because findBone returns null otherwise and updateEyeDirections uses both
        // bones on every onEnter.
        if (entityData.attributes.hasAttribute("setEyes")) {
            hasEyes = true;
            String[] s = entityData.attributes.getAttribute("setEyes").split(",");
            leftEye = animator3.cache.skeleton.findBone(s[0]);
            rightEye = animator3.cache.skeleton.findBone(s[1]);
            eyeMaxX = Float.parseFloat(s[2]);
            eyeMaxY = Float.parseFloat(s[3]);
        }
    }

    // Turns both eye bones towards the active level's position
    private void updateEyeDirections() {
        // Each eye is placed on an ellipse with radii eyeMaxX and eyeMaxY, in the direction of the
        // level's position; an angle of 0 gives (eyeMaxX, 0). The world positions read here come
        // from the last pose.
        double leftEyeAngle = GeometryUtil.angleOfVector(leftEye.getWorldX(), leftEye.getWorldY(), GameScreen.activeLevel.position.x, GameScreen.activeLevel.position.y);
        double rightEyeAngle = GeometryUtil.angleOfVector(rightEye.getWorldX(), rightEye.getWorldY(), GameScreen.activeLevel.position.x, GameScreen.activeLevel.position.y);
        float leftX = eyeMaxX * GeometryUtil.cosDegrees((float) leftEyeAngle);
        float leftY = eyeMaxY * GeometryUtil.sinDegrees((float) leftEyeAngle);
        float rightX = eyeMaxX * GeometryUtil.cosDegrees((float) rightEyeAngle);
        float rightY = eyeMaxY * GeometryUtil.sinDegrees((float) rightEyeAngle);
        leftEye.setPosition(leftX, leftY);
        rightEye.setPosition(rightX, rightY);
    }

    private void relinkParent() {
        // The stored animToSet, which the defaultAnim event can change, is tried first. An
        // IllegalArgumentException from applyState falls back to "default", with loop count -1.
        String animToSet = entityData.attributes.getAttribute("animToSet", defaultAnimName);
        try {
            animator3.applyState(PlatformService.hashString(animToSet), false, -1);
        } catch (IllegalArgumentException ex) {
            setDefaultAnimation();
        }
    }

    private void setDefaultAnimation() {
        animator3.applyState(defaultAnimId, false, -1);
    }

    @Override
    public void onEnter() {
        if (hasEyes) {
            updateEyeDirections();
        }
    }

    @Override
    public void onSpecialUpdate() {}

    @Override
    public void dispose() {
        // The flag blocks nested calls during disposal and is reset afterwards, so a later call
        // runs it again. Each reference is released and nulled before the parent disposes.
        if (!disposed) {
            disposed = true;
            if (animator3 != null) {
                animator3.onUpdate();
            }
            animator3 = null;
            if (actorData != null) {
                actorData.dispose();
            }
            actorData = null;
            if (renderPosition != null) {
                renderPosition.dispose();
            }
            renderPosition = null;
            if (drawer != null) {
                drawer.dispose();
            }
            drawer = null;
            super.dispose();
            disposed = false;
        }
    }

    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 origin) {
        if (visible && !isHidden) {

            renderPosition.x = position.x;
            renderPosition.y = position.y;

            float parallaxConstantX = 0, parallaxConstantY = 0;
            float diff = CameraManager.getCenterX() - renderPosition.x;
            parallaxConstantX = ((lockX) ? 0 : parallax) * diff;
            diff = CameraManager.getCenterY() - renderPosition.y;
            parallaxConstantY = ((lockY) ? 0 : parallax) * diff;

            frameCounter2++;

            // the skeleton is only posed on every frameRate-th draw call
            if (frameCounter2 == frameRate) {
                frameCounter2 = 0;
                if (GameScreen.currentState == null || GameScreen.currentState.screenId != 401) {
                    long updateTime = GameApplication.instance.getUpdateTime();
                    animator3.applyPose(renderPosition.x + parallaxConstantX, renderPosition.y + parallaxConstantY, rotation);
                    updateTime = updateTime - 16;
                }
            }

            // Until the data path is a real asset, each draw builds a fresh actor from the spawn
            // data into replacement instead of drawing.
            if(AssetDownloadManifest.isRealAsset(gameDataPath)) {
                SpineAnimator.drawSkeleton(polygonSpriteBatch, animator3.cache.skeleton, origin, isGroupMember);
            } else {
                replacementOf();
            }

            animator3.cache.skeleton.setColor(color);

            drawDebugBounds(polygonSpriteBatch, origin);
        }

    }

    private void replacementOf() {
        replacement = new SpineActor(spawnData, spawnParams);
    }

    @Override
    public boolean allowsInput(BoundingBox box) {
        // GUI entities always pass. Otherwise the bounds are shifted by a parallax offset measured
        // from the box centre to the last drawn position, then tested for overlap.
        float diff = box.getCenterX() - renderPosition.x;
        float parallaxConstantX = ((lockX) ? 0 : parallax) * diff;
        diff = box.getCenterY() - renderPosition.y;
        float parallaxConstantY = ((lockY) ? 0 : parallax) * diff;
        return isGUIEntity
                || ((boundLeft + parallaxConstantX) < box.maxX
                && (boundRight + parallaxConstantX) > box.minX
                && (boundTop + parallaxConstantY) < box.maxY
                && (boundBottom + parallaxConstantY) > box.minY);
    }

    @Override
    public boolean canUpdate(BoundingBox box) {
        float diff = box.getCenterX() - renderPosition.x;
        float parallaxConstantX = ((lockX) ? 0 : parallax) * diff;
        diff = box.getCenterY() - renderPosition.y;
        float parallaxConstantY = ((lockY) ? 0 : parallax) * diff;
        // Unlike allowsInput, this rebuilds the rectangle from the last drawn position and the
        // unscaled width and height, not from the stored bounds.
        return isGUIEntity || (((renderPosition.x - (width / 2)) + parallaxConstantX) < box.maxX && ((renderPosition.x + (width / 2)) + parallaxConstantX) > box.minX && ((renderPosition.y - (height / 2)) + parallaxConstantY) < box.maxY && ((renderPosition.y + (height / 2)) + parallaxConstantY) > box.minY);
    }

    @Override
    public void onComplete(int id) {

    }

    @Override
    public void onEvent(int id, float time, String eventName) {

    }

    @Override
    public void onRelease() {
        // Bounds around the live position use the absolute scale and no depth widening: x 100,
        // frame count 40 and scale 0.5 give 90 to 110. They replace the widened bounds from
        // applyLightScale.
        float x = Math.abs(getSpeedMultiplier());
        float y = Math.abs(getSpeedMultiplierY());

        boundLeft = position.x - (animator3.getFrameCount() * x / 2);
        boundRight = position.x + (animator3.getFrameCount() * x / 2);

        boundTop = position.y - (animator3.getLayerCount() * y / 2);
        boundBottom = position.y + (animator3.getLayerCount() * y / 2);
    }


    @Override
    public void onPostUpdate() {
        super.onPostUpdate();

        onRelease();
    }

    @Override
    public void onStart() {
        onRelease();
        // Here a missing attribute hides the actor, while applyLightScale defaults to visible. The
        // parent onStart is not called.
        visible = Boolean.parseBoolean(entityData.attributes.getAttribute("visible", "false"));
    }

    @Override
    protected void onUnhandledStringEvent(SwitchActor actor, String event, String value) {
        if (event.equalsIgnoreCase("visible")) {
            visible = value.equalsIgnoreCase("true");
        } else if (event.equalsIgnoreCase("defaultAnim")) {
            // The value is only stored; it takes effect the next time applyLightScale runs
            // relinkParent.
            entityData.attributes.setAttribute("animToSet", value);
        } else if (event.equals("animToSet")) {
            // The value has the form "name*loop", so "walk*3" plays walk with loop 3. A missing
            // "*" or a non-integer count throws, and the event name is matched case-sensitively,
            // unlike the two events above.
            String[] params = value.split("\\*");
            animator3.applyState(PlatformService.hashString(params[0]), true, Integer.parseInt(params[1]));
        }
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor actor, String event, float value) {
        if (event.equalsIgnoreCase("visible")) {
            // Only exactly 1.0 shows the actor; any other value hides it.
            visible = (value == 1.0f);
        }
    }

    @Override
    public void dispatchCinematicEvent(String event, String[] params, Cinematic cinematic) {
        if (event.equals("visible")) {
            visible = true;
        } else if (event.equals("invisible")) {
            visible = false;
        }
    }

    @Override
    public float getBoundLeft() {
        // The bound getters measure the offset from the update rect centre to the live position,
        // not to the render position.
        float diff = MapManager.updateRect.getCenterX() - position.x;
        float parallaxConstantX = ((lockX) ? 0 : parallax) * diff;
        return boundLeft + parallaxConstantX;
    }

    @Override
    public float getBoundRight() {
        float diff = MapManager.updateRect.getCenterX() - position.x;
        float parallaxConstantX = ((lockX) ? 0 : parallax) * diff;
        return boundRight + parallaxConstantX;
    }

    @Override
    public float getBoundTop() {
        float diff = MapManager.updateRect.getCenterY() - position.y;
        float parallaxConstantY = ((lockY) ? 0 : parallax) * diff;
        return boundTop + parallaxConstantY;
    }

    @Override
    public float getBoundBottom() {
        float diff = MapManager.updateRect.getCenterY() - position.y;
        float parallaxConstantY = ((lockY) ? 0 : parallax) * diff;
        return boundBottom + parallaxConstantY;
    }

    @Override
    public void onChildAdded(int id, GameEntity e) {
        super.onChildAdded(id, e);
    }
}
