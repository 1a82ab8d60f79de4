/*
 * A placeholder entity, built lazily and shared through a static field, with type id -1, the name
 * "Invalid" and a position of Float.MAX_VALUE on both axes. It overrides most GameEntity hooks to
 * do nothing, reports itself as not updatable, and makes itself its own root parent.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.MapWrapper;

@SuppressWarnings({"unused"})
public class SingletonObject extends GameEntity {

    // Created lazily by getInstance and dropped by applyLightScale.
    private static GameEntity instance;
    boolean updating = false;

    private SingletonObject() {
        this.typeId = -1;
        this.name = "Invalid";
        // The constructor stores itself too, so the instance field is set even before getInstance
        // assigns the result.
        instance = this;
        this.position = new Vector32(Float.MAX_VALUE, Float.MAX_VALUE);
    }

    // Disposes and forgets the instance, so the next getInstance builds a new one.
    public static void applyLightScale() {

        if (instance != null)
            instance.dispose();

        instance = null;
    }

    public static GameEntity getInstance() {
        if (instance == null)
            instance = new SingletonObject();
        return instance;
    }

    @Override
    public void dispose() {
        if (updating)
            return;

        // The updating flag makes any nested dispose call during super.dispose return at once. The
        // flag is reset afterwards, so a later dispose runs normally.
        updating = true;
        super.dispose();
        updating = false;
    }

    @Override
    public void initRootParent() {
        parent = this;
    }

    @Override
    public void addChild(GameEntity child) {
    }

    @Override
    public void saveLastPosition() {
    }

    @Override
    public void moveBy(float addX, float addY, float rotateBy) {
    }

    @Override
    public void propagateMovement() {
    }

    @Override
    public void removeChild(GameEntity child) {
    }

    @Override
    public void detachFromParent() {
    }

    @Override
    public void applyProperties(MapWrapper<String, String> properties) {
        // Once initRootParent has run, parent is this object, so the object renames itself to
        // "InvalidParent" and parentName copies that name.
        parent.name = "InvalidParent";
        parentName = parent.name;
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 cameraOffset) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(int animID) {
    }

    @Override
    public void onEvent(int eventID, float value, String value3) {
    }

    @Override
    public boolean isUpdatable() {
        return false;
    }

}
