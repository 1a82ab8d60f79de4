/*
 * Routes the game's scene changes and places interstitial ads between them, keeping the shared
 * state in static fields. startApp starts sign-in on a background thread, registers an ad
 * listener, runs initialize and puts up the splash canvas. goToScene destroys the current canvas
 * and records the target in lastSceneId. When a GameScreen is left for scene 508 and an ad is
 * cached, the ad is shown instead, and the switch waits until onReturnFromAd queues lastSceneId.
 * restoreSavedState and saveGamePlayViewState keep the gameplay flag and the selected book index
 * in GameStorage.
 */
package com.taltavik.newgameproject;

import com.taltavik.config.DebugManager;
import com.taltavik.core.GameApplication;
import com.taltavik.core.GameStorage;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.ResourceManager;
import com.taltavik.entity.SceneSwitcher;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.book.library.BookEntry;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.collider.Layers;
import com.taltavik.entity.dialog.DialogAssets;
import com.taltavik.newgameproject.credits.BookLibraryScreen;
import com.taltavik.newgameproject.credits.CreditsScreen;
import com.taltavik.newgameproject.credits.CreditsScreen2;
import com.taltavik.newgameproject.credits.GameScreen;
import com.taltavik.newgameproject.credits.LevelSelectScreen;
import com.taltavik.newgameproject.credits.SplashScreen;
import com.taltavik.newgameproject.credits.StageSelectScreen;
import com.taltavik.newgameproject.credits.StoryScreen;
import com.taltavik.riextensions.admanager.AdListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.services.DeviceInitializer;
import com.taltavik.riextensions.utilities.AdConfig;

public class GameAdController implements AdListener {
    public static boolean adsDisabled = false;
    public static boolean adShowing = false;
    /**
     * Kept in step with GameStorage by saveGamePlayViewState and reloaded by restoreSavedState.
     */
    public static boolean wasInsideGamePlayView = false;


    public static boolean adsPaused = false;
    public static boolean adsAllowed = true;
    public static boolean adsPending = false, interstitialPending = false;
    public static int adInterval = 50;
    public static int activeAdId = -1;
    public static boolean adsEnabledFlag = true;
    public static boolean adsForcedOff = false;
    public static boolean interstitialShown = false;
    public static boolean videoAdShown = false;
    public static boolean gpgsConnecting = false;
    public static float gameSpeed = 1.0f;
    public static boolean usePlatformAds = false;
    public static String pendingAdUrl = null;
    public static int adRequestId = 10010;

    private static GameAdController instance;
    static boolean initialized = true;

    /**
     * Written by goToScene before any ad is shown, so onReturnFromAd and onAdClosed can still tell
     * which scene was requested while the ad is up.
     */
    private static int lastSceneId = -1; //CONTAINS THE SCENE ID OF THE CURRENT ACTIVE SCREEN

