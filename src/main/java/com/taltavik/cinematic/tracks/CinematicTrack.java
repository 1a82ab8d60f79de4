package com.taltavik.cinematic.tracks;

import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.Keyframe;
import com.taltavik.config.DebugLogger2;
import com.taltavik.entity.GameEntity;

/*function : The function of "CINEMATIC TRACK CLASS" is Acts as a CinematicTrack of CINEMATIC SYSTEM */
public abstract class CinematicTrack {
    /**
     * The interpolation of the key just left decides how the next segment is applied: subclasses
     * ease on phase 0 and hold then snap on phase 1.
     */
    public Keyframe[] keyframes;
    public Keyframe previous, current;
    public int offset, phase = 0;
    public TrackType type;
    boolean running = false;

    /**
     *
     * function : rewind the current keyframe to the last keyframe when frame is -1, otherwise to the first keyframe.
     * @param frame -1 to rewind to the last keyframe, any other value to restart the track.
     * */
    public void rewindTo(int frame) {
        // Frame -1 puts the track on its last key for backward playback; previous and phase keep
        // their values.
        if (frame == -1) {
            current = keyframes[keyframes.length - 1];
        } else {
            start();
        }
    }


    /**
     * function :sort the keys of current key frame with time.
     * */
    public void sortKeys() {
        // Keys end up in ascending time order, and swapped keys get their index rewritten, because
        // advance() steps through the array by current.index.
        if (keyframes != null) {
            for (int i = 0; i < keyframes.length; i++) {
                for (int j = i + 1; j < keyframes.length; j++) {
                    if (keyframes[i].time >= keyframes[j].time) {
                        Keyframe k1 = keyframes[i];
                        keyframes[i] = keyframes[j];
                        keyframes[j] = k1;
                        keyframes[i].index = i;
                        keyframes[j].index = j;
                    }
                }
            }

        }
    }

    /**
     * function : advance the current key frame to the previous or next key frame once its time is reached.
     * return : false when there is no further key frame in the given direction, true otherwise.
     * @param time current time of the timeline.
     * @param direction direction in which to move, 1 for next and -1 for previous.
     * @param cinematic cinematic owning this track, used for logging.
     * @param actor actor driven by this track, used for logging.
     * */
    public boolean advance(int time, int direction, Cinematic cinematic, GameEntity actor) {
        boolean shouldAdvance = true;

        // Multiplying both sides by direction flips the test for backward play: forward moves on
        // once time >= key time, backward once time <= key time. For example, time 40 passes a key
        // at 50 only when direction is -1.
        if (time * direction >= current.time * direction) {

            // At either end the track stays on its key and reports false.
            if (direction == 1 && current.index == keyframes.length - 1
                    || direction == -1 && current.index == 0) {
                shouldAdvance = false;
            } else {
                previous = current;
                phase = previous.interpolation;
                current = keyframes[current.index + direction];
                // Two keys with the same time leave no frames between them, and apply() divides by
                // the frames remaining.
                if (current != null && (current.time - previous.time) == 0) {
                    DebugLogger2.error("Key at same Index in cinematic " + cinematic.name + " for " + actor.name + " at " + current.time + " : " + this.getClass().getSimpleName());
                }
            }
        }

        return shouldAdvance;
    }

    /**
     *
     * function : Swap the previous value of current track.
     * */
    public void swapWithPrevious() {
        // previous is null until the first advance, and RotationTrack.start() sets it back to
        // null.
        Keyframe temp = current;
        current = previous;
        previous = temp;
    }

    /**
     * Resets the track to its first keyframe.
     */
    public abstract void start();

    /**
     * This function is abstract method , where we applying the logic
     * @param actor of data with actor position in which will perform the operation.
     * @param frame of data with current frame value.
     */
    public abstract void apply(GameEntity actor, int frame);


    /**
     * function : dispose the all the keyframe to null .
     * */
    public void dispose() {
        // The flag makes nested calls during disposal return at once.
        if (!running) {
            running = true;
            keyframes = null;
            if (previous != null) previous.dispose();
            previous = null;
            if (current != null) current.dispose();
            current = null;
            type = null;

            running = false;
        }
    }

    /**
     * function : On sleep method call.
     * @param actor of data with actor position.
     * */
    public void onSleep(GameEntity actor) {
    }

    public enum TrackType {
        ANIMATION, AUDIO, ACTION, DIALOGUE, COLOR, LOCATION, ROTATION, SCALE, UV, VERTEX;
    }

}
