/*
 * Menu screen that draws the map in paintGUI and leaves on any key press or pointer press by
 * calling GameplayView.setState with null. onEnter ticks the control manager, resumes all sounds
 * and plays the transition, and onExit stops the sounds and the transition again.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.entity.GameScreen;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.input.ControlManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Transition;
import com.taltavik.newgameproject.views.GameplayView;

public class MenuScreen extends GameScreen
{
    /** Bootstrap.initializeAll calls it; MenuScreen keeps no static state. */
    public static void resetStatics()
    {
    }

    /**
     * Protected, so only this package or subclasses can construct it; screen id 0 and a null
     * canvas go to the base class.
     */
    protected MenuScreen()
    {
        super(0,null);
    }

    @Override
    public void load()
    {

    }

    @Override
    public void update()
    {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch)
    {
        MapManager.getInstance().render(spriteBatch);
    }

    @Override
    public void onRender(PolygonSpriteBatch spriteBatch)
    {

    }

    @Override
    public void onEnter()
    {
        ControlManager.tick();
        SoundManager.resumeAll();
        Transition.playTransition();
    }

    @Override
    public void onExit()
    {
        SoundManager.stopAll();
        Transition.stopTransition();
    }

    @Override
    public void keyPressed(int keyCode)
    {
         // Any key code leads to the same exit as a pointer press.
         GameplayView.setState((GameScreen) null);
    }

    @Override
    public void keyReleased(int keyCode)
    {

    }

    @Override
    public void pointerPressed(int id, int x, int y)
    {
        GameplayView.setState((GameScreen) null);
    }

    @Override
    public void pointerReleased(int id, int x, int y)
    {

    }

    @Override
    public void pointerDragged(int id, int x, int y)
    {

    }

    @Override
    public void onStart()
    {

    }

    @Override
    public void onStringEvent(String string)
    {

    }

    @Override
    public void userSelectionReceived(int selectionId, int index, String[] options) {

    }


}
