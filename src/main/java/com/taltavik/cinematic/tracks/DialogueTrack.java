package com.taltavik.cinematic.tracks;

import com.taltavik.config.DebugManager;
import com.taltavik.entity.GameEntity;
import com.taltavik.newgameproject.hud.DialogueManager;

/*function : The function of "DIALOGUE TRACK CLASS" is Acts as a DialogueTrack of CINEMATIC SYSTEM */
public class DialogueTrack extends CinematicTrack {

    public DialogueTrack() {
        type = TrackType.DIALOGUE;
    }


    /**
     * function : show the keyframe's dialogue line for the actor when its frame is reached.
     * @param actor of data with actor position.
     * @param frame of data with frame value.
     */
    public void apply(GameEntity actor, int frame) {
        // The line is shown once, on the frame just before the key time, for dialogueDuration. It
        // is given the actor's animator, not the actor.
        if (frame == current.time - 1) {
            DialogueManager.setLine(actor.animator, current.dialogueText, current.dialogueDuration);
            DebugManager.logInfo("Actor : " + actor + " Dialogue : " + current.dialogueText + " TextDelay : " + current.dialogueDuration);
        }
    }

    /**
     * function : start the current value as the keyframe.
     * */
    public void start() {
        current = keyframes[0];
    }
}
