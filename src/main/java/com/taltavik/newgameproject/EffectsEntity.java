/*
 * Holds a table of hashed sound-name ids and a game object that draws an animation either as a
 * sprite-sheet frame or as a Spine skeleton, chosen by isAnimating. Each update in onEnter can
 * snap the position to an attached bone, applies flip and scale to the skeleton in Spine mode, and
 * advances primaryAnim once every frameInterval calls. Animation callbacks flow outward: onEvent
 * and onComplete forward to the listener entity, and completion also marks the object through
 * setMarked. onFinalUpdate hands the instance to canvasPool, and dispose releases the listener,
 * state controller and animation controller.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.core.Bitmap;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.BoundedBoneEntity;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.FrameAnimation;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;

public class EffectsEntity extends GameObject
{
    /**
     * Every id below is PlatformService.hashString of its name, computed once when the class
     * initializes, so two constants built from the same string hold the same value.
     */
    public static final int awardRevealSound = PlatformService.hashString("awardReveal");
    public static final int dailyRewardSound = PlatformService.hashString("dailyReward");
    public static final int levelSelectionSound = PlatformService.hashString("levelSelection");
    public static final int diveAirSound = PlatformService.hashString("diveAir");
    public static final int explosiveExplosionBigSound = PlatformService.hashString("explosiveExplosionBIG");
    public static final int fountain5Sound = PlatformService.hashString("fountain5");
    public static final int fountain6Sound = PlatformService.hashString("fountain6");
    public static final int fountain7Sound = PlatformService.hashString("fountain7");
    public static final int gasEffectStartSound = PlatformService.hashString("gasEffect_start");
    public static final int gasEffectSound = PlatformService.hashString("gasEffect");
    public static final int gasEffectEndSound = PlatformService.hashString("gasEffect_end");
    public static final int grenadeSound = PlatformService.hashString("grenade");
    public static final int treasureChestSound = PlatformService.hashString("treasureChest");
    public static final int wallSlideSound = PlatformService.hashString("wall_slide");

    public static final int jumpOverSound = PlatformService.hashString("jumpOver");
    public static final int playerSmashBigSound = PlatformService.hashString("playerSmashBig");
    public static final int magnetSound = PlatformService.hashString("magnet");
    public static final int magnet1Sound = PlatformService.hashString("magnet1");
    public static final int mineThrustSound = PlatformService.hashString("mineThrust");
    public static final int mineCartLandSound = PlatformService.hashString("mineCartLand");
    public static final int runDust2Sound = PlatformService.hashString("runDust2");
    public static final int mushroomSound = PlatformService.hashString("mushroom");
    public static final int mushroom2Sound = PlatformService.hashString("mushroom2");
    public static final int normalExplosion2Sound = PlatformService.hashString("normalExplosion2");
    public static final int partyShoot1Sound = PlatformService.hashString("partyShoot1");
    public static final int checkpointSound = PlatformService.hashString("checkpoint");
    public static final int partyShootBlankSound = PlatformService.hashString("partyShoot___");
    public static final int playerJumpForwardSound = PlatformService.hashString("playerJumpForward");
    public static final int playerJumpStandSound = PlatformService.hashString("playerJumpStand");
    public static final int playerLandSound = PlatformService.hashString("playerLand");
    public static final int playerSmashSound = PlatformService.hashString("playerSmash");
    public static final int podLandSound = PlatformService.hashString("podLand");
    public static final int runDustSound = PlatformService.hashString("runDust");
    public static final int smasherImpactSound = PlatformService.hashString("smasher_Impact");
    public static final int smokeySound = PlatformService.hashString("smokey");
    public static final int smokey1Sound = PlatformService.hashString("smokey1");
    public static final int stoneImpactSound = PlatformService.hashString("stoneImpact");
    public static final int stoneImpact2Sound = PlatformService.hashString("stoneImpact2");
    public static final int suckingSound = PlatformService.hashString("sucking");
    public static final int crabBossSuckingSound = PlatformService.hashString("crabBoss_sucking");
    public static final int crabBossBlowingSound = PlatformService.hashString("crabBoss_blowing");
    public static final int swordFishDashSound = PlatformService.hashString("swordFish_dash");
    public static final int anglerFishDashSound = PlatformService.hashString("anglerFish_dash");
    public static final int tornadoLeftMoveSound = PlatformService.hashString("tornadoLeftMove");
    public static final int tornadoRightMoveSound = PlatformService.hashString("tornadoRightMove");
    public static final int tornadoStandSound = PlatformService.hashString("tornadoStand");
    public static final int toucherWaveSound = PlatformService.hashString("toucherWave");
    public static final int tyreJumpSound = PlatformService.hashString("tyreJump");
    public static final int turnToAshSound = PlatformService.hashString("turnToAsh");
    public static final int turnToAshAirSound = PlatformService.hashString("turnToAsh_air");
    public static final int dieVfxSound = PlatformService.hashString("die_vfx");
    public static final int dieVfxWaterSound = PlatformService.hashString("die_vfx_water");
    public static final int slideLandSound = PlatformService.hashString("slide_land");
    public static final int slideWaterSound = PlatformService.hashString("slide_water");
    public static final int waterfruitSound = PlatformService.hashString("waterfruit");
    public static final int fallingRockSound = PlatformService.hashString("fallingRock");
    public static final int fallingRockWater1Sound = PlatformService.hashString("fallingRock_water1");
    public static final int fallingRockLand2Sound = PlatformService.hashString("faillingRock_Land2");
    public static final int fallingRockMummySound = PlatformService.hashString("fallingRock_mummy");
    public static final int fallingRockLandSound = PlatformService.hashString("faillingRock_Land");
    public static final int fallingRockLand1Sound = PlatformService.hashString("faillingRock_Land1");
    public static final int fallingIceLandSound = PlatformService.hashString("faillingIce_Land");
    public static final int spikyExplosionSound = PlatformService.hashString("spiky_explosion");
    public static final int icicleImpactSound = PlatformService.hashString("icicleImpact");
    public static final int bossJumpOverSound = PlatformService.hashString("boss_jumpOver");
    public static final int impactExplosionSound = PlatformService.hashString("impact_explosion");
    public static final int iceCubeBreakSound = PlatformService.hashString("iceCubeBreak");
    public static final int boxLandSound = PlatformService.hashString("boxLand");
    public static final int shellImpactSound = PlatformService.hashString("shellImpact");
    public static final int bolasImpactSound = PlatformService.hashString("bolasImpact");
    public static final int woodBlastSound = PlatformService.hashString("woodBlast");
    public static final int waterSplashSound = PlatformService.hashString("waterSplash");
    public static final int diveAirEagleSound = PlatformService.hashString("diveAir_eagle");
    public static final int rhinoSmashSmallSound = PlatformService.hashString("rhino_smashSmall");
    public static final int rhinoSmashBigSound = PlatformService.hashString("rhino_smashBig");
    public static final int fishImpactSound = PlatformService.hashString("fishImpact");
    public static final int giantScorpioWaveSound = PlatformService.hashString("giantScorpio_wave");
    static final int woodBlast3Sound = PlatformService.hashString("woodBlast3");
    public static final int fishImpactEagleSound = PlatformService.hashString("fishImpact_eagle");
    public static final int whalePlatformStartSound = PlatformService.hashString("whalePlatform_start");
    public static final int whalePlatformLoopSound = PlatformService.hashString("whalePlatform_loop");
    public static final int whalePlatformEndSound = PlatformService.hashString("whalePlatform_end");
    public static final int rhinoWaveSmallSound = PlatformService.hashString("rhino_wave_small");
    public static final int rhinoWaveBigSound = PlatformService.hashString("rhino_wave_big");
    /**
     * Hashes the same string as rhinoSmashBigSound, so the two constants are equal.
     */
    public static final int rhinoSmashBigAltSound = PlatformService.hashString("rhino_smashBig");
    public static final int rhinoJumpSound = PlatformService.hashString("rhino_Jump");
    public static final int rhinoJumpBigSound = PlatformService.hashString("rhino_Jump_big");
    public static final int rhinoLandSound = PlatformService.hashString("rhino_land");
    public static final int spikyExplosionAltSound = PlatformService.hashString("spikyExplosion");
    public static final int rhinoRunDustSound = PlatformService.hashString("rhino_runDust");
    public static final int rhinoBreakSound = PlatformService.hashString("rhino_break");
    public static final int rhinoNormalLandSound = PlatformService.hashString("rhino_normal_land");
    public static final int splashSound = PlatformService.hashString("splash");
    public static final int launcherExplosionSound = PlatformService.hashString("launcherExplosion");
    public static final int inAirExplosionBigSound = PlatformService.hashString("inAirExplosionBIG");
    public static final int groundExplosionSound = PlatformService.hashString("groundExplosion");
    public static final int smallBlastSound = PlatformService.hashString("smallBlast");
    public static final int normalExplosion1Sound = PlatformService.hashString("normalExplosion1");
    public static final int partyShootSound = PlatformService.hashString("partyShoot");
    public static final int partyShoot2Sound = PlatformService.hashString("partyShoot2");
    public static final int partyShoot3Sound = PlatformService.hashString("partyShoot3");
    /**
     * Chooses the rendering path: true draws a sprite-sheet frame in drawSprite, false draws the
     * Spine skeleton and lets onEnter apply its flip and scale.
     */
    boolean isAnimating;
    /**
     * True only while dispose runs, so a nested dispose call made during teardown returns at once.
     */
    boolean disposed = false;
    /**
     * Receives onHit when an animation completes and onHitDetailed for each animation event;
     * dispose disposes it, while onDestroy only drops the reference.
     */
    private GameEntity listener;
    /**
     * Applied as the skeleton's horizontal flip in onEnter when isAnimating is false.
     */
    private boolean loopFlag;
    /**
     * When true, onEnter copies the bone's world position into position every update and
     * isUpdatable reports true, so bone must be non-null whenever this is set.
     */
    private boolean boneAttached;
    private Bone bone;
    /**
     * Added to half the layer count before scaling, which shifts the sprite-sheet frame vertically
     * in drawSprite.
     */
    private float yOffset;
    private FrameAnimation stateController;
    private BoundedBoneEntity animationController;
    /**
     * Serves both as the time scale given to animationController and as the number of onEnter
     * calls between primaryAnim.onStart calls.
     */
    private int frameInterval = 2;

    /**
     * Counts onEnter calls since primaryAnim last advanced; it rises from 0 to frameInterval and
     * is reset there.
     */
    private int frameCounter = 0;

    /**
     * Builds the animation controller during construction, so animationController is non-null from
     * then until dispose clears it.
     */
    public EffectsEntity() {
        super(422);
        computeVolumeFromY();
    }

    @Override
    public void dispose() {
        // The flag stays true only during the teardown, so re-entrant calls from listener.dispose
        // or super.dispose do nothing; it is cleared at the end, so a later call runs the teardown
        // again.
        if (!disposed) {
            disposed = true;


            // Each reference is nulled after it is released, so a repeated dispose finds nothing
            // left to release a second time.
            if (listener != null)
                listener.dispose();
            listener = null;

            this.bone = null;

            if (stateController != null)
                stateController.dispose();
            stateController = null;

            // The animation controller gets one last onUpdate call, not a dispose, before the
            // reference is dropped.
            if (animationController != null) {
                animationController.onUpdate();
            }
            animationController = null;

            super.dispose();

            disposed = false;
        }
    }

    /**
     * Creates the BoundedBoneEntity for this object from GuiAssets.narrationSprite and sets its
     * cache time scale to frameInterval, which is 2 by default.
     */
    public void computeVolumeFromY() {
        animationController = new BoundedBoneEntity(this,
                GuiAssets.narrationSprite);

        animationController.cache.setTimeScale(frameInterval);
    }

    @Override
    public void onDestroy() {
        // Only drops the listener reference; unlike dispose it does not call listener.dispose.
        listener = null;
    }

    @Override
    public void init() {

    }

    @Override
    public void onEnter() {
        // Position is overwritten on every update, so any other change to position is lost while
        // boneAttached is true.
        if (boneAttached) {
            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
        }
        // Flip and root scale are pushed onto the skeleton only in Spine mode; the sprite-sheet
        // path applies the same scales itself in drawSprite.
        if (!isAnimating) {
            primaryAnim.cache.skeleton.setFlipX(loopFlag);
            primaryAnim.cache.skeleton.getRootBone().setScale(getSpeedMultiplier(), getSpeedMultiplierY());
        }

        // advance the primary animation only every frameInterval updates
        frameCounter += 1;
        // With frameInterval 2, the first call leaves the counter at 1 with no advance, and the
        // second reaches 2, resets it to 0 and calls primaryAnim.onStart, so the animation
        // advances on every second update. Equality is enough because the counter rises by one
        // from 0 and frameInterval is not changed after construction.
        if (frameInterval == frameCounter) {
            frameCounter = 0;
            primaryAnim.onStart();
        }
    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch pbatch, Vector32 offset) {
        // Sprite-sheet mode centers the frame on position by subtracting half the frame count and
        // half the layer count, each scaled by its speed multiplier. For a frame count of 64, a
        // multiplier of 1.5 and position.x of 100, x is 100 - 32 * 1.5 = 52.
        if (isAnimating) {
            float x = position.x - ((primaryAnim.getFrameCount() / 2) * getSpeedMultiplier());
            float y = position.y - ((primaryAnim.getLayerCount() / 2 + yOffset) * getSpeedMultiplierY());

            // The tile is picked from primaryAnim.tiles as [rowCount][columnCount], and it is
            // drawn with the object's rotation and the same two scales used for centering.
            Bitmap.drawSpriteFrame(pbatch, primaryAnim.tiles[primaryAnim.rowCount][primaryAnim.columnCount],
                    x, y, 0, 0, this.rotation, getSpeedMultiplier(), getSpeedMultiplierY(), offset);
        } else {
            // Spine mode draws the skeleton as posed, with flip and root scale already set in
            // onEnter.
            SpineAnimator.drawSkeleton(pbatch, primaryAnim.cache.skeleton, offset);
        }
    }

    @Override
    public void onComplete(int id) {
        // Notifies the listener first and then marks the object through computeVolumeFromX; with
        // no listener, completion only marks it.
        if (listener != null)
            listener.onHit(this, id);
        computeVolumeFromX();
    }

    @Override
    public void onEvent(int id, float frameId, String eventId) {
        // Plays the award-reveal sound at currentVolume without looping only when the event id is
        // 27 and primaryAnim.rowCount equals the hashed awardRevealSound id; every event, matched
        // or not, is then forwarded to the listener.
        if (id == 27 && primaryAnim.rowCount == EffectsEntity.awardRevealSound) {
            SoundManager.playSound(GameConstants.SoundIds.awardRevealSound, currentVolume, false);
        }

        if (listener != null)
            listener.onHitDetailed(this, id, frameId, eventId);
    }

    /**
     * Called from onComplete; it does nothing besides setMarked(true).
     */
    private void computeVolumeFromX() {
        setMarked(true);
    }

    @Override
    public boolean isUpdatable() {
        // The effect reports itself updatable only while it is attached to a bone.
        return boneAttached;
    }

    @Override
    public boolean allowsInput(BoundingBox other) {
        // Both hooks accept every bounding box; the only box check on position is in
        // isInputAllowed.
        return true;
    }

    @Override
    public boolean canUpdate(BoundingBox bb) {
        return true;
    }

    @Override
    public void onRelease() {

        // The bounds form a fixed 20 by 20 box centered on position, so position (100, 50) gives
        // left 90, right 110, top 40 and bottom 60.
        boundLeft = position.x - 10;
        boundRight = position.x + 10;
        boundTop = position.y - 10;
        boundBottom = position.y + 10;

    }

    @Override
    public void onFinalUpdate() {
        // Hands this instance to canvasPool; nothing is reset here, so listener, bone and counters
        // keep their values.
        canvasPool.add(this);
    }

    @Override
    protected boolean isInputAllowed(BoundingBox bb) {
        // Input is allowed only when the box contains the single position point, not the 20 by 20
        // bounds.
        return bb.contains(position);
    }
}
