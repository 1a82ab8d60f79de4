/*
 * Scripted step that drives one RotatingSpineActor. start applies the one-shot types at once:
 * animation or flip (4), speed multiplier (23) and depth (24). It also arms the move (2), which
 * update then advances, and for type 4 update polls actor.notifyListenersRemoved. The builder
 * setters fill the fields each type reads before start runs, and isFinished reports the finished
 * flag that start and update both set. dispose drops the actor reference and disposes the target
 * vector this action owns.
 */
package com.taltavik.book.action;

import com.badlogic.gdx.Gdx;
import com.taltavik.animation.RotatingSpineActor;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Vector32;

/**
 * Acts on one actor and needs setActor first. start starts the action; update advances it each
 * frame.
 */
public class ActorAction extends BaseAction{

    private RotatingSpineActor actor;
    private Vector32 target;
    boolean disposing = false;

    /**
     * Type 2 reads this as the move's duration in seconds, not as a distance per frame.
     */
    private float speed;
    /**
     * Type 24 writes this into actor.zDepth.
     */
    private float positionValue;
    /**
     * setArgs puts its first argument here and its second in animationIndex, and type 4 passes
     * both to applyState.
     */
    private int flipOrAnimIndex;
    private int animationIndex;
    private boolean moving;
    /**
     * Type 23 hands this to the actor as its speed multiplier.
     */
    private float delay;
    private float elapsed;

    public ActorAction(int actionType){
        super(actionType);
    }

    @Override
    public void dispose(){
        // Re-entry guard: a nested dispose call during this one returns at once.
        if(disposing)return;
        disposing = true;
        actor = null;
        if(target != null) target.dispose();
        target = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void start() {

        switch (this.actionType){
            // Type 2 only arms the move; update drives it frame by frame.
            case 2:
                // move towards
                moving = true;
                finished = false;
                break;
            case 4:
                actor.setFinished(false);
                // The index is looked up as a string. "flip" inverts the value read from getFlipX() and
                // finishes at once. Any other string uses the same int as an animation index.
                switch (PlatformService.lookupString(this.flipOrAnimIndex)) {
                    case "flip":

                        boolean flipX = actor.animator3.cache.skeleton.getFlipX();
                        if(flipX)actor.animator3.cache.skeleton.setFlipX(false);
                        else actor.animator3.cache.skeleton.setFlipX(true);
                        this.finished = true;

                        return;
                    default:

                        // play animation (idx, loop, trIdx) by index
                        actor.animator3.applyState(this.flipOrAnimIndex, false, this.animationIndex);
                        // A track index of -1 finishes immediately. Otherwise update waits on
                        // notifyListenersRemoved.
                        if(this.animationIndex == -1){
                            actor.setFinished(true);
                            this.finished = true;
                        }

                        break;
                }
                break;
            case 23:
                actor.setSpeedMultiplier(this.delay);
                this.finished = true;
                break;

            case 24:
                actor.zDepth = positionValue;
                this.finished = true;
                break;
        }
    }

    @Override
    public void update() {

        // Every update marks the actor dirty, whatever the type, including types that already
        // finished in start.
        if(!actor.isDirty)actor.isDirty = true;

        switch (actionType){
            case 2:
                moveTowards(this.target, this.speed);
                break;

            case 4:
                if(this.actor.notifyListenersRemoved()){
                    this.finished = true;
                }

                break;
            default:break;
        }
    }

    /**
     * Eases from the current position toward target with t = elapsed / duration; with duration 2
     * at 60 frames per second, t is about 0.008 after one frame and reaches 1 after 2 seconds.
     */
    private void moveTowards(Vector32 target, float duration){

        if(!moving)return;

        elapsed+= Gdx.graphics.getDeltaTime();
        float t = elapsed / duration;

        actor.position.x = SceneManager.lerp(actor.position.x,target.x,t);
        actor.position.y = SceneManager.lerp(actor.position.y,target.y,t);

        // Ends once the time has run out or the actor is within 10 units, resetting elapsed so a
        // later run starts from zero.
        if(t >= 1
                ||GeometryUtil.distance(target,actor.position) < 10){
            moving = false;
            elapsed = 0;
            this.finished = true;
        }
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Returns this so calls chain; the actor is borrowed, and dispose only drops the reference.
     */
    public ActorAction setActor(RotatingSpineActor actor){
        this.actor = actor;
        return this;
    }

    /**
     * Each call allocates a new vector that this action disposes in dispose.
     */
    public ActorAction setTarget(float x, float y) {
        this.target = new Vector32(x,y);
        return this;
    }

    public ActorAction setSpeed(float speed) {
        this.speed = speed;
        return this;
    }
    public ActorAction setDelay(float delay) {
        this.delay = delay;
        return this;
    }

    public ActorAction setArgs(int animationIndex, int trackIndex) {

        this.flipOrAnimIndex = animationIndex;
        this.animationIndex = trackIndex;

        return this;
    }
    public ActorAction setPosition(float arg){

        this.positionValue = arg;

        return this;
    }


}
