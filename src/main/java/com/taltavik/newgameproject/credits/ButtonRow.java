/*
 * Places a fixed set of sprite buttons on one row of the scrolling credits, draws them, and
 * reports which button id lies under a touch point.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.entity.Sprite2;

public class ButtonRow extends CreditsItem {

    float padding = 5;

    Sprite2 buttons[];

    boolean disposing = false;

    public ButtonRow(Sprite2 buttons[]) {
        this.buttons = buttons;
    }

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }
        disposing = true;

        buttons = null;

        super.dispose();
        disposing = false;
    }

    @Override
    void layout(float y0) {
        this.y = y0;

        for (Sprite2 button : buttons) {
            // keep each button's x, move it to this row's y
            button.setPosition(button.getX(), (int) y0);
        }

        // Row height comes from the first button only, so the array must not be empty; e.g. y0 =
        // 200 and a height of 64 give a bottom of 200 + 64 + 5 = 269.
        this.bottom = y0 + buttons[0].height + padding;
    }

    @Override
    void draw(PolygonSpriteBatch g) {
        for (Sprite2 button : buttons) {
            button.draw(g);
        }
    }

    public int findButtonAt(int x, int y) {
        for (Sprite2 button : buttons) {
            if (button.contains(x, y)) {
                return button.getId();
            }
        }
        // Returns the first hit in array order; -999 means no button was hit, and CreditsScreen's
        // switch then falls to its default case.
        return -999;
    }
}
