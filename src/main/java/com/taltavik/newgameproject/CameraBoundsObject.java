/*
 * Editor and runtime object that defines the camera's level bounds from its map data. applyVolume
 * turns the entity's position and its four bound offsets, scaled by the speed multipliers, into
 * left, top, right and bottom edges. Each post-update copies those edges into a BoundingBox, hands
 * it to CameraManager as the level bounds, and uses the rotation value as camera zoom. Cinematic
 * events can switch the camera's follow target to this object, the active level or a named map
 * entity.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.credits.GameScreen;

public class CameraBoundsObject extends GameObject {
    BoundingBox cameraBoundsDrawer;
    boolean isDisposed = false;

    public CameraBoundsObject(MapObjectData entityData) {
        super(9000, entityData);
        setSpeedMultipliers(1.0f, 1.0f);
        applyVolume(this.entityData);
        // The edges must be computed before the box is built from them; for example, position
        // (100, 50) with bounds [-10, -5, 10, 5] gives a box at (90, 45), 20 wide and 10 high.
        cameraBoundsDrawer = new BoundingBox(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);
    }

    @Override
    public void init() {

    }

    @Override
    public void dispose() {
        if (!isDisposed) {
            // The flag stops a re-entrant dispose while super.dispose runs; it is set back to
            // false afterwards, so a later call runs the whole sequence again.
            isDisposed = true;
            if (cameraBoundsDrawer != null)
                cameraBoundsDrawer.flush();
            cameraBoundsDrawer = null;
            super.dispose();
            isDisposed = false;
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onPostUpdate() {
        // Recomputes the edges every frame so that moving or rescaling the object changes the
        // camera bounds at once.
        applyVolume(entityData);
        cameraBoundsDrawer.setOriginX(boundLeft);
        cameraBoundsDrawer.setOriginY(boundTop);
        cameraBoundsDrawer.setBaseWidth(boundRight - boundLeft);
        cameraBoundsDrawer.setBaseHeight(boundBottom - boundTop);
        CameraManager.applyLevelBounds(cameraBoundsDrawer);
        CameraManager.setZoom(rotation);
    }

    @Override
    public void onAfterUpdate() {

    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch batch, Vector32 point) {
    }

    @Override
    protected void onDrawLayer(PolygonSpriteBatch batch, Vector32 point) {
        // Draws the four edges as 3-pixel yellow lines, shifted by the view point into screen
        // space.
        Bitmap.drawLine(batch, boundLeft - point.x, boundTop - point.y, boundLeft - point.x, boundBottom - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(batch, boundLeft - point.x, boundTop - point.y, boundRight - point.x, boundTop - point.y , 3, 255, 255, 0, 255);
        Bitmap.drawLine(batch, boundLeft - point.x, boundBottom - point.y, boundRight - point.x, boundBottom - point.y, 3, 255, 255, 0, 255);
        Bitmap.drawLine(batch, boundRight - point.x, boundBottom - point.y, boundRight - point.x, boundTop - point.y, 3, 255, 255, 0, 255);
        cameraBoundsDrawer.drawLabel(batch, "CameraObject ",point, 255, 0, 0, 255, 6);
    }

    @Override
    public void onComplete(int animID) {
    }

    @Override
    public void onEvent(int unit, float frameNo, String message) {
    }

    @Override
    public void onRelease() {
        applyVolume(entityData);
    }

    @Override
    protected void onLateBehaviour() {
        // Resets both multipliers to 1, so the bounds go back to the unscaled offsets from the map
        // data.
        setSpeedMultipliers(1.0f, 1.0f);
        applyVolume(entityData);
    }


    private void applyVolume(MapObjectData entityData) {
        float r = getSpeedMultiplier();
        float u = getSpeedMultiplierY();
        // bounds holds left, top, right and bottom offsets in that order; the horizontal ones
        // scale by the x multiplier and the vertical ones by the y multiplier.
        this.boundLeft = position.x + entityData.bounds[0] * r;
        this.boundRight = position.x + entityData.bounds[2] * r;
        this.boundTop = position.y + entityData.bounds[1] * u;
        this.boundBottom = position.y + entityData.bounds[3] * u;
    }

    @Override
    public void onCinematicBegin(Cinematic cine) {
        DebugManager.logInfo("stop");
    }

    @Override
    public void dispatchCinematicEvent(String callbackName, String[] values, Cinematic cine) {
        // values[1] selects the target: "1" means this object, any text containing "Player" means
        // the active level, and anything else is looked up by entity name. values needs at least
        // two elements.
        if (values[1].equalsIgnoreCase("1"))
            CameraManager.setFollowTarget(this);
        else if (values[1].contains("Player")) {
            CameraManager.setFollowTarget(GameScreen.activeLevel);
        } else
            CameraManager.setFollowTarget(MapManager.entities.get(values[1]));
    }


}
