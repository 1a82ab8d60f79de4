package com.taltavik.entity;

/**
 * Timer that counts update ticks, assuming the game loop runs at 60 frames per second.
 */
public class CountdownTimer {
    private int ticks;
    private float durationTicks;
    boolean finished = false;
    private boolean running;

    public CountdownTimer(float durationSec) {
        setDurationSeconds(durationSec);
    }

    public void stop() {
        // stop leaves running and ticks unchanged.
        if(finished) return;
        finished = true;

        finished = false;
    }

    /**
     *  Sets the duration of time in seconds.
     *
     * @param durationSec
     */
    public void setDuration(float durationSec) {
        setDurationSeconds(durationSec);
    }



    /**
     * Sets the duration of time in seconds.
     * Total number of ticks is the duration in seconds times 60.
     *
     * @param durationSec
     */
    private void setDurationSeconds(float durationSec) {
        // For example, 1.5 seconds gives 90 ticks. The count is a float, so fractional ticks stay.
        durationTicks = durationSec * 60;
        reset();
    }

    public boolean tick() {
        boolean result = false;

        if (running == true) {
            ++ticks;
            // Because the test is strictly greater, a 60-tick timer fires on the 61st tick. The
            // timer keeps running afterwards and fires again unless paused.
            if (ticks > durationTicks) {
                reset();
                result = true;
            }
        }

        return result;
    }

    public void start() {
        running = true;
        reset();
    }

    public void pause() {
        running = false;
        reset();
    }

    private void reset() {
        ticks = 0;
    }

    public int getTicks() {
        return ticks;
    }

    public boolean isRunning() {
        return running;
    }
    public void setTicks(float ticksInSecond){
        // The value is converted from seconds: 0.5 gives 30 ticks, truncated toward zero.
        this.ticks = (int) (60*ticksInSecond);
    }
}
