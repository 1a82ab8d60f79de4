package com.taltavik.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.core.GameApplication;
import com.taltavik.core.PlatformService;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.credits.GameScreen;
import com.taltavik.newgameproject.screens.LoadingScreen;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Queues scene switches: a runnable is posted through Gdx that waits one
 * second and then applies the switch. Only one switch is queued at a time.
 */
public class SceneSwitcher {

    /** The queued switch runnable, or null once it has run. */
    private static Runnable changing = null;

    /**
     * Queues a switch to the given scene id unless a switch is already queued.
     */
    public static synchronized void queueSceneSwitch(final int id) {
        Logger.log("changinggggggggg");
        // A call made while the runnable is still in the queue is dropped, not queued after it.
        if(!isQueued()) {
            changing = new Runnable() {
                @Override
                public void run() {
                    // The thread that runs this waits one second before switching.
                    PlatformService.sleepThread(1000);
                    applySceneSwitch(id);
                    // Cleared only after the switch, so isQueued compares against null once the
                    // switch is done.
                    synchronized (SceneSwitcher.class) {
                        if (changing == this) {
                            changing = null;
                        }
                    }
                }
            };
            Gdx.app.postRunnable(changing);
        }
    }

    /**
     * Checks whether the pending runnable is still in the application's runnable queue.
     */
    private static boolean isQueued(){
         // Matches by equals against the stored runnable. A null queue counts as not queued.
         Array<Runnable> actionQueue = GameApplication.instance.platform.getPendingTasks();
         if(actionQueue != null){
             for(Runnable r : actionQueue){
                 if(r.equals(changing)){
                     return true;
                 }
             }
             return false;
         }

         return false;
    }

    /**
     * Applies the scene switch.
     *
     * BRANCHING:
     *   - GameScreen active                 → adInterval = 50
     *   - adInterval == 54                  → adInterval = 50
     *   - GameManager.currentCanvas == null → changeScene(id), except for id 500
     *                                         while running or while the loading screen shows
     *   - otherwise                         → currentCanvas.onStart()
     */
    public static synchronized void applySceneSwitch(int id) {
        // On GameScreen, or when adInterval is 54, only adInterval is reset to 50. No scene change
        // and no onStart happen.
        if(GameManager.currentCanvas instanceof GameScreen) {
            int saved = GameAdController.adInterval;
            GameAdController.adInterval = 50;
        } else if (GameAdController.adInterval == 54) {
            GameAdController.adInterval = 50;
        } else {
            if (GameManager.currentCanvas == null) {
                // && binds tighter than ||, so id 500 switches only when the app is not running
                // and the loading screen is hidden. Any other id always switches.
                if (id != 500 || !GameApplication.instance.running && !LoadingScreen.isShowing) {
                    GameAdController.changeScene(id);
                }
            } else {
                GameManager.currentCanvas.onStart();
            }
        }
    }
}
