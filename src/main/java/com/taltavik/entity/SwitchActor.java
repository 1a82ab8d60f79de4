/*
 * Builds a map switch that, when turned on or off, sends float or string values to named
 * attributes of other entities through handleFloatEvent and handleStringEvent. resetFromProperties
 * parses the actorAttributes list, the activation and deactivation modes and the animation, and
 * setupTargets then looks each named actor up in MapManager.entities, so targets are resolved only
 * after parsing. Every trigger (collisions checked in onEnter, area codes in onChildAdded, float
 * events from other switches, cinematic events) ends in notifyListenersRemoved, which turns the
 * switch on, or notifyListenersUpdated, which turns it off. Those two share the active flag, the
 * timer and selectedIndex.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugLogger2;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.collider.PolygonCollider;
import com.taltavik.collider.SpineColliderGroup;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.credits.GameScreen;

/**
 *  Switch that changes attributes of other actors (ex. make sprite invisible) when it is activated
 *  or deactivated. Activation and deactivation can come from collisions, player actions, timers,
 *  buttons, other switches or cinematic events.
 */
public class SwitchActor extends GameObject {

    protected GameEntity collisionTarget; // optional entity whose collision with this switch is checked
    /**
     * Set by tryActivate when contact is seen and cleared when the contact check fails or there is
     * no collisionTarget; findParentByName reads it with wasActivated to tell that contact has
     * ended.
     */
    protected boolean triggered;
    private boolean wasActivated;   // set while a collision keeps this switch activated
    private float rotation2;   // for tracking rotation
    private MapWrapper<String, String> properties;
    private float[] extraValues;
    private float[] tintColor2;
    boolean disposing = false;
    /**
     * One entry per '|' group of the actorAttributes property, rebuilt on every
     * resetFromProperties; both notify methods index or loop over it, so it must be parsed before
     * any trigger arrives.
     */
    private ActorAttribute[] actorAttributes;

    /**
     * Mode code from parseSwitchSettings: 1 collisionEnter (also the default, and what enemies,
     * lastWave and any unknown string keep), 9 collisionStay, 2 playerAction, 3 rewardBasket, 5
     * bullet, 6 otherSwitch, 7 automatic, 8 button, 10 collider, 11 playerSmash.
     */
    private int activationType;
    private int selectedIndex;      // the attribute toggled when isRandom is set in the editor
    private boolean isRandom;
    /**
     * 1 for lever, 3 for button, 2 for anything else including a missing key; 2 builds only a
     * PolygonCollider, the others a spine skeleton with a SpineColliderGroup.
     */
    private int animationType;
    /**
     * 4 collisionExit (default and any unknown string), 1 collisionEnter, 2 playerAction, 3 timer,
     * 5 never, 6 otherSwitch, 7 automatic, 8 button; checkDeactivation acts only on 4.
     */
    private int deactivationType;
    private CountdownTimer timer; // specfies the duration of time when the switch turns itself off

    private boolean active;    // current on/off state of this switch
    /**
     * Spawn position from the map, put back on a reset only when the parent's typeId is -1.
     */
    private float posX;
    private float posY;

    /**
     * Raised when setupTargets forces the off state and lowered by the next onEvent.
     */
    private boolean needsReset;
    /**
     * Set by the lastWave activation type, a float event or a cinematic event, and kept across
     * resets; while true, tryActivate, findParentByName, checkCollisionActivation and
     * handlePlayerActivation skip their state changes.
     */
    private boolean ignoreCollisions;
    private boolean triggeredByEnemies;
    private boolean collideWithBox;
    private boolean dontRotateWithParent;

    private String worldType;

    public SwitchActor(MapObjectData orientationInfo) {
        super(9992, orientationInfo);

        // Stores position, the z rotation (rotation[2]), the attribute map and the bounds; nothing
        // is parsed until resetFromProperties runs from updateBehaviour or init.
        initialize(orientationInfo.position[0], orientationInfo.position[1], orientationInfo.rotation[2], orientationInfo.attributes, orientationInfo.bounds);
        // Only the presence of the key counts, whatever its value.
        dontRotateWithParent = orientationInfo.attributes.containsKey("dontRotateWithParent");
    }

