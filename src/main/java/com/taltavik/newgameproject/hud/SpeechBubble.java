package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.TextBlock;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.GuiAssets;

/**
 * Draws a text box whose nine-patch background is sized around its text. The constructor picks a
 * layout by type: 0 has a title and a body, 1 only a body, each with its own width limits and
 * patch insets. layoutText must run before draw, because it sets the box width within those limits
 * from the measured text and wraps title and body into TextBlocks. draw then centres the box and
 * the text on the point given to setPosition.
 */
public class SpeechBubble {
    private final float widthScale = 0.75f;
    private String text;
    private int type;
    private Vector32 position;
    private NinePatch patch;
    private float alpha;
    private Color tint;
    private NinePatchDrawable background;
    private final int gap;
    private final int padding;
    private int titleGap;
    private int minWidth;
    private int maxWidth;
    private final float fontScale;
    private final float scale;
    public int textWidth;
    public int textHeight;
    private TextBlock titleText;
    private TextBlock bodyText;
    boolean pendingUpdate = false;

    public SpeechBubble(final int type) {
        this.gap = 30;
        this.padding = 8;
        fontScale = 0.95f; scale = 1.0f;
        this.type = type;
        this.tint = new Color(Color.GRAY);
        // Packing is switched off only while the patch and the text blocks are built, and is
        // restored at the end of the constructor.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        switch (type) {
            case 0: {
                this.titleGap = 10;
                // Example with GameManager.screenWidth 1280: type 0 allows widths from 384 to 640
                // pixels, type 1 from 640 to 1024.
                this.minWidth = (int)(GameManager.screenWidth * 0.3f);
                this.maxWidth = (int)(GameManager.screenWidth * 0.5f);
                this.patch = new NinePatch(GuiAssets.textBoxImage.texture, 10, 20, 60, 70);
                this.titleText = new TextBlock();
                this.bodyText = new TextBlock();
                break;
            }
            case 1: {
                this.titleGap = 30;
                this.minWidth = (int)(GameManager.screenWidth * 0.5f);
                this.maxWidth = (int)(GameManager.screenWidth * 0.8f);
                this.patch = new NinePatch(GuiAssets.textBoxImage.texture, 10, 20, 30, 30);
                this.bodyText = new TextBlock();
                break;
            }
        }
        this.background = new NinePatchDrawable(this.patch);
        this.position = new Vector32();
        this.alpha = 255.0f;
        Bitmap.restorePacking();
    }

    public void setPosition(final float x, final float y) {
        this.position.set(x, y);
    }

    public void clear() {
    }

    public void layoutText(final String text, final String title) {
        this.text = text;
        // Width is the optionsFont measurement clamped to the limits: for type 1 on a 1280 screen,
        // a 300-pixel text gives 640 and a 2000-pixel text gives 1024; the body wraps at 75% of
        // that width.
        this.textWidth = (int)GeometryUtil.clamp((float) this.minWidth, (float) this.maxWidth, (float) GuiAssets.optionsFont.measure(text));

        switch (title) {
            case "---": {
                // A "---" title means body only, and the box height is titleGap plus the body's
                // lineCount; any other title is upper-cased into titleText, which only the type 0
                // constructor creates.
                this.bodyText.configure(GuiAssets.narrationFont, (int)(this.textWidth * 0.75f), this.text, 1, 4, 1.0f, 8);
                this.textHeight = this.titleGap + this.bodyText.lineCount;
                break;
            }
            default: {
                this.titleText.configure(GuiAssets.optionsFont, this.textWidth, title.toUpperCase(), 1, 4, this.fontScale, 5);
                this.bodyText.configure(GuiAssets.dialogueFont, (int)(this.textWidth * 0.75f), this.text, 2, 4, 1.0f, 8);
                this.textHeight = this.titleText.lineCount + this.gap + this.titleGap + this.bodyText.lineCount;
                break;
            }
        }
    }

    public void draw(final PolygonSpriteBatch batch) {
        // alpha is kept on a 0 to 255 scale and mapped to 0 to 1 for the tint, so 255 is fully
        // opaque.
        this.tint.a = this.alpha / 255.0f;
        // The patch is drawn with its origin at the box centre and a vertical scale of -1, so it
        // is flipped vertically about that centre.
        this.background.tint(this.tint).draw(batch, this.position.x - this.textWidth / 2, this.position.y - this.textHeight / 2, this.textWidth / 2, this.textHeight / 2, (float)this.textWidth, (float)this.textHeight, 1.0f, -1.0f, 0.0f);
        switch (this.type) {
            case 0: {
                // The title is tinted (255, 201, 14) and the body is white; the body sits below
                // the title by the title's lineCount plus titleGap.
                this.titleText.draw(batch, this.position.x, this.position.y - this.textHeight / 2 + this.padding + 1 + this.titleText.lineCount / 2, 1.0f, 255, 201, 14, (int)this.alpha);
                this.bodyText.draw(batch, this.position.x, this.position.y - this.textHeight / 2 + this.padding + 1 + this.titleText.lineCount + this.titleGap + this.bodyText.lineCount / 2, 1.0f, 255, 255, 255, (int)this.alpha);
                break;
            }
            case 1: {
                // With no title, only 30% of titleGap is used as the top offset for the body.
                this.bodyText.draw(batch, this.position.x, this.position.y - this.textHeight / 2 + this.titleGap * 0.3f + this.bodyText.lineCount / 2, 1.0f, 255, 255, 255, (int)this.alpha);
                break;
            }
        }
    }
}
