/*
 * Plays a Spine visual effect that can follow an owning entity or a bone, and passes animation
 * completion and events on to that owner. onEnter copies the owner's or bone's position, sets the
 * skeleton flip and root scale, and starts the primary animation. drawSprite only queues the
 * effect on an AdditiveObjectManager chosen by index, which does the actual drawing. On completion
 * the effect is marked, and onFinalUpdate adds it to canvasPool. dispose also disposes the owner
 * and is guarded against re-entry.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.BoundedBoneEntity;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;

/**
 * Visual effect for Entity
 */
public class EffectEntity extends GameObject {
    /**
     * Effect ids are hashes of name strings from PlatformService.hashString, so each effect name
     * is held as an int.
     */
    public static final int FX_ANGLERFISH = PlatformService.hashString("_anglerfish");
    public static final int FX_BAT = PlatformService.hashString("_bat");
    public static final int FX_BOSS_RAY_MUZZLE_1 = PlatformService.hashString("_bossRayMuzzle1_orange");
    public static final int FX_BOSS_RAY_MUZZLE_2 = PlatformService.hashString("_bossRayMuzzle2_orange");
    public static final int FX_BOSS_RAY_MUZZLE_IMPACT = PlatformService.hashString("_bossRayMuzzleImpact_orange");
    public static final int FX_CARB_ENERGY_STORE = PlatformService.hashString("_carbEnergyStore");
    public static final int FX_CRAB_BALL = PlatformService.hashString("_crabBall");
    public static final int FX_CRAB_BOSS_BALL = PlatformService.hashString("_crabBossBall");
    public static final int FX_CRAB_BOSS_MUZZLE = PlatformService.hashString("_crabBossMuzzle");
    public static final int FX_CRAB_BOSS_MUZZLE_1 = PlatformService.hashString("_crabBossMuzzle1");
    public static final int FX_CRAB_BOSS_ANTICIPATION = PlatformService.hashString("_crabBossAnticipation");
    public static final int FX_FIRE_BALL_1 = PlatformService.hashString("_fireBall1");
    public static final int FX_FIRE_BALL_2 = PlatformService.hashString("_fireBall2");
    public static final int FX_FIRE_BALL = PlatformService.hashString("_fireBall");
    public static final int FX_MONKEY_ARROW = PlatformService.hashString("_mokeyArrow");
    public static final int FX_ENERGY_BALL_2 =  PlatformService.hashString("_energyBall2");
    public static final int FX_ENERGY_BALL_3 =  PlatformService.hashString("energyBall3");
    public static final int FX_TELEPORT_IN =  PlatformService.hashString("_teleport_in");
    public static final int FX_GIANT_SCORPIO_WAVE =  PlatformService.hashString("_giantScorpio_wave");
    public static final int FX_RHINO_WAVE_SMALL =  PlatformService.hashString("_rhino_wave_small");
    public static final int FX_RHINO_WAVE =  PlatformService.hashString("_rhino_wave");
    public static final int FX_MUMMY_SKY_ATTACK =  PlatformService.hashString("_mummySkyAttack");
    public static final int FX_MUMMY_RAY =  PlatformService.hashString("_mummy_Ray");
    public static final int FX_MUMMY_RAY_ANTICIPATION =  PlatformService.hashString("_mummy_Ray_anticipation");
    public static final int FX_MUMMY_RAY_IMPACT =  PlatformService.hashString("_mummy_Ray_impact");
    public static final int FX_MUMMY_RAY_MUZZLE =  PlatformService.hashString("_mummy_Ray_muzzle");
    public static final int FX_MUMMY_ENERGY_BALL =  PlatformService.hashString("_mummy_energyBall");
    public static final int FX_MUMMY_ENERGY_BALL_MUZZLE =  PlatformService.hashString("_mummy_energyBallMuzzle");
    public static final int FX_MUMMY_MUZZLE =  PlatformService.hashString("_mummyMuzzle");
    public static final int FX_MUMMY_CRYSTAL =  PlatformService.hashString("_mummy_crystal");
    public static final int FX_MUMMY_ENERGY_BALL_IMPACT =  PlatformService.hashString("_mummy_energyBallImpack");
    public static final int FX_MUMMY_FIRE_BALL_IMPACT_2 = PlatformService.hashString("_mummy_fireBallImpact2");
    public static final int FX_EAGLE_FIRE =  PlatformService.hashString("_eagle_fire");
    public static final int FX_EAGLE_FIRE_BALL_MUZZLE =  PlatformService.hashString("_eagle_fireBall_muzzle");
    public static final int FX_EAGLE_FIRE_MUZZLE =  PlatformService.hashString("_eagle_fire_muzzle");
    public static final int FX_EAGLE_FIRE_BALL_IMPACT =  PlatformService.hashString("_eagle_FireBallImpact");
    public static final int FX_EAGLE_FIRE_IMPACT =  PlatformService.hashString("_eagle_FireImpact");
    public static final int FX_EAGLE_FIRE_ANTICIPATION =  PlatformService.hashString("_eagle_fireAnticipation");
    public static final int FX_BOSS_MUZZLE_RAY =  PlatformService.hashString("bossMuzzleRay");
    public static final int FX_PLAYER_POWER_UP =  PlatformService.hashString("playerPowerUp");
    public static final int FX_ICE_BALL =  PlatformService.hashString("_iceBall");
    public static final int FX_ICE_BALL_IMPACT =  PlatformService.hashString("_iceBall_impact");
    public static final int FX_IMPACT_9 =  PlatformService.hashString("impact9");
    public static final int FX_GHOST_JUMP_ADDU = PlatformService.hashString("_ghostJump_addu");
    public static final int FX_GHOST_JUMP_PADDU = PlatformService.hashString("_ghostJump_paddu");
    public static final int FX_GHOST_JUMP_SUMI = PlatformService.hashString("_ghostJump_sumi");
    public static final int FX_BIG_RHINO_BOSS_MUZZLE = PlatformService.hashString("_bigRhinoBoss_muzzle");
    public Bone parentBone;
    /**
     * List position in AdditiveObjectManager.instances that drawSprite queues this effect on.
     */
    private int instanceIndex2;
    private GameEntity owner;
    private boolean followsOwner;
    private boolean isLooping;
    private boolean followsBone;
    /**
     * True only while dispose runs; a nested dispose call seen in that window does nothing.
     */
    boolean isCleaningUp = false;