    @Override
    public void dispose() {
        // A call made while disposal is already in progress returns at once; the flag is cleared
        // at the end, so a later dispose runs in full.
        if (disposing) {
            return;
        }

        disposing = true;
        actorAttributes = null;

        if (timer != null) {
            timer.stop();
        }
        timer = null;

        // collisionTarget is the entity held in MapManager.entities under the checkCollisionWith
        // name, so that mapped entity is disposed along with the switch.
        if (collisionTarget != null) {
            collisionTarget.dispose();
        }

        collisionTarget = null;
        properties = null;
        extraValues = null;

        super.dispose();

        disposing = false;
    }

    private void initialize(float x, float y, float rotation, MapWrapper<String, String> properties, float[] extraValues) {
        this.posX = x;
        this.posY = y;
        this.rotation2 = rotation;
        this.properties = properties;
        this.extraValues = extraValues;
    }

    @Override
    public void updateBehaviour() {
        resetFromProperties();
    }

    private void resetFromProperties() {
        // Only when parent.typeId is -1, the same case in which isUpdatable returns false, is the
        // map position restored; otherwise the current position is kept.
        if(parent.typeId == -1){
            position.set(posX, posY);
        }

        // Clearing both contact flags makes a body already touching the switch count as a fresh
        // contact on the next check.
        wasActivated = false;
        triggered = false;
        // Cleared so relinkParent applies gravity until computeVolumeFromX finds a collider below.
        isFlipped2 = false;

        // Order matters: parseSwitchSettings sets animationType, worldType, triggeredByEnemies and
        // collideWithBox, which setupAnimation reads next.
        parseActorAttributes(properties);
        parseSwitchSettings(properties, rotation2);
        setupAnimation(properties, extraValues);
    }

    @Override
    protected void onLateBehaviour() {
        setupTargets();
    }

    private void setupTargets() {
        // obtain the actor targets
        for (ActorAttribute actorAttribute : actorAttributes) {
            String name = actorAttribute.getName();

            GameEntity target = applyPathType(name);

            // A missing actor is only logged; its null target is still stored, and the apply
            // methods skip it later.
            if (target == null) {
                DebugLogger2.error(this.name + " could not find actor: " + name);
            }

            actorAttribute.setTarget(target);
        }

        String belongsTo = properties.get("belongsTo");

        if (belongsTo != null) {
            findTargetByName(belongsTo);
        }

        // With no collisionTarget, onEnter clears triggered on each update instead of checking
        // contact.
        if (properties.containsKey("checkCollisionWith")) {
            String parentName = properties.get("checkCollisionWith");
            this.collisionTarget = MapManager.entities.get(parentName);
        }

        // Unless keepDefault is present, every target is pushed to its off value now and
        // needsReset is raised.
        if (!properties.containsKey("keepDefault")) {
            notifyListenersUpdated();
            needsReset = true;
        }
    }

    private GameEntity applyPathType(String actorName) {
        GameEntity entity = MapManager.entities.get(actorName);

        // Only names containing currentCam fall back to CameraController2.applyVolume(null); any
        // other miss returns null.
        if (entity == null && actorName.contains("currentCam")) {
            entity = CameraController2.applyVolume((MapObjectData) null);
        }

        return entity;
    }

    private void findTargetByName(String belongsTo) {
        GameEntity target = MapManager.entities.get(belongsTo);

        if (target != null) {
        }
    }