    /**
     * The stored book index defaults to the current entry's own index, so with no saved key the
     * same entry is selected again. Any exception, such as a stored index that Integer.parseInt
     * rejects, is printed and swallowed. The flag may already hold its new value by then, and it
     * is returned either way.
     */
    public static boolean restoreSavedState() {
        try {
            wasInsideGamePlayView = GameStorage.read("wasInsideGamePlayView", "false").equals("true") ? true : false;
            BookLibrary.getInstance().setCurrentEntry((BookEntry) BookLibrary.getInstance().getEntries().get(Integer.parseInt(GameStorage.read("SelectedBook", "" + BookLibrary.getInstance().getEntries().indexOf(BookLibrary.getInstance().getCurrentEntry())))));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return wasInsideGamePlayView;
    }

    /**
     * Writes the same two keys that restoreSavedState reads back.
     */
    public static void saveGamePlayViewState(boolean wasInsideGamePlayView) {
        try {
            GameAdController.wasInsideGamePlayView = wasInsideGamePlayView;
            GameStorage.save("wasInsideGamePlayView", "" + GameAdController.wasInsideGamePlayView);
            GameStorage.save("SelectedBook", "" + BookLibrary.getInstance().getEntries().indexOf(BookLibrary.getInstance().getCurrentEntry()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void initialize() {
        // True only when PlatformService.getDayOfWeek returns 0 or 6.
        usePlatformAds = PlatformService.getDayOfWeek() == 0 || PlatformService.getDayOfWeek() == 6;
        instance = new GameAdController();
        DialogAssets.load();
        adShowing = false;
        gameSpeed = 1.0f;
    }


    /**
     * adsForcedOff can only push adsDisabled to true here; this method never sets it back to
     * false. Layers and chapter 1 are set up whatever the ad state, and the three ad keys are
     * cached only when ads stay enabled.
     */
    public static void setupAds() {
        Layers.initDefaults();
        LevelManager.initChapter(1);
        if (adsForcedOff) {
            adsDisabled = true;
        }
        if (adsDisabled) {
            AdManager.disableAds();
        } else {
            AdManager.enableAds();
        }

        DebugManager.logWithLevel("disable Ads" + adsDisabled, (short) 1);

        if (!adsDisabled) {
            AdManager.cacheAd("start");
            AdManager.cacheAd("video1");
            AdManager.cacheAd("nativeAd1");
        }

    }

    public static void startApp() {

        connectGpgs();
        ResourceManager.enabled = false;
        AdManager.setListener(new GameAdController());
        GameAdController.initialize();
        GameManager.currentCanvas = SceneFactory.createInitialScene();
    }


    /**
     * For any type other than the splash, half the screen size is sent first, using integer
     * division, so a 1081 by 721 screen sends 540 and 360. The id then goes to the current canvas,
     * which must not be null.
     */
    public static void onSceneEvent(int type)
    {
        // 516 is the splash scene
        if (type != 516) {
            PlatformService.sendPair(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        }
        GameManager.currentCanvas.setPendingId(type);
    }


    public static void goToScene(int sceneId) {
        // The old canvas is held in a local because currentCanvas is cleared before resources are
        // disposed and the canvas is destroyed. Until changeScene runs, no canvas is current.
        Canvas lastCanvas = GameManager.currentCanvas;
        GameManager.unusedCounter = lastCanvas.canvasId;
        GameManager.currentCanvas = null;
        ResourceManager.disposeAll();
        lastCanvas.onDestroy();
        lastSceneId = sceneId;
        //check if ad needs to be showed

        if (lastCanvas instanceof GameScreen && sceneId == 508) {
            if (!adsDisabled && AdManager.isAdCached("start")) {
                interstitialPending = true;
                AdManager.showAd("start");
            } else if (!adsDisabled && AdManager.isAdCached("middle")) {
                interstitialPending = true;
                AdManager.showAd("middle");
            } else {
                changeScene(sceneId);
            }

        } else
            changeScene(sceneId);
    }

    /**
     * An id not listed leaves currentCanvas unchanged. Scene 506 is built by StoryScreen for the
     * current level.
     */
    public static void changeScene(int sceneId) {
        switch (sceneId) {
            case 508:
                GameManager.currentCanvas = new BookLibraryScreen();
                break;
            case 500:
                GameManager.currentCanvas = new GameScreen();

                break;
            case 504:
                GameManager.currentCanvas = new LevelSelectScreen();
                break;
            case 502:
                GameManager.currentCanvas = new CreditsScreen();
                break;
            case 300:
                GameManager.currentCanvas = new CreditsScreen2();
                break;


            case 516:
                GameManager.currentCanvas = new SplashScreen();
                break;
            case 522:
                GameManager.currentCanvas = new StageSelectScreen();
                break;
            case 506:
                GameManager.currentCanvas = StoryScreen.createForCurrentScene();
                break;
        }
        // Runs for every id except the splash, including ids the switch does not list.
        if (sceneId != 516)
            GameApplication.instance.platform.stop();
    }


    /**
     * Plays the forward button sound and nothing else; no ad is shown from here.
     */
    public static void showPendingAd() {
        SoundManager.playSound(GameConstants.SoundIds.buttonForwardSound, false);
    }

    @Override
    public void onAdShown() {
        adShowing = true;
        DebugManager.logWithLevel("onadshown", (short) 1);
    }

    @Override
    public void onReturnFromAd() {
        try {
            DebugManager.logWithLevel("onReturnFromAdEvent ", (short) 1);
            adShowing = false;

            SceneSwitcher.queueSceneSwitch(lastSceneId);
            if (lastSceneId == 500) {
                SceneManager.getInstance().handleText("adExit");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClosed() {
        if (lastSceneId == 500) {
            SceneManager.getInstance().handleText("adExit");
        }
    }

    /**
     * Shows the first cached ad among start, middle and end, then caches the next key in the cycle
     * start, middle, end, start. With only middle cached, it shows middle, caches end and returns
     * 3. With none cached, it caches start and returns 2.
     */
    public static int showNextAd() {
        if (AdManager.isAdCached("start")) {
            AdManager.showAd("start");
            AdManager.cacheAd("middle");
            return 3;
        } else if (AdManager.isAdCached("middle")) {
            AdManager.showAd("middle");
            AdManager.cacheAd("end");
            return 3;
        } else if (AdManager.isAdCached("end")) {
            AdManager.showAd("end");
            AdManager.cacheAd("start");
            return 3;
        } else {
            AdManager.cacheAd("start");
            return 2;
        }
    }

    @Override
    public void onVideoSkipped() {
        DebugManager.logInfo("//** User Skipped Video");
        activeAdId = -1;
    }

    @Override
    public void onVideoCompleted() {
        if (pendingAdUrl != null) {
            SoundManager.playSound(GameConstants.SoundIds.itemBoughtSound, false);
        }
    }

    @Override
    public void onAdConfig(AdConfig config) {

    }

    @Override
    public void onAdDownloaded(String adKey) {
        DebugManager.logInfo("onAdDownloadEvent(" + adKey + ")");
        GameManager.currentCanvas.onStringEvent(adKey);
    }

    @Override
    public void onAdDownloadFailed(String adKey) {
        GameManager.currentCanvas.onSecondaryEvent(adKey);
        DebugManager.logInfo("onAdDownloadFailed(" + adKey + ")");
        activeAdId = -1;
    }

    @Override
    public void onAdEnded() {
    }

    /**
     * gpgsConnecting stays true until the thread ends, whether or not sign-in was tried. The
     * stored flag defaults to "true", so sign-in is tried until a status code of 3 saves "false"
     * and later runs skip it. Boolean.parseBoolean treats any text other than "true", in any case,
     * as false.
     */
    public static void connectGpgs() {
        gpgsConnecting = true;
        new Thread() {
            @Override
            public void run() {

                if (Boolean.parseBoolean(GameStorage.read("shouldConnectGPGS", "true"))) {
                    System.out.print("connecting. gpgs...................");
                    int statusCode = DeviceInitializer.signIn();
                    System.out.print("status code is...................." + statusCode);
                    if (statusCode == 3)
                    {
                        GameStorage.save("shouldConnectGPGS", "false");
                    }
                }
                gpgsConnecting = false;
            }
        }.start();
    }

}
