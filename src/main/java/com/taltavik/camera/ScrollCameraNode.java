/*
 * Defines a map entity that the camera follows and that, after a countdown, moves itself along a
 * path through directionController. The constructor reads speed, scale and timeInterval, records
 * the start point, makes the entity the follow target and creates the timer. init resets the
 * entity to its start point and starts the timer. Each onEnter call then ticks the timer until it
 * fires, and from then on moves the entity. An "activate" event with nonzero meta starts scrolling
 * early. posX and posY events move the start point used by the next init. resetChildren hands the
 * camera back to the active level.
 */
package com.taltavik.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.credits.GameScreen;

public class ScrollCameraNode extends GameObject {
    boolean disposing=false;
    private float startX;
    private float startY;
    private CountdownTimer scrollTimer;
    private boolean scrolling;
    private float timeInterval;
    public ScrollCameraNode(MapObjectData m) {
        super(9996,m);
        applySettings(m.attributes);
        computeVolumeFromY();
    }

    @Override
    public void dispose()
    {
        if(disposing)
            return;
        disposing=true;
        if(scrollTimer!=null){scrollTimer.stop(); } scrollTimer=null;
        super.dispose();
        disposing=false;
    }
    private void applySettings(MapWrapper<String,String> props){

        // The defaults are speed 6, timeInterval 3 and the current global scale, which is written
        // back to GameManager.dataStore, so it affects more than this entity. A value that is not
        // a number throws NumberFormatException.
        currentSpeed =Float.parseFloat((String) props.getOrDefault("speed","6"));
        GameManager.dataStore.setScale( Float.parseFloat((String) props.getOrDefault("scale",""+ GameManager.dataStore.scale)));
        this.timeInterval=Float.parseFloat((String) entityData.attributes.getOrDefault("timeInterval","3"));

    }
    /**
     * This must run after applySettings, because the timer is created with timeInterval.
     */
    public void computeVolumeFromY() {

        startX=position.x;
        startY=position.y;

        velocity = new Vector32(1,1);
        pathMode =2;
        CameraManager.setFollowTarget(this);
        scrollTimer = new CountdownTimer(timeInterval);


    }
    @Override
    public void onEnter()
    {

       // The timer is ticked only while it runs. Once tick returns true, scrolling starts and the
       // timer is paused, so later calls skip the tick and only move.
       if( scrollTimer.isRunning())
       {
           if(scrollTimer.tick())
           {
               scrolling=true;
               scrollTimer.pause();
           }
       }

        if(scrolling)
        {


            computeVolumeFromX();
        }

    }

    private void computeVolumeFromX() {

        // Each call moves by velocity times speed. For example, velocity (1,0) at speed 6 moves 6
        // units along x per call.
        velocity = directionController.computeMovement(position, velocity, currentSpeed, pathMode);


        position.x += velocity.x * currentSpeed;
        position.y += velocity.y * currentSpeed;

    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor target, String event, float meta) {
        if (event.equalsIgnoreCase("activate")) {
            if (meta != 0) {
                // A nonzero meta starts scrolling at most once. A repeat while already scrolling
                // does nothing.
                if(!scrolling)
                {
                    relinkParent();
                    scrolling=true;
                }
            }
        }
      else  if (event.equalsIgnoreCase("posX")) {

            startX=meta;
        }
        else  if (event.equalsIgnoreCase("posY")) {

            // The Y value is negated, so meta 200 stores -200. Neither value moves the entity
            // until init runs.
            startY=-meta;

        }
    }
    @Override
    public boolean allowsInput(BoundingBox cursor) {
        return true;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onEvent(int eventID, float eventValue, String extraInfo) {

    }

    @Override
    public void onComplete(int animID) {

    }
    /**
     * The camera follows GameScreen.activeLevel again instead of this entity.
     */
    @Override
    public void resetChildren(){
        CameraManager.setFollowTarget(GameScreen.activeLevel);
    }

    @Override
    public void init() {
        // The position is reset before directionController.start, so the path begins at the stored
        // start point.
        scrolling=false;
        position.x=startX;
        position.y=startY;
        directionController.start(this);
        scrollTimer.start();
        relinkParent();
    }
    private void relinkParent(){
        // When the timer is not running, the entity jumps to the camera centre first, so scrolling
        // continues from the current view.
        if(!scrollTimer.isRunning())
        {
            position.x=CameraManager.getCenterX();
            position.y=CameraManager.getCenterY();

        }
        directionController.start(this);

       CameraManager.setFollowTarget(this);
    }
    @Override
    public void drawSprite(PolygonSpriteBatch ps, Vector32 offset) {

        if(DebugManager.topLevelDebug)
        {
            Bitmap.drawPixelBox(ps,position.x-offset.x,position.y-offset.y,5,5,0,0,255,255);
            Bitmap.drawStringAt(ps,""+scrolling,position.x-offset.x,position.y-offset.y,255,0,0,255);
            if(directionController!=null)
                directionController.draw(ps,offset);
        }

    }
}
