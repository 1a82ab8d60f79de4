/*
 * Supplies an animation listener whose end and loop callbacks do nothing, plus one static scratch
 * Vector3 shared by every caller.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.math.Vector3;

public class AnimationVectors implements AnimationController.AnimationListener {
    
    public static Vector3 tmpVector = new Vector3();

    @Override
    public void onEnd(AnimationController.AnimationDesc animation) {
    }

    @Override
    public void onLoop(AnimationController.AnimationDesc animation) {
    }
}
