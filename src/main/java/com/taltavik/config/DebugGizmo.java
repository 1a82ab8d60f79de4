/*
 * A movable debug crosshair whose position is stepped by keys through static flags that all
 * instances share. onKeyDown and onKeyUp set and clear four flags for key codes 114 to 117. Each
 * onEnter call reads the flags and moves the position by the velocity along one axis. drawSprite
 * subtracts the camera offset from the world position and draws a cross, four corner brackets and
 * a centre dot.
 */
package com.taltavik.config;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;

public class DebugGizmo extends GameObject {

    /**
     * Starts at the given point. The velocity is a fixed step of 50 units for each onEnter call on
     * each axis, not a rate per second.
     */
    DebugGizmo(float _x, float _y){
        super(-1);
        position = new Vector32(_x,_y);
        velocity = new Vector32(50,50);
    }

    /**
     * These are static, so key input moves every DebugGizmo together. Only onKeyDown and onKeyUp
     * write them.
     */
    private static boolean decYHeld, incYHeld, incXHeld, decXHeld;

    /**
     * Key codes outside 114 to 117 fall through the switch and leave all flags unchanged.
     */
    public static void onKeyDown(int keyCode){
        switch (keyCode){
            case 114:
                decYHeld = true;
                break;
            case 115: // down
                incYHeld = true;
                break;
            case 116: // left
                decXHeld = true;
                break;
            case 117: //right
                incXHeld = true;
                break;
        }
    }

    /**
     * This must list the same key codes as onKeyDown, or a flag stays set after its key is
     * released.
     */
    public static void onKeyUp(int keyCode){
        switch (keyCode){
            case 114:
                decYHeld = false;
                break;
            case 115: // down
                incYHeld = false;
                break;
            case 116: // left
                decXHeld = false;
                break;
            case 117: //right
                incXHeld = false;
                break;
        }
    }

    @Override
    public void onComplete(int i) {

    }

    @Override
    public void onEvent(int i, float v, String s) {

    }

    @Override
    public boolean canUpdate(BoundingBox boundingBox) {
        return true;
    }

    @Override
    public boolean allowsInput(BoundingBox boundingBox) {
        return true;
    }

    @Override
    public boolean isMarked() {
        return false;
    }

    @Override
    public void init() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onEnter() {
        // Only one direction applies per call, and the else-if order sets its priority: decreasing
        // Y, then increasing Y, then decreasing X, then increasing X. For example, at (0,0) with
        // decYHeld and decXHeld both set, one call gives (0,-50) and X is untouched.
        if(decYHeld){
            position.y -= velocity.y;
        }else if(incYHeld){
            position.y += velocity.y;
        }else if(decXHeld){
            position.x -= velocity.x;
        }else if(incXHeld){
            position.x += velocity.x;
        }

    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 offSet) {
        // The horizontal bar is 45 wide and starts 20 left of the position. The vertical bar is 45
        // tall and starts 20 above it. Together they cross near the position on screen.
        Bitmap.drawPixelBox(g,position.x-offSet.x-20,position.y-offSet.y,45,5,255,255,255,255);
        Bitmap.drawPixelBox(g,position.x-offSet.x,position.y-offSet.y-20,5,45,255,255,255,255);

        // corner markers
        Bitmap.drawPixelBox(g,position.x-offSet.x-150,position.y-offSet.y-150, 5, 45, 255, 255, 255, 255);
        Bitmap.drawPixelBox(g,position.x-offSet.x-150,position.y-offSet.y-150, 45, 5, 255, 255, 255, 255);

        Bitmap.drawPixelBox(g,position.x-offSet.x+150,position.y-offSet.y+150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixelBox(g,position.x-offSet.x+150-40,position.y-offSet.y+150, 45, 5, 255, 255, 255, 255);

        Bitmap.drawPixelBox(g,position.x-offSet.x-150,position.y-offSet.y+150, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixelBox(g,position.x-offSet.x-150,position.y-offSet.y+150, 45, 5, 255, 255, 255, 255);

        Bitmap.drawPixelBox(g,position.x-offSet.x+150,position.y-offSet.y-150+50, 5, -45, 255, 255, 255, 255);
        Bitmap.drawPixelBox(g,position.x-offSet.x+150-40,position.y-offSet.y-150+5, 45, 5, 255, 255, 255, 255);

        // Blue 5x5 dot whose top-left corner sits at the exact position.
        Bitmap.drawPixelBox(g,position.x-offSet.x,position.y-offSet.y,5,5, 0, 0, 255, 255);

    }
}
