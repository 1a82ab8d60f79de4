/*
 * Key 159 switches a free-roam mode held in active2. Turning it on creates a DebugGizmo at the
 * level's position, adds it to the map's entities and makes the camera follow it; turning it off
 * removes the gizmo and returns the camera to the level. While the mode is on, key 160 or a tap in
 * the screen centre moves the level to the gizmo, calls onEnter and ends the mode. Taps in the
 * edge zones become arrow key presses that DebugGizmo receives.
 */
package com.taltavik.config;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.entity.MapManager;
import com.taltavik.newgameproject.credits.GameScreen;

// Moves a free debug gizmo with on-screen arrows and can teleport the player to it.
public class TouchArrowPad extends DebugModule {

    public static DebugGizmo debugSprite;
    /**
     * Mode switch, separate from the inherited active flag that DebugManager checks before routing
     * input.
     */
    public static boolean active2;



    public void updateLogic() {
    }

    public void paint(PolygonSpriteBatch g, float priority) {

    }

    public void paintGUI(PolygonSpriteBatch g) {

    }

    public void paint3D(ModelBatch g) {

    }

    // Touch inputs
    public void pointerPressed(int buttonId, int x, int y) {
        // A centre tap teleports only while the mode is on. The same tap then also reaches the
        // down-arrow branch below, since its y is over 100.
        if(active2 && x>350 && x<450 && y>200 && y<280){
            GameScreen.activeLevel.position.x=debugSprite.position.x;
            GameScreen.activeLevel.position.y=debugSprite.position.y;
            GameScreen.activeLevel.onEnter();
            active2=false;
            MapManager.getInstance().entityList.remove(debugSprite);
            CameraManager.setFollowTarget(GameScreen.activeLevel);
        }
        // The left edge sends 116, the right edge 117, the top of the centre column 114, and the
        // rest of that column 115.
        if(x<100 && y>200 && y<280){
            keyPressed(116);

        }
        else if(x>700 && y>200 && y<280){
            keyPressed(117);


        }else if(x>350 && x<450 && y< 100){
            keyPressed(114);

        }else if(x>350 && x<450 && y>100 ){
            keyPressed(115);


        }

    }

    public void pointerDragged(int buttonId, int x, int y) {

    }

    public void pointerReleased(int buttonId, int x, int y) {
        // Releases all four arrows wherever the pointer lifts, so no direction stays held.
        keyReleased(116);
        keyReleased(117);
        keyReleased(114);
        keyReleased(115);
    }

    public void handleSwipe(int x, int y) {

    }

    public void onBackKey() {

    }

    public void userSelectionReceived(int x, int y, String[] buttonLabels) {

    }

    public void userInputReceived(int keyCode, String b) {

    }

    public void keyPressed(int key) {
        if(key==159){
            active2 = !active2;
            if(active2) {
                debugSprite = new DebugGizmo(GameScreen.activeLevel.position.x, GameScreen.activeLevel.position.y);
                MapManager.getInstance().entityList.add(debugSprite);
                CameraManager.setFollowTarget(debugSprite);
            }else{
                MapManager.getInstance().entityList.remove(debugSprite);
                CameraManager.setFollowTarget(GameScreen.activeLevel);
            }
        }
        if(key==160 && active2){
            GameScreen.activeLevel.position.x=debugSprite.position.x;
            GameScreen.activeLevel.position.y=debugSprite.position.y;
            GameScreen.activeLevel.onEnter();
            active2=false;
            MapManager.getInstance().entityList.remove(debugSprite);
            CameraManager.setFollowTarget(GameScreen.activeLevel);
        }
        // Runs after the toggle, so the 159 press that starts the mode is forwarded too, while the
        // one that ends it is not.
        if (active2)
            DebugGizmo.onKeyDown(key);


    }

    public void keyReleased(int key) {
        if (active2)
            DebugGizmo.onKeyUp(key);


    }

    public void pause() {

    }

    public void resume() {

    }

    public void onDestroy() {

    }

    @Override
    public void onStringEvent(String name) {

    }


    @Override
    public void onSecondaryEvent(String text) {

    }

    @Override
    public void onEnable(String name) {
    }

    @Override
    public void onDisable(String name) {
    }
}
