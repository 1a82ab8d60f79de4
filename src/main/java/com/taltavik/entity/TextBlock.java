package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 *  displays a simple block of text using the bitmap font
 */
public class TextBlock {
    /**
     * Disposal happens only once. It disposes the font given to this block, so that font must not
     * be used after this block is disposed.
     */
    boolean initialized = false;

    private WordLayout[] words;
    private BitmapFont renderer;
    public int fontId;
    public float scale;
    public int lineCount;

    /**
     * configure must be called before draw, because words is null until then.
     */
    public TextBlock() {
    }

    public TextBlock(BitmapFont font, int fontId, String text, int horizontalAlign, int verticalAlign, float scaleIn, int lineSpacing) {
        this.renderer = font;
        this.fontId = fontId;
        this.scale = scaleIn;
        layout(text, horizontalAlign, verticalAlign, scale, lineSpacing);
    }

    /**
     * configure with font and fontId, then lay out the text
     *
     * @param text
     * @param horizontalAlign
     * @param verticalAlign
     * @param scale
     * @param lineSpacing
     */
    public void configure(BitmapFont font, int fontId, String text, int horizontalAlign, int verticalAlign, float scale, int lineSpacing) {
        this.renderer = font;
        this.fontId = fontId;
        this.scale = scale;
        layout(text, horizontalAlign, verticalAlign, scale, lineSpacing);
    }

    public void dispose() {
        if(initialized) return;
        initialized = true;

        if(renderer != null)
            renderer.dispose();
        renderer = null;
        words = null;
    }

    public void draw(PolygonSpriteBatch g, float x, float y, float rotation, int r, int g2, int b, int a) {
        int len = words.length;
        for (int i = 0; i < len; i++) {
            renderer.drawScaled(words[i].text, g, x + words[i].offsetX, y + 8 + words[i].offsetY, r, g2, b, a, rotation * scale);
        }
    }

    /**
     * creates the text layout for rendering with the loaded font; fontId is used as the width of the block.
     *
     * @param text the text to be arranged into lines
     * @param horizontalAlign horizontal alignment of the lines
     * @param verticalAlign vertical alignment of the lines
     * @param scaleRatio the ratio the text is scaled in width and height
     * @param lineSpacing space between individual lines
     */
    public void layout(String text, int horizontalAlign, int verticalAlign, float scaleRatio, int lineSpacing) {
        // fontId is passed as the wrap width, and the height is 0, so the top and bottom
        // alignments measure from y.
        words = WordLayout.layoutWords(text, renderer, fontId, 0, horizontalAlign, verticalAlign, lineSpacing, scaleRatio);
        // lineCount holds a pixel height. For 3 lines, line height 20, spacing 4 and scale 0.5, it
        // is (int)(3 * 24 * 0.5) = 36.
        lineCount = (int) (words.length * (renderer.getLineHeight() + lineSpacing) * scaleRatio);
    }
}
