package com.taltavik.core;

/**
 * A timed event on a music track. MusicPlayer clears triggered whenever the track starts again.
 */
public class MusicEvent {
    public boolean triggered;
}
