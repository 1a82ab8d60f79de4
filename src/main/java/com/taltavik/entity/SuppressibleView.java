/*
 * Wraps a MovingPolygonSprite built from map data, tags it with typeId 9997, and skips its draw
 * while DebugManager.mountToggle is set.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.animation.MovingPolygonSprite;
import com.taltavik.newgameproject.MapObjectData;

/**
 * Polygon sprite that is not drawn while {@link DebugManager#mountToggle} is set.
 *
 */
public class SuppressibleView extends MovingPolygonSprite {
    public SuppressibleView(MapObjectData orientationInfo) {
        super(orientationInfo);
        typeId = 9997;
    }

    @Override
    public void drawSprite(PolygonSpriteBatch canvas, Vector32 screenOffset) {
        // The flag is read on every draw call, so switching it takes effect on the next call
        // without rebuilding the sprite.
        if (!DebugManager.mountToggle) {
            super.drawSprite(canvas, screenOffset);
        }
    }
}
