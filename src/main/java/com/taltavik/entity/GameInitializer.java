/*
 * Runs a fixed sequence of static calls across the core, entity, camera, dialog, book, cinematic,
 * level, sound and screen classes from one entry point, most of them named as init, reset, clear,
 * release or unload steps. initAll takes no arguments and keeps no state of its own, so every
 * effect lives in the classes it calls.
 */
package com.taltavik.entity;

import com.taltavik.core.Bitmap;
import com.taltavik.core.GameApplication;
import com.taltavik.core.GameStorage;
import com.taltavik.core.MusicPlayer;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SoundEffect;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.entity.dialog.DialogAssets;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.EnergyBallEntity;
import com.taltavik.newgameproject.GameFlags;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.credits.BookLibraryScreen;
import com.taltavik.newgameproject.credits.CreditsScreen;
import com.taltavik.newgameproject.credits.GameScreen;
import com.taltavik.newgameproject.credits.StoryScreen;
import com.taltavik.newgameproject.credits.TextLine;
import com.taltavik.newgameproject.screens.DebugMenu;
import com.taltavik.newgameproject.screens.LoadingScreen;
import com.taltavik.newgameproject.state.GameState;
import com.taltavik.newgameproject.transition.SlideTransition;

/**
 * Resets the static state of the game's classes.
 */
public class GameInitializer {
    /**
     * The calls run in the listed order on the calling thread and nothing is caught, so an
     * exception from any one of them skips every call after it and leaves those classes untouched.
     */
    public static void initAll() {
        // The application and platform classes are called before any storage, entity or screen
        // class; moving a call changes which classes have already run when a later one starts.
        GameApplication.initStatics();
        PlatformService.resetRequestState();
        Bitmap.initialize();
        MusicPlayer.resetCount();
        SoundEffect.startPlaybackThread();
        GameStorage.init();
        PhysicsRegistry.initialize();
        GameManager.reset();
        CanvasRegistry.reset();
        MapManager.resetStatics();
        CameraManager.clearAll();
        DialogAssets.unload();
        BookLibrary.reset();
        AdditiveObjectManager.computeVolumeFromY();
        Cinematic.createJsonReader();
        GeometryUtil.initAttributeNames();
        GameFlags.reset();
        EnergyBallEntity.computeVolumeFromY();
        SoundManager.releaseCache();
        GameState.reset();
        LevelInfo.clearStoryCache();
        LevelManager.reset();
        SlideTransition.resetCounter();
        DebugMenu.closeMenu();
        LoadingScreen.resetShowing();
        GuiAssets.releaseAll();
        TextLine.resetStatics();
        CreditsScreen.resetStatics();
        GameScreen.clearStates();
        BookLibraryScreen.clearInstances();
        StoryScreen.resetCache();
        SceneManager.clearInstance();
        AssetDownloadManifest.resetAssetTracking();
    }
}
