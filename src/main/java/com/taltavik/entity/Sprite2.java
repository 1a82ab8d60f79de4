/*
 * A positioned, scalable screen element whose type, set by the factory that builds it, selects its
 * behaviour. Type 0 is an invisible box, 1 a single image, 2 a frame animation and 3 a text label
 * drawn with a BitmapFont. setPosition keeps the integer bounds left, right, top and bottom
 * centred on x and y, and contains tests points against them. Callers advance animation with
 * nextFrame and hide the sprite with flashTimer, which decayFlash counts down.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.Marker;

public class Sprite2 {

    public int width, height;
    public Bitmap[] frames;
    public int frameIndex;
    public boolean visible;
    public String name;    
    protected int id;
    protected int left, right, top, bottom;
    protected float x, y;
    private short type;
    boolean disposing=false;
    private float scaleX=1,scaleY=1;
    /**
     * While positive the sprite is not drawn; decayFlash turns 20 into 3.33 and then -13.33, so
     * two calls bring it back.
     */
    public float flashTimer = 0;
    protected Marker data;
    public BitmapFont renderer;

    protected Sprite2(int id) {
        this.id = id;
        data = null;
        // Every sprite starts with the shared Bitmap.font as its label renderer.
        renderer = Bitmap.font;
    }

    public static Sprite2 create(int id, String name, int x, int y, int w, int h) {
        return Sprite2.createScaled(id, name, x, y, w, h, 1);
    }

    /**
     * width already includes scale, and setPosition multiplies by scale again. So w=100 at scale 2
     * gives width 200 and bounds 200 either side of x.
     */
    public static Sprite2 createScaled(int id, String name, int x, int y, int w, int h, float scale) {
        Sprite2 p = new Sprite2(id);
        p.scaleX = scale;
        p.scaleY = scale;
        p.width = (int) (w * scale);
        p.height = (int) (h * scale);
        p.setPosition(x, y);
        p.type = 3;
        p.visible = true;
        p.name = name;
        return p;
    }

     public static Sprite2 createWithRenderer(int id, String name, int x, int y, int w, int h, float scale, BitmapFont renderer) {
        Sprite2 p = new Sprite2(id);
        p.scaleX = scale;
        p.scaleY = scale;
        p.width = (int) (w * scale);
        p.height = (int) (h * scale);
        p.setPosition(x, y);
        p.type = 3;
        p.visible = true;
        p.name = name;
        p.renderer = renderer;
        return p;
    }
     
    public static Sprite2 createAt(int id, float x, float y, float w, float h) {
        Sprite2 p = new Sprite2(id);
        p.width = (int) w;
        p.height = (int) h;
        p.setPosition(x, y);
        p.type = 0;
        p.visible = false;
        return p;
    }

    public static Sprite2 createFromImage(int id, float x, float y, Bitmap image, float w, float h) {
        Sprite2 p = Sprite2.createAt(id, x, y, w, h);
        p.frames = new Bitmap[1];
        p.frames[0] = image;
        p.frameIndex = 0;
        p.type = 1;
        p.visible = true;
        return p;
    }

    public static Sprite2 createFromImageSized(int id, float x, float y, Bitmap image) {
        return Sprite2.createFromImage(id, x, y, image, image.getWidth(), image.getHeight());
    }

    public static Sprite2 createFromFrames(int id, int x, int y, Bitmap[] frames, float w, float h) {
        // Builds through createFromImage with a null image, then replaces the one-slot array with
        // frames.
        Sprite2 p = Sprite2.createFromImage(id, x, y, null, w, h);
        p.frames = frames;
        p.frameIndex = 0;
        p.type = 2;
        return p;
    }

    public static Sprite2 createFromImageScaled(int id, String name, int x, int y, Bitmap image, float scale) {
        Sprite2 p = Sprite2.createFromImage(id, x, y, image, image.getWidth(), image.getHeight());
        p.scaleY = scale;
        p.scaleX = scale;
        p.name = name;
        // Re-applying the same position recomputes the bounds with the new scale; createFromImage
        // computed them at scale 1.
        p.setPosition(p.getX(), p.getY());
        return p;
    }

    public static Sprite2 createAnimated(int id, int x, int y, Bitmap[] frames) {
        // frames must be non-empty; its first frame fixes width and height.
        Sprite2 p = Sprite2.createFromFrames(id, x, y, frames, frames[0].getWidth(), frames[0].getHeight());
        p.scaleX = 1;
        p.scaleY = 1;
        return p;
    }

    /**
     * Only references are dropped; the Bitmaps themselves are not disposed here, and disposing is
     * cleared again before returning.
     */
    public void dispose(){
        if(!disposing){
            
            disposing = true;
            frames = null;
            data = null;
            disposing = false;
        }
    }
