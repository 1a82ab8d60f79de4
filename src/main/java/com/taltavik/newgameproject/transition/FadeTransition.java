/*
 * Plays a scene transition in which four black boxes frame a centred window around a placeholder
 * image, and the window's size follows offsetLevel. onUpdate moves offsetLevel down in state 0 and
 * up in state 2 with a step that grows each update, lays out the boxes again, and moves to state 1
 * or 3 once a limit is passed. onStateChanged then pins the values and plays the fade sound, and
 * the current alpha and offset are published in static fields that those state changes read back.
 */
package com.taltavik.newgameproject.transition;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameManager;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;

public class FadeTransition extends Transition {

    /**
     * Static copies of alphaValue and offsetLevel, written at the end of each onUpdate.
     */
    public static float alpha;
    public static float fadeLevel;
    private Bitmap image;

    private float imageX;
    private float imageY;
    private float halfWidth;
    private float halfHeight;
    private float delay;

    private int tint;

    // Bounding Box
    private BoundingBox topPanel;
    private BoundingBox bottomPanel;
    private BoundingBox leftPanel;
    private BoundingBox rightPanel;

    private float fadeStep;
    private float fadeSpeed;
    private float alphaValue;
    private float offsetLevel;

    /** Clears the published fade; Bootstrap.initializeAll calls it. */
    public static void resetStatics() {
        alpha = 0;
        fadeLevel = 0;
    }

    public FadeTransition() {
        // Transition.start runs onStart before the lines below, so onStart sees offsetLevel 0;
        // state is assigned directly, so onStateChanged(0) does not run and tint starts at 0.
        super.start();
        fadeStep = 32f / 1000f;
        fadeSpeed = 5;
        alphaValue = 0;
        offsetLevel = 0;
        state = 0;
        currentTransition = this;
    }

    @Override
    protected void onStart() {
        Bitmap.setPacking(Bitmap.Packing.NONE);
        image = new Bitmap(AssetDownloadManifest.placeholderImagePath);

        layoutPanels();
        paused = false;

        Bitmap.restorePacking();
    }

    /**
     * Create all the bounding boxes around a transparent window
     */
    private void layoutPanels() {
        // These bounds hold only until the next onUpdate, which sets all four boxes again.
        float heightOffset = offsetLevel * image.getHeight(); // Image Height Offset
        float widthOffset = offsetLevel * image.getWidth(); // Image Width Offset
        topPanel = new BoundingBox(-10, -10, GameManager.screenWidth + 20, imageY + 10);
        bottomPanel = new BoundingBox(-10, imageY + heightOffset - 20, GameManager.screenWidth + 10, GameManager.screenHeight - heightOffset - imageY + 10);
        leftPanel = new BoundingBox(-10, imageY - 20, imageX + 10, heightOffset + 10);
        rightPanel = new BoundingBox(imageX + widthOffset - 20, imageY - 20, GameManager.screenWidth - widthOffset - imageX + 10, heightOffset + 10);
    }

    /**
     * Reset the transition
     */
    public void restart() {
        // Needs onStart to have loaded the image; it resets step and offset without calling
        // onStateChanged.
        layoutPanels();

        fadeStep = 32f / 1000f;
        fadeSpeed = 5;
        alphaValue = 0;
        offsetLevel = 0;
    }

