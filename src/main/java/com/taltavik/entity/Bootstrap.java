/*
 * Runs one static method on each of 33 engine and game classes, one after another in a single
 * fixed sequence. The class keeps no state of its own and takes no arguments. It takes no lock and
 * catches nothing, so an exception from any call stops every call listed after it.
 */
package com.taltavik.entity;

import com.taltavik.camera.CameraManager;
import com.taltavik.camera.CameraNode;
import com.taltavik.cinematic.CinematicManager;
import com.taltavik.cinematic.Timeline;
import com.taltavik.collider.CollidableObject;
import com.taltavik.entity.input.ControlBase;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.book.screen.Transition;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.EnergyBallEntity;
import com.taltavik.newgameproject.GameFlags;
import com.taltavik.newgameproject.GameSession;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.Mover;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveSpawner;
import com.taltavik.newgameproject.credits.BookLibraryScreen;
import com.taltavik.newgameproject.credits.CreditsScreen;
import com.taltavik.newgameproject.credits.CreditsSection;
import com.taltavik.newgameproject.credits.GameScreen;
import com.taltavik.newgameproject.credits.StoryScreen;
import com.taltavik.newgameproject.credits.TextLine;
import com.taltavik.newgameproject.screens.LoadingScreen;
import com.taltavik.newgameproject.screens.MenuScreen;
import com.taltavik.newgameproject.transition.FadeTransition;

/**
 * Resets the static state of the engine and game classes, in a fixed order.
 */
public class Bootstrap {
    /**
     * Order is the only rule kept here: each call runs after all the calls above it have returned.
     * A new reset therefore has to go below any call whose effects it depends on.
     */
    public static void initializeAll() {
        CameraManager.dispose();
        CameraNode.onLoad();
        // CameraController.reset has an empty body, so this call changes no state; the static
        // shakeRunning flag keeps whatever value it had.
        CameraController.reset();
        CinematicManager.disposeAll();
        Timeline.initStatics();
        CollidableObject.applyLightScale();
        ControlBase.initialize();
        GameEntity.initStatics();
        GameObject.applyLightScale();
        CanvasRegistry.clearAll();
        CameraController2.computeVolumeFromY();
        SingletonObject.applyLightScale();
        AdditiveObjectManager.relinkParent();
        MapManager.disposeStatics();
        PromoState.clear();
        GuiAssets.disposeAll();
        EnergyBallEntity.computeVolumeFromX();
        GameFlags.init();
        GameSession.clearGameState();
        FadeTransition.resetStatics();
        LoadingScreen.preload();
        MenuScreen.resetStatics();
        Mover.computeVolumeFromY();
        CreditsSection.releaseFont();
        TextLine.clearFont();
        CreditsScreen.warmUp();
        GameScreen.disposeStates();
        BookLibraryScreen.releaseInstances();
        StoryScreen.disposeCache();
        WaveSpawner.computeVolumeFromY();
        WaveManager.computeVolumeFromY();
        Transition.initStatic();
        // The SceneManager call runs last, after every screen, transition and wave class above has
        // been handled.
        SceneManager.disposeInstance();
    }
}