    private void parseActorAttributes(MapWrapper<String, String> properties) {
        // Each '|' group is name, attribute, off and on, separated by commas, and needs all four
        // fields; with fewer, the array index throws and the rest of the reset does not run.
        String attributesStr = properties.get("actorAttributes").trim();
        String[] attrStrings = GeometryUtil.splitString(attributesStr, "|");
        ActorAttribute[] actorAttributes = new ActorAttribute[attrStrings.length];

        for (int i = 0; i < attrStrings.length; i++) {
            String[] nameAttributeArray = attrStrings[i].split(",");
            ActorAttribute actorAttribute = new ActorAttribute();
            actorAttribute.setName(nameAttributeArray[0].trim());
            actorAttribute.setAttribute(nameAttributeArray[1].trim());

            String offStr = nameAttributeArray[2].trim();
            String onStr = nameAttributeArray[3].trim();

            // For example 'door,visible,0,1' gives offValue 0 and onValue 1, while DONT_CARE or
            // --- gives -999, which applyOnAttribute and applyOffAttribute skip.
            try {
                if (offStr.equalsIgnoreCase("DONT_CARE") || offStr.equalsIgnoreCase("---")) {
                    actorAttribute.setOffValue(-999f);    // some value that we don't want to set since a conditional will prevent this
                } else {
                    actorAttribute.setOffValue(Float.parseFloat(offStr));
                }

                if (onStr.equalsIgnoreCase("DONT_CARE") || onStr.equalsIgnoreCase("---")) {
                    actorAttribute.setOnValue(-999f);    // some value that we don't want to set since a conditional will prevent this
                } else {
                    actorAttribute.setOnValue(Float.parseFloat(onStr));
                }
            } catch (NumberFormatException nex) {
                if (offStr.equalsIgnoreCase("DONT_CARE") || offStr.equalsIgnoreCase("---")) {
                    actorAttribute.setOffString("---");    // some value that we don't want to set since a conditional will prevent this
                } else {
                    actorAttribute.setOffString(offStr);
                }

                if (onStr.equalsIgnoreCase("DONT_CARE") || onStr.equalsIgnoreCase("---")) {
                    actorAttribute.setOnString("---");    // some value that we don't want to set since a conditional will prevent this
                } else {
                    actorAttribute.setOnString(onStr);
                }
            }

            actorAttributes[i] = actorAttribute;
        }

        this.actorAttributes = actorAttributes;
    }

    /**
     * Type 2 builds only a PolygonCollider and leaves primaryAnim as it was; other types load the
     * skeleton named worldType plus _lever (type 1) or _button (type 3), e.g. forest_button, put
     * it in the off pose and build a SpineColliderGroup over it.
     */
    protected void setupAnimation(MapWrapper<String, String> properties, float[] extraValues) {
        switch (animationType) {
            case 2: {
                animator2 = new PolygonCollider(this);
                break;
            }
            default: {
                primaryAnim = new BoundedBoneEntity(this, MapManager.getInstance().getSprite(AssetDownloadManifest.resolveSkeleton(worldType + "_" + (animationType == 1 ? "lever" : "button"), entityData.mapPath, instanceIndex), entityData.mapPath));
                showDeactivatedAnimation();
                animator2 = new SpineColliderGroup(primaryAnim.cache.skeleton, this);
                primaryAnim.onStart();
                animator2.onEnter();
                // applyTint runs only on this path because it writes to primaryAnim's skeleton.
                applyTint(properties);
                break;
            }
        }

        // The enemies setting takes precedence over collideWithBox; otherwise the plain switch
        // profile is passed.
        if (triggeredByEnemies) {
            animator2.applyPathType("switch_with_enemy");
        } else if (collideWithBox) {
            animator2.applyPathType("switch_with_box");
        } else {
            animator2.applyPathType("switch");
        }

        animator2.onEnter();
    }

    private void applyTint(MapWrapper<String, String> properties) {
        // tintColor is four comma-separated floats in r, g, b, a order, and the default is opaque
        // white.
        String tintStr = properties.getOrDefault("tintColor", "1, 1, 1, 1");
        tintColor2 = GeometryUtil.parseFloatArray(tintStr);
        color.set(tintColor2[0], tintColor2[1], tintColor2[2], tintColor2[3]);
        primaryAnim.cache.skeleton.setColor(color);
    }

    @Override
    protected void onActivate() {
        // Only automatic activation (7) turns the switch on here, and only while it is off.
        if (activationType != 7 || active == true) {
            return;
        }

        notifyListenersRemoved();
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();

        // The base handling always runs; only automatic deactivation (7) then forces the off
        // state.
        if (deactivationType != 7) {
            return;
        }

        notifyListenersUpdated();
    }

