/*
 * Plays one story scene before a level: a Spine skeleton whose animations are shown in order,
 * advancing by one on each release of the Next button. createForCurrentScene picks the scene from
 * the current level, or returns a GameScreen when the level has none. Skeletons sit in a static
 * cache keyed by path and outlive each screen, while the animator and the hashed animation names
 * belong to one screen. Animation events reveal the Skip and Next buttons and start transitions.
 * The story ends through Next after the last animation, through Skip, or through a tap once the
 * last animation has completed, and each route reports a scene event number to GameAdController.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.taltavik.core.AnimationEventListener;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SetIterator;
import com.taltavik.core.SoundEffect;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.Bootstrap;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.ResourceReleaser;
import com.taltavik.entity.Sprite2;
import com.taltavik.animation.SpineSkeleton;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.Transition;

public class StoryScreen extends Canvas implements AnimationEventListener {
    /**
     * Shared by every instance and kept across screens; release leaves it alone, disposeCache
     * frees the skeletons, and resetCache drops the map without disposing them.
     */
    private static MapWrapper<String, SpineSkeleton> animationCache;
    /**
     * Its sounds are unloaded and cleared in release; nothing in this class adds entries.
     */
    MapWrapper<String, SoundEffect> effectCache;
    /**
     * Re-entry guard for release; it is true only while release is running.
     */
    boolean finished = false;
    private SpineAnimator animator;
    /**
     * Index into frameIds of the playing animation; it starts at 0 and each Next release advances
     * it.
     */
    private int frameIndex;
    /**
     * Hashed animation names in the skeleton's order, compared with the trackIndex that the
     * animator passes to onComplete.
     */
    private int[] frameIds;
    private Sprite2 skipButton;
    private Sprite2 nextButton;
    /**
     * Set when the last animation completes; after that any tap leaves the story.
     */
    private boolean ended;

    public static void resetCache() {
        animationCache = null;
    }

    private StoryScreen(String filePath) {
        canvasId = 506;

        // Unless unusedCounter equals 506, the same value as this screen's id, the transition is
        // disposed; the same value also selects the second part of level 4.
        switch (GameManager.unusedCounter) {
            case 506:

                break;
            default:
                resetProgress();
                break;
        }
        // The cache must exist before loadScene asks getAnimation for the skeleton.
        ensureCache();

        loadScene(filePath);


        // Button images load with packing set to NONE, then restorePacking is called so later
        // loads are not affected.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        GuiAssets.loadNextButtons();
        GuiAssets.loadSkipButtons();
        Bitmap.restorePacking();

        skipButton = createSkipButton();
        nextButton = createNextButton();
        // Both buttons stay hidden until animation events in onEvent reveal them.
        skipButton.visible = false;
        nextButton.visible = false;

        ended = false;
    }

    /**
     * Disposes each non-null cached skeleton and drops the map, so the next StoryScreen starts a
     * new one.
     */
    public static void disposeCache() {
        if (animationCache != null) {
            SetIterator<String> it = animationCache.keyIterator();
            while (it.moveNext()) {
                if (animationCache.get(it.getCurrent()) != null) {
                    animationCache.get(it.getCurrent()).dispose();
                }
            }
            animationCache.clear();
        }
        animationCache = null;
    }

    public static Canvas createForCurrentScene() {
        LevelInfo info = LevelManager.getCurrentLevel();
        Canvas screen;
        final String scenePath = "Images/GUI/story/Scene_";

        // Example: world 2, level id 3 gives "Images/GUI/story/Scene_2-3". Level 4 appends /first/
        // or /second/, level 29 uses the end scene, and other levels have no story and go straight
        // to the level itself (GameScreen, the screen that starts the level).
        switch (info.getLevelNumber()) {
            case 1:
            case 6:
            case 14:
            case 20:
            case 28:
                String path = scenePath + info.getWorld() + "-" + info.getLevelId();
                screen = new StoryScreen(path);
                break;
            case 4:
                path = scenePath + info.getWorld() + "-" + info.getLevelId();
                // The /second/ folder is chosen only when unusedCounter equals 506.
                path = (GameManager.unusedCounter == 506) ?
                        (path + "/second/") :
                        (path + "/first/");
                screen = new StoryScreen(path);
                break;
            case 29:
                screen = new StoryScreen("Images/GUI/story/end/");
                break;
            default:
                screen = new GameScreen();
                break;
        }

        return screen;
    }

    private static void resetProgress() {
        Transition.dispose();
    }

    /**
     * Builds a skeleton on the first request for a path and returns the cached one afterwards.
     */
    private static SpineSkeleton getAnimation(String resource) {
        if (!animationCache.containsKey(resource)) {
            animationCache.put(resource, new SpineSkeleton(resource, 0.5f));
        }
        return animationCache.get(resource);
    }

    /**
     * The Skip button sits at 10% of screen width and 90% of height, and cycles between its two
     * images.
     */
    private Sprite2 createSkipButton() {
        return Sprite2.createAnimated(1,
                (int) (GameManager.screenWidth * 0.1f),
                (int) (GameManager.screenHeight * 0.9f),
                new Bitmap[]{GuiAssets.skipImage, GuiAssets.skipImagePressed}
        );
    }

    /**
     * The Next button mirrors Skip at 90% of screen width.
     */
    private Sprite2 createNextButton() {
        return Sprite2.createAnimated(2,
                (int) (GameManager.screenWidth * 0.9f),
                (int) (GameManager.screenHeight * 0.9f),
                new Bitmap[]{GuiAssets.nextImage, GuiAssets.nextImagePressed}
        );

    }

    @Override
    public void release() {
        // Returning here stops a nested call from unloading twice; the flag is cleared at the end
        // so later calls still run.
        if (finished)
            return;
        finished = true;
        if (animator != null) {
            animator.dispose();
        }
        animator = null;
        frameIds = null;

        if (effectCache != null) {
            SetIterator<String> it = effectCache.keyIterator();
            while (it.moveNext()) {
                if (effectCache.get(it.getCurrent()) != null) {
                    effectCache.get(it.getCurrent()).unload();
                }
            }
            effectCache.clear();
        }
        effectCache = null;
        finished = false;
    }

    private void ensureCache() {
        if (animationCache == null)
            animationCache = new MapWrapper<>();
    }

    /**
     * The skeleton needs at least one animation, because frameIds[0] is started at once. The
     * update and centring pose the first frame at the screen centre before anything is drawn.
     */
    private void loadScene(String resource) {
        animator = new SpineAnimator(this, getAnimation(resource));

        Array<Animation> frames = new Array<>();
        // Hashing in skeleton order makes frameIds[i] identify the i-th step of the story.
        frames.addAll(animator.skeleton.getData().getAnimations());
        frameIds = new int[frames.size];
        for (int i = 0; i < frames.size; i++) {
            frameIds[i] = PlatformService.hashString(frames.get(i).getName());
        }

        animator.setAnimation(frameIds[0], 1);
        animator.update();
        animator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    @Override
    public void onComplete(int trackIndex) {
        // In level 4 only the second part can set ended; when the first part's last animation
        // completes, only Next or Skip can move on.
        if (LevelManager.getCurrentLevel().getLevelNumber() == 4) {
            if (GameManager.unusedCounter == 506) {
                if (trackIndex == frameIds[frameIds.length - 1]) {
                    ended = true;
                }
            }
        } else {
            if (trackIndex == frameIds[frameIds.length - 1]) {
                ended = true;
            }
        }
    }

    /**
     * Used by Skip and by taps after the end. There is no level 4 case here: non-final levels
     * dispose the transition and send 500, and the final level sends 502.
     */
    private void navigateAfterStory() {
        if (LevelManager.getCurrentLevel().getLevelNumber() != LevelManager.lastLevelIndex) {
            resetProgress();
            GameAdController.onSceneEvent(500);
        } else {
            GameAdController.onSceneEvent(502);
        }
    }

    @Override
    public void onEvent(int trackIndex, float time, String stringValue) {
        // Event code 2 reveals Skip, 19 reveals Next, and 55 starts a Transition with 1f, the
        // event's string and -1.
        switch (trackIndex) {
            case 2:
                skipButton.visible = true;
                break;
            case 19:
                nextButton.visible = true;
                break;
            case 55:
                int i = -1;
                Transition.start(1f, stringValue, i);
                break;
        }
    }

    @Override
    public void updateLogic() {
        // The animator holds this screen as its listener, so onComplete and onEvent reach it
        // through the animator.
        animator.update();
    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // The skeleton is drawn first so both buttons appear above it.
        SpineAnimator.drawSkeleton(g, animator.skeleton);

        nextButton.draw(g);
        skipButton.draw(g);
    }

    @Override
    public void paint3D(ModelBatch g) {
    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void pointerPressed(int id, int x, int y) {
        // Once ended, any tap leaves the story. Before that, a press on Next or Skip steps the
        // button image and shows a pending ad, while the action itself waits for release.
        if (ended) {
            GameAdController.showPendingAd();
            navigateAfterStory();
        } else if (nextButton.contains(x, y)) {
            nextButton.nextFrame();

            GameAdController.showPendingAd();
        } else if (skipButton.contains(x, y)) {
            skipButton.nextFrame();

            GameAdController.showPendingAd();
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (nextButton.contains(x, y)) {
            nextButton.nextFrame();
            // Example: with three animations, releases move frameIndex to 1 and 2 and play those
            // animations, and the third release reaches 3, which is not below the length, so the
            // story exits.
            if (++frameIndex < frameIds.length) {
                animator.setAnimation(frameIds[frameIndex], 1);
            } else {
                final int level = LevelManager.getCurrentLevel().getLevelNumber();
                // Past the last animation: the final level sends 502, the first part of level 4
                // sends 506, and every other level disposes the transition and sends 500.
                if (level == LevelManager.lastLevelIndex) {
                    GameAdController.onSceneEvent(502);
                } else if (level == 4 && GameManager.unusedCounter != 506) {
                    // level 4 shows its story in two parts
                    GameAdController.onSceneEvent(506);
                } else {
                    resetProgress();
                    GameAdController.onSceneEvent(500);
                }
            }
        } else if (skipButton.contains(x, y)) {
            skipButton.nextFrame();
            navigateAfterStory();
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void handleSwipe(int dragDistanceX, int dragDistanceY) {

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void onDestroy() {
        // Sounds must be stopped before release nulls the animator. After that, Bootstrap is
        // initialised and this screen is passed to ResourceReleaser.
        animator.stopAllSounds();
        release();
        Bootstrap.initializeAll();
        ResourceReleaser.releaseResources(this, null, false);
    }

    @Override
    public void userInputReceived(int stringID, String input) {

    }

    @Override
    public void userSelectionReceived(int selectionID, int selectedIndex, String[] options) {

    }

    @Override
    public void onStringEvent(String arg1) {

    }

    @Override
    public void onSecondaryEvent(String triggerName) {
    }

}