    @Override
    protected void onUpdate() {
        switch (getState()) {
            case 0:
                // After restart (offset 0, step 0.032), the offset after n updates is -(0.032n +
                // 0.00025n(n - 1)): n = 14 gives -0.4935 and n = 15 gives -0.5325, so state 1
                // begins on the 15th update.
                alphaValue += fadeSpeed;
                offsetLevel -= fadeStep;

                fadeStep += 0.0005f;
                if (offsetLevel < -0.5f) {
                    setState(1);
                }
                break;
            case 2:
                // Here the step grows half as fast as in state 0, and state 3 begins once the
                // offset reaches 6.5.
                alphaValue -= fadeSpeed;
                offsetLevel += fadeStep;

                fadeStep += 0.00025f;
                if (offsetLevel >= 6.5f) {
                    setState(3);
                }
                break;
        }

        tint = (tint <= 255) ? tint : 255; // Limit Tint value
        // Update Bounding Boxes
        float heightOffset = image.getHeight() * offsetLevel; // Image Height Offset
        float widthOffset = image.getWidth() * offsetLevel; // Image Width Offset
        imageX = GameManager.screenWidth / 2 - image.getWidth() / 2;
        imageY = GameManager.screenHeight / 2 - image.getHeight() / 2;
        // This is the corner of a window widthOffset by heightOffset centred on the screen; for
        // example, width 800, image width 200 and offset 2 give a 400-wide window from x = 200 to
        // 600.
        float boundaryX = GameManager.screenWidth / 2 - widthOffset / 2; // Rect Width Offset Center
        float boundaryY = GameManager.screenHeight / 2 - heightOffset / 2; // Rect Height Offset Center

        // Each box reaches floatingSize, at least 20, into the window; in the example 200 * 0.25 *
        // 2 = 100, so the left box ends at x = 290 and the right box starts at 500.
        float floatingSize = image.getWidth() * 0.25f * offsetLevel; // Floating size of side panels
        if (floatingSize < 20) floatingSize = 20;

        halfWidth = image.getWidth() / 2;
        halfHeight = image.getHeight() / 2;

        // Update top panel
        topPanel.setBounds(-10, -10, GameManager.screenWidth + 20, boundaryY + floatingSize);
        // Update bottom panel
        bottomPanel.setBounds(-10, boundaryY + heightOffset - floatingSize, GameManager.screenWidth + 10, GameManager.screenHeight - heightOffset - boundaryY + floatingSize + 10);
        // Update left panel
        leftPanel.setBounds(-10, boundaryY - 20, boundaryX + floatingSize, heightOffset + 20);
        // Update right panel
        rightPanel.setBounds(boundaryX + widthOffset - floatingSize, boundaryY - 20, floatingSize + (GameManager.screenWidth - widthOffset - boundaryX) + 10, 20 + heightOffset);

        // Written last, so when setState runs earlier in this method, onStateChanged reads the
        // previous update's alpha.
        alpha = alphaValue;
        fadeLevel = offsetLevel;
    }

    @Override
    protected void onRender(PolygonSpriteBatch batch) {
        //Draw top panel
        Bitmap.drawPixelBox(batch, topPanel.getLeft(), topPanel.getBottom(), topPanel.getWidth(), topPanel.getHeight(), 0, 0, 0, tint);
        //Draw bottom panel
        Bitmap.drawPixelBox(batch, bottomPanel.getLeft(), bottomPanel.getBottom(), bottomPanel.getWidth(), bottomPanel.getHeight(), 0, 0, 0, tint);
        //Draw left panel
        Bitmap.drawPixelBox(batch, leftPanel.getLeft(), leftPanel.getBottom(), leftPanel.getWidth(), leftPanel.getHeight(), 0, 0, 0, tint);
        //Draw right panel
        Bitmap.drawPixelBox(batch, rightPanel.getLeft(), rightPanel.getBottom(), rightPanel.getWidth(), rightPanel.getHeight(), 0, 0, 0, tint);

        Bitmap.drawBitmapScaled(batch, image, imageX, imageY, halfWidth, halfHeight, alphaValue, offsetLevel, offsetLevel);
    }

    @Override
    protected void onStateChanged(int newState) {
        if (newState == 1) {
            offsetLevel = -0.5f;
            alphaValue = alpha;
            tint = 255;
        }
        // State 0 restarts the window at offset 5 with alpha 0; states 1 and 3 pin the offset and
        // set tint.
        if (newState == 0) {
            alphaValue = 0;
            offsetLevel = 5;
            tint = 255;
            delay = 2.0f;

            SoundManager.playSound(((GameConstants.SoundIds) null).fadeInOutSound, false);
        }
        if (newState == 2) {
            SoundManager.playSound(((GameConstants.SoundIds) null).fadeInOutSound, false);
        }
        if (newState == 3) {
            offsetLevel = 5;
            alphaValue = alpha;
            tint = 0;
        }
    }
}
