package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.AnimationEventListener;

/**
 * Base for screens held by a Canvas. Screens are animation listeners whose callbacks do nothing by
 * default. Every hook does nothing unless a subclass overrides it; the hooks under another name
 * pass on to it (paint to onRender/render, paintGUI to paintGui/renderButtons, onBackKey to
 * onBackPressed, userSelectionReceived to onDialogResult, onComplete to onAnimationComplete).
 */
public abstract class GameScreen extends ScreenState implements AnimationEventListener{
    public Canvas manager;
    boolean disposing = false;

    public GameScreen(int id, Canvas manager) {
        super(id);
        this.manager = manager;
    }
    public void onBackKey() {
        onBackPressed();
    }

    public void onBackPressed() {
    }

    public void paintGUI(PolygonSpriteBatch graphics) {
        paintGui(graphics);
        renderButtons(graphics);
    }

    public void paintGui(PolygonSpriteBatch graphics) {
    }

    public void renderButtons(PolygonSpriteBatch graphics) {
    }

    public void paint(PolygonSpriteBatch graphics) {
        onRender(graphics);
        render(graphics);
    }

    public void onRender(PolygonSpriteBatch graphics) {
    }

    public void render(PolygonSpriteBatch graphics) {
    }

    /** An overlay is drawn in its host's GUI pass. */
    public void draw(PolygonSpriteBatch graphics) {
        paintGUI(graphics);
    }

  
    public void pause() {
    }

    public void resume() {
    }

    public void update() {
    }

    public void lateUpdate() {
    }

    public void initialize() {
        load();
    }

    public void load() {
    }

    public void init() {
    }

    public void onStart() {
    }

    public void onEnter() {
    }

    public void onExit() {
    }

    public void show() {
    }

    public void hide() {
    }

    public void release() {
    }

    public void disposeButtons() {
    }

    public static void onLoad() {

    }
    public void onDestroy() {
    }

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

    public void pointerPressed(int p, int x, int y) {
    }

    /** A host that passes presses and releases alike (BookLibraryScreen's overlay) calls this. */
    public void onPointer(int p, int x, int y) {
        pointerPressed(p, x, y);
    }

   
    public void pointerDragged(int p, int x, int y) {
    }

  
    public void pointerReleased(int p, int x, int y) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * The host calls this each frame in place of its own update (BookLibraryScreen.updateLogic),
     * so it updates the screen.
     */
    public void refresh() {
        update();
    }

    public void onMessage(String msg) {
        onStringEvent(msg);
    }

    public void onStringEvent(String msg) {
    }

    public void userInputReceived(String input) {
        onMessage(input);
    }

    public void onPause() {

    }

    @Override
    public String toString() {
        return "Screen: " + screenId;
    }

    @Override
    public void onComplete(int trackIndex) {
        onAnimationComplete(trackIndex);
    }

    public void onAnimationComplete(int trackIndex) {
    }

    @Override
    public void onEvent(int i, float v, String s) {

    }
    public void userSelectionReceived(int reqCode, int selectedOption, String items[]) {
        onDialogResult(reqCode, selectedOption, items);
    }

    public void onDialogResult(int reqCode, int selectedOption, String items[]) {
    }
}
