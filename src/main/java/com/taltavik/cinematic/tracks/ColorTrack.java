package com.taltavik.cinematic.tracks;

import com.taltavik.entity.GameEntity;

/*function : The function of "COLOR TRACK CLASS" is Acts as a ColorTrack of CINEMATIC SYSTEM */
public class ColorTrack extends CinematicTrack {

    public ColorTrack() {
        type = TrackType.COLOR;
    }

    /**
     * function : apply the Color value on the actor as acctor position and frame value
     * @param actor of data is helpful for taking values from actor like color , location and more.
     * @param frame of data is helpful to set the value at which frame happens to call.
     */
    public void apply(GameEntity actor, int frame) {
        // phase comes from the previous key's interpolation; values other than 0 and 1 leave the
        // color untouched.
        switch (phase) {
            case 0:

                float startColorRed = actor.color.r;
                float startColorGreen = actor.color.g;
                float startColorBlue = actor.color.b;
                float startColorAlpha = actor.color.a;

                // Each frame covers 1/frames-left of the remaining gap, which gives even steps:
                // red going from 0 toward 1 at time 10 becomes 0.25 at frame 6, then 0.5 at frame
                // 7.
                float colorDiffRed = (current.colorRed - startColorRed) / (Math.abs(current.time - frame));
                float colorDiffGreen = (current.colorGreen - startColorGreen) / (Math.abs(current.time - frame));
                float colorDiffBlue = (current.colorBlue - startColorBlue) / (Math.abs(current.time - frame));
                float colorDiffAlpha = (current.colorAlpha - startColorAlpha) / (Math.abs(current.time - frame));

                actor.color.r = startColorRed + colorDiffRed;
                actor.color.g = startColorGreen + colorDiffGreen;
                actor.color.b = startColorBlue + colorDiffBlue;
                actor.color.a = startColorAlpha + colorDiffAlpha;
                break;
            case 1:
                // Hold mode keeps the old color and snaps to the key on the frame before its time.
                if (frame == current.time - 1) {
                    actor.color.r = current.colorRed;
                    actor.color.g = current.colorGreen;
                    actor.color.b = current.colorBlue;
                    actor.color.a = current.colorAlpha;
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