    private void parseSwitchSettings(MapWrapper<String, String> properties, float rotation) {
        //second part where we specify activation and deactivation method
        String activationTypeStr = properties.getOrDefault("activationType", "collisionEnter");
        // Set to 1 first so strings that set no code, such as enemies, lastWave or an unknown one,
        // leave collisionEnter in place.
        activationType = 1;

        switch (activationTypeStr) {
            case "collisionEnter":
                activationType = 1;
                break;
            case "collisionStay":
                activationType = 9;
                break;
            case "playerAction":
                activationType = 2;
                break;
            case "rewardBasket":
                activationType = 3;
                break;
            case "enemies":
                // enemies keeps code 1 and only selects the enemy collision profile in
                // setupAnimation.
                triggeredByEnemies = true;
                break;
            case "bullet":
                activationType = 5;
                break;
            case "otherSwitch":
                activationType = 6;
                break;
            case "automatic":
                activationType = 7;
                break;
            case "button":
                activationType = 8;
                break;
            case "collider":
                activationType = 10;
                break;
            case "playerSmash":
                activationType = 11;
                break;
            case "lastWave":
                ignoreCollisions = true;
                break;
        }

        String deactivationTypeStr = properties.getOrDefault("deactivationType", "collisionExit");
        deactivationType = 4;

        switch (deactivationTypeStr) {
            case "collisionEnter":
                deactivationType = 1;
                break;
            case "playerAction":
                deactivationType = 2;
                break;
            case "timer":
                deactivationType = 3;
                // timerSec defaults to 1, which CountdownTimer turns into 60 ticks, and a
                // non-numeric value throws NumberFormatException; a new timer is built on every
                // reset.
                String timerStr = properties.getOrDefault("timerSec", "1");
                float timerInSec = Float.parseFloat(timerStr);
                timer = new CountdownTimer(timerInSec);
                break;
            case "never":
                deactivationType = 5;
                break;
            case "otherSwitch":
                deactivationType = 6;
                break;
            case "automatic":
                deactivationType = 7;
                break;
            case "button":
                deactivationType = 8;
                break;
        }

        // hp, default 0, is copied into both savedScale and minDistance.
        String healthStr = entityData.attributes.getOrDefault("hp", "0");
        savedScale = Float.parseFloat(healthStr);
        minDistance = savedScale;

        // Having isRandom at all, whatever its value, makes each trigger affect one random entry
        // instead of all of them.
        isRandom = entityData.attributes.containsKey("isRandom");

        // A missing animationType falls through the default case to 2.
        String animationTypeStr = properties.getOrDefault("animationType", "false");

        switch (animationTypeStr) {
            case "lever":
                animationType = 1;
                break;
            case "button":
                animationType = 3;
                break;
            default:
                animationType = 2;
        }

        applyProperties(properties);
        // Assigned after applyProperties, so the map's z rotation is the value kept.
        this.rotation = rotation;
        // Boolean.parseBoolean is true only for 'true' in any letter case.
        collideWithBox = Boolean.parseBoolean(entityData.attributes.getOrDefault("collideWithBox", "false"));

        worldType = entityData.attributes.getOrDefault("worldType", "forest");
    }

    @Override
    public void moveBy(float angle, float deltaSpeed, float deltaAngle) {
        // With dontRotateWithParent the angle change is replaced by 0, while angle and speed still
        // pass through.
        super.moveBy(angle, deltaSpeed, dontRotateWithParent ? 0 : deltaAngle);
    }

    private void tryActivate() {
        if (!wasActivated && !ignoreCollisions) { // only the first frame of a collision activates
            checkActivation();
        }

        // Both flags are set even when ignoreCollisions blocks the activation, so the contact is
        // still tracked and its end still clears wasActivated.
        triggered = true;
        wasActivated = true;
    }

    @Override
    public void onComplete(int animationIndex) {
    }

    @Override
    public void onEvent(int animationIndex, float eventIndex, String event) {
        // Any animation event lowers the flag raised by setupTargets.
        if (needsReset) {
            needsReset = false;
        }
    }

    @Override
    public void onEnter() {
        saveLastPosition();

        // The exit check runs before the contact check refreshes triggered, so it sees the
        // previous update's result. For example, contact last update leaves triggered and
        // wasActivated true; with no contact now, this call does nothing, computeVolumeFromY
        // clears triggered, and the next onEnter performs the exit.
        findParentByName();

        // collisionStay (9) re-applies the on state on every update while triggered is still true
        // from the previous check.
        checkCollisionActivation();

        if (collisionTarget != null) {
            computeVolumeFromY();
        } else {
            // Without a collisionTarget only onTimerCheck sets triggered, and clearing it here
            // lets findParentByName treat that contact as ended on a later update.
            triggered = false;
        }

        // Only timer deactivation ticks the timer, one tick per onEnter. With timerSec 2 the
        // duration is 120 ticks, and tick first returns true on the 121st call after start,
        // because it fires only once the count exceeds the duration.
        if (deactivationType == 3) {
            updateTimer();
        }

        // update animation state to current
        switch (animationType) {
            case 2:
                break;
            default:
                relinkParent();
                computeVolumeFromX();
                primaryAnim.onStart();
                break;
        }

        animator2.onEnter();
        propagateMovement();
    }

