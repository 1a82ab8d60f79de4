/*
 * Screen of choice buttons built from strings split on "|". loadPages creates TextButtons stacked
 * down from the top of the screen. pointerPressed sends a pressed button's label to
 * SceneManager.handleText. A release on a button clears the credits GameScreen state and releases
 * the menu. render draws only the map, and the buttons are drawn separately by renderButtons.
 */
package com.taltavik.book.screen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GameScreen;
import com.taltavik.entity.MapManager;
import com.taltavik.newgameproject.GuiAssets;

public class BookMenu extends GameScreen {
    private ObjectList<TextButton> entries;
    boolean disposed = false;

    /**
     * init runs from the constructor, so the button list exists before any input arrives.
     */
    public BookMenu(int id, Canvas canvas) {
        super(id, canvas);
        init();
    }


    @Override
    public void dispose(){
        if (disposed) return;
        disposed = true;
        if(entries != null){
            entries.clear();
        }
        entries = null;
    }

    @Override
    public void init(){
        GuiAssets.loadChoiceScreen();
        GuiAssets.loadFonts();
        entries = new ObjectList<TextButton>();
    }
    /**
     * Each frame while the menu is the current state: every button's skeleton and hit bounds
     * follow its position.
     */
    @Override
    public void update() {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).update();
        }
    }
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        MapManager.getInstance().render(polygonSpriteBatch);

    }

    @Override
    public void renderButtons(PolygonSpriteBatch pg) {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).render(pg);
        }
    }

    @Override
    public void onEnter(){
    }

    @Override
    public void release(){

        if(entries != null){
            for(int i = 0; i < entries.size(); i++){
                entries.get(i).release();
            }
            entries.clear();
            // choiceScreenSprite is static in GuiAssets, so releasing the menu disposes it there;
            // loadPages loads it again.
            if(GuiAssets.choiceScreenSprite != null){
                GuiAssets.choiceScreenSprite.dispose();
            }
            GuiAssets.choiceScreenSprite = null;
        }
    }

    @Override
    public void keyPressed(int keyCode) {
        
    }

    @Override
    public void keyReleased(int keyCode) {
        
    }

    @Override
    public void pointerPressed(int id, int mX, int mY) {

        for(int j = 0; j < entries.size(); j++){

            if(entries.get(j).onPress(mX, mY)){
                SceneManager.getInstance().handleText(entries.get(j).getLabel());
            }
        }

    }

    public ObjectList<TextButton> loadPages(ObjectList<String> entries) {

        GuiAssets.loadChoiceScreen();

        for(int i = 0; i < entries.size(); i++){

            // Each string needs a "|": "Yes|1" gives params "Yes" and "1", while a string without
            // one has no params[1] and throws.
            String[] params = entries.get(i).split("\\|");
            TextButton entry = new TextButton(i, new SpineAnimator(this,GuiAssets.choiceScreenSprite), params[0],params[1]);
            // Centred horizontally, 90 pixels apart from the top: with screenHeight 720, the first
            // three buttons sit at y 630, 540 and 450.
            entry.setPosition(GameManager.screenWidth/2, GameManager.screenHeight - ((i+1)*90));
            entry.text = entries.get(i);
            // Buttons are appended, not replaced, and the returned list is this menu's own list.
            this.entries.add(entry);
        }

        return this.entries;
    }

    @Override
    public void pointerReleased(int id, int mX, int mY) {
        for(int j = 0; j < entries.size(); j++){

            // release empties the list inside this loop, which then ends because size is now 0.
            if(entries.get(j).onRelease(mX, mY)){
                com.taltavik.newgameproject.credits.GameScreen.setState((GameScreen) null);
                release();
            }
        }
    }

    @Override
    public void pointerDragged(int id, int mX, int mY) {
        
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStringEvent(String test){

    }

    @Override
    public void userSelectionReceived(int result, int selectedTag, String[] tagNames) {

    }
}
