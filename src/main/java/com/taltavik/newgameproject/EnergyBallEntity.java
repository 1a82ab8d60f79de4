/*
 * Drives an animated projectile that stays hidden and is not updated until it is activated, then
 * follows a Spine bone or a direction controller each update. init reads the entity's attributes
 * through loadConfig, falling back on the shared static defaultConfig for HP, damage and speed,
 * then starts the primary animation through relinkParent. Cinematic events and float switch events
 * toggle active, which gates isUpdatable, onEnter and drawSprite together. The same events swap
 * the collision path type of animator2, whose bounds onRelease copies back onto the entity.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.core.MapWrapper;

public class EnergyBallEntity extends GameObject {
    /**
     * Shared by every instance; loadConfig builds its hp, damage and speed fallback strings
     * eagerly, so it must be set before any init runs, even when all three attributes are present.
     */
    private static EntityConfig defaultConfig;
    private int animationId;
    private boolean active;
    private boolean initiallyActive;
    private boolean isSpawnedByEnemy;
    private int animationLoopCount;
    private Bone bone;
    private float lightScale2;
    /**
     * Drops the shared defaults without releasing their property table; computeVolumeFromX
     * releases the table first.
     */
    public static void computeVolumeFromY() {
        defaultConfig = null;
    }

    public static void computeVolumeFromX() {
        if (defaultConfig != null) {
            defaultConfig.release();
        }
        defaultConfig = null;
    }
    boolean isReleasing;

    /**
     * Restarts the configured animation and resets currentVolume; it reads animationId and
     * animationLoopCount, so init calls it only after loadConfig.
     */
    private void relinkParent() {
        primaryAnim.applyState(animationId, true, animationLoopCount);
        currentVolume = 0.0f;
        primaryAnim.onStart();
        primaryAnim.onStart();
    }

    private void loadConfig(MapWrapper<String, String> p) {
        animationId = PlatformService.hashString(p.getOrDefault("animationName", "energyBall1"));
        animationLoopCount = Integer.parseInt(p.getOrDefault("animationLoopCount", "-1"));
        isSpawnedByEnemy = Boolean.parseBoolean(p.getOrDefault("isSpawnedByEnemy", "false"));
        // HP goes into minDistance and is also copied to savedScale; damage goes into maxDistance.
        minDistance = Float.parseFloat(p.getOrDefault("HP", "" + defaultConfig.hp));
        savedScale = minDistance;
        maxDistance = Float.parseFloat(p.getOrDefault("damage", "" + defaultConfig.damage));
        currentSpeed = Float.parseFloat(p.getOrDefault("speed", "" + defaultConfig.speed));
        isGroupMember = Boolean.parseBoolean(p.getOrDefault("isAdditiveAnim", "true"));
        lightScale2 = Float.parseFloat(entityData.attributes.getOrDefault("lightScale", "2"));
    }

    @Override
    protected void applyKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityData.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive)
            MapManager.getInstance().registerEntityKey(this);
    }

    float fadeProgress = 0;

    @Override
    public void dispose() {
        // The flag makes a nested dispose call, reached while super.dispose runs, return at once
        // instead of disposing twice.
        if (!isReleasing) {
            isReleasing = true;
            bone = null;
            super.dispose();
            isReleasing = false;
        }
    }


    @Override
    public void onEnter() {
        if (active) {

            // When tied to a bone, the ball first snaps to the bone's world position, so the
            // controller step starts from there.
            if (bone != null) {
                position.x = bone.getWorldX();
                position.y = bone.getWorldY();
            }
            if (directionController != null) findParentByName();

            // Speed multipliers ramp in: the first call passes 0, the next 0.1, then 0.2, rising
            // by 0.1 per call until fadeProgress is no longer below 1, which takes about ten
            // calls.
            if(isSpawnedByEnemy) {
                setSpeedMultipliers(fadeProgress, fadeProgress);

                if (fadeProgress < 1) fadeProgress += 0.1f;
            }

                primaryAnim.onStart();
                animator2.onEnter();

        }
    }

    @Override
    public void onPostUpdate() {
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector32 offset) {
        if (active) {
            SpineAnimator.drawSkeleton(batch, primaryAnim.cache.skeleton, offset, isGroupMember);

            animator2.drawSprite(batch, offset);
            if (directionController != null) directionController.draw(batch, offset);
        }
    }

    @Override
    public void onRelease() {
        boundLeft = animator2.getBoundLeft();
        boundRight = animator2.getBoundRight();
        boundTop = animator2.getBoundTop();
        boundBottom = animator2.getBoundBottom();
    }

    @Override
    public void init() {
        loadConfig(entityData.attributes);
        relinkParent();
        active = initiallyActive;
    }

    @Override
    public void dispatchCinematicEvent(String eventName, String[] args, Cinematic cinematic) {
        // Names match in any letter case; activate makes the ball collide as a non-destroyable
        // enemy bullet and restarts its animation, while deactivate turns collisions off but
        // leaves the animation state alone.
        if (eventName.equalsIgnoreCase("activate")) {
            active = true;
            animator2.applyPathType("enemyBulletNonDestroyable");
            primaryAnim.applyState(animationId, true, animationLoopCount);
        } else if (eventName.equalsIgnoreCase("deactivate")) {
            active = false;
            animator2.applyPathType("ignoreCollisions");
        }
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor emitter, String key, float value) {
        // Only a value of exactly 1.0 marks or activates; any other value, such as 0.5, clears
        // them, and activate re-applies the animation either way.
        if (key.equalsIgnoreCase("remove")) {
            setMarked((value == 1.0f));
        } else if (key.equalsIgnoreCase("activate")) {
            active = (value == 1.0f);
            primaryAnim.applyState(animationId, true, animationLoopCount);
        }
    }


    @Override
    public void onComplete(int animState) {
    }

    @Override
    public void onEvent(int animState, float elapsedTime, String eventName) {
    }

    /**
     * Gets a new velocity from directionController, then steps position by velocity times speed; a
     * velocity of (0.5, 0) with speed 4 moves the ball 2 units along x.
     */
    private void findParentByName() {

        velocity = directionController.computeMovement(position, velocity,currentSpeed,pathMode);
        position.x += velocity.x * currentSpeed ;
        position.y += velocity.y * currentSpeed;


    }

    @Override
    public boolean isUpdatable() {
        return active;
    }

    protected EnergyBallEntity() {
        super(0);
    }
}
