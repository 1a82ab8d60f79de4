/*
 * Base node of the credits tree: layout stores the top y and the bottom y the item reaches, and a
 * parent section starts its next child at that bottom. Leaves keep the default no-op addChild and
 * the null getChild.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class CreditsItem {

    protected float y;
    protected float bottom;

    boolean disposing = false;

    public void dispose() {
        if (disposing) {
            return;
        }

        disposing = true;
        disposing = false;
    }

    void addChild(CreditsItem child) {}

    CreditsItem getChild(int index) {
        return null;
    }

    public float getY() {
        return y;
    }

    public float getBottom() {
        return bottom;
    }

    abstract void layout(float y0);

    abstract void draw(PolygonSpriteBatch g);

}
