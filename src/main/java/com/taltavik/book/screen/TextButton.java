/*
 * Uses a Spine skeleton as a labelled button. The constructor builds a bounds collider from the
 * skeleton and keeps its root bone; render draws the skeleton and centres buttonText on that bone.
 * onPress and onRelease report a hit only when the attachment under the point is named "box1", in
 * any letter case. release tears down the animator's data, the animator and the collider.
 */
package com.taltavik.book.screen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.collider.SpineBoundsCollider;
import com.taltavik.config.DebugManager;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.BitmapFont;
import com.taltavik.newgameproject.GuiAssets;

public class TextButton {
    public SpineAnimator panel;
    private SpineBoundsCollider hitTester;
    private Bone bone;
    private int index;
    /**
     * The string that render draws, taken from the third constructor argument.
     */
    private String buttonText;
    public String text;
    /**
     * Taken from the fourth constructor argument and returned by getLabel; it is never drawn.
     */
    public String label;

    public TextButton(int index, SpineAnimator animator, String text, String text0) {
        this.index = index;
        panel = animator;
        hitTester = new SpineBoundsCollider(animator.skeleton);
        bone = panel.skeleton.getRootBone();
        buttonText = text;
        label = text0;
    }

    /**
     * Selects the animation by the hash of its name before moving the skeleton to the given point.
     */
    public void setPosition(float x, float y) {
        int id = PlatformService.hashString("1panels");
        panel.setAnimation(id, -1);
        panel.skeleton.setPosition(x, y);
    }

    public void update() {
        panel.update();
        hitTester.onEnter();
    }

    public void render(PolygonSpriteBatch g) {
        SpineAnimator.drawSkeleton(g, panel.skeleton);
        drawText(g, buttonText, bone.getWorldX(), bone.getWorldY(), GuiAssets.optionsFont, 1.0f);
    }

    /**
     * Returns true only for a hit on "box1", so callers can treat false as a touch this button did
     * not use; onRelease applies the same test.
     */
    public boolean onPress(int x, int y) {
        String a = hitTester.getAttachmentName(x, y);
        if (a.equalsIgnoreCase("box1")) {
            DebugManager.logInfo("pressed" + index + "with text :" + buttonText);
            return true;
        }
        return false;
    }

    public boolean onRelease(int x, int y) {
        String a = hitTester.getAttachmentName(x, y);
        if (a.equalsIgnoreCase("box1")) {
            DebugManager.logInfo("released" + index + "with text :" + buttonText);
            return true;
        }
        return false;
    }

    /**
     * Centres the text on (x, y) using the scaled width and line height. For example, text 100
     * units wide and 20 high at scale 1, drawn at (400, 300), starts at (350, 290) in opaque
     * white.
     */
    private void drawText(PolygonSpriteBatch gl, String str, float x, float y, BitmapFont font, float scale) {
        font.drawScaled(str, gl, x - font.measure(str) / 2 * scale, y - font.getLineHeight() / 2 * scale, 255, 255, 255, 255, scale);
    }

    public String getLabel() {
        return label;
    }

    /**
     * The skeleton data is disposed only when the panel, its skeleton and its data all exist; the
     * collider is disposed separately, and the bone reference is cleared.
     */
    public void release() {
        if (panel != null && panel.skeleton != null && panel.data != null)
            panel.data.dispose();
        if (panel != null)
            panel.onRecycle();
        if (hitTester != null)
            hitTester.dispose();
        bone = null;
    }
}
