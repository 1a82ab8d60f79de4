/*
 * Builds text buttons for five areas and five missions in two rows, plus START, CLEAR, TEST and
 * MENU buttons. The selection is restored from GameStorage when the screen opens. paint highlights
 * the chosen area and mission with a green box. Each release in pointerReleased checks every
 * button and acts on all that contain the point, so a START release saves the chosen pair and
 * raises scene event 500.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameStorage;
import com.taltavik.entity.Bootstrap;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.Sprite2;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.Transition;

/**
 * Screen for choosing an area and a mission and starting the game with them.
 */
public class StageSelectScreen extends Canvas{

    /**
     * Each digit button's id is the number it selects, 1 to 5, and pointerReleased reads it
     * through getId.
     */
    private Sprite2[] areaButtons, missionButtons;
    private Sprite2 startButton, clearButton, testButton, menuButton;
    private int topRowY, bottomRowY;

    /**
     * Both values are 1-based. After CLEAR both are 0, which matches no button, so neither row is
     * highlighted.
     */
    private int selectedArea, selectedMission;
    boolean isDisposed = false;

    public StageSelectScreen(){
        super();

        // The area row sits at 40% of the screen height and the mission row at 55%.
        topRowY = (int)(GameManager.screenHeight * 0.4f);
        bottomRowY = (int)(GameManager.screenHeight * 0.55f);

        canvasId = 522;
        // Every time the screen opens it enables ads, selects mode 1001 and resets the data store
        // multiplier to 1.0.
        GameAdController.adsAllowed=true;
        LevelManager.selectActiveMode(1001);
        GameManager.dataStore.setMultiplier(1.0f);

        // Each action button is its text width plus 10 pixels wide and one line height plus 10
        // pixels tall.
        startButton = Sprite2.create(canvasId, "START", GameManager.screenWidth / 2, (int)(GameManager.screenHeight * 0.9f), Bitmap.font.measure("START") + 10, Bitmap.font.getLineHeight() + 10);
        clearButton = Sprite2.create(canvasId, "CLEAR",(int)(GameManager.screenWidth * 0.3f), (int)(GameManager.screenHeight * 0.9f), Bitmap.font.measure("CLEAR") + 10, Bitmap.font.getLineHeight() + 10);
        testButton = Sprite2.create(canvasId,  "TEST",(int)(GameManager.screenWidth * 0.1f), (int)(GameManager.screenHeight * 0.1f), Bitmap.font.measure("TEST") + 10, Bitmap.font.getLineHeight() + 10);
        menuButton = Sprite2.create(canvasId,  "MENU",(int)(GameManager.screenWidth * 0.2f), (int)(GameManager.screenHeight * 0.1f), Bitmap.font.measure("MENU") + 10, Bitmap.font.getLineHeight() + 10);
        areaButtons = new Sprite2[5];
        missionButtons = new Sprite2[5];

        // All digit buttons share the size of "4" plus padding. Every label is a single digit, so
        // one measurement fits them all.
        float width = Bitmap.font.measure("4") + 10;
        float height = Bitmap.font.getLineHeight() + 10;

        for (int i = 0; i < areaButtons.length; i++)
        {
            String text = (i + 1) + "";
            // The buttons are spaced one width plus 40 pixels apart, starting at a fifth of the
            // screen. With a width of 30 on a 1000-pixel screen, x runs 200, 270, 340, 410 and
            // 480.
            float x = (width + 40) * i + GameManager.screenWidth / 5;

            areaButtons[i] = Sprite2.create(i + 1, text, (int) x, topRowY, (int)width, (int)height);
        }

        for (int i = 0; i < missionButtons.length; i++)
        {
            String text = (i + 1) + "";
            float x = (width + 40) * i + GameManager.screenWidth / 5;
            missionButtons[i] = Sprite2.create(i + 1,text, (int) x, bottomRowY, (int)width, (int)height);
        }

        // Defaults to 1 when nothing is stored. A stored value that is not an integer makes
        // Integer.parseInt throw NumberFormatException.
        selectedMission = Integer.parseInt(GameStorage.read("lastLoadedM","1"));
        selectedArea = Integer.parseInt(GameStorage.read("lastLoadedA","1"));;
    }

