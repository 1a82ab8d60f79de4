package com.taltavik.book.screen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameManager;
import com.taltavik.newgameproject.GuiAssets;

/**
 * Shows a black screen for the 0.5 s timer, then hands update and drawing to its SceneManager.
 */
public class Transition {
    public static int finished = 0;
    boolean cancelled = false;
    private SceneManager fadeController;
    CountdownTimer fadeTimer;
    private boolean ready;

    public static void initStatic(){

    }

    public Transition(){
        GuiAssets.loadFonts();
        this.fadeController = new SceneManager();
        this.fadeTimer = new CountdownTimer(0.5f);
        this.fadeTimer.start();
        this.ready = false;
    }

    public void cancel(){
        // The flag blocks re-entry only while disposing; it is cleared at the end. After cancel
        // the controller is null, and only draw and the key handlers check for that.
        if(cancelled)return;
        cancelled = true;
        if(fadeController != null) fadeController.dispose();
        fadeController = null;
        cancelled = false;
    }

    public void onPress(int token) {
        if(fadeController != null) fadeController.onAction(token);
    }

    public void onRelease(int b) {
        if(fadeController != null) fadeController.onKeyEvent(b);
    }

    public void update() {

        // Until the timer fires, the controller receives no updates.
        if(ready) {
            fadeController.update();
        }else{
            // Using timer to show a black screen while
            // initializing a fade controller
            if(fadeTimer.tick()){
                // Paused so the timer does not keep ticking once ready.
                fadeTimer.pause();
                ready = true;
            }
        }
    }

    public void draw(PolygonSpriteBatch polygonSpriteBatch) {
        if(ready) {
            if(fadeController != null)fadeController.render(polygonSpriteBatch);
        }else{
            // While loading show a black screen
            Bitmap.drawPixelBox(polygonSpriteBatch,0,0,GameManager.screenWidth,GameManager.screenHeight,0,0,0, 255);
        }
    }

    public void onTouchDown(int id, int x, int y) {
        this.fadeController.onTouchDown(id, x, y);
    }

    public void onTouchUp(int id, int x, int y) {
        this.fadeController.onTouchEvent(id, x, y);
    }
}
