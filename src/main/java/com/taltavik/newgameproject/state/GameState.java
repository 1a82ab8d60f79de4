/*
 * Holds static fields shared across the game (three public bitmaps, HUD bitmaps, a
 * String-to-Integer map, offsets, counters and a pending list), and reset returns every one of
 * them to null or zero.
 */
package com.taltavik.newgameproject.state;

import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;

public class GameState {

    protected static MapWrapper<String, Integer> labelCache;
    public static Bitmap imageOne;
    public static Bitmap imageTwo;
    public static Bitmap imageThree;
    private static Bitmap hudImage;
    private static Bitmap hudFrame;
    private static Bitmap hudTarget;
    private static float alphaLevel;
    private static float offsetX, offsetY;
    private static int countA, countB, countC, countD;
    private static ObjectList<Object> pendingTask;
    private static int tickCount;
    private static int frameCount;

    /**
     * After reset, labelCache and pendingTask are null rather than empty, so code reading them
     * must create them or check for null.
     */
    public static void reset() {
        imageOne = null;
        imageTwo = null;
        imageThree = null;
        labelCache = null;
        hudImage = null;
        hudFrame = null;
        hudTarget = null;
        alphaLevel = 0;
        offsetX = 0;
        offsetY = 0;
        countA = 0;
        countB = 0;
        countC = 0;
        countD = 0;
        pendingTask = null;
        tickCount = 0;
        frameCount = 0;
    }

}
