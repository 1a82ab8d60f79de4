/*
 * Scripted camera step working on CameraManager's static position, scale and follow target. Types
 * 0 and 1 ease the position or the scale toward a goal over time. They finish once the time runs
 * out or the value is close enough, sharing the elapsed counter and the moving flag that start
 * sets. The setters must supply the target, durations and lens before start, and dispose disposes
 * the target vector and the lens.
 */
package com.taltavik.book.action;

import com.badlogic.gdx.Gdx;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.camera.CameraManager;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Vector32;

/**
 * Camera control. start handles zoom (14) and follow toggling (25) at once. Other types are armed
 * by start and advanced by update.
 */
public class CameraAction extends BaseAction{

    /**
     * Goal for type 0; created by setTarget and disposed with this action.
     */
    private Vector32 cameraTarget;

    /**
     * Duration in seconds for both type 0 and type 1.
     */
    private float moveDuration;
    /**
     * Type 1 reads this as the target camera scale, not as a duration.
     */
    private float panDuration;
    private float zoomStart;
    private float zoomEnd;
    private float zoomDuration;
    private boolean moving;
    private float elapsed;

    private GameEntity lens;
    boolean disposing = false;

    public CameraAction(int actionType){
        super(actionType);
    }

    @Override
    public void dispose(){
        if(disposing)return;
        disposing = true;
        if(this.cameraTarget != null)this.cameraTarget.dispose();
        this.cameraTarget = null;
        if(this.lens != null) this.lens.dispose();
        this.lens = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public void start() {
        switch (this.actionType){
            case 14:

                // Hands the zoom to the data store in one call, truncating zoomStart and
                // zoomDuration to int, and finishes without waiting for it.
                GameManager.dataStore.zoomTo((int)this.zoomStart, this.zoomEnd, (int)this.zoomDuration);

                this.finished = true;
                break;
            case 25:
                // With no follow target the lens becomes it; otherwise following is cleared.
                // Either way the action finishes at once.
                if(CameraManager.getFollowTarget() == null){
                    CameraManager.setFollowTarget(this.lens);
                    this.finished = true;
                }else{
                    CameraManager.setFollowTarget((GameEntity) null);
                    this.finished = true;
                }
                break;
            // update advances only types 0 and 1.
            default:
                finished = false;
                moving = true;
                break;
        }
    }

    @Override
    public void update() {
        switch (this.actionType){
            case 0:

                moveTo(this.cameraTarget, this.moveDuration);

                break;

            case 1:

                lerpZoom(this.panDuration, this.moveDuration);

                break;
        }

    }

    /**
     * Eases the camera from its current position with t = elapsed / duration, so with duration 1
     * the move ends at most one second after the first update; it also stops early within 2 units.
     */
    private void moveTo(Vector32 target, float duration){

        if(!moving)return;

        elapsed+=Gdx.graphics.getDeltaTime();
        float t = elapsed / duration;

        CameraManager.cameraPosition.x = SceneManager.lerp(CameraManager.cameraPosition.x,target.x,t);
        CameraManager.cameraPosition.y = SceneManager.lerp(CameraManager.cameraPosition.y,target.y,t);

        if(t >= 1
                ||GeometryUtil.distance(target, CameraManager.cameraPosition) < 2){
            moving = false;
            elapsed = 0;
            this.finished = true;
        }
    }

    /**
     * Same easing on scale; if a step leaves the scale at 1.497 with zoomTarget 1.5, the 0.005
     * tolerance ends the zoom there without snapping to 1.5.
     */
    private void lerpZoom(float zoomTarget, float duration){

        if(!moving)return;

        elapsed+=Gdx.graphics.getDeltaTime();
        float t = elapsed / duration;

        CameraManager.cameraScale = SceneManager.lerp(CameraManager.cameraScale, zoomTarget ,t);

        if(t >= 1
                ||Math.abs(CameraManager.cameraScale - zoomTarget) < 0.005){
            moving = false;
            elapsed = 0;
            this.finished = true;
        }
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    public CameraAction setTarget(float x, float y) {
        this.cameraTarget = new Vector32(x,y);
        return this;
    }

    public CameraAction setMoveDuration(float duration) {
        this.moveDuration = duration;
        return this;
    }

    public CameraAction setPanDuration(float duration) {
        this.panDuration = duration;
        return this;
    }


    /**
     * dispose also disposes the entity passed here.
     */
    public CameraAction setLens(GameEntity arg) {

        this.lens = arg;

        return this;
    }
}
