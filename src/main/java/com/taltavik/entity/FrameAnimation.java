/*
 * Steps through frames of a tile grid, one row per animation and one column per frame, timed by
 * per-frame durations in milliseconds. applyState selects an animation and a loop count, onStart
 * advances it, and onUpdate drops the data. The inherited layer field counts the loops still left.
 */
package com.taltavik.entity;

public class FrameAnimation extends BaseComponent {
    public int[][] frameDurations;
    public long lastFrameTime;
    boolean isAdvancing;

    @Override
    public void dispose() {
        // A call made while disposal is already running returns without doing anything.
        if(!isAdvancing) {
              isAdvancing = true;
            frameDurations = null;
            super.dispose();
              isAdvancing = false;
        }
    }

    @Override
    public void applyState(int targetAnimIndex, boolean forceChange, int loopCount) {

        if (rowCount != targetAnimIndex || forceChange) {
            columnCount = 0;
            layer = loopCount;
            lastFrameTime = System.currentTimeMillis();
        }
        rowCount = targetAnimIndex;
    }


    @Override
    public void onStart() {
        if (layer != 0) {
            long currentTime = System.currentTimeMillis();

            // A duration of -1 holds the current frame indefinitely.
            if(frameDurations[rowCount][columnCount] != -1) {
                if (currentTime - lastFrameTime > frameDurations[rowCount][columnCount]) {
                    columnCount++;
                    lastFrameTime = currentTime;

                    if (columnCount >= tiles[rowCount].length) {
                        columnCount = 0;
                        // When a loop ends, this counts down and root.onComplete fires on reaching
                        // zero. A negative loopCount moves away from zero, so the animation keeps
                        // looping and never reports completion.
                        layer--;

                        if (root != null) {
                            if (layer == 0) {
                                root.onComplete(rowCount);
                            }
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onUpdate() {
        tiles = null;
        root = null;
        frameDurations = null;
    }

    @Override
    public int getFrameCount() {
        return tiles[rowCount][columnCount].flags;
    }
     @Override
     public int getLayerCount() {
        return tiles[rowCount][columnCount].count;
     }
}