    @Override
    public void release() {

        // Guards against re-entry. Afterwards the button fields are null, so paint and
        // pointerReleased must not run again.
        if(!isDisposed)
        {
            isDisposed = true;

            areaButtons = null;
            missionButtons = null;
            if(startButton != null) startButton.dispose();
            startButton = null;
            if(clearButton != null) clearButton.dispose();
            clearButton = null;
            if(testButton != null)  testButton.dispose();
            testButton = null;

            isDisposed = false;
        }
    }

    @Override
    public void updateLogic() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float alpha) {

        // Clears the screen first, because this screen redraws everything each frame.
        Bitmap.clearScreen();
        for (int i = 0; i < areaButtons.length; i++)
        {

            if (i == selectedArea - 1)
            {
                // getX and getY are treated as the button centre, so half the size is subtracted
                // to place the box corner. The box is drawn before the button, so the button's
                // text stays on top.
                Bitmap.drawPixelBox(g, areaButtons[i].getX() - areaButtons[i].width / 2, areaButtons[i].getY() - areaButtons[i].height / 2,areaButtons[i].width,areaButtons[i].height ,0, 255, 0, 255);
            }

            areaButtons[i].draw(g);
        }

        for (int i = 0; i < missionButtons.length; i++)
        {
            if (i == selectedMission - 1)
            {
                Bitmap.drawPixelBox(g, missionButtons[i].getX() - missionButtons[i].width / 2,missionButtons[i].getY() - missionButtons[i].height / 2,missionButtons[i].width,missionButtons[i].height, 0, 255, 0, 255);
            }

            missionButtons[i].draw(g);
        }



        Bitmap.drawText(g,"Selected", GameManager.screenWidth * 0.8f, topRowY - Bitmap.font.getLineHeight() * 2);
        Bitmap.drawText(g,"Area", GameManager.screenWidth * 0.1f, topRowY - Bitmap.font.getLineHeight() / 2);
        Bitmap.drawText(g,"Misson", GameManager.screenWidth * 0.1f, bottomRowY - Bitmap.font.getLineHeight() / 2);

        Bitmap.drawText(g,"Area : " + selectedArea, GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.5f);
        Bitmap.drawText(g,"Misson : " + selectedMission, GameManager.screenWidth * 0.8f, GameManager.screenHeight * 0.58f);

        startButton.draw(g);
        testButton.draw(g);
        clearButton.draw(g);
        menuButton.draw(g);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void paint3D(ModelBatch mb) {

    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void pointerPressed(int frameNo, int x, int y) {

    }

    @Override
    public void pointerReleased(int frameNo, int x, int y) {

        // Missions are checked before areas. There is no early exit, so every button containing
        // the point is handled.
        for (int i = 0; i < missionButtons.length; i++)
        {
            if (missionButtons[i].contains(x, y))
            {
                selectedMission = missionButtons[i].getId();
            }
        }

        for (int i = 0; i < areaButtons.length; i++)
        {
            if (areaButtons[i].contains(x, y))
            {
                selectedArea = areaButtons[i].getId();
            }
        }

        if(clearButton.contains(x, y))
        {
            // Zeroes both selections. A START after this passes "0" for both area and mission, and
            // saves those zeros.
            selectedMission = 0;
            selectedArea = 0;
        }

        if(startButton.contains(x, y))
        {
            LevelManager.selectActiveMode(1001);
            // The values are saved as strings so the constructor can parse them back the next time
            // the screen opens.
            LevelManager.selectLevel(selectedArea + "", selectedMission + "");

            GameStorage.save("lastLoadedM", selectedMission + "");
            GameStorage.save("lastLoadedA", selectedArea + "");
            // The transition is disposed before scene event 500 is raised.
            Transition.dispose();
            GameAdController.onSceneEvent(500);

        }

        if(testButton.contains(x, y))
        {
            // TEST selects level 100 and raises the same event as START, without changing or
            // saving the area and mission.
            LevelManager.setCurrentLevel(100);
            GameAdController.onSceneEvent(500);
        }

        if(menuButton.contains(x, y))
        {
            GameAdController.onSceneEvent(508);
        }
    }

    @Override
    public void pointerDragged(int frameNo, int x, int y) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void handleSwipe(int direction, int scale) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void onDestroy() {
        // The buttons are released before Bootstrap is reinitialised.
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
    public void onStringEvent(String string) {

    }

    @Override
    public void onSecondaryEvent(String animationName) {

    }
}
