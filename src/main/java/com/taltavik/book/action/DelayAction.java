/*
 * Waits a fixed time: the constructor builds a countdown timer from the duration, and the action
 * finishes on the first update whose tick reports expiry.
 */
package com.taltavik.book.action;

import com.taltavik.entity.CountdownTimer;

public class DelayAction extends BaseAction{

    private CountdownTimer timer;
    boolean disposing = false;

    /**
     * The timer is built here but started only in start, so the wait counts from start, not from
     * construction.
     */
    public DelayAction(int actionType, float duration){
        super(actionType);
        this.timer = new CountdownTimer(duration);
    }

    @Override
    public void dispose(){
        if(disposing)return;
        disposing = true;
        timer = null;
        super.dispose();
        disposing = false;
    }
    @Override
    public void start() {
        // start starts the timer. update ticks it, and pausing on expiry stops it firing again.
        this.timer.start();
    }

    @Override
    public void update() {

        if(this.timer.tick()){
            this.timer.pause();
            this.finished = true;
        }
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }
}
