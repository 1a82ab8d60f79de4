/*
 * Models a rectangular map region that draws no sprite and can be moved along a path and spun,
 * drawing only its outline through onDrawLayer. The constructor reads speed and angular velocity,
 * computes world bounds from the map data's offsets, and installs a placeholder animation
 * component whose frame and layer counts report the bound width and height. init registers the
 * hitbox with MapManager and rereads speed. Each update then moves and rotates it, and marks it
 * for removal once its children list exists and is empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.BaseComponent;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;

public class HitboxEntity extends GameObject {
    boolean isReleasing = false;

    HitboxEntity(MapObjectData entityData) {
        super(8999, entityData);
        computeVolumeFromY();
    }

    @Override
    public void dispose() {
        if (!isReleasing) {
            isReleasing = true;

            super.dispose();
            isReleasing = false;
        }
    }

    public void computeVolumeFromY() {
        // Speed defaults to 2 here, but init later rereads the same attribute with a default of 0,
        // so without a speed attribute the hitbox ends at 0 and updates only while a cinematic is
        // active.
        currentSpeed = Float.parseFloat(entityData.attributes.getOrDefault("speed", "2"));
        movementLerp = Float.parseFloat(entityData.attributes.getOrDefault("angularVelocity", "0"));
        // Fixes the bounds from the current position; they are recomputed only when onRelease
        // runs, so movement in onEnter does not shift them.
        onRelease();
        primaryAnim = new BaseComponent() {

            @Override
            public void applyState(int state, boolean replayFromStart, int loopCount) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onUpdate() {

            }

            @Override
            public int getFrameCount() {
                // Width of the bounds, truncated: left 90 and right 110 give 20.
                return (int) (HitboxEntity.this.boundRight - HitboxEntity.this.boundLeft);
            }

            @Override
            public int getLayerCount() {
                return (int) (HitboxEntity.this.boundBottom - HitboxEntity.this.boundTop);
            }
        };
        saveLastPosition();
    }

    @Override
    protected void applyKeepAlive() {
        keepAlive = Boolean.parseBoolean(entityData.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive)
            MapManager.getInstance().registerEntityKey(this);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void init() {
        EntityCreator.addToList(MapManager.getInstance(),this,name);
        MapManager.getInstance().addEntity(this);
        currentSpeed = Float.parseFloat(entityData.attributes.getOrDefault("speed", "0"));
        targetSpeed = currentSpeed;
        if(directionController!=null){
            directionController.start(this);
        }
    }


    @Override
    public boolean isUpdatable() {
        // Updates run only while moving along a controller at non-zero speed, or while a cinematic
        // is active.
        return (currentSpeed != 0 && directionController != null) || isCinematicActive;
    }

    @Override
    public void onEnter() {
        if (directionController != null) computeVolumeFromX();
        // movementLerp is added once per update, so an angularVelocity of 3 adds 30 to rotation
        // over ten updates.
        rotation = rotation + movementLerp;

        // A null children list never triggers removal; only an existing, empty one does.
        if(children != null && children.size() == 0){
            setMarked(true);
        }
    }

    public void computeVolumeFromX() {
        velocity = directionController.computeMovement(position,velocity,currentSpeed,pathMode);
        position.x += velocity.x * currentSpeed;
        position.y += velocity.y * currentSpeed;
    }

    @Override
    public void onSpecialUpdate() {
    }


    @Override
    public void onPostUpdate() {

        super.onPostUpdate();
        if(children != null && children.size() == 0){
            setMarked(true);
        }
    }

    @Override
    public void clearCinematicActions(){
        // Hitboxes with keepAlive keep their cinematic actions when others are cleared.
        if(!keepAlive)super.clearCinematicActions();
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector32 offset) {
    }

    @Override
    protected void onDrawLayer(PolygonSpriteBatch batch, Vector32 offset) {


        if (directionController != null) {
            directionController.draw(batch, offset);
        }

        Bitmap.drawLine(batch, boundLeft - offset.x, boundTop - offset.y, boundLeft - offset.x, boundBottom - offset.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(batch, boundLeft - offset.x, boundTop - offset.y, boundRight - offset.x, boundTop - offset.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(batch, boundLeft - offset.x, boundBottom - offset.y, boundRight - offset.x, boundBottom - offset.y, 3, 255, 0, 255, 255);
        Bitmap.drawLine(batch, boundRight - offset.x, boundBottom - offset.y, boundRight - offset.x, boundTop - offset.y, 3, 255, 0, 255, 255);


    }

    @Override
    public void onComplete(int animState) {

    }

    @Override
    public void onEvent(int animState, float elapsedTime, String eventName) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onRelease() {
        // Offsets are read as [0] left, [1] top, [2] right and [3] bottom; position (100, 50) with
        // offsets {-10, -20, 10, 20} gives left 90, top 30, right 110 and bottom 70.
        boundLeft = position.x+entityData.bounds[0];
        boundRight = position.x+entityData.bounds[2];
        boundTop = position.y+entityData.bounds[1];
        boundBottom = position.y+entityData.bounds[3];
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor emitter, String eventName, float value) {
        // speed matches in any letter case and sets only targetSpeed, while angularVelocity must
        // match exactly and takes effect at once through movementLerp.
        if(eventName.equalsIgnoreCase("speed")){
            targetSpeed = value;
        }
        if(eventName.equals("angularVelocity")){
            movementLerp = value;
        }
    }

    @Override
    protected void applyCinematicUpdateType(MapObjectData entityData){
        super.applyCinematicUpdateType(entityData);
    }
}
