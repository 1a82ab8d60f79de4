/*
 * Triggers sound events from keyframes on the actor and keeps the actor's sound handles and volume
 * in step with the timeline. On the frame just before a keyframe's time, apply plays, stops or
 * stops all sounds, based on the keyframe's soundAction. It records the returned handles per
 * soundId in actor.lastEventTimes and actor.eventDurations. Every call eases actor.volumeFromY
 * toward the keyframe volume. Every 31 calls, fadeOutSounds pushes that volume to the live
 * handles. onSleep stops the handles it can resolve.
 */
package com.taltavik.cinematic.tracks;

import com.taltavik.core.SetIterator;
import com.taltavik.core.SoundEffect;
import com.taltavik.entity.GameEntity;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.config.DebugManager;

/*function : The function of "SOUND TRACK CLASS" is Acts as a SoundTrack of CINEMATIC SYSTEM */
public class SoundTrack extends CinematicTrack {

    /**
     * Counts apply calls since the last fade pass; it is reset to 0 after each pass.
     */
    private int frameCounter;
    boolean resetting = false;

    public SoundTrack() {
        type = TrackType.AUDIO;
    }

    /**
     * The resetting flag makes a nested dispose call, made while super.dispose runs, return
     * without doing anything.
     */
    @Override
    public void dispose() {
        if (!resetting) {
            resetting = true;
            super.dispose();
            resetting = false;
        }
    }

    /**
     * function : apply the Sound value on the actor as acctor position and frame value
     * @param actor of data is helpful for taking values from actor like sound , location and more.
     * @param frame of data is helpful to set the value at which frame happens to call.
     */
    public void apply(GameEntity actor, int frame) {

        if (frame == current.time - 1) {
            switch (current.soundAction) {
                case "play":
                    SoundEffect effect = current.soundBank.get(current.soundName);
                    boolean doSound = true;
                    // A stored handle whose sound is still playing blocks a second play of the
                    // same soundId, so the event does not stack.
                    Long l2 = actor.lastEventTimes.get(current.soundId);
                    if (l2 != null && SoundManager.isSoundPlaying(current.soundId, l2)) {
                        doSound = false;
                    }
                    if (doSound) {

                        // A keyframe volume of 0.5 at an actor currentVolume of 0 gives 0, so the
                        // sound is not started at all.
                        float volumeFinal = current.volume * actor.currentVolume;
                        if (volumeFinal > 0) {
                            String path = "CINEMATIC SOUND from " + actor + ", path: ";

                            boolean isLoop = false;
                            // Only a loopCount of -1 loops; any other count plays the sound once.
                            if (current.loopCount == -1) {
                                isLoop = true;
                            }
                            long l = effect.play(volumeFinal, current.pitch, current.pan, isLoop, path);

                            // The handle from play is stored under soundId in both maps, so stop,
                            // stop-all, fade and sleep can reach it later.
                            actor.lastEventTimes.put(current.soundId, l);
                            actor.eventDurations.put((current.soundId), l);
                        }
                    }
                    break;

                case "stop":

                    // A value of -1 marks that no handle was recorded, so nothing is passed to
                    // SoundManager.
                    long eventDuration = -1;
                    if (actor.lastEventTimes != null && actor.lastEventTimes.get(current.soundId) != null) {
                        eventDuration = actor.lastEventTimes.get(current.soundId);
                        actor.lastEventTimes.remove(current.soundId);
                    }

                    if (eventDuration != -1) {
                        SoundManager.setSoundPosition(current.soundId, eventDuration);
                        actor.lastEventTimes.remove(current.soundId);
                        DebugManager.logInfo("stop event STOP SOUND FROM " + actor + ", ");
                    }

                    break;

                case "STOPALLSOUNDS":
                    // This walks eventDurations, not lastEventTimes, and removes each entry
                    // through the iterator, so the map ends empty.
                    SetIterator<Integer> k = actor.eventDurations.keyIterator();
                    while (k.moveNext()) {
                        int id = k.getCurrent();
                        SoundManager.setSoundPosition(id, actor.eventDurations.get(id));
                        DebugManager.logInfo("STOP_ALL_SOUNDS STOP SOUND FROM " + actor + ", ");
                        k.remove();
                    }
                    break;
            }
            // Setting the volume here makes the easing below add nothing on this frame, because
            // the gap to the keyframe volume is 0.
            actor.volumeFromY = current.volume;
        }

        // This closes the gap evenly over the frames left: from 0.2 toward 1.0 at time 10 and
        // frame 6, it moves 0.8 / 4 and gives 0.4.
        actor.volumeFromY = actor.volumeFromY + (current.volume - actor.volumeFromY) / Math.abs(current.time - frame);
        frameCounter++;
        // The counter reaches 31 before a pass runs, so the fade work runs once every 31 calls.
        if (frameCounter > 30) {
            fadeOutSounds(actor);
            frameCounter = 0;
        }
    }

    /**
     * function : FadeOut the sound of the actor event.
     * params : actor position
     * */
    private void fadeOutSounds(GameEntity actor) {

        if (actor.lastEventTimes != null) {
            SetIterator<Integer> k = actor.lastEventTimes.keyIterator();
            while (k.moveNext()) {

                int id = k.getCurrent();

                long eventDuration = actor.lastEventTimes.get(id);

                SoundEffect s = SoundManager.getSound(id);
                // The volume depends only on the actor, so every handle gets the same value in one
                // pass.
                float volumeFinal = actor.volumeFromY * actor.currentVolume;

                // Handles at zero volume are dropped from the map before being passed to
                // setSoundPosition; the others get the new volume.
                if (volumeFinal <= 0) {
                    k.remove();
                    SoundManager.setSoundPosition(id, eventDuration);
                    DebugManager.logInfo("fadeout STOP SOUND FROM " + actor + ", " + s.name);

                } else {
                    s.setVolume(eventDuration, volumeFinal);
                }
            }
        }
    }

    /**
     * function : start the current value as the keyframe.
     * */
    public void start() {
        current = keyframes[0];
    }

    /**
     * function : onSleep method for all the sound of actor.
     * @param actor defines the actor position.
     */
    public void onSleep(GameEntity actor) {
        if (actor.lastEventTimes != null) {
            SetIterator<Integer> k = actor.lastEventTimes.keyIterator();
            while (k.moveNext()) {

                Integer id = k.getCurrent();

                SoundEffect s = SoundManager.getSound(id);
                Long l = actor.lastEventTimes.get(id);
                // Entries whose handle or sound cannot be found stay in the map.
                if (l != null && s != null) {
                    s.stop(l);
                    k.remove();
                    DebugManager.logInfo("onSleep STOP SOUND FROM " + actor + ", " + s.name);
                }

            }
        }
    }

}
