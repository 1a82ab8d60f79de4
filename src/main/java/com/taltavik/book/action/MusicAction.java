/*
 * Applies one audio command when started: music changes and speed resets go through the
 * newgameproject Transition, and sound effects go through SoundManager. The setters supply the
 * track name, volume or sound id beforehand, and update does nothing.
 */
package com.taltavik.book.action;

import com.taltavik.book.library.BookLibrary;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Transition;

/**
 * Type 10 changes music, 11 resets the transition speed, and 17 plays a sound effect. Every type,
 * including unknown ones, finishes in one start.
 */
public class MusicAction extends BaseAction {

    private int trackId;
    private String trackName;
    private int trackVolume;
    boolean disposing = false;

    public MusicAction(int actionType){
        super(actionType);
    }

    @Override
    public void dispose(){

        if(disposing)return;
        disposing = true;
        super.dispose();
        disposing = false;
    }
    @Override
    public void start() {

        switch (this.actionType){

            case 10:

                // The path comes from the current book's audio folder: audioPath
                // "maps/forest/audioData/" and trackName "theme.ogg" give
                // "maps/forest/audioData/music/theme.ogg". Both branches pass 1.0 and the stored
                // volume.
                if (Transition.isFinished()) {
                    Transition.schedulePending(1.0f, BookLibrary.getInstance().getCurrentEntry().getAudioPath() + "music/" + this.trackName, this.trackVolume);
                } else {
                    Transition.switchTo(1.0f, BookLibrary.getInstance().getCurrentEntry().getAudioPath() + "music/" + this.trackName, this.trackVolume);
                }

                break;

            case 11:
                if (Transition.isFinished()) {
                    Transition.resetSpeed();
                }
                break;
            case 17:
                SoundManager.playSound(this.trackId, false);
                break;
        }

        finished = true;
    }

    @Override
    public void update() {

    }
    @Override
    public boolean isFinished() {
        return this.finished;
    }

    /**
     * The sound is loaded here, when the action is built, rather than in start.
     */
    public MusicAction setTrackId(int soundId) {

        this.trackId = soundId;
        SoundManager.loadSound(this.trackId);

        return this;
    }

    public MusicAction setTrack(String fileName, int volume){

        this.trackName = fileName ;
        this.trackVolume = volume;

        return this;
    }
}
