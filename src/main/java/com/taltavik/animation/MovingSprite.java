/*
 * Draws one bitmap as a parallax layer whose drawn position shifts by the camera's offset from the
 * sprite times speedFactor, a value derived from the depth in position[2]. The constructor reads
 * the size from the first texture, or from the map bounds (and hides the sprite) when there is
 * none. It then runs applyVolume to set speedFactor and the locks, and applySnapAndPath second,
 * because the bound widening reads those locks. The bounds are the axis-aligned box around the
 * rotated, scaled sprite, widened by how far the parallax can carry it, and onRelease rebuilds
 * them after every update. canUpdate, allowsInput and the getBound methods shift that box the same
 * way before testing overlap.
 */
package com.taltavik.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.camera.CameraManager;
import com.taltavik.newgameproject.MapObjectData;

public class MovingSprite extends GameEntity {

    public Bitmap sprite;
    boolean disposing = false;
    public float width;
    public float height;
    /**
     * Unwidened box edges, refreshed by the constructor and by onRelease.
     */
    float minX;
    float maxX;
    float minY;
    float maxY;
    /**
     * Unwidened edges relative to position; only allowsInput reads them, and only the constructor
     * sets them.
     */
    float offsetMinX;
    float offsetMaxX;
    float offsetMinY;
    float offsetMaxY;
    /**
     * Rotation pivot at the sprite centre, in unscaled sprite units.
     */
    public Vector32 origin;
    /**
     * Gates drawing; set once the bounds exist and toggled by the "visible" switch event.
     */
    boolean boundsReady;
    private boolean lockX = false;
    private boolean lockY = false;
    /**
     * −depth/1000 when |depth| exceeds 20, otherwise 0.
     */
    private float speedFactor;

    public MovingSprite(MapObjectData entityData) {
        super(entityData);

        if (entityData.textures != null) {
            // Only the first texture is used; width and height are its unscaled pixel size.
            sprite = entityData.textures[0];
            width = sprite.getWidth();
            height = sprite.getHeight();
        } else {
            isHidden = true;
            // The bounds span is divided by the scale here, because applySnapAndPath multiplies
            // the size back by |scale|. A span of 200 at scale 2 gives a width of 100, which again
            // spans 200 once scaled.
            width = Math.abs(entityData.bounds[0] - entityData.bounds[2]) / getSpeedMultiplier();
            height = Math.abs(entityData.bounds[1] - entityData.bounds[3]) / getSpeedMultiplierY();
        }
        // The order matters: applySnapAndPath reads lockX and lockY, which applyVolume sets.
        applyVolume(entityData);
        applySnapAndPath(entityData);
    }

    @Override
    public void dispose() {
        if (disposing) {
            return;
        }


        disposing = true;
        if (sprite != null) {
            // Disposes the Bitmap object taken from entityData.textures[0].
            sprite.dispose();
        }
        sprite = null;
        if (origin != null) {

            origin.dispose();
        }
        origin = null;

        super.dispose();
        disposing = false;
    }


    private void applyVolume(MapObjectData entityData) {
        // The attribute replaces the depth and is written back to entityData.position[2], where
        // the bound widening reads it later.
        if (entityData.attributes.hasAttribute("moveWithPlayer")) {
            entityData.position[2] = Float.parseFloat(entityData.attributes.getAttribute("moveWithPlayer"));
            position.z = entityData.position[2];
        }

        // Depth 40 gives −0.04, and depth 15 is within ±20 and gives no parallax.
        if (Math.abs(entityData.position[2]) > 20) {
            speedFactor = -entityData.position[2] / 1000.0f;
        } else {
            speedFactor = 0;
        }

        // Only the exact lowercase text "true" locks an axis, and GUI entities are always locked
        // on both axes.
        lockX = entityData.attributes.getAttribute("lockX", "false").equals("true") || isGUIEntity;
        lockY = entityData.attributes.getAttribute("lockY", "false").equals("true") || isGUIEntity;
    }

