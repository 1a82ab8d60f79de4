/*
 * Holds a bitmap with a position and an angle, which callers move relatively or set absolutely. It
 * draws through Bitmap.drawBitmap using the screen height and a scale derived from
 * GameManager.dataStore.scale.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;

public class Pointer {

  
    public int width, height;
    public float x, y;
    private float angle;
    boolean ready = false;
    public Bitmap image;

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public Pointer(Bitmap image) {
        this.image = image;
        init();
    }

    /**
     * width and height are read once here and do not follow later changes to image.
     */
    private void init() {
        width = image.getWidth();
        height = image.getHeight();
        x = 0;
        y = 0;
        angle = 0;
        image.setFilter(0,1);
    }

    public void move(float x, float y) {
        setPosition(this.x + x, this.y + y);
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void draw(PolygonSpriteBatch g) {
        // Inverse of the global scale, so a scale of 2 gives 0.5.
        float scaleX=1.0f/GameManager.dataStore.scale;
        Bitmap.drawBitmap(g,image,x,angle,0,(int)y,width,GameManager.screenHeight,0xff,0xff,0xff,0xff,0,image.getHeight()/2,0,1,scaleX);
    }
}
