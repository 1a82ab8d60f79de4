/*
 * A Spine-drawn map actor that can move by a direction controller, turn to face its motion, and be
 * carried and rotated by a parent entity. The constructor reads the rotation mode and restores the
 * position, animation, flip and scale saved for the current book page. onStart then starts either
 * the initial path or the existing controller. On each onEnter the actor advances its poses, steps
 * its position by the controller's velocity, eases its rotation in path mode and copies the
 * position onto the skeleton. The finished flag records animation completion until setFinished
 * clears it.
 */
package com.taltavik.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.GameStorage;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;
import com.taltavik.book.screen.Transition;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.hud.SpeechBubble;

import org.json.JSONException;
import org.json.JSONObject;

public class RotatingSpineActor extends SpineActor {
    private float velocityX, velocityY;
    public String gameDataPath2;
    private SpineSkeleton actorData2;
    private int rotationType;
    private boolean finished;
    private final MapObjectData spawnParams2;
    private Vector32 pivot;
    boolean updating = false;

    private SpeechBubble pathFollower;
    private RotatingSpineActor self = this;
    private boolean dontRotateWithParent;

    public RotatingSpineActor(SpineSkeleton actorData, MapObjectData spawnParams) {
        super(actorData, spawnParams);

        // The map path must contain a "/", because with none lastIndexOf gives -1 and substring
        // throws. For "maps/forest/map.json" the data path becomes "maps/forest/gameData/" plus
        // the texture name.
        int slashIdx = spawnParams.mapPath.lastIndexOf("/");
        final String folderPath = spawnParams.mapPath.substring(0, slashIdx);
        gameDataPath2 = folderPath + "/gameData/" + spawnParams.textureName;

        this.actorData2 = actorData;
        this.spawnParams2 = spawnParams;

        // This runs after the parent constructor, so it replaces the time scale that
        // applyLightScale may have set (2 when no frameRate attribute is given) with normal speed.
        animator3.cache.setTimeScale(1.0f);
        typeId = 358;
        dontRotateWithParent = spawnParams.attributes.hasAttribute("dontRotateWithParent");
        onRelease();

        // An unknown or missing value leaves rotationType at 0. In this class only 4 ("path")
        // changes behaviour, by turning the actor toward its velocity in onEnter.
        switch (spawnParams.attributes.getAttribute("rotationType", "")) {
            case "pingPong":
                rotationType = 1;
                break;
            case "once":
                rotationType = 2;
                break;
            case "loop":
                rotationType = 3;
                break;
            case "path":
                rotationType = 4;
                break;
        }

        pivot = new Vector32(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        pathFollower = new SpeechBubble(0);

        // Restore the saved actor state of the current entry
        switch (Transition.finished) {
            case 1:
                if (!BookLibrary.getInstance().getCurrentEntry().isNewSession()) {
                    final String bookName = "" + BookLibrary.getInstance().getCurrentEntry().getPageNumber();
                    // The page number is the storage key. With nothing stored, the default text
                    // "null" is not a JSON object, so the parse throws and is caught below,
                    // leaving the spawn state.
                    String JSONStr = GameStorage.read("" + bookName, "null");
                    try {
                        JSONObject jsonObject = new JSONObject(JSONStr).getJSONObject("ACTORSTATE");
                        if (jsonObject.has(name)) {
                            // The fields are applied one at a time. A missing key throws after the
                            // earlier fields are set, for example leaving a restored position with
                            // the spawn animation.
                            position.set((float) jsonObject.getJSONObject(name).getDouble("positionX"),
                                    (float) jsonObject.getJSONObject(name).getDouble("positionY"));
                            animator3.applyState(PlatformService.hashString("" + jsonObject.getJSONObject(name).get("animation")), false, jsonObject.getJSONObject(name).getInt("loop"));
                            animator3.cache.skeleton.setFlipX(jsonObject.getJSONObject(name).getBoolean("flip"));
                            setSpeedMultiplier((float) jsonObject.getJSONObject(name).getDouble("scale"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

    @Override
    public void dispose() {
        // The flag makes a nested dispose call, reached while the parent is disposing, return at
        // once. It is cleared afterwards, so a later call disposes again.
        if (!updating) {
            updating = true;
            super.dispose();
            updating = false;
        }
    }

    @Override
    protected void applyKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityData.attributes.getAttribute("keepAlive", "true"));
        if (keepAlive) {
            MapManager.getInstance().registerEntityKey(this);
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        computeVolumeFromY();

        if (directionController != null) {
            computeVelocityStep();
            if (rotationType == 4 && directionController != null) {
                notifyListenersUpdated();
            }
        }
        animator3.cache.skeleton.setX(position.x);
        animator3.cache.skeleton.setY(position.y);
    }

    /**
     * Picks a facing angle from the velocity and eases rotation toward it with factor 0.1 instead
     * of snapping. A zero x component skips atan2: (0, 0) or (0, -3) gives 90, and (0, 2) gives
     * -90. Any other velocity uses the negated atan2Degrees of x and y.
     */
    private void notifyListenersUpdated() {

        float targetRotation = 0;

        if (velocity.x == 0) {
            if (velocity.y <= 0) {
                targetRotation = 90f;
            } else {
                targetRotation = -90f;
            }
        } else {
            targetRotation = -GeometryUtil.atan2Degrees(velocity.x, velocity.y);
        }

        rotation = GeometryUtil.lerpAngle(rotation, targetRotation, 0.1f);

    }

    void computeVolumeFromY() {
        animator3.onStart();
        drawer.onEnter();
    }

    private void computeVelocityStep() {
        velocity = directionController.computeMovement(position, velocity, currentSpeed, pathMode);
        applyPush();
    }

    private void applyPush() {
        // Each component is scaled by the speed, so speed 2 and velocity (0.5, -1) move the actor
        // by (1, -2). The x offset is held in velocityY and the y offset in velocityX.
        velocityY = currentSpeed * velocity.x;
        velocityX = currentSpeed * velocity.y;
        translate(velocityY, velocityX);
    }

    private void translate(float x, float y) {
        position.x += x;
        position.y += y;
        onRelease();
    }

    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 origin) {
        if (visible && !isHidden) {
            // The asset check uses the skeleton's name. While it fails, the skeleton is rebuilt on
            // every draw instead of drawn, and no pose is applied from the position here.
            if(AssetDownloadManifest.isRealAsset(actorData.name)) {
                SpineAnimator.drawSkeleton(polygonSpriteBatch, animator3.cache.skeleton, origin, isGroupMember);
            } else {
                computeVolumeFromX();
            }
            animator3.cache.skeleton.setColor(color);
            drawDebugBounds(polygonSpriteBatch, origin);
        }
    }

    // Reloads the skeleton and keeps the current animation, loop mode and flip
    public void computeVolumeFromX() {
        // applyLightScale resets the animation to animToSet, so the saved name, loop flag and flip
        // are applied after it. A loop count of -1 counts as looping; any other count replays the
        // animation without looping.
        boolean loop = (animator3.cache.loopCount == -1);
        String animation = animator3.cache.getAnimationName();
        int dir = animator3.cache.skeleton.getFlipX() ? 0 : 1;

        applyProperties(new SpineSkeleton(AssetDownloadManifest.resolveMapSkeleton(actorData.name, instanceIndex), actorData.scale));
        applyLightScale();
        if (dir != 0) {
            animator3.cache.skeleton.setFlipX(false);
        } else {
            animator3.cache.skeleton.setFlipX(true);
        }
        animator3.cache.playAnimationByName(animation,loop);
    }

    @Override
    public boolean allowsInput(BoundingBox box) {
        return (boundLeft < box.maxX && boundRight > box.minX && boundTop < box.maxY && boundBottom > box.minY);
    }

    @Override
    public boolean canUpdate(BoundingBox box) {
        // A dirty actor always updates. Otherwise the parent counts only when its typeId is not
        // -1, so parent must not be null here. The controller's rectangle is tested only when no
        // active parent already decides the result.
        boolean needsUpdate = true;

        if (!isDirty) {
            boolean parentActive = false;
            if (parent.typeId != -1) {
                parentActive = parent.isDirty || parent.isActiveState();
            }
            boolean rectHit = (parentActive || directionController == null) ? false : hitsRect(box);
            boolean cinematicActive = activeCinematic == null ? false : activeCinematic.callback.canUpdate(box);
            needsUpdate = (parentActive || rectHit || cinematicActive || isDirty);
        }
        return needsUpdate;
    }

    private boolean hitsRect(BoundingBox box) {
        return (directionController.left < box.getMinX() + box.getWidth() && directionController.right > box.getMinX() && directionController.bottom < box.getMaxY() && directionController.top > box.getMinY());
    }

    @Override
    public void onPostUpdate() {
        computeVolumeFromY();
        onRelease();
    }

    @Override
    public void moveBy(float xOffset, float yOffset, float rotation) {
        saveLastPosition();

        this.position.x += xOffset;
        this.position.y += yOffset;

        // rotate this actor's position around the parent's position
        float rx = GeometryUtil.rotatedX(parent.position.x, parent.position.y, this.position.x, this.position.y, rotation);
        float ry = GeometryUtil.rotatedY(parent.position.x, parent.position.y, this.position.x, this.position.y, rotation);

        rx = rx - this.position.x;
        ry = ry - this.position.y;

        this.position.x += rx;
        this.position.y += ry;
        if(!dontRotateWithParent) {
            this.rotation += rotation;
        }

        MapManager.getInstance().spatialGrid.updateObject(this);
        propagateMovement();
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = Boolean.parseBoolean(entityData.attributes.getAttribute("visible", "true"));

        if (directionController != null && initialPath == null) {
            directionController.start(this);
        }

        // An initial path replaces the current controller, is started and is then cleared, so it
        // is used once. In either branch the controller is started at most once per call.
        if (initialPath != null) {
            directionController = initialPath;
            directionController.start(this);
            initialPath = null;
        }
    }

    public void setPivot(float circleX, float circleY) {
        pivot.set(circleX, circleY);
    }

    public Vector32 getPivot() {
        return pivot;
    }

    public SpeechBubble getPathFollower() {
        return pathFollower;
    }

    @Override
    public void onComplete(int id) {
        // Any completion id marks the actor finished, and the flag stays set until setFinished
        // changes it.
        finished = true;
    }

    public boolean notifyListenersRemoved() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
