package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class Transition {

    public FadeTransition currentTransition;
    protected int state;
    protected boolean paused;

    boolean busy = false;

    public static void reset() {

    }

    public void refresh() {
        if (busy) {
            return;
        }
        // Re-entrancy guard; no work is done between setting and clearing the flag.
        busy = true;
        busy = false;
    }

    public void start() {
        onStart();
    }

    /**
     * Stops the transition for good: it is paused, so neither onUpdate nor onRender runs again,
     * and the reference to the current transition is dropped.
     */
    public void dispose() {
        paused = true;
        currentTransition = null;
    }

    /**
     * While paused, neither onUpdate nor onRender runs, so state and animation values stay frozen.
     */
    public void update() {
        if (paused) {
            return;
        }
        onUpdate();
    }

    public void render(PolygonSpriteBatch batch) {
        if (paused) {
            return;
        }
        onRender(batch);
    }

    public int getState() {
        return state;
    }

    /**
     * The state is stored before onStateChanged runs, so the hook already sees the new value
     * through getState.
     */
    public void setState(int state) {
        this.state = state;
        onStateChanged(state);
    }

    /**
     * The base version ignores ticks and switches at once; subclasses may override it to delay the
     * change.
     */
    public void enterState(int newState, int ticks) {
        state = newState;
        onStateChanged(newState);
    }

    protected abstract void onStart();

    protected abstract void onUpdate();

    protected abstract void onRender(PolygonSpriteBatch batch);

    protected abstract void onStateChanged(int newState);
}
