/*
 * Holds tip lines, a font and a background vector, and releases them in dispose by disposing the
 * font and vector and nulling all three fields.
 */
package com.taltavik.newgameproject.screens;

import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.Vector32;

public class ScreenResources {
    boolean disposing;
    private String[][] tipLines;
    private BitmapFont font;
    private Vector32 background;

    public void dispose() {
        // A nested dispose returns at once; the flag is cleared at the end so a later call runs
        // again.
        if (disposing) return;
        this.disposing = true;

        // String[][]
        this.tipLines = null;

        // BitmapFont
        if (this.font != null) this.font.dispose();
        this.font = null;

        // Vector32
        if (this.background != null) this.background.dispose();
        this.background = null;

        this.
                disposing = false;
    }
}
