/*
 * Fires the current keyframe's action name and parts on the actor on the frame just before that
 * keyframe's time; start returns to the first keyframe.
 */
package com.taltavik.cinematic.tracks;

import com.taltavik.entity.GameEntity;

public class ActionTrack extends CinematicTrack {

    public ActionTrack() {
        type = TrackType.ACTION;
    }

    public void apply(GameEntity actor, int frame) {
        if (frame == current.time - 1) {
            actor.handleCinematicEvent(current.actionName, current.actionParts);
        }
    }

    public void start() {
        current = keyframes[0];

    }

}
