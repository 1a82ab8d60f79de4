/*
 * Shows one line of cinematic text, either in a screen bubble at the screen centre (type 19) or in
 * the bubble returned by the actor's getPathFollower (type 20). The builder setters fill in the
 * text and actor, start lays the text out, and drawAction draws the same bubble each frame. A
 * touch, or any int event, sets finished, which isFinished reports.
 */
package com.taltavik.book.action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.Vector32;
import com.taltavik.animation.RotatingSpineActor;
import com.taltavik.newgameproject.hud.SpeechBubble;

public class TextCommand extends BaseAction {
    private RotatingSpineActor actor;
    private SpeechBubble actorText;
    private SpeechBubble screenText;
    private String text;
    private Vector32 actorPosition;
    boolean disposing=false;

    public TextCommand(int actionType)
    {
        super(actionType);
        // Only the screen bubble is created here. The actor bubble comes from setActor, so a type
        // 20 command needs setActor before start, update or draw.
        screenText=new SpeechBubble(1);
    }
    
    @Override
    public void dispose()
    {
        // The flag stops re-entry while super.dispose runs. It is cleared at the end, so a later
        // call runs the whole teardown again.
        if(disposing)
        {
            return;
        }
        disposing=true;
        actor=null;
        screenText=null;
        actorText=null;
        if(actorPosition!=null)
            actorPosition.dispose();
        actorPosition=null;
        super.dispose();
        disposing=false;
    }

    @Override
    public void start()
    {
        switch (actionType)
        {
            case 19:
                screenText.setPosition(GameManager.screenWidth/2, GameManager.screenHeight/2);
                screenText.layoutText(text, "---");
                break;
            case 20:
                // This uses the pivot values copied when setActor ran. Moving the actor's pivot
                // after that does not move the bubble.
                actorText.setPosition(actorPosition.x, actorPosition.y);
                actorText.layoutText(text, actor.name);
                break;
        }
    }

    @Override
    public void update()
    {
        switch (actionType)
        {
            case 19:
                screenText.clear();
                break;
            case 20:
                actorText.clear();
                break;
        }
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    public TextCommand setText(String text)
    {
        this.text=text;
        return this;
    }

    public TextCommand setActor(RotatingSpineActor actor)
    {
        this.actor=actor;
         // A new vector is built from the pivot's x and y, so the command keeps its own position
         // for the bubble.
         actorPosition = new Vector32(actor.getPivot().x, actor.getPivot().y);
        actorText = actor.getPathFollower();
        return this;
    }

    @Override
    public void drawAction(PolygonSpriteBatch polygonSpriteBatch)
    {
        super.drawAction(polygonSpriteBatch);
        switch (actionType)
        {
            case 19:
                screenText.draw(polygonSpriteBatch);
                break;
            case 20:
                actorText.draw(polygonSpriteBatch);
                break;
        }
    }
    @Override
    public void onIntEvent(int int1) {finished=true;}
    @Override
    public void onTouch(int point, int pointerX, int pointerY)
    {
        // Screen text ends on any touch. Every other type, including 20, ends only when the
        // actor's notifyListenersRemoved returns true. Otherwise the touch is ignored and the
        // command stays open.
        switch (actionType)
        {
            case 19:
                finished=true;
                break;
                default:
                    if(actor.notifyListenersRemoved())
                        finished=true;
        }

    }
}