public void decayFlash() {
        if (flashTimer > 0) {
            flashTimer -= 16.6666f;
        }
    }

    public void draw(PolygonSpriteBatch g) {
      drawWithAlpha(g, 255);
    }

    public void drawWithAlpha(PolygonSpriteBatch g, float alpha) {
         // type 0 is never drawn; type 3 draws its name as text
         if (!(flashTimer > 0) && type != 0 && visible) {
            if (type == 3) {
                drawDebug(g);
            } else {
                 // Subtracting half the frame size centres the image on x and y, matching the
                 // bounds.
                 Bitmap.drawBitmapRotated(g,frames[frameIndex], (int)x - frames[frameIndex].getWidth()/2, (int)y - frames[frameIndex].getHeight()/2, frames[frameIndex].getWidth()/2, frames[frameIndex].getHeight()/2, 0, scaleX, scaleY, alpha);
            }
        }
    }

    private void drawDebug(PolygonSpriteBatch g) {

        // nextFrame toggles a label's frameIndex between 0 and 1, so this green bounds box appears
        // on every other frame.
        if (frameIndex > 0) {
            Bitmap.drawRect(g, left, top, (right - left), (bottom - top), 0x00, 0xff, 0x00, 255);
        }
        float nameWidth = Bitmap.font.measure(name) * scaleX * scaleX;
        float nameHeight = Bitmap.font.getLineHeight() * scaleY * scaleY;
        // The centring offsets use the renderer's unscaled width and line height, while the text
        // scale is scaleX squared.
        renderer.drawText(g, name, x - renderer.measure(name)/2, y-renderer.getLineHeight()/2, scaleX*scaleX);
    }

    public void translate(float x, float y) {
        setPosition(this.x + x, this.y + y);
    }

    /**
     * Labels toggle between 0 and 1, animations wrap at frames.length, and other types keep their
     * frame.
     */
    public void nextFrame() {
        if (type == 3) {
            frameIndex++;
            if (frameIndex > 1){
                frameIndex = 0;
            }
        }
        if (type == 2) {
            frameIndex++;
            if (frameIndex >= frames.length ) {
                frameIndex = 0;
            }
        }
    }

    /**
     * Strict comparisons exclude the edges. An invisible sprite, such as a new type-0 box, never
     * contains a point.
     */
    public boolean contains(int x, int y) {
        return (visible && x > left && x < right && y > top && y < bottom);
    }

    public int getId() {
        return id;
    }

    /**
     * Half extents are width or height times scale, halved and truncated to int.
     */
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        left = (int) (this.x - (this.width * scaleX / 2));
        right = (int) ((this.width * scaleX / 2) + this.x);
        top = (int) (this.y - (this.height * scaleY / 2));
        bottom = (int) ((this.height * scaleY / 2) + this.y);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public void setScale(float scale) {
        this.scaleX = scale;
        this.scaleY = scale;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    @Override
    public String toString() {
        String string = super.toString();
        string = string + " ID : " + this.id;
        return string;
    }
}