    private void checkCollisionActivation() {
        if (activationType != 9 || !triggered || ignoreCollisions) {
            return;
        }

        notifyListenersRemoved();
    }

    /**
     * activation if collision enters area, does not stay
     */
    protected void computeVolumeFromY() {
        // onAreaEntered reports whether the target touches animator2; contact goes through
        // tryActivate's once-per-contact check, and no contact clears triggered.
        collisionTarget.onAttach();
        boolean colliding = collisionTarget.onAreaEntered(animator2); // check if the collision target touches this switch's collision

        if (colliding) {
            tryActivate();
        } else {
            triggered = false;
        }

        // A target that is paused, has savedScale at or below 0 and is not marked forces the
        // collisionExit deactivation whether or not it touches the switch, and this path has no
        // ignoreCollisions check.
        if(collisionTarget.isPaused && collisionTarget.savedScale <= 0 && !collisionTarget.isMarked()) {
            checkDeactivation();
        }
    }

    @Override
    public void onSpecialUpdate() {

    }

    /**
     * places the switch on top of the collider below it
     */
    protected void computeVolumeFromX() {
        // Example: position.y 100, animator2.findParentByName() 130 and velocity.y 4 give a probe
        // at 134; if the nearest intersection is 132, position.y becomes 132 - ceil(130 - 100) =
        // 102.
        float checkRangeY = animator2.findParentByName() + velocity.y;

        PolygonCollider2 collider = MapManager.getInstance().getColliderAt(position.x, checkRangeY);

        // A collider flagged isHurtNoCollision counts as nothing below, so gravity stays on.
        if (collider != null && !collider.isHurtNoCollision) {
            float[] array = collider.findIntersectionsX(position.x);
            float finalValue = GeometryUtil.nearestValue(array, checkRangeY);
            position.y = (float) (finalValue - Math.ceil(animator2.findParentByName() - position.y));
            isFlipped2 = true;
        } else {
            isFlipped2 = false;
        }
    }

    /**
     * applies gravity while the switch is not resting on a collider
     */
    protected void relinkParent() {
        if (!isFlipped2) {
            // Fall speed grows by 1 each update and is capped at 8, so from rest position.y
            // changes by 1, 2, 3 and so on, then by 8 per update.
            velocity.y++;

            if (velocity.y > 8.0F) {
                velocity.y = 8.0F;
            }

            position.y += velocity.y;
        }
    }

    /**
     * deactivation from collision leaving area
     */
    protected void findParentByName() {
        if (wasActivated && !triggered) {
            if (!ignoreCollisions) {
                checkDeactivation();
            }

            // wasActivated is cleared even when ignoreCollisions skips the deactivation, so the
            // next contact can fire tryActivate again.
            wasActivated = false;
        }
    }

