/*
 * Shows a splash image fading in, then a title over a background, and finally fades to black and
 * installs a BookLibraryScreen as GameManager.currentCanvas. updateLogic drives everything each
 * frame: the alpha counters, a two-second intro timer that retries the "icon_package" sound call,
 * a 3000 ms gate measured from construction, and the fade timer. proceedIfOnline decides when the
 * menu may open, using the downloaded flag, which either the retried sound call or onResult from
 * the download dialog can set. paintGUI reads the same alpha fields and the loaded flag to choose
 * between the splash view and the title view.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.AnimationEventListener;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameApplication;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.ResourceManager;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;

public class SplashScreen extends Canvas implements AnimationEventListener, DownloadProgressDialog.ResultListener {
    /**
     * Reset to 0 in the constructor and raised by 3 per updateLogic call until it reaches 255,
     * which takes 85 frames.
     */
    int splashAlpha = 255;
    float bgOffset = 0;
    float angle = 180;
    /**
     * Re-entry guard for release; it is true only while release is running.
     */
    boolean disposing = false;
    private Bitmap bgImage;
    private SpineAnimator animation;
    /**
     * Set when fadeTimer expires; from then on updateLogic raises fadeAlpha, and taps no longer
     * show the pending ad.
     */
    private boolean introDone;
    /**
     * Built only by openMainMenu, and installed as the current canvas once the black fade
     * completes.
     */
    private Canvas nextScreen;
    private int titleAlpha;
    /**
     * Set once the title is fully opaque; it starts fadeTimer and enables the tap in
     * pointerPressed.
     */
    private boolean readyToStart;
    private int enterAnimation = PlatformService.hashString("enter");
    private int idleAnimation = PlatformService.hashString("idle");
    private int fadeAlpha = 0;
    private int delayFrames = 160;
    /**
     * Set when the retried sound call succeeds or when onResult reports "downloaded"; on Android
     * proceedIfOnline opens the menu only after this.
     */
    private boolean downloaded = false;
    private Bitmap splashImage;
    private Bitmap titleImage;
    private Bitmap titleBgImage;
    /**
     * True once openMainMenu has run; it selects the title view in paintGUI and stops
     * proceedIfOnline from being called again.
     */
    private boolean loaded;
    /**
     * Millisecond stamp used by both the 3000 ms gate and the final hand-over check.
     */
    private long startTime;
    private boolean initialized;
    /**
     * Limits the offline message to one showing, even though proceedIfOnline runs every frame
     * until loaded.
     */
    private boolean offlineMessageShown;
    private CountdownTimer introTimer;
    private CountdownTimer fadeTimer; //For fading out the transition

    public SplashScreen() {
        canvasId = 516;

        splashImage = new Bitmap("Images/GUI/splashScreen/splashscreen.png");
        titleImage = new Bitmap("Images/GUI/splashScreen/title.png");
        titleBgImage = new Bitmap("Images/GUI/splashScreen/titlebg.png");
        loadBackground();
        loaded = false;
        PlatformService.sendPair(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        startTime = PlatformService.now();

        splashAlpha = 0;
        SoundManager.loadDefaultSounds();

        initialized = false;
        // Each expiry of this two-second timer retries the sound call in updateLogic; openMainMenu
        // pauses it.
        introTimer = new CountdownTimer(2.0f);
        introTimer.start();

        if (GameApplication.instance.platform.isSupported()) {
            PlatformService.playSound("icon_package", false, false, this);
        }

        // Created stopped; updateLogic starts it once readyToStart is set.
        fadeTimer = new CountdownTimer(1.0f);
    }

    public static void reset() {

    }

    @Override
    public void release() {
        // Returning here stops a nested call from disposing the same bitmaps twice; the flag is
        // cleared at the end, and since every field is nulled, a later call finds nothing left to
        // dispose.
        if (disposing)
            return;
        disposing = true;

        if (splashImage != null) {
            splashImage.dispose();
        }
        splashImage = null;

        if (bgImage != null) {
            bgImage.dispose();
        }
        bgImage = null;

        if (titleImage != null) {
            titleImage.dispose();
        }
        titleImage = null;

        if (titleBgImage != null) {
            titleBgImage.dispose();
        }
        titleBgImage = null;

        if (animation != null) {
            animation.dispose();
        }
        animation = null;

        disposing = false;
    }

    private void loadBackground() {
        bgImage = new Bitmap("Images/GUI/splashScreen/bg");
    }

    @Override
    public void onComplete(int trackIndex) {
        // trackIndex carries the hashed animation name, so finishing the enter animation switches
        // the animator to idle with a repeat argument of -1.
        if (trackIndex == enterAnimation) {
            animation.setAnimation(idleAnimation, -1);
        }
    }

    @Override
    public void onEvent(int trackIndex, float time, String stringValue) {
    }

    @Override
    public void updateLogic() {
        // On supported platforms a true return from the retried call counts as the download being
        // done, which lets proceedIfOnline open the menu.
        if (introTimer.tick()) {
            if (GameApplication.instance.platform.isSupported()) {
                if (PlatformService.playSound("icon_package", false, false, this)) {
                    downloaded = true;
                }
            }
        }

        // On expiry introDone is set and the timer paused, which begins the black fade further
        // down.
        if (fadeTimer.isRunning()) {
            if (fadeTimer.tick()) {
                introDone = true;
                fadeTimer.pause();
            }
        }

        if (readyToStart) {
            if (!fadeTimer.isRunning()) {
                fadeTimer.start();
            }
        }

        if (delayFrames >= 160)
            delayFrames--;

        if (delayFrames >= 160)
            delayFrames--;

        // The overlay rises by 3 per frame and passes 255 on the 86th frame (258). The screen is
        // handed over only then, and only if 3000 ms have also passed. The return skips the rest
        // of the update for the destroyed screen.
        if (introDone) {
            fadeAlpha += 3;
            if (fadeAlpha > 255) {
                if (PlatformService.now() - startTime > 3000) {
                    fadeAlpha = 255;
                    GameManager.currentCanvas = nextScreen;
                    onDestroy();
                    return;
                }
            }
        }

        if (splashAlpha < 255) {
            splashAlpha += 3;
        }
        angle += 0.4f;
        bgOffset += 0.5f;
        // Nothing past the splash fade happens before 3000 ms. After that, ads are set up once and
        // proceedIfOnline is retried each frame until loaded. Then the title fades in at 3 per
        // frame, and readyToStart is set on the frame after it reaches 255.
        if (PlatformService.now() - startTime > 3000) {
            if (!initialized) {

                GameAdController.setupAds();

                initialized = true;
            }
            if (!loaded) {
                SoundManager.loadDefaultSounds();

                proceedIfOnline();
            } else {

                if (titleAlpha < 255) {
                    titleAlpha += 3;
                } else {
                    readyToStart = true;
                }
            }
        }
    }

    /**
     * On Android the menu opens only once downloaded is set; until then, an unsupported platform
     * with no books on disk shows the offline message once. Other systems open the menu at once.
     * The last check lets an unsupported platform go on when books already exist, whichever branch
     * ran.
     */
    private void proceedIfOnline() {
        if (PlatformService.isAndroid()) {
            if (!downloaded) {
                if (!GameApplication.instance.platform.isSupported()) {
                    if (!hasDownloadedBooks() && !offlineMessageShown) {
                        PlatformService.showMessage("No Internet Connection", "Please Connect to Internet in order to Play the Game.");
                        offlineMessageShown = true;
                    }
                }
            } else {
                openMainMenu();
            }
        } else {
            openMainMenu();
        }

        if (!loaded && !GameApplication.instance.platform.isSupported()) {
            if (hasDownloadedBooks()) {
                openMainMenu();
            }
        }
    }

    /**
     * The next screen is built here but installed only after the fade; pausing introTimer stops
     * further sound retries.
     */
    private void openMainMenu() {
        PlatformService.stopAudio();
        nextScreen = new BookLibraryScreen();
        loaded = true;
        introTimer.pause();
    }

    /**
     * More than one entry in either the local or the internal book library folder counts as books
     * present; for example, one file in each gives false.
     */
    private boolean hasDownloadedBooks() {
        FileHandle[] files = Gdx.files.local("Images/GUI/Menu/bookLibrary/").list();
        FileHandle[] files1 = Gdx.files.internal("Images/GUI/Menu/bookLibrary/").list();

        return (files.length > 1) || (files1.length > 1);
    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {


    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        // The background is drawn centred in both phases, under either the splash or the title
        // layers.
        Bitmap.drawBitmapScaled(g, bgImage, GameManager.screenWidth / 2 - bgImage.getWidth() / 2, GameManager.screenHeight / 2
                - bgImage.getHeight() / 2, bgImage.getWidth() / 2, bgImage.getHeight() / 2, 0.0f, 1.0f, 1.0f);

        if (loaded) {
            Bitmap.drawBitmapScaled(g, titleBgImage, GameManager.screenWidth / 2 - titleBgImage.getWidth() / 2,
                    GameManager.screenHeight / 2 - titleBgImage.getHeight() / 2,
                    titleBgImage.getWidth() / 2,
                    titleBgImage.getHeight() / 2, 0.0f, 1.0f, 1.0f);

            // The title is centred horizontally, with its centre at y = screenHeight / 2 * 0.45
            // (243 on a 1080-pixel-high screen), and drawn with titleAlpha.
            Bitmap.drawBitmapRotated(g, titleImage, GameManager.screenWidth / 2 - titleImage.getWidth() / 2,
                    GameManager.screenHeight / 2 * 0.45f - titleImage.getHeight() / 2,
                    titleImage.getWidth() / 2,
                    titleImage.getHeight() / 2, 0.0f, 1.0f, 1.0f, titleAlpha);

            // Drawn last so the black rectangle at fadeAlpha covers the title during the exit
            // fade.
            Bitmap.drawPixel(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, fadeAlpha);
        } else {
            Bitmap.drawBitmapInt(g, splashImage, GameManager.screenWidth / 2 - splashImage.getWidth() / 2, GameManager.screenHeight / 2
                    - splashImage.getHeight() / 2, 255, 255, 255, splashAlpha);
        }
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
        // Taps show a pending ad only between the title becoming fully shown and the fade timer
        // expiring.
        if (readyToStart) {
            if (!introDone) {
                GameAdController.showPendingAd();
            }
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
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
        // Frees the bitmaps and switches ResourceManager off; reset has an empty body.
        release();
        reset();
        ResourceManager.enabled = false;

    }

    @Override
    public void userInputReceived(int stringID, String input) {
        // Both selection and input callbacks only flush storage; the values passed in are not
        // used.
        PlatformService.flushStorage();

    }

    @Override
    public void userSelectionReceived(int selectionID, int selectedIndex, String[] options) {
        PlatformService.flushStorage();

    }

    @Override
    public void onResult(String result, String name, String title) {
        // The comparison is case-insensitive and result must be non-null. "downloaded" marks the
        // download done and records name, "nointernet" only flushes storage, and any other result
        // is ignored.
        if (!result.toLowerCase().equals("downloaded")) {
            if (result.toLowerCase().equals("nointernet")) {
                PlatformService.flushStorage();
            }
        } else {
            downloaded = true;
            DebugManager.logInfo("complete");
            AssetDownloadManifest.trackDownloadedAsset(name);
        }
    }
}
