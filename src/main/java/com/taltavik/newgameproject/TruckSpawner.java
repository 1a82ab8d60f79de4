/*
 * Spawns army trucks from a map object on a countdown: the constructor reads bounds, settings and
 * the list of truck type ids from the map data, then starts the timer. Each onEnter call checks
 * whether a finite spawner is used up, then on each timer tick picks a random truck id and
 * computes a spawn position in camera or own bounds. A count attribute caps the spawns, and init
 * refills the remaining count.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;

public class TruckSpawner extends GameObject {
    private GameEntity spawnArea;
    public int spawnInterval = 2;
    public boolean active = true;
    public CountdownTimer spawnTimer;
    BoundingBox particles = new  BoundingBox();
    boolean isGlobal ;
    boolean spawnInBounds;
    boolean spawnSingleObject;
    boolean limitedCount;

    public int total, remaining;
    private int[] truckIds;
    public int spawnWidth, spawnHeight;
    boolean disposing = false;

    private int direction = 1;
    /**
     * Order matters: applyVolume must set the bounds before readSettings derives spawnWidth and
     * spawnHeight from them, and readSettings creates the spawnTimer that the last line starts.
     */
    public TruckSpawner(MapObjectData data) {
        super(345, data);
        applyVolume(data);
        readSettings(data.attributes);
        applyPathType(data.attributes.get("objects"));
        spawnTimer.start();
    }
    /**
     * Each comma-separated name containing enemyArmyTruck, ignoring case, adds id 439; other names
     * are skipped, so "enemyArmyTruck,tree" gives one id.
     */
    private void applyPathType(String objects) {
        ObjectList<Integer> ids = new ObjectList <>();
        String[] names = objects.split(",");
        for (String s : names) {
            if (s.toUpperCase().contains("enemyArmyTruck".toUpperCase()))
                ids.add(439);
        }

        truckIds = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++)
            truckIds[i] = ids.get(i);
    }
    private void applyVolume(MapObjectData data) {
        // A negative scale on either axis mirrors the spawner, which swaps the left and right
        // edges taken from data.bounds.
        if (data.scale[0] < 0 || data.scale[1] < 0)
            direction = -1;

        if (direction == -1) {
            boundLeft = position.x + data.bounds[2];
            boundRight = position.x + data.bounds[0];
        } else {
            boundLeft = position.x + data.bounds[0];
            boundRight = position.x + data.bounds[2];
        }

        // bounds[1] gives the top and bounds[3] the bottom, so spawnHeight is bounds[3] minus
        // bounds[1].
        boundBottom = position.y + data.bounds[3];
        boundTop = position.y + data.bounds[1];
    }
    private void readSettings(MapWrapper<String, String> attributes) {
        // The boolean flags are set by key presence alone: "isGlobal" with any value, even
        // "false", enables it.
        if (attributes.containsKey("spawnInterval")) spawnInterval = Integer.parseInt(attributes.get("spawnInterval"));
        if (attributes.containsKey("isGlobal")) isGlobal = true;
        if (attributes.containsKey("spawnInBounds")) spawnInBounds = true;
        if (attributes.containsKey("spawnSingleObject")) spawnSingleObject = true;
        if (attributes.containsKey("count")) {
            limitedCount = true;
            total = remaining = Integer.parseInt(attributes.get("count"));
        }

        spawnTimer = new CountdownTimer(spawnInterval);
        // The cast truncates, e.g. edges at 10.0 and 210.7 give width 200.
        spawnWidth = (int) (boundRight - boundLeft);
        spawnHeight = (int) (boundBottom - boundTop);
    }
    @Override
    public void onDestroy() {}
    @Override
    public void init() {
        remaining = total;
    }
    @Override
    public void onEnter() {
        saveLastPosition();
        computeVolumeFromY();
        // Nothing spawns while inactive or when the objects attribute named no trucks.
        if (!active || truckIds.length <= 0)
            return;
        if (spawnTimer.tick())
            setPathMode(PlatformService.randomInt(truckIds.length));
        propagateMovement();
    }
    @Override
    public void onSpecialUpdate() {}
    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 cam) {
        if (DebugManager.topLevelDebug) {
            drawDebugBounds(g, cam);
            Bitmap.drawPixelBox(g, position.x - cam.x - 25, position.y - cam.y - 25, 50, 50, 175, 175, 175, 255);
            Bitmap.drawPixelBox(g, position.x - cam.x - 3, position.y - cam.y - 3, 6, 6, 255, 0, 255, 255);
            drawDebugBounds(g, cam);
        }
    }
    /**
     * With a count, each spawn uses up one of remaining and stops at zero; without one, every call
     * spawns.
     */
    private void setPathMode(int swipeDir) {
        if (limitedCount) {
            if (remaining > 0) {
                spawnAt(truckIds[PlatformService.randomInt(truckIds.length)]);
                remaining--;
            }
        } else
            spawnAt(truckIds[PlatformService.randomInt(truckIds.length)]);
    }
    @Override
    public void onComplete(int eventId) {}

    @Override
    public void onEvent(int eventId, float fireRate, String eventName) {}

    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (spawnTimer != null)
            spawnTimer.stop();
        spawnTimer = null;
        truckIds = null;
        if (spawnArea != null)
            spawnArea.dispose();
        spawnArea = null;
        if (particles != null)
            particles.flush();
        particles = null;
        super.dispose();
        disposing = false;
    }

    @Override
    public boolean allowsInput(BoundingBox touchRay) {
        return super.allowsInput(touchRay) || isGlobal;
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor sender, String name, float value) {
        // Only a value of exactly 1 activates; any other value deactivates.
        if (name.equalsIgnoreCase("activate"))
            active = (value == 1);
    }
    private void spawnAt(int truckId) {
        Vector32 pos = new Vector32(position.x, position.y);
        // Position logic runs unless single-object mode holds a live, unmarked spawn area. Global
        // spawners place at the camera's bottom edge less 20, at x steps of 25 from its left;
        // in-bounds spawners pick a point inside their own box, e.g. left 100 and right 300 give x
        // = 100 + randomInt(200).
        if (!spawnSingleObject || spawnArea == null || spawnArea.isMarked()) {
            if (isGlobal) {
                CameraManager.copyBoundsTo(particles);
                pos.x = particles.getLeft() + PlatformService.randomInt(32) * 25;
                pos.y = particles.getBottom() - 20;
            } else if (spawnInBounds) {
                int w = (int) Math.abs(Math.abs(boundLeft) - Math.abs(boundRight));
                int h = (int) Math.abs(Math.abs(boundBottom) - Math.abs(boundTop));
                pos.x = boundLeft + PlatformService.randomInt(w);
                pos.y = boundTop + PlatformService.randomInt(h);
            }
        }
    }

    @Override
    public void onRelease() {
        try {
            // Recentres the box on the current position using integer halves, e.g. width 201 gives
            // 100 on each side.
            boundLeft = position.x - (spawnWidth / 2);
            boundRight = position.x + (spawnWidth / 2);
            boundTop = position.y - (spawnHeight / 2);
            boundBottom = position.y + (spawnHeight / 2);
        } catch (Exception e) {
            DebugManager.logInfo("ID ................ " + this.typeId);
            e.printStackTrace();
        }
    }

    private void computeVolumeFromY() {
        // A finite spawner with nothing left to spawn and no children marks itself and leaves its
        // parent.
        if (limitedCount && (remaining <= 0 && children.size() <= 0)) {
            setMarked(true);
            detachFromParent();
        }
    }

}
