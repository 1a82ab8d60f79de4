package com.taltavik.cinematic.tracks;

import com.taltavik.entity.GameEntity;

/*
 * * function : ROTATION TRACK of CINEMATIC SYSTEM MANAGE all THE ROTATION INFORMATION..
 *              ROTATION TRACK Manage a POSITION OF CURRENT ENTITY ROTATION..
 * */
public class RotationTrack extends CinematicTrack {

    public RotationTrack() {
        type = TrackType.ROTATION;
    }

    /**
     * function : apply the Rotation value on the actor as acctor position and frame value
     * @param actor of data is helpful for taking values from actor like color , location and more.
     * @param frame of data is helpful to set the value at which frame happens to call.
     */
    public void apply(GameEntity actor, int frame) {
        switch (phase) {
            case 0:
                float startRotation = actor.rotation;
                // The key's posZ holds the target rotation. Each frame closes 1/frames-left of the
                // gap, so 0 to 90 over 3 frames gives 30, 60, 90.
                float rotationDiff = (current.posZ - startRotation) / (Math.abs(current.time - frame));

                actor.rotation = actor.rotation + rotationDiff;
                actor.onRotate(actor.rotation);
                break;
            case 1:
                if (frame == current.time - 1) {
                    actor.rotation = current.posZ;
                    actor.onRotate(actor.rotation);
                }
                break;
        }

    }

    /**
     * function : start the current value as the keyframe.
     * */
    public void start() {
        current = keyframes[0];
        // Because previous is cleared, calling swapWithPrevious right after a restart leaves
        // current null.
        previous = null;
    }
}
