package com.taltavik.newgameproject;

import com.taltavik.entity.Canvas;
import com.taltavik.newgameproject.credits.SplashScreen;

public class SceneFactory {

    /**
     * The first scene is always the splash screen, scene 516 in GameAdController.changeScene.
     */
    public static Canvas createInitialScene() {
        return new SplashScreen();
    }
}
