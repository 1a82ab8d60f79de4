/*
 * Detects four-direction swipes from raw pointer samples for up to four pointers at a time.
 * pointerDown claims a slot and pointerMoved records timestamped positions. update, which
 * pointerUp also runs, compares the first and latest samples of each slot and reports a swipe to
 * the scene once the movement along the larger axis passes swipeThreshold. A slot is dropped when
 * its first sample is older than maxDuration, or 500 ms after a swipe was sent.
 */
package com.taltavik.core;

public class SwipeTracker {
    /**
     * The time in milliseconds a gesture may last, measured from its first sample.
     */
    final int maxDuration = 1000;
    /**
     * At most one sample is stored per millisecond, so 1100 entries exceed the 1000 that a
     * maxDuration window can gather.
     */
    final int historyLength = 1100;
    /**
     * Minimum movement, a twelfth of the virtual width: a width of 1200 gives 100.
     */
    int swipeThreshold = GameApplication.instance.getVirtualWidth() / 12;
    /**
     * Pointer id for each slot; -1 marks a free slot.
     */
    int[] pointerIds = new int[]{-1, -1, -1, -1};
    public int[][][] samplesXY = new int[pointerIds.length][historyLength][2];
    public long[][] sampleTimes = new long[pointerIds.length][historyLength];

    /**
     * startIndex stays 0 in this class. endIndex is the last written sample, or -1 when the slot
     * has none.
     */
    int[] startIndex = new int[pointerIds.length];
    int[] endIndex = new int[pointerIds.length];
    long[] lastSampleTime = new long[pointerIds.length];
    /**
     * swipeSent blocks further reports from a slot until pointerDown clears it or the slot is
     * dropped.
     */
    boolean[] swipeSent;
    long[] swipeStartTime;

    public SwipeTracker() {
        for (int i = 0; i < endIndex.length; i++) {
            endIndex[i] = -1;
        }
        swipeSent = new boolean[pointerIds.length];
        swipeStartTime = new long[pointerIds.length];
    }

    public void pointerMoved(int pointerId, int x, int y) {
        int index = findPointerSlot(pointerId);
        // Samples less than 1 ms apart are ignored.
        if (System.currentTimeMillis() - lastSampleTime[index] >= 1) {
            endIndex[index]++;
            samplesXY[index][endIndex[index]][0] = x;
            samplesXY[index][endIndex[index]][1] = y;
            sampleTimes[index][endIndex[index]] = lastSampleTime[index] = System.currentTimeMillis();
        }
    }

    /**
     * Returns the slot already holding the id, otherwise claims the first free slot. With all four
     * slots taken it returns 0, so a fifth pointer shares slot 0's samples.
     */
    private int findPointerSlot(int pointerId) {
        int length = pointerIds.length;
        for (int i = 0; i < length; i++) {
            if (pointerId == pointerIds[i]) {
                return i;
            }
        }
        for (int i = 0; i < length; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointerId;
                return i;
            }
        }
        return 0;
    }

    public void pointerDown(int pointerId) {
        // Reopens reporting for the pointer but keeps its samples.
        int index = findPointerSlot(pointerId);
        swipeSent[index] = false;
    }

    /**
     * update runs before the slot is cleared, so a swipe finished by the last samples is
     * still reported.
     */
    public void pointerUp(int pointerId) {
        update();
        int index = findPointerSlot(pointerId);
        startIndex[index] = 0;
        endIndex[index] = -1;
        lastSampleTime[index] = 0;
        pointerIds[index] = -1;
    }

    /**
     * Each active slot that has samples is either dropped, left alone, or checked for a swipe.
     */
    public void update() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] != -1) {
                if (endIndex[i] != -1) {
                    if (swipeSent[i]) {
                        // The slot is freed 500 ms after a reported swipe.
                        if (now - swipeStartTime[i] > 500) {
                            startIndex[i] = 0;
                            endIndex[i] = -1;
                            lastSampleTime[i] = 0;
                            pointerIds[i] = -1;
                            swipeSent[i] = false;
                        }
                    } else {
                        // A gesture whose first sample is older than maxDuration is dropped
                        // without a report.
                        if (sampleTimes[i][startIndex[i]] != 0 && now - sampleTimes[i][startIndex[i]] > maxDuration) {
                            startIndex[i] = 0;
                            endIndex[i] = -1;
                            lastSampleTime[i] = 0;
                            pointerIds[i] = -1;
                            swipeSent[i] = false;
                        } else {
                            // Displacement is start minus latest, so dx > 0 means x decreased: a
                            // move from x 300 to 150 gives dx 150.
                            int dx = samplesXY[i][startIndex[i]][0] - samplesXY[i][endIndex[i]][0];
                            int dy = samplesXY[i][startIndex[i]][1] - samplesXY[i][endIndex[i]][1];
                            // the swipe is reported to the scene as event 118-121, one per direction
                            if (Math.abs(dx) > Math.abs(dy)) {
                                if (Math.abs(dx) > swipeThreshold) {
                                    if (dx > 0) {
                                        GameApplication.instance.scene.handleSwipe(118, pointerIds[i]);
                                        swipeSent[i] = true;
                                        swipeStartTime[i] = now;
                                        // After a report the samples restart from empty, while the
                                        // pointer keeps its slot.
                                        startIndex[i] = 0;
                                        endIndex[i] = -1;
                                        lastSampleTime[i] = 0;
                                    } else {
                                        GameApplication.instance.scene.handleSwipe(119, pointerIds[i]);
                                        swipeSent[i] = true;
                                        swipeStartTime[i] = now;
                                        startIndex[i] = 0;
                                        endIndex[i] = -1;
                                        lastSampleTime[i] = 0;
                                    }
                                }
                            } else {
                                if (Math.abs(dy) > swipeThreshold) {
                                    if (dy > 0) {
                                        GameApplication.instance.scene.handleSwipe(120, pointerIds[i]);
                                        swipeSent[i] = true;
                                        swipeStartTime[i] = now;
                                        startIndex[i] = 0;
                                        endIndex[i] = -1;
                                        lastSampleTime[i] = 0;
                                    } else {
                                        GameApplication.instance.scene.handleSwipe(121, pointerIds[i]);
                                        swipeSent[i] = true;
                                        swipeStartTime[i] = now;
                                        startIndex[i] = 0;
                                        endIndex[i] = -1;
                                        lastSampleTime[i] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
