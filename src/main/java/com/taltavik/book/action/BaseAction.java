/*
 * Abstract base for scripted actions: subclasses implement start, update and isFinished around the
 * shared finished flag, and may override the event, touch and draw hooks, which do nothing here.
 */
package com.taltavik.book.action;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.GameManager;

public abstract class BaseAction {

    public int actionType;
    /**
     * Static, so one value is shared by every action; drawAction paints a black full-screen box
     * with it cast to int, 0 to 255.
     */
    public static float alpha;
    public boolean finished;
    public String stringValue;
    public boolean flagged;
    boolean started = false;

    public BaseAction(int actionType){
        this.actionType = actionType;
    }

    public abstract void start();

    public void dispose(){
        if(started) return;
        started = true;
        started = false;
    }
    public void drawAction(PolygonSpriteBatch pg){
        Bitmap.drawPixelBox(pg,0,0,GameManager.screenWidth,GameManager.screenHeight,0,0,0, (int) alpha);
    }

    public void onStringEvent(String msg){

    }
    public void onIntEvent(int msg){

    }

    public void onTouch(int id, int mX, int mY){}

    public abstract void update();
    public abstract boolean isFinished();

}
