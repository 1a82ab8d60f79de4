/*
 * Section node of the credits tree: an uppercased heading with an ordered list of child items.
 * layout stacks the children one under another below the heading, and draw centres the heading at
 * 1.1 scale before drawing each child. The heading font and gap are static and shared by every
 * section, so configure must run before any layout.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.ObjectList;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.GameManager;

import java.util.Locale;

public class CreditsSection extends CreditsItem {

    ObjectList<CreditsItem> children = new ObjectList<CreditsItem>();
    boolean updating = false;
    private String title;

    public CreditsSection(String title) {
        // Locale.ENGLISH keeps the uppercasing the same whatever the device's default locale is.
        this.title = title.toUpperCase(Locale.ENGLISH);
    }

    private static BitmapFont headingFont;
    private static int gap;

    /**
     * releaseFont disposes the shared font; clearFont below only drops the reference.
     */
    public static void releaseFont() {
        if (headingFont != null) {
            headingFont.dispose();
        }
        headingFont = null;
    }

    public static void configure(BitmapFont font, int gapY) {
        headingFont = font;
        gap = gapY;
    }

    public static void clearFont() {
        headingFont = null;
    }

    /**
     * Disposes each non-null child, then drops the list; the updating flag returns early on
     * re-entry. A disposed section has no list, so it must not be laid out or given children.
     */
    @Override
    public void dispose() {
        if (updating) {
            return;
        }
        updating = true;

        if (children != null) {
            for(int i=0; i<children.size(); i++){
                if(children.get(i) != null) {
                    children.get(i).dispose();
                }
            }
            children.clear();
        }
        children = null;

        super.dispose();
        updating = false;
    }

    @Override
    void addChild(CreditsItem child) {
        children.add(child);
    }

    @Override
    CreditsItem getChild(int index) {
        return children.get(index);
    }

    @Override
    public void layout(float y0) {
        this.y = y0;

        float tmpY = y + this.getFont().getLineHeight();
        float childY = tmpY + gap;

        for (int i = 0; i < children.size(); i++) {
            CreditsItem child = this.getChild(i);
            child.layout(childY);
            childY = child.getBottom();
            if (i == children.size() - 1) {
                childY += gap;
            }
        }

        bottom = childY;
    }

    @Override
    void draw(PolygonSpriteBatch g) {

        // Example: a screen 720 wide and a title 200 wide give 360 - 110 = 250.
        int centreX = (int) ((GameManager.screenWidth / 2) - ((headingFont.measure(title) * 1.1f) / 2));
        headingFont.drawScaled(title, g, centreX, (int) getY(), 255, 255, 255, 255, 1.1f);

        for (int i = 0; i < children.size(); i++) {
            getChild(i).draw(g);
        }

    }

    public BitmapFont getFont() {
        return headingFont;
    }

}
