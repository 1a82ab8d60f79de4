/*
 * Holds the story GUI's shared images, Spine skeletons, fonts and text labels in static fields.
 * The load methods create each asset on first use and skip the work when the guarding field is
 * already set. releaseAll only clears the references, while disposeAll first disposes each one
 * that is set and then clears it, so the two must not be swapped when the resources need freeing.
 * After either call, the load methods will create fresh assets again.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.animation.SpineSkeleton;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.BitmapFont;

import java.io.IOException;

public class GuiAssets {
    /**
     * Static slots are shared by every screen, so disposing them here affects every screen that
     * still holds a reference.
     */
    public static SpineSkeleton playPopUpSprite;
    static Bitmap textureSlotB;
    static Bitmap textureSlotC;
    static Bitmap textureSlotD;
    static Bitmap textureSlotE;
    public static Bitmap textBoxImage;
    /**
     * Reset by releaseAll; it is neither read nor written anywhere else here.
     */
    private static float storedOffset;
    public static SpineSkeleton gameBackgroundSprite;
    public static SpineSkeleton narrationSprite;
    public static SpineSkeleton dialogueSprite;
    public static SpineSkeleton optionsSprite;
    public static MapWrapper<String,String> textLabels;
    public static Bitmap transparentScreen;
    public static BitmapFont narrationFont;
    public static BitmapFont dialogueFont;
    public static BitmapFont optionsFont;
    public static Bitmap backButton;
    public static Bitmap backButtonPressed;
    public static Bitmap skipButton;
    public static Bitmap skipButtonPressed;
    public static Bitmap nextButton;
    public static Bitmap nextButtonPressed;
    public static Bitmap choiceButton;
    public static Bitmap skipImage;
    public static Bitmap nextImage;
    public static Bitmap skipImagePressed;
    public static Bitmap nextImagePressed;
    public static Bitmap backImage;
    public static Bitmap backImagePressed;
    public static Bitmap menuButton;
    public static Bitmap menuButtonPressed;
    public static SpineSkeleton choiceScreenSprite;
    public static float overlayScale;

    /**
     * Text drawn and measured with the default font, through Bitmap's text helpers.
     */
    public static class TextRenderer {
        public static void drawString(PolygonSpriteBatch g, String text, float x, float y, float scale) {
            Bitmap.drawTextScaled(g, text, x, y, scale);
        }

        public static int getStringWidth(String text) {
            return Bitmap.getTextWidth(text);
        }

        public static int getLineHeight() {
            return Bitmap.getFontHeight();
        }
    }

    /**
     * Drops references without disposing them, and leaves textureSlotB to E untouched; use
     * disposeAll when the native resources should be freed.
     */
    public static void releaseAll() {
        GuiAssets.gameBackgroundSprite = null;
        GuiAssets.narrationSprite = null;
        GuiAssets.dialogueSprite = null;
        GuiAssets.optionsSprite = null;
        GuiAssets.backButton = null;
        GuiAssets.backButtonPressed = null;
        GuiAssets.skipButton = null;
        GuiAssets.skipButtonPressed = null;
        GuiAssets.textLabels = null;
        GuiAssets.transparentScreen = null;
        GuiAssets.narrationFont = null;
        GuiAssets.optionsFont = null;
        GuiAssets.dialogueFont = null;
        GuiAssets.nextButton = null;
        GuiAssets.nextButtonPressed = null;
        GuiAssets.choiceButton = null;
        GuiAssets.skipImage = null;
        GuiAssets.skipImagePressed = null;
        GuiAssets.nextImage = null;
        GuiAssets.nextImagePressed = null;
        GuiAssets.backImage = null;
        GuiAssets.backImagePressed = null;
        GuiAssets.menuButton = null;
        GuiAssets.menuButtonPressed = null;
        GuiAssets.choiceScreenSprite = null;
        GuiAssets.playPopUpSprite = null;
        GuiAssets.overlayScale = 0;
        GuiAssets.textBoxImage = null;
        GuiAssets.storedOffset = 0;
    }

    /**
     * Each asset is checked for null before dispose, so the method can run when only some assets
     * were loaded and can run twice in a row. overlayScale and storedOffset are not reset here.
     */
    public static void disposeAll() {
        if (gameBackgroundSprite != null)
            gameBackgroundSprite.dispose();
        gameBackgroundSprite = null;
        if (narrationSprite != null)
            narrationSprite.dispose();
        narrationSprite = null;
        if (dialogueSprite != null)
            dialogueSprite.dispose();
        dialogueSprite = null;
        if (optionsSprite != null)
            optionsSprite.dispose();
        optionsSprite = null;
        if (backButton != null)
            backButton.dispose();
        backButton = null;
        if (backButtonPressed != null)
            backButtonPressed.dispose();
        backButtonPressed = null;
        if (skipButton != null)
            skipButton.dispose();
        skipButton = null;
        // Labels are plain strings, so there is nothing to dispose.
        textLabels = null;
        if (transparentScreen != null)
            transparentScreen.dispose();
        transparentScreen = null;
        if (textBoxImage != null)
            textBoxImage.dispose();
        textBoxImage = null;
        if (narrationFont != null)
            narrationFont.dispose();
        narrationFont = null;
        if (optionsFont != null)
            optionsFont.dispose();
        optionsFont = null;
        if (dialogueFont != null)
            dialogueFont.dispose();
        dialogueFont = null;
        if (nextButton != null)
            nextButton.dispose();
        nextButton = null;
        if (nextButtonPressed != null)
            nextButtonPressed.dispose();
        nextButtonPressed = null;
        if (choiceButton != null)
            choiceButton.dispose();
        choiceButton = null;
        if (skipImage != null)
            skipImage.dispose();
        skipImage = null;
        if (skipImagePressed != null)
            skipImagePressed.dispose();
        skipImagePressed = null;
        if (nextImage != null)
            nextImage.dispose();
        nextImage = null;
        if (nextImagePressed != null)
            nextImagePressed.dispose();
        nextImagePressed = null;
        if (backImage != null)
            backImage.dispose();
        backImage = null;
        if (backImagePressed != null)
            backImagePressed.dispose();
        backImagePressed = null;
        if (menuButton != null)
            menuButton.dispose();
        menuButton = null;
        if (menuButtonPressed != null)
            menuButtonPressed.dispose();
        menuButtonPressed = null;
        if (choiceScreenSprite != null)
            choiceScreenSprite.dispose();
        choiceScreenSprite = null;
        if (playPopUpSprite != null)
            playPopUpSprite.dispose();
        playPopUpSprite = null;
        if (textureSlotB != null)
            textureSlotB.dispose();
        textureSlotB = null;
        if (textureSlotC != null)
            textureSlotC.dispose();
        textureSlotC = null;
        if (textureSlotD != null)
            textureSlotD.dispose();
        textureSlotD = null;
        if (textureSlotE != null)
            textureSlotE.dispose();
        textureSlotE = null;
        if (skipButtonPressed != null)
            skipButtonPressed.dispose();
        skipButtonPressed = null;
    }


    public static void loadTextBox(){
        // Loads the text box only once; later calls keep the existing bitmap until a release or
        // dispose clears it.
        if(textBoxImage == null){
            textBoxImage = new Bitmap("textBox.png");
        }
    }


    public static void initFontSettings() {
        // Packing is switched to NONE and then restored straight away.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        Bitmap.restorePacking();
    }

    public static void loadBackButtons() {
        // Only backImage is checked, so the pressed image is assumed to be loaded together with
        // it.
        if (backImage == null) {
            backImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/back.png");
            backImagePressed = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/backPressed.png");
        }
    }

    public static void loadSkipButtons() {
        if (skipImage == null) {
            skipImage = new Bitmap("Images/GUI/story/skip.png");
            skipImagePressed = new Bitmap("Images/GUI/story/skipPressed.png");
        }
    }

    public static void loadNextButtons() {
        if (nextImage == null) {
            nextImage = new Bitmap("Images/GUI/story/next.png");
            nextImagePressed = new Bitmap("Images/GUI/story/nextPressed.png");
        }
    }

    public static void loadTransparentScreen(){
        // There is no null guard, so each call creates a new bitmap and replaces the reference.
        transparentScreen = new Bitmap("Images\\GUI\\transparentScreen.png");
    }

    public static void loadFonts() {
        // narrationFont guards all three fonts; if an IOException is thrown partway, the fonts
        // after that point stay null while narrationFont may be set, which stops later calls from
        // retrying.
        if (narrationFont == null) {
            try {
                narrationFont = new BitmapFont("fonts/narration/fonts");
                dialogueFont = new BitmapFont("fonts/dialogue/fonts");
                optionsFont = new BitmapFont("fonts/optionsFont/fonts");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void loadChoiceScreen() {
        if (choiceScreenSprite == null)
            choiceScreenSprite = new SpineSkeleton("Images\\GUI\\ChoiceScreen\\", 0.65f);
    }

    public static void loadPlayPopUp() {
        if (playPopUpSprite == null)
            playPopUpSprite = new SpineSkeleton("Images\\GUI\\playPopUp\\", 0.3f);
    }

}
