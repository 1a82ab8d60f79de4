/*
 * Base for a screen that GameManager drives. It holds the child objects that GameManager updates,
 * paints and feeds input to, and it takes the update and input calls itself when it has no
 * children. A scene change requested through setPendingId is carried out at the end of finish(),
 * after the screen's own logic and the transition step, so the switch comes after that frame's
 * logic.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.config.DebugStats;
import com.taltavik.core.ObjectList;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.Transition;

abstract public class Canvas {
    /**
     * Re-entry guard for release().
     */
    boolean isClearing = false;

    public int canvasId;

    protected ObjectList<BoundsChecker> childObjects;


    /**
     * -999 means no scene change is queued.
     */
    private int pendingId = -999;

    public Canvas() {
        childObjects = new ObjectList<BoundsChecker>();
    }

    /**
     * GameManager calls this once per update while the canvas has no children. It clears the
     * skeleton stats, runs updateLogic, advances the transition, then hands any queued scene id to
     * GameAdController and resets the queue.
     */
    final public void finish() {
        DebugStats.clearSkeletons();
        updateLogic();
        Transition.updateTransition();

        if (pendingId != -999) {
            GameAdController.goToScene(pendingId);
            pendingId = -999;
        }
    }

    public void lateUpdateHook() {

    }

    abstract public void updateLogic();

    abstract public void keyPressed(final int keyCode);

    abstract public void handleSwipe(int m, int xi);

    abstract public void pointerPressed(final int pointer, final int x, final int y);

    abstract public void userSelectionReceived(int fromCanvas, int selection, String[] selectedOptions);

    abstract public void userInputReceived(int msgType, String msgValue);

    abstract public void paintGUI(PolygonSpriteBatch gfx);

    abstract public void paint(PolygonSpriteBatch gfx, float alpha);

    abstract public void paint3D(ModelBatch gfx);

    abstract public void onBackKey();

    abstract public void keyReleased(final int keyCode);

    abstract public void pointerReleased(final int pointer, final int x, final int y);

    abstract public void pause();

    abstract public void pointerDragged(final int pointer, final int x, final int y);

    abstract public void resume();


    /**
     * Empties the child list and drops it. After this, addChild, removeChild and GameManager's
     * child loops would meet a null list, so it should be called only once the canvas is out of
     * use.
     */
    public void release() {
        if (!isClearing) {
            isClearing = true;

            if (childObjects != null)
                childObjects.clear();
            childObjects = null;

            isClearing = false;
        }
    }

    abstract public void onDestroy();

    public void onStart() {

    }


    public void addChild(BoundsChecker o) {

        childObjects.add(o);

    }

    public void removeChild(BoundsChecker o) {
        childObjects.remove(o);
    }

    public ObjectList<BoundsChecker> getChildren() {
        return childObjects;
    }

    /**
     * Queues a scene change for the end of the next finish(). A later call made before then
     * replaces the id, and passing -999 cancels it.
     */
    public void setPendingId(int id) {
        this.pendingId = id;
    }

    public void onStringEvent(String s) {

    }

    public void onSecondaryEvent(String s) {

    }

    public int getLayer() {
        return -1;
    }
}