    private void updateTimer() {
        if (timer != null && timer.isRunning()) {
            // On expiry the timer is paused, which also zeroes its count, and the switch is turned
            // off; it counts again only after notifyListenersRemoved restarts it.
            if (timer.tick()) {
                timer.pause();
                notifyListenersUpdated();
            }
        }
    }

    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 cameraPos) {
        // With no primaryAnim nothing is drawn here; the collider is drawn in onDrawLayer.
        if (primaryAnim != null) {
            SpineAnimator.drawSkeleton(g, primaryAnim.cache.skeleton, cameraPos);
        }
    }

    @Override
    public void onDrawLayer(PolygonSpriteBatch g, Vector32 cameraPos) {
        super.onDrawLayer(g, cameraPos);
        drawDebugBounds(g, cameraPos);
        animator2.drawSprite(g, cameraPos);
        drawText(g, active?"on ":"off ", -50, cameraPos);
    }

    /**
     * Does the same reset and target resolution as updateBehaviour followed by onLateBehaviour.
     */
    @Override
    public void init() {
        resetFromProperties();
        setupTargets();
    }

    /**
     * Turns the switch on without checking active, so a repeat call re-sends every on value and
     * restarts the timer from zero.
     */
    public void notifyListenersRemoved() { // this is for altering the state of actors such as rotating, pausing, etc.
        // update state
        if (primaryAnim != null) {
            showActivatedAnimation();
        }

        if (timer != null) {
            timer.start();
        }

        // apply all entity attributes

        selectedIndex = PlatformService.randomInt(actorAttributes.length); // the actor affected when isRandom is set

        // selectedIndex is drawn again on every activation even when isRandom is off; the off path
        // reuses it, so a random switch turns off the entry it last turned on, or entry 0 if it
        // was never turned on.
        if (isRandom) {
            applyOnAttribute(actorAttributes[selectedIndex]);
        } else {

            for (ActorAttribute actorAttribute : actorAttributes) {
                applyOnAttribute(actorAttribute);
            }
        }

        active = true;
    }

    /**
     * Turns the switch off, also without checking active, so repeated calls re-send the off
     * values.
     */
    public void notifyListenersUpdated() {
        // update state
        if (primaryAnim != null) {
            showDeactivatedAnimation();
        }

        if (isRandom) {
            applyOffAttribute(actorAttributes[selectedIndex]);
        } else {
            for (ActorAttribute actorAttribute : actorAttributes) {
                applyOffAttribute(actorAttribute);
            }
        }

        active = false;
    }

    protected void applyOnAttribute(ActorAttribute actorAttribute) {
        // -999 marks DONT_CARE; the string form is used whenever parsing stored onString, and its
        // --- placeholder is skipped.
        if (actorAttribute.getOnValue() != -999) {
            // get the entity
            GameEntity entity2 = actorAttribute.getTarget();

            if (entity2 == null) {
                return;
            }

            // A target with typeId 11 is replaced by whatever GameScreen.activeLevel holds at the
            // time of the call.
            if (entity2.typeId == 11) {
                entity2 = GameScreen.activeLevel;
            }

            if (actorAttribute.getOnString() == null) {
                // value type
                entity2.handleFloatEvent(this, actorAttribute.getAttribute(), actorAttribute.getOnValue());
            } else {
                if (!actorAttribute.getOnString().equalsIgnoreCase("---")) {
                    entity2.handleStringEvent(this, actorAttribute.getAttribute(), actorAttribute.getOnString());
                }
            }
        }
    }

    protected void applyOffAttribute(ActorAttribute actorAttribute) {
        // Works like applyOnAttribute, using offValue and offString.
        if (actorAttribute.getOffValue() != -999) {
            // get the entity
            GameEntity entity2 = actorAttribute.getTarget();

            if (entity2 == null) {
                return;
            }

            if (entity2.typeId == 11) {
                entity2 = GameScreen.activeLevel;
            }

            if (actorAttribute.getOffString() == null) {
                entity2.handleFloatEvent(this, actorAttribute.getAttribute(), actorAttribute.getOffValue());
            } else {
                if (!actorAttribute.getOffString().equalsIgnoreCase("---")) {
                    entity2.handleStringEvent(this, actorAttribute.getAttribute(), actorAttribute.getOffString());
                }
            }
        }
    }

    private void showActivatedAnimation() {
        if (animationType == 1) {
            // Levers use the on/off states and other skeleton types the stucker in/out states;
            // with forceReset false, applyState leaves the animation alone if that state is
            // already current.
            primaryAnim.applyState(GameConstants.onState, false, 1);
        } else {
            primaryAnim.applyState(GameConstants.stuckerInState, false, 1);
        }
    }

    private void showDeactivatedAnimation() {
        if (animationType == 1) {
            primaryAnim.applyState(GameConstants.offState, false, 1);
        } else {
            primaryAnim.applyState(GameConstants.stuckerOutState, false, 1);
        }
    }

    @Override
    public boolean canUpdate(BoundingBox screenBounds) {
        // A running timer keeps this true even when the base check fails.
        return super.canUpdate(screenBounds) || (timer != null && timer.isRunning());
    }
    public ActorAttribute[] getActorAttributes() {
        return actorAttributes;
    }

    private void handleButtonActivation() {
        // Button code 608: off with button activation turns on, on with button deactivation turns
        // off, and off with collider activation (10) turns on; any other combination leaves the
        // state unchanged.
        if (!active && activationType == 8) {
            notifyListenersRemoved();
        } else if (active && deactivationType == 8) {
            notifyListenersUpdated();
        } else if (!active && activationType == 10) {
            notifyListenersRemoved();
        }
    }
    private void handlePlayerActivation() {
        // Player action (605) is blocked entirely by ignoreCollisions; it turns the switch on only
        // with activation 2 and off only with deactivation 2.
        if (!ignoreCollisions) {
            if (!active && activationType == 2) {
                notifyListenersRemoved();
            } else if (active && deactivationType == 2) {
                notifyListenersUpdated();
            }
        }
    }

    private void toggle() {
        if (active) {
            notifyListenersUpdated();
        } else {
            notifyListenersRemoved();
        }
    }

    private void onTimerCheck() {
        // activates directly only when no collision target is configured
        if (collisionTarget == null) {
            tryActivate();
        }
    }

    @Override
    public void onRelease() {
        if (animator2 != null) {
            // The four bounds are copied from animator2; without animator2 the old bounds stay.
            boundLeft = animator2.notifyListenersUpdated();
            boundRight = animator2.notifyListenersRemoved();
            boundTop = animator2.relinkParent();
            boundBottom = animator2.findParentByName();
        }
    }
    
    private void checkActivation() {
        // collisionEnter in both modes makes every new contact flip the state; otherwise, for
        // example activation 1 with the default deactivation 4, contact turns the switch on and
        // the exit later turns it off through checkDeactivation.
        if (activationType == 1 && deactivationType == 1) {
            toggle();
        } else {
            // playerSmash (11) is also handled on contact here, turning an off switch on.
            if (!active && activationType == 11) {
                notifyListenersRemoved();
            }

            if (activationType == 1 && !active) {
                notifyListenersRemoved();
            }

            if (deactivationType == 1 && active) {
                notifyListenersUpdated();
            }
        }
    }

    private void checkDeactivation() {
        // Only collisionExit (4) responds; in every other mode the end of a contact leaves the
        // switch on.
        if (deactivationType == 4) {
            notifyListenersUpdated();
        }
    }

    @Override
    public void attach(GameEntity child, float collisionArea) {
        // no operation
    }

    @Override
    public void onChildAdded(int areaDimensions, GameEntity parent) {
        // 605 goes to handlePlayerActivation, 604 turns on with no check, 603 goes to onTimerCheck
        // and 608 to handleButtonActivation; other codes are ignored.
        switch (areaDimensions) {
            case 605:
                handlePlayerActivation();
                break;
            case 604:
                notifyListenersRemoved();
                break;
            case 603:
                onTimerCheck();
                break;
            case 608:
                handleButtonActivation();
                break;
        }
    }

    /**
     * allows other switches to affect this switch
     */
    @Override
    protected void onUnhandledFloatEvent(SwitchActor src, String param, float value) {
        // Matching is by substring, so a param such as deactivate also lands here and only the
        // value decides: nonzero turns on, 0 turns off.
        if (param.contains("activate")) {
            if (value != 0) {
                notifyListenersRemoved();
            } else {
                notifyListenersUpdated();
            }
        } else if (param.contains("ignoreCollisions")) {
            // Only a value of exactly 1 enables it; any other value disables it.
            ignoreCollisions = (1 == value);
        }
    }

    @Override
    public void dispatchCinematicEvent(String param, String[] values, Cinematic destMotion) {
        // Matches are exact here, unlike the float path; ignoreCollisions reads values[1], so it
        // needs at least two entries and is enabled only by the string 1.
        switch (param) {
            case "activate":
                notifyListenersRemoved();
                break;
            case "deactivate":
                notifyListenersUpdated();
                break;
            case "ignoreCollisions":
                ignoreCollisions = values[1].equals("1");
                break;
        }
    }

    @Override
    public boolean isUpdatable() {
        // Pairs with resetFromProperties: a parent with typeId -1 makes this false, which is also
        // when the map position is restored.
        return parent.typeId != -1;
    }
   
}
