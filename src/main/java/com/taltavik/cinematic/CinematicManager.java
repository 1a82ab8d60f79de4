/*
 * Static registry of every Cinematic by instance index, with a keepAlive subset, a list of playing
 * cinematics and one selected cinematic for debug keys. Cinematic.play and stop add to and remove
 * from the active list, which updateAll and renderActive iterate. tickAll and renderAll cover all
 * registered ones. init must run first, because register lazily creates only cinematics and
 * activeList, not keepAliveCinematics.
 */
package com.taltavik.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SetIterator;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;

public class CinematicManager {
    /**
     * Keyed by getInstanceIndex(); registering the same index again replaces the earlier
     * cinematic.
     */
    public static MapWrapper<Integer, Cinematic> cinematics;

    /**
     * Entries here are also in cinematics.
     */
    public static MapWrapper<Integer, Cinematic> keepAliveCinematics;
    static Cinematic selected;
    /**
     * Has no duplicate check; Cinematic.play avoids double entries through its active flag.
     */
    private static ObjectList<Cinematic> activeList;

    /**
     * A cinematic held in several collections is disposed once for each.
     */
    public static void disposeAll() {
        if (cinematics != null) {
            SetIterator<Integer> it = cinematics.keyIterator();
            while (it.moveNext()) {
                if (cinematics.get(it.getCurrent()) != null) {
                    (cinematics.get(it.getCurrent())).dispose();
                }
            }
            cinematics.clear();
        }

        cinematics = null;

        if (keepAliveCinematics != null) {
            SetIterator<Integer> it = keepAliveCinematics.keyIterator();
            while (it.moveNext()) {
                if (keepAliveCinematics.get(it.getCurrent()) != null) {
                    (keepAliveCinematics.get(it.getCurrent())).dispose();
                }
            }
            keepAliveCinematics.clear();
        }

        keepAliveCinematics = null;

        if (selected != null)
            selected.dispose();
        selected = null;

        if (activeList != null) {
            for (int i = 0; i < activeList.size(); i++) {
                if (activeList.get(i) != null) {
                    activeList.get(i).dispose();
                }
            }
            activeList.clear();
        }

        activeList = null;
    }

    public static void init() {
        cinematics = new MapWrapper<>();
        activeList = new ObjectList<>();
        keepAliveCinematics= new MapWrapper<>();
    }

    public static void updateAll() {
        for (int i = 0; i < activeList.size(); i++) {

            Cinematic cinematic = activeList.get(i);

            // Only activateOnStart cinematics are culled: outside updateRect they are deactivated
            // and skipped, while others run wherever they are.
            if (cinematic.activateOnStart && !cinematic.canUpdate(MapManager.updateRect)) {
                if (cinematic.isActiveState()) {
                    cinematic.deactivate();
                }
                continue;
            }

            if(!cinematic.isActiveState()){
                cinematic.activate();
            }

            activeList.get(i).onEnter();
        }
    }

    /**
     * Passes update to all registered cinematics
     */
    public static void tickAll() {
        // Keys are copied first, so the loop walks a fixed snapshot.
        Object[] keys = cinematics.keys();
        for (int i = 0; i < keys.length; i++) {
            cinematics.get((Integer) keys[i]).update();
        }
    }

    public static void renderActive(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        for (int i = 0; i < activeList.size(); i++) {
            activeList.get(i).drawSprite(polygonSpriteBatch, point);
        }
    }

    public static void renderAll(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        Object[] keys = cinematics.keys();
        for (int i = 0; i < keys.length; i++) {
            cinematics.get((Integer) keys[i]).drawSprite(polygonSpriteBatch, point);
        }
    }

    /**
     * If init never ran, keepAliveCinematics is null here.
     */
    public static void register(Cinematic cinematic) {
        if (cinematics == null) {
            cinematics = new MapWrapper<>();
            activeList = new ObjectList<>();
        }

        cinematics.put(cinematic.getInstanceIndex(), cinematic);

        if (cinematic.keepAlive) {
            keepAliveCinematics.put(cinematic.getInstanceIndex(), cinematic);
        }

    }

    public static void addActive(Cinematic cinematic) {
        activeList.add(cinematic);
    }

    public static void removeActive(Cinematic cinematic) {
        activeList.remove(cinematic);
    }

    /**
     * Screen to world, e.g. left 100, scale 2, x 50 gives 125. When boxes overlap, the last match
     * in iteration order becomes selected; with no match the selection is unchanged.
     */
    public static void selectAt(int action, float x, float y) {
        Object[] all = cinematics.values();

        float worldX = CameraManager.getLeft() + (float) (x * 1) / GameManager.dataStore.scale;
        float worldY = CameraManager.getTop() + (float) (y * 1) / GameManager.dataStore.scale;

        for (int i = 0; i < all.length; i++) {
            Cinematic cinematic = (Cinematic) all[i];

            if (cinematic.minX < worldX && cinematic.maxX > worldX && cinematic.minY < worldY && cinematic.maxY > worldY) {
                if (selected != null)
                    selected.selected = false;
                selected = cinematic;
                selected.selected = true;
            }
        }
    }

    public static void handleKey(int position) {
        if (selected == null)
            return;

        // 154 toggles the selected cinematic on or off
        if (position == 154) {
            if (selected.active)
                selected.stop();
            else
                selected.play();
        }

        // 167 reverses the selected cinematic
        if (position == 167) {
            // Reverses even when the cinematic is not playing.
            selected.reverse();
        }
    }
}
