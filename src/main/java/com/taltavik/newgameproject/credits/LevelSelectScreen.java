/*
 * Shows ten level cards side by side in a strip one screen width apart. Each card skeleton is
 * pinned to the "board" bone of its own shadow skeleton. Swipes change selectedIndex, and
 * updateScroll then eases the strip toward an offset of -selectedIndex times the screen width.
 * Only the selected card and its two neighbours are updated, drawn and labelled. Pressing and then
 * releasing on the back button sets isExiting, after which every updateLogic raises scene event
 * 508 instead of updating.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.core.AnimationEventListener;
import com.taltavik.core.Bitmap;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.animation.SpineSkeleton;
import com.taltavik.entity.Bootstrap;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Sprite2;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.GuiAssets;

public class LevelSelectScreen extends Canvas implements AnimationEventListener {
    //Content
    private Bitmap background;
    private Sprite2 backButton;
    /**
     * One bone of each kind per card, both taken from that card's shadow skeleton. "board"
     * positions the card and "attach" anchors its label.
     */
    private Bone[] boardBones, attachBones;
    private SpineAnimator[] cardSprites;
    private SpineAnimator[] shadowSprites;
    /**
     * Taken from card 0's skeleton data. Animation i belongs to card i, so the data needs at least
     * ten animations.
     */
    private Array<Animation> animations;

    //Scroll
    private float scrollOffset;
    /**
     * Lerp factor from 0 to 1. It is reset to 0 on every selection change and grows by scrollStep
     * each update, so it reaches 1 after 100 updates.
     */
    private float scrollProgress;
    private final float scrollStep = 0.01f;

    boolean isDisposing = false;
    private int touchedIndex;
    /**
     * Kept within 0..9 by selectPrevious and selectNext. The neighbour checks against 0 and 9 rely
     * on this to avoid leaving the ten-element arrays.
     */
    private int selectedIndex = 0;
    private boolean isExiting;

    //Labels
    private String nextLevelName, prevLevelName, currentLevelName;

    private boolean backPressed;

    public LevelSelectScreen() {
        canvasId = 504;
        // Cards, bones and the back button must be loaded before any update or paint, because
        // those methods index the arrays without null checks.
        loadLevelCards();
        PlatformService.onScreenLoaded();

        //states
        isExiting = false;
        nextLevelName = "";
        currentLevelName = "";
        prevLevelName = "";
    }

    public static void drawText(PolygonSpriteBatch g, String text, float x, float y, float scale) {
        GuiAssets.TextRenderer.drawString(g, text, x, y, scale);
    }

    public static int getTextWidth(String text) {
        return 0;
    }

    public static String translate(String text) {
        return "";
    }

    @Override
    public void release() {

        // Guards against re-entry. After release the arrays are null, so the screen must not be
        // updated or painted again.
        if(!isDisposing)
        {
            isDisposing = true;

            if(background != null) background.dispose();
            background = null;
            if(backButton != null) backButton.dispose();
            backButton = null;
            cardSprites = null;
            shadowSprites = null;
            attachBones = null;
            boardBones = null;
            animations = null;

            isDisposing = false;
        }
    }

    @Override
    public void updateLogic() {
        
        // Once set, the flag is never cleared here, so the event is raised again on every update
        // until the screen is replaced.
        if(isExiting)
        {
            GameAdController.onSceneEvent(508);
            return;
        }
        updateScroll();
        updateSprites();
        updateLabels();
    }

    private void updateLabels() {

        // The neighbours at either end of the strip get an empty name; for example, index 0 has no
        // previous card, so prevLevelName is "".
        prevLevelName = (selectedIndex > 0) ? LevelSelectScreen.translate(cardSprites[selectedIndex - 1].getAnimationName()) : "";
        currentLevelName = LevelSelectScreen.translate(cardSprites[selectedIndex].getAnimationName());
        nextLevelName = (selectedIndex < 9) ? LevelSelectScreen.translate(cardSprites[selectedIndex + 1].getAnimationName()): "";
    }

    private void updateSprites() {

        // Cards outside the visible window keep their last pose, because only indices
        // selectedIndex - 1 to selectedIndex + 1 advance.
        if (selectedIndex > 0) {
            cardSprites[selectedIndex - 1].update();
            shadowSprites[selectedIndex - 1].update();
        }
        
        cardSprites[selectedIndex].update();
        shadowSprites[selectedIndex].update();

        if (selectedIndex < 9) {
            cardSprites[selectedIndex + 1].update();
            shadowSprites[selectedIndex + 1].update();
        }
    }

    private void updateScroll()
    {
        scrollProgress += scrollStep;
        scrollProgress = (scrollProgress > 1) ? 1 : scrollProgress;

        // The previous offset is the start value and the factor keeps growing, so the strip eases
        // toward the target. Under the usual a + (b - a) * t, it lands exactly on the target when
        // the factor hits 1. For example, with index 2 and width 800 the target is -1600.
        scrollOffset = GeometryUtil.lerp(scrollOffset, -selectedIndex * GameManager.screenWidth, scrollProgress);

        setScrollOffset(scrollOffset);

    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {

    }
    
    @Override
    public void paintGUI(PolygonSpriteBatch g) {

        // The background is centred on the screen at its native size.
        Bitmap.drawBitmapAt(g, background, GameManager.screenWidth/2 - background.getWidth()/2, GameManager.screenHeight/2 - background.getHeight()/2);

        if (selectedIndex > 0) {
            // Each shadow is drawn before its card, so the card sits on top. Neighbours go first,
            // so the selected card overlaps them.
            SpineAnimator.drawSkeleton(g, shadowSprites[selectedIndex - 1].skeleton);
            SpineAnimator.drawSkeleton(g, cardSprites[selectedIndex - 1].skeleton);
        }
        
        SpineAnimator.drawSkeleton(g, shadowSprites[selectedIndex].skeleton);
        drawSkeleton(g, cardSprites[selectedIndex].skeleton);

        if (selectedIndex < 9) {
            SpineAnimator.drawSkeleton(g, shadowSprites[selectedIndex + 1].skeleton);
            SpineAnimator.drawSkeleton(g, cardSprites[selectedIndex + 1].skeleton);
        }

        // Labels and the back button come last, so they stay above every card.
        drawLabels(g);
        
        backButton.draw(g);
    }

    private void drawSkeleton(PolygonSpriteBatch g, Skeleton skeleton) {
        SpineAnimator.drawSkeleton(g, skeleton);
    }

    private void drawLabels(PolygonSpriteBatch g) {

        if (selectedIndex > 0)
        {
            // Centres the text on the attach bone. For a bone at x = 400 with a 120-pixel string,
            // the label starts at 340, and y is raised by half a line height.
            float labelX = (attachBones[selectedIndex - 1].getWorldX() -  GuiAssets.TextRenderer.getStringWidth(prevLevelName) * 1.0f/2);
            float labelY = (attachBones[selectedIndex - 1].getWorldY() -  GuiAssets.TextRenderer.getLineHeight()/2);

            drawText(g, prevLevelName, labelX, labelY, 1f);
        }

        float labelX = (attachBones[selectedIndex].getWorldX() -  GuiAssets.TextRenderer.getStringWidth(currentLevelName) * 1.0f/2);
        float labelY = (attachBones[selectedIndex].getWorldY() -  GuiAssets.TextRenderer.getLineHeight()/2);

        drawText(g, currentLevelName, labelX, labelY, 1f);

        if (selectedIndex < 9)
        {
            float nextX = (attachBones[selectedIndex + 1].getWorldX() -  GuiAssets.TextRenderer.getStringWidth(nextLevelName) * 1.0f/2);
            float nextY = (attachBones[selectedIndex + 1].getWorldY() -  GuiAssets.TextRenderer.getLineHeight()/2);

            drawText(g, nextLevelName, nextX, nextY, 1f);
        }
    }

    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    @Override
    public void paint3D(ModelBatch mb) {

    }

    @Override
    public void pointerPressed(int id, int x, int y) {

        if (backButton.contains(x, y)) {
            // The frame is advanced on press and again on release, so the button shows its pressed
            // bitmap only while held.
            backButton.nextFrame();
            backPressed = true;
            // -999 marks a touch that began on the back button.
            touchedIndex = -999;
        } else {
            touchedIndex = id;
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        // Letting go of the pressed back button leaves the screen (updateLogic sends 508).
        if (backPressed) {
            backPressed = false;
            backButton.nextFrame();
            // The screen is left only if the finger is still on the button when lifted. Sliding
            // off cancels the exit, but the frame is still restored.
            if (backButton.contains(x, y)) isExiting = true;
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void handleSwipe(int direction, int id) {

        touchedIndex = -999;

        switch (direction)
        {
            // 118 moves to the next card and 119 to the previous one. Any other direction only
            // resets touchedIndex.
            case 118:
            {
                selectNext();
                break;
            }
            case 119:
            {
                selectPrevious();
                break;
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onDestroy() {
        release();
        Bootstrap.initializeAll();
    }

    @Override
    public void userInputReceived(int frameNo, String x) {

    }

    @Override
    public void userSelectionReceived(int id, int choice, String[] eventData) {

    }

    @Override
    public void onEvent(int trackIndex, float alpha, String eventName) {

    }

    @Override
    public void onStringEvent(String string) {

    }

    @Override
    public void onSecondaryEvent(String animationName) {

    }

    @Override
    public void onComplete(int trackIndex) {

    }


    //Content Loads
    private void loadLevelCards() {

        
        // Packing is switched off only while the back buttons and background load, then restored,
        // so the card skeletons load with the previous setting.
        Bitmap.setPacking(Bitmap.Packing.NONE);
        
        GuiAssets.loadBackButtons();
        background = new Bitmap("Images\\GUI\\Menu\\BG.png");

        Bitmap.restorePacking();

        // Two frames are given, normal and pressed, which pointerPressed and pointerReleased step
        // between. The button is placed at 12% of the width and 90% of the height, at half scale.
        backButton = Sprite2.createAnimated(0,(int) (GameManager.screenWidth * 0.12f), (int) (GameManager.screenHeight * 0.9f), new Bitmap[]{GuiAssets.backImage, GuiAssets.backImagePressed});
        backButton.setScale(0.5f);

        shadowSprites = new SpineAnimator[10];
        cardSprites = new SpineAnimator[10];
        attachBones = new Bone[10];
        boardBones = new Bone[10];


        // Each card has its own skeleton instances, so the cards can play different animations at
        // the same time.
        for (int i = 0; i < 10; i++) {
            cardSprites[i] = new SpineAnimator(this, new SpineSkeleton("Images/GUI/Menu/levelSelect/card", 1f));
            shadowSprites[i] = new SpineAnimator(this, new SpineSkeleton("Images/GUI/Menu/levelSelect/shadow", 1f));
        }
        
        animations = cardSprites[0].skeleton.getData().getAnimations();

        for (int i = 0; i < 10; i++) {

            String animationName = animations.get(i).getName();

            switch (i) {
                // Card 0 gets no animation here; selectPrevious sets one when the selection moves
                // back to it. Cards 1 to 9 start their own animation i.
                case 0: {
                    break;
                }

                default: {
                    cardSprites[i].setAnimationByName(animationName, -1);
                    shadowSprites[i].setAnimationByName(animationName, -1);
                    break;
                }
            }

            // The shadow is updated before its bones are looked up, and setScrollOffset then reads
            // those bones to place the cards.
            shadowSprites[i].update();
            attachBones[i] = shadowSprites[i].skeleton.findBone("attach");
            boardBones[i] = shadowSprites[i].skeleton.findBone("board");
        }

        // Starts with card 0 centred.
        setScrollOffset(0);
    }

    public void setScrollOffset(float offset)
    {
        // Shadow i sits at screenWidth * i + offset + screenWidth / 2. With width 800 and offset
        // -800, card 1 is at x = 400, the screen centre, and card 0 is at -400.
        float cardCenterOffset = GameManager.screenWidth/2;

        for (int i = 0; i < 10; i++)
        {
            shadowSprites[i].skeleton.setPosition((float) (GameManager.screenWidth * i + offset + cardCenterOffset), GameManager.screenHeight/2);
            // The card follows the world position its board bone had at the shadow's last update.
            cardSprites[i].skeleton.setPosition(boardBones[i].getWorldX(), boardBones[i].getWorldY());
        }
    }

    private void selectPrevious()
    {
        // At the first card a previous swipe does nothing: no index change, no ad request and no
        // animation restart.
        if (selectedIndex <= 0)
            return;

        selectedIndex--;

        // Resetting the factor restarts the easing from the current offset, so a swipe in
        // mid-scroll continues smoothly.
        scrollProgress = 0;

        GameAdController.showPendingAd();

        for (int i = 0; i < 10; i++)
        {
            // Only the newly selected card's animation is restarted; the other cards keep their
            // current animations.
            if (i == selectedIndex)
            {
                String name = animations.get(i).getName();
                cardSprites[i].setAnimationByName(name, -1);
            }
        }
    }

    private void selectNext()
    {
        if (selectedIndex >= 9)
            return;

        selectedIndex++;

        scrollProgress = 0;

        GameAdController.showPendingAd();

        for (int i = 0; i < 10; i++)
        {
            if (i == selectedIndex)
            {
                String name = animations.get(i).getName();
                cardSprites[i].setAnimationByName(name, -1);
            }
        }

        // One extra update runs at once, so the first scroll step happens inside the swipe event.
        // selectPrevious does not do this.
        updateLogic();
    }

}
