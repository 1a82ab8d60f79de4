package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.AnimationEventListener;

/**
 * Base for screens held by a Canvas. Screens are animation listeners whose callbacks do nothing by
 * default.
 */
public abstract class GameScreen implements AnimationEventListener{
    public int screenId;
    public Canvas manager;
    boolean disposing = false;

    public GameScreen(int id, Canvas manager) {
        this.screenId = id;
        this.manager = manager;
    }
    public abstract void onBackKey();


    public abstract void paintGUI(PolygonSpriteBatch graphics);

    public abstract void paint(PolygonSpriteBatch graphics);

  
    public abstract void pause();

    public abstract void resume();

    public abstract void update();

    public static void onLoad() {

    }
    public abstract void onDestroy();

    /**
     * The flag stops re-entry if release() leads back here. Clearing the manager makes later calls
     * do nothing.
     */
    public void dispose() {
        if (disposing)
            return;
        disposing = true;
        if (manager != null)
            manager.release();
        manager = null;
        disposing = false;
    }

    public abstract void pointerPressed(int p, int x, int y);

   
    public abstract void pointerDragged(int p, int x, int y);

  
    public abstract void pointerReleased(int p, int x, int y);

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    /**
     * By default a refresh just pauses the screen.
     */
    public void refresh() {
        pause();
    }

    public abstract void onMessage(String msg);

    public void onPause() {

    }

    @Override
    public String toString() {
        return "Screen: " + screenId;
    }

    @Override
    public void onComplete(int trackIndex) {

    }

    @Override
    public void onEvent(int i, float v, String s) {

    }
    public abstract void userSelectionReceived(int reqCode, int selectedOption, String items[]);
}