    public EffectEntity() {
        super(423);
        primaryAnim = new BoundedBoneEntity(this, GuiAssets.gameBackgroundSprite);
    }

    @Override
    public void onDestroy() {
        parentBone = null;
        owner = null;
        // The skeleton data is disposed only when the animation, its cache and its data all exist.
        if (primaryAnim != null && primaryAnim.cache != null && primaryAnim.cache.data != null) {
            primaryAnim.cache.data.dispose();
        }
        if (primaryAnim != null) {
            (primaryAnim).onUpdate();
        }
        if (animator2 != null) {
            (animator2).onUpdate();

        }
    }


    @Override
    public void onEnter() {
        // Owner tracking copies position and rotation and needs a non-null owner whenever
        // followsOwner is set.
        if (followsOwner) {
            position.x = owner.position.x;
            position.y = owner.position.y;
            rotation = owner.rotation;
        }

        // Bone tracking runs after owner tracking, so with both flags set the bone's world
        // position wins while rotation still comes from the owner.
        if (followsBone) {
            position.x = parentBone.getWorldX();
            position.y = parentBone.getWorldY();
        }
        // isLooping is passed as the horizontal flip flag.
        primaryAnim.cache.skeleton.setFlipX(isLooping);
        // The speed multipliers become the root bone's scale, so values of 2 and 1 draw the effect
        // at double width and normal height.
        primaryAnim.cache.skeleton.getRootBone().setScale(getSpeedMultiplier(), getSpeedMultiplierY());
        primaryAnim.onStart();
    }

    @Override
    public void init() {
    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        // Drawing is deferred: the manager draws every queued child in its own drawSprite and then
        // clears the list, so this must run before that on each frame.
        AdditiveObjectManager.addChildToInstance(instanceIndex2, this);
    }

    @Override
    public void onComplete(int animID) {
        // The owner is notified before the effect marks itself; without an owner only the marking
        // happens.
        if (owner != null) {
            owner.onTrigger(this, animID);
        }
        computeVolumeFromY();
    }

    @Override
    public void onEvent(int eventId, float frameTime, String type) {
        // Events reach the owner with their id, time and name, and are dropped when there is no
        // owner.
        if (owner != null) {
            owner.onTriggerDetailed(this, eventId, frameTime, type);
        }
    }

    @Override
    protected boolean isInputAllowed(BoundingBox boundingBox) {
        // Input is allowed only when the box contains the effect's position point.
        return boundingBox.contains(position);
    }

    @Override
    public boolean allowsInput(BoundingBox boundingBox) {
        return true;
    }

    @Override
    public boolean canUpdate(BoundingBox boundingBox) {
        return true;
    }

    public void computeVolumeFromY() {
        // Called on completion; it marks the effect rather than disposing it.
        setMarked(true);
    }


    @Override
    public void onFinalUpdate() {
        canvasPool.add(this);
    }

    @Override
    public void dispose() {
        // The flag makes a re-entrant call, such as one from the owner's dispose, return at once.
        // It is reset after super.dispose so the effect can be disposed again later.
        if (!isCleaningUp) {
            isCleaningUp = true;
            if (owner != null) {
                owner.dispose();
            }
            owner = null;
            parentBone = null;
            super.dispose();
            isCleaningUp = false;
        }
    }
}
