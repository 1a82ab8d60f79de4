/*
 * Wraps a Cinematic: start calls play on it and sets finished in the same call, so isFinished is
 * true right after start. setController must come first, because start calls play without a null
 * check. dispose disposes the controller.
 */
package com.taltavik.book.action;

import com.taltavik.cinematic.Cinematic;

public class ControllerAction extends BaseAction{

    public Cinematic controller;
    boolean cancelled = false;

    public ControllerAction(int actionType){
        super(actionType);
    }

    @Override
    public void dispose(){
        if(cancelled)return;
        cancelled = true;
        if(controller != null) controller.dispose();
        controller = null;
        super.dispose();
        cancelled = false;
    }

    @Override
    public void start() {
        controller.play();
        this.finished = true;
    }

    @Override
    public void update() {

    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    public ControllerAction setController(Cinematic controller) {
        this.controller = controller;
        return this;
    }
}
