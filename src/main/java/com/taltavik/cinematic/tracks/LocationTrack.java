package com.taltavik.cinematic.tracks;

import com.taltavik.entity.GameEntity;

/*
 * * function : LOCATION TRACK of CINEMATIC SYSTEM MANAGE all THE LOCATION INFORMATION..
 *              Location Track Manage X Y POSITION OF CURRENT ENTITY.
 * */

public class LocationTrack extends CinematicTrack {

    public LocationTrack() {
        type = TrackType.LOCATION;
    }


    /**
     * function : apply the Location value on the actor as acctor position and frame value
     * @param actor of data is helpful for taking values from actor like location , location and more.
     * @param frame of data is helpful to set the value at which frame happens to call.
     */
    public void apply(GameEntity actor, int frame) {
        switch (phase) {
            case 0:
                // current location
                float startX = actor.position.x;
                float startY = actor.position.y;

                // velocity
                float posXDiff = (current.posX - startX) / (Math.abs(current.time - frame));
                float posYDiff = (current.posY - startY) / (Math.abs(current.time - frame));

                actor.position.x = actor.position.x + posXDiff;
                actor.position.y = actor.position.y + posYDiff;
                // onVelocity receives the new absolute position, both when easing and when
                // snapping.
                actor.onVelocity(actor.position.x, actor.position.y);
                break;
            case 1:
                // Hold mode jumps to the key position on the frame before its time.
                if (frame == current.time - 1) {
                    actor.position.x = current.posX;
                    actor.position.y = current.posY;
                    actor.onVelocity(actor.position.x, actor.position.y);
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
