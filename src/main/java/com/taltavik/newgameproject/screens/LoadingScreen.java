/*
 * Shows the current book entry's background and a progress bar while game data loads across
 * several update calls. onEnter lays out the bar and resets progress, maxProgress and the loaded
 * flag. The first update only runs PlatformService.update, and a later one loads cinematic, GUI,
 * camera and gameplay data, then sets progress to 100. Each update grows the fill step by 10%, and
 * paintGUI adds that step to progress up to maxProgress. update calls GameplayView.setState with
 * null once progress reaches the cap or the application is not ready. onExit posts the release of
 * the screen's resources to the render thread.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameApplication;
import com.taltavik.core.PlatformBridge;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GameScreen;
import com.taltavik.entity.ResourceReleaser;
import com.taltavik.entity.Vector32;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.views.GameplayView;

public class LoadingScreen extends GameScreen {

    /**
     * Static, so other code can tell whether a loading screen is up: set in onEnter, cleared in
     * onExit or by resetShowing.
     */
    public static boolean isShowing = false;
    /**
     * Counts in the same unit as maxProgress: the bar background's pixel width when the
     * application is ready, otherwise 0 to 100.
     */
    public static int progress = 0;



    private Vector32 fillPosition, barPosition;
    private int maxProgress;
    private boolean initialized;
    private boolean loaded;
    private float progressStep;
    private ScreenResources primaryResources, secondaryResources;

    private Bitmap loadingBackground, barFill, barBackground, barBase, glass ;
    private BitmapFont tipsFont;
    /**
     * Starting at 3, while the application is not ready the first three updates after
     * initialization return early and the fourth goes on; nothing here resets it, so later
     * not-ready updates go straight on.
     */
    private int frameDelay = 3;
    boolean disposing9 =false;


    public LoadingScreen(int screenId, Canvas canvas) {
        super(screenId, canvas);
    }

    public static void resetShowing() {
        isShowing = false;
    }

    @Override
    public void dispose() {

        // Same re-entry guard as the other screens: a nested dispose returns at once, and the flag
        // is cleared at the end.
        if (disposing9)return;
        this.disposing9 = true;

        if (this.fillPosition != null) this.fillPosition.dispose();
        this.fillPosition = null;

        if (this.barPosition != null) this.barPosition.dispose();
        this.barPosition = null;

        if (this.loadingBackground != null) this.loadingBackground.dispose();
        this.loadingBackground = null;

        if (this.barFill != null) this.barFill.dispose();
        this.barFill = null;

        if (this.barBackground != null) this.barBackground.dispose();
        this.barBackground = null;

        if (this.barBase != null) this.barBase.dispose();
        this.barBase = null;

        if (this.glass != null) this.glass.dispose();
        this.glass = null;


        if (this.tipsFont != null) this.tipsFont.dispose();
        this.tipsFont = null;

        if (this.primaryResources != null) this.primaryResources.dispose();
        this.primaryResources = null;

        if (this.secondaryResources != null) this.secondaryResources.dispose();
        this.secondaryResources = null;

        super.dispose();
        this.
        disposing9 =false;
    }

    public static void preload() {
    }

    @Override
    public void load() {

        AssetDownloadManifest.reloadLevelData();
        Bitmap.setPacking(Bitmap.Packing.NONE);
        // A failure creating any of these is printed and swallowed, leaving that field and the
        // ones after it null; the position vectors are made outside the try so they exist either
        // way.
        try {
            loadingBackground = BookLibrary.getInstance().getCurrentEntry().getBackground();
            barFill = new Bitmap("Images/GUI/LoadingScreen/loadingframefill.png");
            barBase = new Bitmap("Images/GUI/LoadingScreen/barBase.png");
            barBackground = new Bitmap("Images/GUI/LoadingScreen/barbg.png");
            tipsFont = new BitmapFont("fonts/tipsFont/font");
            glass = new Bitmap("Images/GUI/LoadingScreen/Glass.png");


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Initialize positions
        barPosition = new Vector32();
        fillPosition = new Vector32();
    }

    @Override
    public synchronized void update() {

        if (!initialized) {
            PlatformService.update();
            initialized = true;
        } else {
            // Wait a few frames while the application is not ready
            if (!GameApplication.ready) {
                frameDelay--;
                if (frameDelay >= 0) return;
            }

            if (!loaded)
            {
                Bitmap.timingEnabled = false;

                Cinematic.createJsonReader();
                GuiAssets.loadTextBox();

                // Packing goes to DEFAULT for the font settings, back to NONE, then to DEFAULT
                // again for the gameplay data, where it is left; the screen's own bitmaps in load
                // were made with NONE.
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                GuiAssets.initFontSettings();
                Bitmap.setPacking(Bitmap.Packing.NONE);
                GameplayView.initSelectionStates();

                DebugManager.logInfo("Loading initializePolygonMap");
                CameraManager.reset();
                CameraManager.updateNodes();
                Bitmap.setPacking(Bitmap.Packing.DEFAULT);
                GameplayView.loadGameData();

                CameraManager.resetNodes();
                // Jumps to 100 when loading ends; paintGUI then raises it toward maxProgress.
                progress = 100;
                GameApplication.instance.platform.setFlag(100);
                loaded = true;

                Bitmap.timingEnabled = false;

                PlatformService.logMemoryStats();
                DebugManager.logInfo("NATIVE HEAP:    " + Gdx.app.getNativeHeap());
                DebugManager.logInfo("JAVA  HEAP:    " + Gdx.app.getJavaHeap());

                PlatformService.resetAudio();
                Cinematic.releaseJsonReader();

                GameplayView.initHud();
            }
            // Compounds on every update that gets past the wait, even after loading: starting from
            // 0.4, the step is about 1.04 after ten updates.
            progressStep *= 1.1f; // Accelerate the fill

            // When the application is not ready, this leaves right after loading, without waiting
            // for the bar to fill.
            if (progress >= maxProgress || !GameApplication.ready)
            {
                GameplayView.setState((GameScreen) null);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the application is ready does a pause run one more update step, which may
        // finish loading or hand off.
        if(GameApplication.ready ) {
            update();
        }
    }

    @Override
    public void paintGUI(PolygonSpriteBatch batch) {
        if (GameApplication.ready) {
            // progress is an int, so the compound add truncates: at 100 with a step of 0.4 it
            // stays 100 until the step reaches 1.
            progress += progressStep;
            progress = progress > maxProgress ? maxProgress : progress;
        } else {
            // While the application is not ready, progress does not move and the platform bridge
            // is disposed on each paint.
            PlatformBridge platform = GameApplication.instance.platform;
            platform.dispose();
        }
    }

    @Override
    public void onRender(PolygonSpriteBatch batch) {

        // The ratio of progress to the fill image's width is used as the horizontal scale:
        // progress 100 on a 400-pixel fill draws a quarter of it.
        float fillRatio = (float) progress / barFill.getWidth();

        // Draw loading background
        Bitmap.drawBitmapAt(batch, loadingBackground, GameManager.screenWidth / 2 - loadingBackground.getWidth() / 2,
                GameManager.screenHeight / 2 - loadingBackground.getHeight() / 2);

        Bitmap.drawBitmapAt(batch, barBackground, barPosition.x - barBackground.getWidth() / 2 + 23,
                barPosition.y - barBackground.getHeight() / 2 - 13);

        Bitmap.drawBitmapScaled(batch,barFill, 19 + fillPosition.x, barPosition.y - barFill.getHeight() / 2 - 13,0,0,0, fillRatio, 1);

        Bitmap.drawBitmapAt(batch, barBase, barPosition.x - barBase.getWidth() / 2 - 1,
                barPosition.y - barBase.getHeight() / 2 - 14);

        Bitmap.drawBitmapAt(batch, glass, barPosition.x - glass.getWidth() / 2 + 23, barPosition.y - glass.getHeight() / 2 - 13);
    }


    private void layoutLoadingBar()
    {
        // The bar centre sits at half the width and 89% of the height, and the fill's left edge is
        // that centre minus half the background width; a 1280×720 screen with a 400-pixel
        // background gives a centre of (640, 640.8) and a fill x of 440.
        barPosition.set(GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.89f);
        fillPosition.set(barPosition.x - barBackground.getWidth() / 2, GameManager.screenHeight * 0.8f);

        if (GameApplication.ready)
        {
            // When ready, the cap is the background's pixel width; otherwise it is 100, which
            // progress already reaches when loading ends.
            maxProgress = barBackground.getWidth();
        }
        else
        {
            maxProgress = 100;
        }
        progress = 0;

        // A thousandth of the cap, for example 0.4 for a 400-pixel bar, before update's 10%
        // growth.
        progressStep = maxProgress * 0.001f;
        // Cleared so the first update past the wait after entering loads the data again.
        loaded = false;
    }

    @Override
    public void onEnter() {
        layoutLoadingBar();
        isShowing = true;
    }

    @Override
    public void onExit() {
        exitToMenu();
        isShowing = false;
    }



    @Override
    public void keyPressed(int keyCode) {
        // No interaction needed here
    }

    @Override
    public void keyReleased(int keyCode) {}

    @Override
    public void pointerPressed(int id, int x, int y) {}

    @Override
    public void pointerReleased(int id, int x, int y) {}

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void onStart() {
        // Not needed for this implementation
    }

    public void exitToMenu() {
        // postRunnable runs the release later on the render thread, not during onExit. Inside the
        // Runnable, the screen is referred to as LoadingScreen.this.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The background is the book entry's own, drawn again on the book's next load.
                loadingBackground = null;
                ResourceReleaser.releaseResources(LoadingScreen.this, null, false);

            }
        });

    }

    @Override
    public void onStringEvent(String id) {}

    @Override
    public void userSelectionReceived(int selectionId, int index, String[] options) {}


}