    private void applySnapAndPath(MapObjectData entityData) {
        // The unrotated box is the position ± half the size times |scale|.
        boundLeft = minX = entityData.position[0] - (width / 2.0f) * Math.abs(getSpeedMultiplier());
        boundRight = maxX = entityData.position[0]+ (width / 2.0f) * Math.abs(getSpeedMultiplier());
        boundTop = minY = entityData.position[1] - (height / 2.0f) * Math.abs(getSpeedMultiplierY());
        boundBottom = maxY = entityData.position[1] + (height / 2.0f) * Math.abs(getSpeedMultiplierY());

        // The angle is made non-positive, so rotations of +30 and −30 produce the same box.
        float degrees = -Math.abs(rotation);
        Vector32 topRight = new Vector32(boundRight, boundBottom);
        Vector32 bottomLeft = new Vector32(boundLeft, boundTop);
        Vector32 bottomRight = new Vector32(boundRight, boundTop);
        Vector32 topLeft = new Vector32(boundLeft, boundBottom);
        Vector32 temp = new Vector32();

        float sin = GeometryUtil.sinDegrees(degrees);
        float cos = GeometryUtil.cosDegrees(degrees);
        //rotate every corner about the object's position
        temp.x = GeometryUtil.scaledRotatedX(entityData.position[0], entityData.position[1], bottomRight.x, bottomRight.y, sin, cos);
        temp.y = GeometryUtil.scaledRotatedY(entityData.position[0], entityData.position[1], bottomRight.x, bottomRight.y, sin, cos);
        // Writing both results to temp first lets the y call still use the unrotated x.
        bottomRight.x = temp.x;
        bottomRight.y = temp.y;
        temp.x = GeometryUtil.scaledRotatedX(entityData.position[0], entityData.position[1], topLeft.x, topLeft.y, sin, cos);
        temp.y = GeometryUtil.scaledRotatedY(entityData.position[0], entityData.position[1], topLeft.x, topLeft.y, sin, cos);
        topLeft.x = temp.x;
        topLeft.y = temp.y;
        temp.x = GeometryUtil.scaledRotatedX(entityData.position[0], entityData.position[1], bottomLeft.x, bottomLeft.y, sin, cos);
        temp.y = GeometryUtil.scaledRotatedY(entityData.position[0], entityData.position[1], bottomLeft.x, bottomLeft.y, sin, cos);
        bottomLeft.x = temp.x;
        bottomLeft.y = temp.y;
        temp.x = GeometryUtil.scaledRotatedX(entityData.position[0], entityData.position[1], topRight.x, topRight.y, sin, cos);
        temp.y = GeometryUtil.scaledRotatedY(entityData.position[0], entityData.position[1], topRight.x, topRight.y, sin, cos);
        topRight.x = temp.x;
        topRight.y = temp.y;

        float[] rectBounds = new float[4];
        // findExtremes fills {minX, maxX, minY, maxY}, which differs from the left, top, right,
        // bottom order used elsewhere.
        findExtremes(rectBounds, new Vector32[]{bottomRight, topLeft, bottomLeft, topRight});
        boundLeft = rectBounds[0];
        boundRight = rectBounds[1];
        boundTop = rectBounds[2];
        boundBottom = rectBounds[3];

        minX = boundLeft;
        maxX = boundRight;
        maxY = boundBottom;
        minY = boundTop;

        offsetMinX = minX - position.x;
        offsetMaxX = maxX - position.x;
        offsetMaxY = maxY - position.y;
        offsetMinY = minY - position.y;

        //widen the bounds by how far the parallax may shift the sprite
        if (Math.abs(entityData.position[2]) <= 1000) {
            if (!lockX) {
                // With screenWidth 1000, width 200 and depth 250, the factor is 250/750 = 1/3 and
                // the span is (1800+200)/2 = 1000, so each side grows by about 333.
                float expansionX = (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((1.8f * GameManager.screenWidth + width) / 2));
                boundLeft -= expansionX;
                boundRight += (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((1.8f * GameManager.screenWidth + width) / 2));
            }
            if (!lockY) {
                float expansionY = (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((1.8f * GameManager.screenHeight + height) / 2));
                boundTop -= expansionY;
                boundBottom += (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((1.8f * GameManager.screenHeight + height) / 2));
            }
        }

        // Drawing stays disabled until this point.
        boundsReady = true;

        // drawBitmap uses this as the rotation origin.
        origin = new Vector32(width / 2.0f, height / 2.0f);
    }

    /**
     * Seeds all four extremes from corners[0] and then scans every corner, so the array must hold
     * at least one corner.
     */
    private void findExtremes(float[] bounds, Vector32[] corners) {
        bounds[0] = corners[0].x;
        bounds[1] = corners[0].x;
        bounds[2] = corners[0].y;
        bounds[3] = corners[0].y;
        for (int i = 0; i < corners.length; i++) {
            if (corners[i].x < bounds[0]) {
                bounds[0] = corners[i].x;
            }
            if (corners[i].x > bounds[1]) {
                bounds[1] = corners[i].x;
            }
            if (corners[i].y < bounds[2]) {
                bounds[2] = corners[i].y;
            }
            if (corners[i].y > bounds[3]) {
                bounds[3] = corners[i].y;
            }
        }
    }

    @Override
    public void onEnter() {

    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector32 offset) {
        if (boundsReady && !isHidden) {
            // The parallax shift is added to a top-left corner found by subtracting half the size
            // and the view offset from the position.
            float x = (CameraManager.getCenterX() - position.x) * (lockX ? 0 : speedFactor);
            float y = (CameraManager.getCenterY() - position.y) * (lockY ? 0 : speedFactor);
            int dalpha = (int) (color.a * 255.0f);
            // Debug mode forces a fixed alpha of 100 out of 255.
            if (DebugManager.decorationTransparent) {
                dalpha = 100;
            }
            Bitmap.drawBitmap(spriteBatch, sprite, x + (position.x - (width / 2) - offset.x), (position.y - (height / 2) - offset.y + y), -1, -1, -1, -1,
                            (int) (color.r * 255.0f), (int) (color.g * 255.0f), (int) (color.b * 255.0f), dalpha, origin.x, origin.y, rotation, getSpeedMultiplier(), getSpeedMultiplierY());
            drawDebugBounds(spriteBatch, offset);
        }
    }

