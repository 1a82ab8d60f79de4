/*
 * Drives a Spine-animated promotional anchor that can host a native ad view, using static state
 * shared by one lazily made instance. onLoad resets that state and starts a loader thread. The
 * thread builds atlases on the libGDX render thread, then fills skeletonCache and renderCache with
 * an animator and a hit collider for each entry element. Each drawAnchor call runs isValid, which
 * reacts to layer changes, picks the animation, alternates two native-ad slots and places the
 * skeleton and ad view, and then draws. handleTouch, onComplete and onEvent advance the animation
 * sequence.
 */
package com.taltavik.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.core.AnimationEventListener;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.collider.SpineBoundsCollider;
import com.taltavik.animation.SpineSkeleton;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.NativeAd;
import com.taltavik.riextensions.admanager.promo.AdClient;
import com.taltavik.riextensions.admanager.promo.AdEntry;
import com.taltavik.riextensions.admanager.promo.AdState;
import com.taltavik.riextensions.notifications.NotificationHandler;
import com.taltavik.riextensions.utilities.AdConfig;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAnimationClient extends AdClient implements AnimationEventListener, AdClient.Listener{

    /**
     * Limits impression reports to one per layer change: onEvent sets it, and isValid clears it
     * when it switches layers.
     */
    private static boolean impressionSent = false;
    private static Bone buttonBone,bodyBone;
    private static Bone iconBone;
    private static CountdownTimer adTimer;
    private static String currentImage;
    /**
     * Screen-pixel positions of the icon and button bones, recomputed on each isValid call.
     */
    private static float iconX, iconY, buttonX, buttonY;
    /**
     * Ratio of the real screen size to the game's design size; it turns skeleton coordinates into
     * the pixel space used for the native ad view.
     */
    private static float scaleX, scaleY;
    /**
     * isValid resets and trims bitmaps, bitmapTypes and nativeAds together, so that index 0 of
     * each describes the ad in use.
     */
    private static ArrayList<Bitmap> bitmaps;
    private static ArrayList<String> bitmapTypes;
    /**
     * True while the native ad view is shown. In that state drawAnchor skips the bitmap, and
     * updateNativeAdPosition only moves the view while it holds.
     */
    private static boolean animationActive = false;
    /**
     * drawAnchor sets this after drawing a bitmap entry; until then handleTouch ignores taps on
     * bitmap entries.
     */
    private static boolean clickable = false;
    public static  ArrayList<NativeAd> nativeAds;
    /**
     * Both caches are keyed by the entry's elementName: skeletonCache holds the SpineAnimator and
     * renderCache holds its SpineBoundsCollider.
     */
    public static AdConfig skeletonCache, renderCache;
    public static Thread loaderThread;
    private static PromoAnimationClient instance;


    public static boolean animationSkipped = false;
    public static SpineAnimator currentAnimation;
    public static SpineBoundsCollider hitArea;
    /**
     * Volatile so that the loader thread's polling loop sees the write made on the render thread.
     */
    static volatile boolean loadDone;
    private static boolean superInitialized;

    /**
     * For example, a 1080-pixel-wide screen with a 540 design width gives scaleX 2. If this fails,
     * the error is printed and the static scale fields keep whatever they held before.
     */
    private PromoAnimationClient() {
        try {
            scaleX = (float) Utils.getScreenWidth() / GameManager.screenWidth;
            scaleY = (float) Utils.getScreenHeight() / GameManager.screenHeight;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Safe to call more than once in the sense that the instance is made only once. The state and
     * both caches are still replaced on every call, even when the method then returns because an
     * earlier loader thread is still alive.
     */
    public static void onLoad() {
        logMessage("init()");
        if (instance == null) {
            instance = new PromoAnimationClient();
        }
        resetState();
        skeletonCache = new AdConfig();
        renderCache = new AdConfig();
        if (loaderThread != null && loaderThread.isAlive()) {
            logMessage("Initialization already in progress");
            return;
        }

        AdClient.register(instance);
        loaderThread = new Thread(new Runnable() {
            public void run() {
                // Clears the ready flag so that isValid, drawAnchor and handleTouch stay idle,
                // unless AdState.ready is set, until a skeleton is cached.
                setSuperInitialized(false);

                if (!isActivatable()) {
                    loadAnimations();
                }
            }
        });
        loaderThread.start();
    }

    private static void resetState() {
        clickable = false;
        animationSkipped = false;

        iconX = 0;
        iconY = 0;
        iconBone = null;
        bodyBone = null;
        currentImage=null;
        buttonBone = null;


        bitmaps = new ArrayList<>();
        bitmapTypes = new ArrayList<>();
        nativeAds = new ArrayList<>();
    }

    /**
     * Runs on the loader thread. It calls prepare only when the client is not yet ready, and gives
     * up if ready is still false afterwards.
     */
    private static void loadAnimations() {
        if (isActivatable()) return;
        // prepare() runs only when the client is not already ready.
        if (ready == false) {
            AdClient.prepare();
        } else {
            logMessage("Client already prepared");
        }


        try {
            if (ready == false) {
                logMessage("SuperInitialization failed");
                return;
            }

            // Holds one atlas slot per entry index. Entries that share a cacheKey get the same
            // atlas object: two entries with key k load the file once, and both slots point to it.
            TextureAtlas atl[] = new TextureAtlas[entries.length];
            final MapWrapper<String, SpineSkeleton> skeletonGroups = new MapWrapper<>();
            final MapWrapper<String,TextureAtlas> atlasGroups = new MapWrapper<>();

            // LOAD AD IMAGE ATLAS
            loadDone = false;
            // TextureAtlas creates GL textures, so it has to be built on the libGDX render thread.
            // postRunnable queues the work there while this thread waits.
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    //LOAD ATLAS
                    try {
                    for (int i = 0; i < entries.length; i++) {
                        AdEntry entry = entries[i];
                        if(entry.animationName == null){
                            continue;
                        }
                        if(atlasGroups.containsKey(entry.cacheKey)){
                            TextureAtlas ATLAS = atlasGroups.get(entry.cacheKey);
                            atl[i] = ATLAS;
                        } else {
                            //ACTUALLY LOAD THE ATLAS
                            atl[i] = new TextureAtlas(new FileHandle(entry.atlasPath));
                            atlasGroups.put(entry.cacheKey, atl[i]);
                        }

                    }

                    } finally { loadDone = true; }
                }
            });


            // Polls every 500 ms until the render-thread job sets loadDone. The finally block sets
            // it even if an atlas load throws, so the wait always ends. This must not run on the
            // render thread, or the queued job could never run.
            while(loadDone == false){
                Utils.sleep(500);
            }

            // Entries with no animationName are skipped here as in the atlas pass, so their null
            // atlas slot is never read.
            for (int i = 0; i < entries.length; i++) {
                AdEntry entry = entries[i];

                if(entry.animationName == null){
                    continue;
                }


                //IF WE ALREADY HAVE A SKELETON GROUP, NO NEED TO LOAD WE CAN USE A PREVIOUSLY LOADED ONE
                if(skeletonGroups.containsKey(entry.cacheKey)){
                    // Reuses the atlas and SkeletonData already parsed for this cacheKey, but
                    // gives each elementName its own animator and collider so entries that share a
                    // file animate independently. These animators get null where the first one per
                    // key gets instance.
                    SpineSkeleton skeleton = skeletonGroups.get(entry.cacheKey);
                    SpineAnimator spineAnimator = new SpineAnimator(null,skeleton.atlas,skeleton.skeletonData);
                    skeletonCache.put(entry.elementName, spineAnimator);
                    renderCache.put(entry.elementName, new SpineBoundsCollider(spineAnimator.skeleton));
                    setSuperInitialized( skeletonCache != null && !skeletonCache.entries.isEmpty());

                } else {


                    SkeletonJson skeletonJson = new SkeletonJson(atl[i]);

                    // The scale has to be set before readSkeletonData, because SkeletonJson
                    // applies it while parsing.
                    skeletonJson.setScale(entry.skeletonScale);

                    SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(entry.skeletonPath));
                    SpineAnimator spineAnimator = new SpineAnimator(instance, atl[i], skeletonData);
                    skeletonCache.put(entry.elementName, spineAnimator);
                    renderCache.put(entry.elementName, new SpineBoundsCollider(spineAnimator.skeleton));

                    //ADD TO SKELETON GROUPS
                    if(!skeletonGroups.containsKey(entry.cacheKey)){
                        SpineSkeleton skeleton = new SpineSkeleton(atl[i],skeletonData);
                        skeletonGroups.put(entry.cacheKey, skeleton);
                    }


                    // Turns true as soon as one animator is cached, so isValid and drawAnchor can
                    // start while later entries are still loading.
                    setSuperInitialized(skeletonCache != null && !skeletonCache.entries.isEmpty());
                    logMessage("Spine animation initialized " + isActivatable());
                }
            }
        } catch (Exception e) {
            // Entries cached before the error stay usable, and the ready flag keeps the value from
            // the last set call.
            loadDone = false;
            e.printStackTrace();
        }

    }

    public static void setSuperInitialized(boolean b) {
        superInitialized = b;
    }

    public static boolean isActivatable() {
        return superInitialized;
    }

    /**
     * A per-frame update despite its name, returning nothing; drawAnchor calls it. It works only
     * when skeletons are loaded or AdState.ready is set. A layer change triggers the one-time
     * setup below, and the positioning block after it runs on every call while an entry is
     * current.
     */
    public static void isValid() {
        if (isActivatable()||AdState.ready) {
            try {

                if ( skeletonCache == null) return ;

                currentLayer = GameManager.currentCanvas.getLayer();

                // Layer -1 means there is no promo here. State is cleared and previousLayer
                // becomes -1, so the next valid layer counts as a change and runs the setup again.
                if(currentLayer == -1){
                    previousLayer = currentLayer;
                    if(nativeAds.size()>0){
                        nativeAds.get(0).refresh();
                    }
                    animationActive = false;
                    animationSkipped = false;
                    iconX = 0;
                    iconY = 0;
                    iconBone = null;
                    bodyBone = null;
                    currentImage = null;
                    clickable = false;
                    return ;
                }

                // if current layer is different from previous
                if (currentLayer != previousLayer) {
                    if(nativeAds.size()>0) {
                        nativeAds.get(0).refresh();
                    }

                    setLayer(currentLayer);

                    if (currentLayer == -1) return;

                    // If layer is valid, prepare the animation cache
                    try {

                        // Reset animation state
                        impressionSent = false;
                        buttonBone = null;
                        animationSkipped = false;
                        animationActive = false;


                        // Both lookups use the entry's elementName, and the setup stops only when
                        // neither one is found.
                        currentAnimation = (SpineAnimator) skeletonCache.get(current.elementName);

                        hitArea = (SpineBoundsCollider) renderCache.get(current.elementName);

                        // If the valid AdEntry does not have a valid animation/image return
                        if(currentAnimation == null && hitArea == null) return;



                        // If this animation does not use a bitmap so just launch the animation
                        if(!current.useBitmap){
                            // Entries that don't use a bitmap just loop their main animation, with
                            // no native ad involved.
                            currentAnimation.playAnimationByName(current.animationName, true);
                        } else {
                            // Else this Entry Uses Native Ad, Check if Current Valid Ad is downloaded
                            if (bitmaps.size() < 1 || bitmapTypes.size() < 1 || nativeAds.size() < 1) {
                                bitmaps = new ArrayList<>();
                                bitmapTypes = new ArrayList<>();
                                nativeAds = new ArrayList<>();
                                AdManager.startDownload("nativeAd1");
                                return;
                            } else {
                                // drop the oldest entry when several are queued
                                if (bitmaps.size() > 1 && bitmapTypes.size() > 1 && nativeAds.size() > 1) {
                                    Logger.log("<<Native ad >> will remove 0th index of all lists");
                                    bitmaps.remove(0);
                                    bitmapTypes.remove(0);
                                    nativeAds.remove(0);
                                    Logger.log("<<Native ad >> bitmap list size = " + bitmaps.size());
                                    Logger.log("<<Native ad >> bitmapType list size = " + bitmapTypes.size());
                                    Logger.log("<<Native ad >> nativeAd list size = " + nativeAds.size());
                                }
                            }
                            //adding button click functionality
                            if (current.buttonHeight == 0 && current.buttonWidth == 0) {
                                if (current.props.containsKey("buttonHeight") && current.props.containsKey("buttonWidth")) {
                                    current.props.remove("buttonHeight");
                                    current.props.remove("buttonWidth");
                                }
                            } else {
                                current.props.put("buttonHeight", Float.valueOf(current.buttonHeight * scaleY));
                                current.props.put("buttonWidth", Float.valueOf(current.buttonWidth * scaleX));
                            }

                            // The two download slots alternate. Using a downloaded nativeAd1
                            // starts nativeAd2 and marks 1 used, and the next branch does the
                            // reverse, so one ad can load while the other is shown.
                            if (AdManager.isDownloaded("nativeAd1")) {
                                Logger.log("<<Native ad >> native ad 1 donwloaded ");

                                // if both image and icon animations are provided
                                if (current.imageName != null && current.iconName != null) {
                                    // The type of the ad at index 0 picks the art: "icon" or
                                    // "logo", in any letter case, plays the iconName animation,
                                    // and anything else plays imageName. currentImage keeps that
                                    // name for onComplete and handleTap.
                                    if (bitmapTypes.get(0).equalsIgnoreCase("icon") || bitmapTypes.get(0).equalsIgnoreCase("logo")) {
                                        currentImage = current.iconName;
                                        currentAnimation = (SpineAnimator) skeletonCache.get(current.elementName);
                                        currentAnimation.playAnimationByName(currentImage, true);
                                        hitArea = (SpineBoundsCollider) renderCache.get(current.elementName);
                                    } else {
                                        // Play Image Animation
                                        currentImage = current.imageName;
                                        currentAnimation = (SpineAnimator) skeletonCache.get(current.elementName);
                                        currentAnimation.playAnimationByName(currentImage, true);
                                        hitArea = (SpineBoundsCollider) renderCache.get(current.elementName);
                                    }
                                } else {
                                    // Without both an image name and an icon name, the ad sequence
                                    // starts at once.
                                    setupAdAnimation();
                                }

                                // Initialize Animation Bones
                                iconBone = currentAnimation.skeleton.findBone(current.iconBoneName);
                                bodyBone = currentAnimation.skeleton.findBone(current.bodyBoneName);

                                // Ad Manager Operations ================================================================
                                Logger.log("<<Native ad >> downloading native ad 2");
                                AdManager.startDownload("nativeAd2");
                                AdManager.markUsed("nativeAd1");
                                // =======================================================================================

                            } else if (AdManager.isDownloaded("nativeAd2")) {
                                Logger.log("<<Native ad >> native ad 2 donwloaded ");

                                // if both image and icon animations are provided
                                if (current.imageName != null && current.iconName != null) {
                                    if (bitmapTypes.get(0).equalsIgnoreCase("icon") || bitmapTypes.get(0).equalsIgnoreCase("logo")) {
                                        currentImage = current.iconName;
                                        currentAnimation = (SpineAnimator) skeletonCache.get(current.elementName);
                                        currentAnimation.playAnimationByName(currentImage, true);
                                        hitArea = (SpineBoundsCollider) renderCache.get(current.elementName);
                                    } else {
                                        // Play Image Animation
                                        currentImage = current.imageName;
                                        currentAnimation = (SpineAnimator) skeletonCache.get(current.elementName);
                                        currentAnimation.playAnimationByName(currentImage, true);
                                        hitArea = (SpineBoundsCollider) renderCache.get(current.elementName);
                                    }
                                } else {
                                    setupAdAnimation();
                                }

                                // Initialize Animation Bones
                                iconBone = currentAnimation.skeleton.findBone(current.iconBoneName);
                                bodyBone = currentAnimation.skeleton.findBone(current.bodyBoneName);

                                // Ad Manager Operations //================================================================
                                Logger.log("<<Native ad >> Re-download native ad 1 ");
                                com.taltavik.riextensions.admanager.AdManager.startDownload("nativeAd1");
                                com.taltavik.riextensions.admanager.AdManager.markUsed("nativeAd2");
                                // ================================================================================
                            }else{
                                // Neither slot is ready, so nativeAd1 is requested again in both
                                // branches. animationSkipped makes drawAnchor pass over the bitmap
                                // path and leave the entry unclickable.
                                if(AdManager.isLoading("nativeAd1") || AdManager.isLoading("nativeAd2")){
                                    com.taltavik.riextensions.admanager.AdManager.startDownload("nativeAd1");
                                    animationSkipped = true;
                                } else {
                                    com.taltavik.riextensions.admanager.AdManager.startDownload("nativeAd1");
                                    Logger.log("No animation Downloading ad");
                                    animationSkipped = true;
                                }
                            }

                        }
                    } catch (IllegalArgumentException e) {
                        // An IllegalArgumentException turns skeleton readiness off; after that the
                        // client keeps working only while AdState.ready is set.
                        e.printStackTrace();
                        setSuperInitialized(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // update the current animation every frame

                if(current!=null) {
                    // position the skeleton unless the click animation is playing
                    if (current.clickAnimation != null && (currentAnimation.currentAnimation == PlatformService.hashString(current.clickAnimation))) {

                    } else {
                        // Position, root offset and rotation are reapplied on every call except
                        // while the click animation plays, which keeps the tap position set by
                        // handleTap. The check compares against hashString of the name, since
                        // currentAnimation.currentAnimation holds a hash.
                        currentAnimation.skeleton.setPosition(current.positionX, current.positionY);
                        currentAnimation.skeleton.getRootBone().setPosition(current.boneOffsetX, current.boneOffsetY);
                        currentAnimation.skeleton.getRootBone().setRotation(current.rotation);
                    }

                    // Acts once when the countdown started by setupAdAnimation runs out. Pausing
                    // the timer stops it firing again; then the main animation loops and the ad
                    // view is refreshed and hidden.
                    if (adTimer != null && adTimer.tick() && adTimer.isRunning()) {
                        adTimer.pause();
                        currentAnimation.playAnimationByName(current.animationName, true);
                        nativeAds.get(0).refresh();
                        animationActive = false;
                    }
                    //updating icon/button bone position for native ad active on that particular bone
                     if(iconBone!=null) {

                        iconX = iconBone.getWorldX() * scaleX;
                        iconY = iconBone.getWorldY() * scaleY;
                    }
                    if (buttonBone != null) {
                        // The button position is its bone centre minus half the button size, then
                        // scaled. For example, bone x 100, width 40 and scaleX 2 give (100 - 20) *
                        // 2 = 160.
                        buttonX = (buttonBone.getWorldX() - current.buttonWidth / 2) * scaleX;
                        buttonY = (buttonBone.getWorldY() - current.buttonHeight / 2) * scaleY;
                    }


                    //updating position and bounds of native ad
                    updateNativeAdPosition(iconX,iconY,buttonX,buttonY);

                    currentAnimation.update();

                    hitArea.update();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

     /**
      * Runs the per-frame update and then draws, so the animation only advances through this call.
      * Any child on the current canvas stops both. An error while checking the children is
      * ignored, so drawing still goes ahead.
      */
     public static void drawAnchor(PolygonSpriteBatch batch) {
        try {
            if (GameAdController.adsDisabled == true) return;


            try {
                if (GameManager.currentCanvas != null) {
                    if (GameManager.currentCanvas.getChildren().size() > 0) {
                        return;
                    }
                }
            } catch (Exception e) {
            }

            isValid();


            if (isActivatable() || AdState.ready) {
                if (current == null) {
                    return;
                }
                // Nothing is drawn while previousLayer is -1, as it is after isValid's clearing
                // branch, or while there is no animator.
                if (previousLayer == -1 || currentAnimation == null) {
                    return;
                }

                if (current.useBitmap) {
                    if(bodyBone != null && !animationSkipped)
                    {
                        // Drawing the skeleton is what lets handleTouch accept taps on a bitmap
                        // entry.
                        SpineAnimator.drawSkeleton(batch, currentAnimation.skeleton);
                        clickable = true;
                        bitmaps.get(0).sprite.setSize(current.spriteX, current.spriteY);

                        // While the ad view is active, the native view stands in for the bitmap,
                        // so only the skeleton is drawn.
                        if (animationActive) {
                            return;
                        } else {
                            // Centres bitmap 0 on the body bone, rotated by the bone's setup
                            // rotation minus baseline and scaled by its world scale. For example,
                            // positionX 300, bone x 50 and bitmap width 200 give x = 300 + 50 -
                            // 100 = 250. The y value is truncated to an int.
                            Bitmap.drawBitmapScaled(batch, bitmaps.get(0), current.positionX + bodyBone.getWorldX() - (bitmaps.get(0).getWidth() / 2), (int) (current.positionY + bodyBone.getWorldY() - (bitmaps.get(0).getHeight() / 2)), bitmaps.get(0).getWidth() / 2, bitmaps.get(0).getHeight() / 2, bodyBone.getData().getRotation() - current.baseline, bodyBone.getWorldScaleX(), bodyBone.getWorldScaleY());
                        }
                    }
                    else
                    {
                        // Without a body bone, or after a skip, the entry stays unclickable and
                        // skipped until a layer change resets it.
                        clickable = false;
                        animationSkipped = true;
                    }

                } else {
                    SpineAnimator.drawSkeleton(batch, currentAnimation.skeleton);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments arrive as icon x, icon y, button x and button y. The view moves only while the
     * ad is active and the icon bone exists. The update is posted through Utils.runOnMainThread,
     * and the list is checked again when the posted task runs.
     */
    private static void updateNativeAdPosition(final float left, final float top, final float width, final float  height) {
        if (animationActive == false) return;
         if(iconBone!=null) {
            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (nativeAds.size() > 0) {
                        if (nativeAds.get(0) != null) {
                            nativeAds.get(0).setBounds(left, top, width, height);

                        }
                    }
                }
            });
        }
    }

    /**
     * The track index is not used. After the idle animation ends on an entry with a nonzero
     * playCount, the image animation loops again (or the icon one if no image was chosen), and the
     * ad view is hidden. When a click animation ends, the ad sequence restarts.
     */
    @Override
    public void onComplete(int i) {
        if(currentAnimation.currentAnimation == PlatformService.hashString(current.idleAnimation) && current.playCount!=0){
           if(currentImage!=null){
                currentAnimation.playAnimationByName(currentImage,true);

            } else{
                currentAnimation.playAnimationByName(current.iconName,true);
            }
            nativeAds.get(0).refresh();
            animationActive = false;
        }
        if(current.clickAnimation != null &&  (currentAnimation.currentAnimation == PlatformService.hashString(current.clickAnimation))){
            setupAdAnimation();
        }

    }

    /**
     * With timerTicks set, this plays the alternate animation once, or idle if there is none, and
     * starts a countdown of timerTicks that isValid watches. The alternate needs the ad's
     * alternateReady and a name that is neither null nor the text "null". Otherwise a nonzero
     * playCount plays it, looping unless playCount is 1, and onComplete handles the end.
     */
    private static void setupAdAnimation() {
        if (nativeAds!= null && nativeAds.size() > 0 && nativeAds.get(0)!=null && current!=null) {
        if(current.timerTicks!=0) {
                //trying to play alternate animation
                if (nativeAds.get(0).alternateReady && current.alternateAnimation != null && !current.alternateAnimation.equalsIgnoreCase("null")) {
                    currentAnimation.playAnimationByName(current.alternateAnimation, false);
                } else {
                    //trying to play idle animation
                    currentAnimation.playAnimationByName(current.idleAnimation, false);
                }

                iconBone = currentAnimation.skeleton.findBone(current.iconBoneName);
                if (current.buttonBoneName != null) buttonBone = currentAnimation.skeleton.findBone(current.buttonBoneName);
                // A new timer replaces any earlier one, so only the latest ad phase can end it.
                adTimer = new CountdownTimer(current.timerTicks);
                adTimer.start();

            } else if (current.playCount != 0) {
                //trying to play alternate animation
                if (nativeAds.get(0).alternateReady && current.alternateAnimation != null && !current.alternateAnimation.equalsIgnoreCase("null")) {
                    currentAnimation.playAnimationByName(current.alternateAnimation, (current.playCount != 1));
                } else {
                    //trying to play idle animation
                    currentAnimation.playAnimationByName(current.idleAnimation, (current.playCount != 1));
                }

                iconBone = currentAnimation.skeleton.findBone(current.iconBoneName);
                if (current.buttonBoneName != null) buttonBone = currentAnimation.skeleton.findBone(current.buttonBoneName);
            }

            Utils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The bounds are computed when the posted task runs, using the bone position
                    // at that moment. The arguments are adHeight*scaleY, adWidth*scaleX, the icon
                    // bone's screen position, props, and whether a button bone was found.
                    if(iconBone!=null)
                    nativeAds.get(0).setBounds(
                            current.adHeight * scaleY,
                            current.adWidth * scaleX,
                            (iconBone.getWorldX() + current.positionX) * scaleX,
                            (iconBone.getWorldY() + current.positionY) * scaleY,
                            current.props,
                            buttonBone !=null
                    );
                }
            });
        } else  {
            // With no native ad, the entry is marked unclickable and skipped.
            clickable  = false;
            animationSkipped = true;
        }
        // Set in both branches, so after any call drawAnchor stops drawing the bitmap until
        // something clears the flag.
        animationActive = true;
        // The slot marked as used is named from the entry's elementName.
        com.taltavik.riextensions.admanager.AdManager.markUsed("nativeAd"+current.elementName);

    }

    @Override
    public void onEvent(final int i, float v, final String s1) {
        logMessage("Animation Event : " + s1);
        try {

            JSONArray actions = eventActions.get(s1);
            for (int ii = 0; ii < actions.length(); ii++) {

                final JSONObject action = actions.getJSONObject(ii);
                String type = action.getString("type");
                if (type.equals("change_animation")) {
                    playChangeAnimation(action);

                } else if (type.equals("sound")) {
                    // sound events are not handled here
                } else if (type.equalsIgnoreCase("impressionURL") && !impressionSent) {
                    // The flag is set before the report thread starts, so repeated events within
                    // one layer send a single impression. The send runs on its own thread rather
                    // than on the caller's.
                    impressionSent = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Fallback names are used if there is no current entry when the thread
                            // runs.
                            String cKey = "unknown";
                            String cAnim = "unknown";
                            String cImg = "unknown";
                            if (current != null) {
                                cKey = current.cacheKey;
                                cAnim = current.animationName;
                                cImg = current.elementName;
                            }
                            NotificationHandler.sendImpression(action, cAnim, cKey, cImg);
                        }
                    }).start();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new animation loops. A missing "animation" key makes getString throw a JSONException to
     * the caller.
     */
    public static void playChangeAnimation(JSONObject act) throws JSONException {
        String anim = act.getString("animation");
        currentAnimation.playAnimationByName(anim, true);
    }

    /**
     * Returns true only when the tap lands in the current hit area and is acted on. Bitmap entries
     * act only after drawAnchor has drawn them and an icon bone exists: they first show the
     * pending ad, then advance the animation through handleTap.
     */
    public static boolean handleTouch(int x, int y) {
        if (isActivatable() || AdState.ready) {
            boolean handled = false;
            if (currentLayer == -1) {
                return false;
            }
            if (current == null) {
                return false;
            }
            if (hitArea != null && hitArea.contains(x, y)) {
                if (current.useBitmap && iconBone != null && clickable) {
                    GameAdController.showPendingAd();
                    handleTap(x, y);
                    handled = true;

                } else if (!current.useBitmap) {
                    // Entries that don't use a bitmap just report the click with the entry's
                    // names.
                    logMessage("Promo anim clicked");
                    String cacheKey = "unknown";
                    String namer = "unknown";
                    String elementName = "unknown";
                    if (current != null) {
                        cacheKey = current.cacheKey;
                        namer = current.animationName;
                        elementName = current.elementName;
                    }

                    trackClick(namer,cacheKey,elementName);
                    handled = true;
                }

            }
            return handled;
        } else {
            return false;
        }
    }

    /**
     * A tap during the image or icon animation plays the click animation, looping unless playCount
     * is 1, or starts the ad phase directly if there is none. A tap during idle or the alternate
     * hides the ad and goes back to the icon when both names exist. Otherwise only a tap on an
     * attachment whose name contains targetName skips the animation.
     */
    private static void handleTap(float x, float y) {
         if(currentImage!=null && (currentAnimation.currentAnimation == PlatformService.hashString(currentImage))){

           if(current.clickAnimation!=null) {
                currentAnimation.playAnimationByName(current.clickAnimation,(current.playCount != 1));
                // The skeleton moves to the tap point only when its root bone's world x is not 0;
                // isValid then holds it there while the click animation plays.
                if(currentAnimation.skeleton.getRootBone().getWorldX()!=0) {
                    currentAnimation.skeleton.setPosition(x, y);
                }
            }else{
                setupAdAnimation();
            }
         } else  if((currentAnimation.currentAnimation == PlatformService.hashString(current.idleAnimation)) ||
                 ((current.alternateAnimation != null) && (currentAnimation.currentAnimation == PlatformService.hashString(current.alternateAnimation)))){

           if(current.imageName!=null && current.iconName!=null) {
                currentAnimation.playAnimationByName(current.iconName, true);
                 nativeAds.get(0).refresh();
                 animationActive = false;

            } else if (hitArea != null && hitArea.getAttachmentName(x, y).contains(current.targetName)) {
                animationSkipped = true;
                 nativeAds.get(0).refresh();

            }
        }
    }

    public static void logMessage(String msg) {
        Logger.log("PromoAnimationClient >>> " + msg);
    }

}
