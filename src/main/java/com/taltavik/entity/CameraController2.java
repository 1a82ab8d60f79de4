/*
 * A single shared, invisible game object that lets map events reconfigure the camera. Float events
 * copy a value into both the settings and the lockState of CameraManager's focus node. String
 * events switch nodes, pick a follow target, set lock and trap flags or the scroll mode, start a
 * shake through CameraManager, or store a scene name in Transition. applyVolume builds the one
 * instance on first use, and computeVolumeFromY disposes it and clears the slot so the next
 * applyVolume creates a fresh one. Every event is ignored while CameraManager has no focus node,
 * and the drawing, update and lifecycle hooks do nothing.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.camera.CameraNode;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Transition;
import com.taltavik.newgameproject.credits.GameScreen;

public class CameraController2 extends GameObject {
    /**
     * Shared instance; null until applyVolume is called, and null again after computeVolumeFromY.
     */
    private static CameraController2 instance;

    public static void computeVolumeFromY() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Only the first call after a reset uses levelData; later calls return the existing instance
     * and ignore their argument. A null argument builds the object with no map data.
     */
    public static CameraController2 applyVolume(MapObjectData levelData) {

        if (instance == null) {
            instance = levelData == null ? new CameraController2() : new CameraController2(levelData);
        }

        return instance;
    }

    private CameraController2() {
        super(-1);
    }

    private CameraController2(MapObjectData levelData) {
        super(-1, levelData);
    }

    /**
     * Guards dispose against re-entry: a dispose call that arrives while super.dispose() is still
     * running returns at once. The flag is cleared afterwards, so a later call tears down again.
     */
    boolean isDisposing2 = false;

    @Override
    public void dispose() {
        if (!isDisposing2) {
            isDisposing2 = true;
            super.dispose();
            isDisposing2 = false;
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void onEnter() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 camPos) {

    }

    @Override
    public void onComplete(int value) {

    }

    @Override
    public void onEvent(int id, float callerId, String callerName) {

    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor caller, String callerName, float id) {
        // Names match case-insensitively and unknown names are dropped; e.g. callerName "LERP"
        // with id 0.2 sets both settings.lerp and lockState.lerp to 0.2.
        CameraNode camNode1 = CameraManager.getFocusNode();
        if (camNode1 != null) {
            if (callerName.equalsIgnoreCase("offsetX")) {
                camNode1.settings.camOffsetX = id;
                camNode1.lockState.camOffsetX = id;
            } else if (callerName.equalsIgnoreCase("offsetY")) {
                camNode1.settings.camOffsetY = id;
                camNode1.lockState.camOffsetY = id;
            } else if (callerName.equalsIgnoreCase("lerp")) {
                camNode1.settings.lerp = id;
                camNode1.lockState.lerp = id;
            } else if (callerName.equalsIgnoreCase("scaleMax")) {
                camNode1.settings.scaleMax = id;
                camNode1.lockState.scaleMax = id;
            }
        }
    }


    @Override
    protected void onUnhandledStringEvent(SwitchActor target, String functionName, String param) {
        CameraNode camNode = CameraManager.getFocusNode();
        // Every branch below runs only when a focus node exists, even the branches that work on
        // another node or an entity.
        if (camNode != null) {
            String[] splitParams;
            CameraNode tempNode;
            int index;
            GameEntity gameEntity;
            if (functionName.equalsIgnoreCase("setCamNode") || functionName.equalsIgnoreCase("set")) {
                // The named node is told it was entered and is handed the current focus node; an
                // unknown name does nothing.
                tempNode = CameraManager.findNodeByName(param);
                if (tempNode != null) {
                    tempNode.onNodeEntered(CameraManager.getFocusNode());
                }
            } else if (functionName.equalsIgnoreCase("setTargetObject")) {
                gameEntity = MapManager.entities.get(param);
                // "Player" (case-sensitive here) uses GameScreen.activeLevel instead of the name
                // lookup.
                CameraManager.setFollowTarget(param.equals("Player") ? GameScreen.activeLevel : gameEntity);
            } else {
                if (functionName.equalsIgnoreCase("isTrapPlayerX")) {
                    // Only "true" in any case gives true; any other text, "1" or "yes" included,
                    // gives false. The same value goes to both lockState and settings.
                    camNode.lockState.isTrapPlayerX = camNode.settings.isTrapPlayerX = param.equalsIgnoreCase("true") ? true : false;
                } else if (functionName.equalsIgnoreCase("isTrapPlayerY")) {
                    camNode.lockState.isTrapPlayerY = camNode.settings.isTrapPlayerY = param.equalsIgnoreCase("true") ? true : false;
                } else if (functionName.equalsIgnoreCase("lockScrollX")) {
                    // Lock flags are bytes: 1 for "true" and -1 for anything else.
                    camNode.lockState.lockScrollX = camNode.settings.lockScrollX = param.equalsIgnoreCase("true") ? (byte) 1 : (byte) -1;
                } else if (functionName.equalsIgnoreCase("lockScrollY")) {
                    camNode.lockState.lockScrollY = camNode.settings.lockScrollY = param.equalsIgnoreCase("true") ? (byte) 1 : (byte) -1;
                } else if (functionName.equalsIgnoreCase("scrollFunction")) {
                    // Stores the index of the first case-insensitive match in SCROLL_MODES and
                    // returns. A name that matches none leaves the scroll mode unchanged.
                    for (index = 0; index < CameraNode.SCROLL_MODES.length; index++) {
                        if (param.equalsIgnoreCase(CameraNode.SCROLL_MODES[index])) {
                            camNode.lockState.scrollFunctionIndex = camNode.settings.scrollFunctionIndex = index;
                            return;
                        }
                    }
                } else if (functionName.contains("shake")) {
                    // Any function name containing the lower-case "shake" lands here. The strength
                    // comes from the collision target's volume when there is one, otherwise from
                    // the caller's own volume.
                    float volume = target.collisionTarget != null ? target.collisionTarget.currentVolume : target.currentVolume;
                    // param is seconds-amount-seconds with an optional yoyo flag and yoyo seconds
                    // after it, and times become milliseconds. E.g. "0.5-10-0.1-true-0.2" at
                    // volume 0.5 gives totalTime 500, amount 5, 100 ms, yoyo true and a yoyo time
                    // of (int)(0.5 × 200) = 100. Fewer than three parts throws
                    // ArrayIndexOutOfBoundsException, and a non-number throws
                    // NumberFormatException.
                    splitParams = param.split("-");
                    int totalTime = (int) (Float.parseFloat(splitParams[0]) * 1000);
                    // A missing fourth part means no yoyo, and Boolean.parseBoolean gives false
                    // for any text other than "true" in any case.
                    boolean isYoyo = splitParams.length > 3 ? Boolean.parseBoolean(splitParams[3]) : false;
                    // Without a fifth part the yoyo time equals totalTime, before it is scaled by
                    // volume below.
                    int yoyoTime = totalTime;
                    if (splitParams.length > 4) {
                        yoyoTime = (int) (Float.parseFloat(splitParams[4]) * 1000);
                    }
                    // A name with an x in either case, such as "shakeX", goes to zoomBy; any other
                    // name goes to zoomTo.
                    if (functionName.contains("x") || functionName.contains("X")) {
                        CameraManager.zoomBy(totalTime, Float.parseFloat(splitParams[1]) * volume, (int) (Float.parseFloat(splitParams[2]) * 1000), isYoyo, (int) (volume * yoyoTime));
                    } else {
                        CameraManager.zoomTo(totalTime, Float.parseFloat(splitParams[1]) * volume, (int) (Float.parseFloat(splitParams[2]) * 1000), isYoyo, (int) (volume * yoyoTime));
                    }
                }
                else if (functionName.contains("setGamePlayMusicPath")) {
                    // The param is stored as-is as the gameplay music path (the one MusicNode sets and
                    // GameplayScreen.onExit switches back to), with no check.
                    Transition.nextSceneName = param;
                }
            }
        }
    }
}
