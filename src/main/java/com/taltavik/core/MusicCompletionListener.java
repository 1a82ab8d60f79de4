package com.taltavik.core;

/**
 * Told by MusicPlayer when its track finishes playing.
 */
public interface MusicCompletionListener {
    void onMusicComplete();
}
