package com.taltavik.cinematic.tracks;

import com.taltavik.entity.GameEntity;

/*
 * * function : SCALE TRACK of CINEMATIC SYSTEM MANAGE all THE SCALE INFORMATION..
 *              SCALE TRACK Manage a POSITION OF CURRENT ENTITY SCALE..
 * */
public class ScaleTrack extends CinematicTrack {

    public ScaleTrack() {
        type = TrackType.SCALE;
    }

    /**
     * function : apply the SClae value on the actor as acctor position and frame value
     * @param actor of data is helpful for taking values from actor like sound , location and more.
     * @param frame of data is helpful to set the value at which frame happens to call.
     */
    public void apply(GameEntity actor, int frame) {
        switch (phase) {
            case 0:
                // current scale
                float startScaleX = actor.getSpeedMultiplier();
                // The speed multipliers serve as scale here, and the key's posX and posY hold
                // their targets.
                float startScaleY = actor.getSpeedMultiplierY();

                // scale
                float scaleXDiff = (current.posX - startScaleX) / (Math.abs(current.time - frame));
                float scaleYDiff = (current.posY - startScaleY) / (Math.abs(current.time - frame));

                actor.setSpeedMultipliers(startScaleX + scaleXDiff, startScaleY + scaleYDiff);
                break;
            case 1:
                if (frame == current.time - 1) {
                    // Hold mode sets both multipliers together on the frame before the key time.
                    actor.setSpeedMultipliers(current.posX, current.posY);
                }
                break;
        }
    }


    /**
     * function : start the current value as the keyframe.
     * */
    public void start() {
        current = keyframes[0];
    }
}
