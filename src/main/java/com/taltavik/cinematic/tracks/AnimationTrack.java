package com.taltavik.cinematic.tracks;

import com.taltavik.entity.GameEntity;

/*function : The function of "ANIMATION TRACK CLASS" is Acts as a AnimationTrack of CINEMATIC SYSTEM */
public class AnimationTrack extends CinematicTrack {
    public AnimationTrack() {
        type = TrackType.ANIMATION;
    }


    /**
     * function : apply the animation on cinematic actor and play the actor animation with last frame and condition.
     * @param frame of data with number of animation frame.
     * @param actor of data with actor position.
     */
    public void apply(GameEntity actor, int frame) {

        // This fires once, on the frame just before the key's time: with a key at time 20 the
        // animation starts at frame 19.
        if (frame == current.time - 1) {
            actor.playback.playAnimation(current.animationId, current.animationLooping, current.animationTrack);
        }
    }


    /**
     * function : start the current value as the keyframe.
     * */
    public void start() {
        current = keyframes[0];
    }



}
