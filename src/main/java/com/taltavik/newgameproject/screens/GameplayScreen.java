/*
 * Runs gameplay around a transition whose integer state decides each frame's work. load creates a
 * FadeTransition, and onEnter resets it to state 0, starting a fade when the static Transition is
 * finished. update turns state 1 into a level restart or a pending callback, then moves to state
 * 2, and in state 3 calls GameplayView.setState with null. paintGUI and onRender pick what to draw
 * from the same state. load has to run before onEnter or update, which use the transition without
 * a null check.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.GameScreen;
import com.taltavik.entity.MapManager;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.Transition;
import com.taltavik.newgameproject.transition.FadeTransition;
import com.taltavik.newgameproject.views.GameplayView;

public class GameplayScreen extends GameScreen
{

    /**
     * Created in load and dropped in dispose; update, paintGUI and onRender all branch on its
     * states 0 to 3.
     */
    protected com.taltavik.newgameproject.transition.Transition currentTransition;

    boolean disposing11 = false;

    /**
     * When set, state 1 runs it instead of the checkpoint restart and then clears it, so each
     * callback runs once.
     */
    private Callback pendingCallback;

    protected GameplayScreen()
    {
        super(0, null);
    }

    @Override
    public void dispose() {

        // Re-entry guard: if super.dispose leads back here, the nested call returns at once;
        // clearing the flag at the end lets a later dispose run in full.
        if (disposing11) return;
        this.disposing11 = true;

        if (this.currentTransition != null) this.currentTransition.dispose();
        this.currentTransition = null;

        super.dispose();
        this.disposing11 = false;
    }

    @Override
    public void load()
    {
        currentTransition = new FadeTransition();
    }

    @Override
    public void update()
    {
        currentTransition.update();

        if (currentTransition != null)
        {
            switch (currentTransition.getState())
            {
                // Both branches end by setting state 2, so this case does not repeat on the next
                // frame unless the state is set back to 1.
                case 1:
                    if (pendingCallback == null)
                    {
                        restartFromCheckpoint();
                    }
                    else
                    {
                        pendingCallback.execute();
                        pendingCallback = null;
                        currentTransition.setState(2);
                    }
                    break;

                case 3:
                    GameplayView.setState((GameScreen) null);
                    break;
            }
            GameplayView.releaseAssets();
        }
    }

    private void restartFromCheckpoint() {
        DebugManager.logInfo("RESTART FROM CHECKPOINT");
        GameplayView.startActiveLevel();
        currentTransition.setState(2);
    }
    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // State 1 gets a cleared screen instead of the map; every other state draws the map.
        if(currentTransition != null) {
            if(currentTransition.getState() != 1) {
                MapManager.getInstance().render(spriteBatch);
            } else if(currentTransition.getState() == 1) {
                Bitmap.clearScreen();
            }
        }
    }

    @Override
    public void onRender(PolygonSpriteBatch spriteBatch) {
        // State 1 draws no transition, and nothing is drawn at all while LevelManager.loading is
        // set.
        if (currentTransition != null && !LevelManager.loading) {
            switch (currentTransition.getState()) {
                case 0:
                case 2:
                case 3:
                    currentTransition.render(spriteBatch);
                    break;
            }
        }
    }

    @Override
    public void onEnter()
    {
        // Refreshes the inner transition object before resetting the state to 0.
        currentTransition.currentTransition.refresh();
        currentTransition.setState(0);
        if (Transition.isFinished())
        {
            Transition.startFade();
        }
    }

    @Override
    public void onExit()
    {
        Transition.switchTo(0.5f, Transition.nextSceneName, -1);
    }

    @Override
    public void keyPressed(int keyCode)
    {
    }

    @Override
    public void keyReleased(int keyCode)
    {
    }

    @Override
    public void pointerPressed(int id, int x, int y)
    {
    }

    @Override
    public void pointerReleased(int id, int x, int y)
    {
    }

    @Override
    public void pointerDragged(int id, int x, int y)
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStringEvent(String string)
    {

    }

    @Override
    public void userSelectionReceived(int selectionId, int index, String[] options) {

    }

    @Override
                    public void onComplete(int type) {
    }

    @Override
    public void onEvent(int type, float timeStamp, String eventName) {
    }

}
