/*
 * Tears down the static state of a play session in one call: each held object is disposed or
 * flushed before its reference is nulled, and list elements are disposed one by one before the
 * list is cleared. Every step null-checks first, so calling clearGameState again, or before any
 * field was set, does nothing further.
 */
package com.taltavik.newgameproject;

import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.Vector32;

public class GameSession {

    public static class ResetToken {}

    private static GameEntity sceneLoader;
    private static GameObject currentScene;

    private static MapWrapper<Vector32, Boolean> flagMap;
    private static ObjectList<String> namesA;
    private static ObjectList<String> namesB;
    private static ObjectList<GameObject> sceneList;
    private static boolean cleared = false;

    private static ObjectList<Vector32> positions;

    private static Vector32 cursor;
    private static ResetToken token;

    private static BoundingBox inputState;

    /**
     * The order among fields does not matter, since no step reads another field; token and flagMap
     * are only dropped, not disposed.
     */
    public static void clearGameState() {
        // Clear references so GC can collect them
        if (currentScene != null)
            currentScene.dispose();
        currentScene = null;

        if (sceneLoader != null)
            sceneLoader.dispose();
        sceneLoader = null;

        if (namesA != null)
            namesA.clear();
        namesA = null;
        if (namesB != null)
            namesB.clear();

        namesB = null;
        if (sceneList != null){
            // Elements are disposed individually because clear alone would only remove the
            // references; null entries are skipped.
            for (int i  = 0 ; i < sceneList.size() ;i++){
                if (sceneList.get(i) != null)
                    sceneList.get(i).dispose();
            }
            sceneList.clear();
        }

        sceneList = null;
        if (positions != null){
            for (int i  = 0 ; i < positions.size() ;i++){
                if (positions.get(i) != null)
                    positions.get(i).dispose();
            }

            positions.clear();
        }
        positions = null;
        if (cursor != null)
            cursor.dispose();
        cursor = null;
        token = null;
        // The input box is flushed rather than disposed before its reference is dropped.
        if (inputState != null)
            inputState.flush();
        inputState = null;
        flagMap = null;
    }

}
