/*
 * Leaf item for one uppercased line of text, laid out as one line height plus a shared gap and
 * drawn centred with the static font set by setFont.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.GameManager;

import java.util.Locale;

public class TextLine extends CreditsItem {

    private static BitmapFont font;
    private static int gap;
    private String text;

    boolean disposing = false;

    public static void resetStatics() {
        font = null;
        gap = 0;
    }

    public TextLine(String text) {
        this.text = text.toUpperCase(Locale.ENGLISH);
    }

    /**
     * releaseFont disposes the font; clearFont only drops the reference.
     */
    public static void releaseFont() {
        if (font != null) {
            font.dispose();
        }
        font = null;
    }

    public static void setFont(BitmapFont font, int gapY) {
        TextLine.font = font;
        gap = gapY;
    }

    public static void clearFont() {
        font = null;
    }

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }

        disposing = true;

        super.dispose();
        disposing = false;
    }

    @Override
    public void layout(float y) {
        this.y = y;
        // Example: y 300, line height 24 and gap 5 give a bottom of 329.
        this.bottom = this.getFont().getLineHeight() + gap + y;
    }

    @Override
    void draw(PolygonSpriteBatch g) {
        // Centring uses integer division: a screen 720 wide and text 201 wide give 360 - 100 =
        // 260.
        int centreX = (GameManager.screenWidth / 2) - (font.measure(text) / 2);
        font.drawInts(text, g, centreX, (int) getY(), 255, 255, 255, 255);
    }

    public BitmapFont getFont() {
        return font;
    }
}
