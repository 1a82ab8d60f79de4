package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A state that credits.GameScreen switches to with setState and runs as currentState, known by
 * its screenId. GameScreen gives every hook a default.
 */
public abstract class GameState {
    public int screenId;

    protected GameState(int id) {
        screenId = id;
    }

    /** Runs once before the first onEnter. */
    public abstract void initialize();

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void update();

    public abstract void lateUpdate();

    public abstract void paint(PolygonSpriteBatch graphics);

    public abstract void paintGUI(PolygonSpriteBatch graphics);

    public abstract void keyPressed(int keyCode);

    public abstract void keyReleased(int keyCode);

    public abstract void pointerPressed(int p, int x, int y);

    public abstract void pointerDragged(int p, int x, int y);

    public abstract void pointerReleased(int p, int x, int y);

    public abstract void userInputReceived(String input);

    public abstract void dispose();
}