    @Override
    public boolean canUpdate(BoundingBox entityRect) {
        float spriteShiftX = speedFactor * (entityRect.getCenterX() - position.x);
        float spriteShiftY = speedFactor * (entityRect.getCenterY() - position.y);
        float bx1 = boundLeft + (lockX ? 0.0f : spriteShiftX);
        float bx2 = boundRight + (lockX ? 0.0f : spriteShiftX);
        float by1 = boundTop + (lockY ? 0.0f : spriteShiftY);
        float by2 = boundBottom + (lockY ? 0.0f : spriteShiftY);

        if (bx1 < entityRect.maxX && bx2 > entityRect.minX && by1 < entityRect.maxY && by2 > entityRect.minY) {
            return true;
        }

        return false;
    }

    @Override
    public boolean allowsInput(BoundingBox entityRect) {
        // Rect zOrder 1001 is tested against the camera-centred shift and the unwidened offsets,
        // so the hit test uses the sprite's own box rather than the culling box.
        if (entityRect.zOrder == 1001) {
            float spriteShiftX = speedFactor * (CameraManager.getCenterX() - position.x);
            float spriteShiftY = speedFactor * (CameraManager.getCenterY() - position.y);
            float bx1 = position.x + (lockX ? 0.0f : spriteShiftX) + offsetMinX;
            float bx2 = position.x + (lockX ? 0.0f : spriteShiftX) + offsetMaxX;
            float by1 = position.y + (lockY ? 0.0f : spriteShiftY) + offsetMinY;
            float by2 = position.y + (lockY ? 0.0f : spriteShiftY) + offsetMaxY;

            boolean result = bx1 < entityRect.maxX && bx2 > entityRect.minX && by1 < entityRect.maxY && by2 > entityRect.minY;


            return result;
        } else {
            return canUpdate(entityRect);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(int trackIndex) {

    }

    @Override
    public void onEvent(int trackIndex, float time, String event) {
    }

    @Override
    public void onChildAdded(int parentID, GameEntity child) {

    }

    @Override
    public void onPostUpdate() {
        // Rebuilding the bounds after every update picks up changes to position, rotation and
        // scale.
        onRelease();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Rebuilt from the rotated size, matching the rotated box from the constructor.
        float sin = Math.abs(GeometryUtil.sinDegrees(rotation));
        float cos = Math.abs(GeometryUtil.cosDegrees(rotation));
        float halfW = (width / 2.0f) * Math.abs(getSpeedMultiplier());
        float halfH = (height / 2.0f) * Math.abs(getSpeedMultiplierY());
        // For example, a half width of 50, a half height of 20 and rotation 90 give an x
        // half-extent of 20 and a y half-extent of 50.
        boundLeft = minX = position.x - (halfW * cos + halfH * sin);
        boundRight = maxX = position.x + (halfW * cos + halfH * sin);
        boundTop = minY = position.y - (halfW * sin + halfH * cos);
        boundBottom = maxY = position.y + (halfW * sin + halfH * cos);

        // This is the same widening as in applySnapAndPath; the offset fields used by allowsInput
        // are not recomputed here.
        if (Math.abs(entityData.position[2]) <= 1000) {
            if (!lockX) {
                boundLeft -= (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((GameManager.screenWidth * 1.8f + width) / 2));
                boundRight += (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((GameManager.screenWidth * 1.8f + width) / 2));
            }
            if (!lockY) {
                boundTop -= (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((GameManager.screenHeight * 1.8f + height) / 2));
                boundBottom += (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))) * (((GameManager.screenHeight * 1.8f + height) / 2));
            }
        }

    }

    @Override
    protected void onUnhandledStringEvent(SwitchActor actor, String event, String arg) {
        if (event.equalsIgnoreCase("visible")) {
            // Hiding clears boundsReady, which stops drawing; other events are ignored.
            boundsReady = arg.equalsIgnoreCase("true");
        }
    }

    @Override
    public float getBoundLeft() {
        // The same shift as canUpdate, taken relative to the centre of MapManager.updateRect.
        return boundLeft + (lockX ? 0.0f : speedFactor * (MapManager.updateRect.getCenterX() - position.x));
    }

    @Override
    public float getBoundRight() {
        return boundRight + (lockX ? 0.0f : speedFactor * (MapManager.updateRect.getCenterX() - position.x));
    }

    @Override
    public float getBoundTop() {
        return boundTop + (lockY ? 0.0f : speedFactor * (MapManager.updateRect.getCenterY() - position.y));
    }

    @Override
    public float getBoundBottom() {
        return boundBottom + (lockY ? 0.0f : speedFactor * (MapManager.updateRect.getCenterY() - position.y));
    }

    @Override
    public void onDemandLoad() {
        // Unhides the sprite and takes the first texture; width, height and origin are left as the
        // constructor computed them.
        isHidden = false;
        sprite = entityData.textures[0];
    }
}
