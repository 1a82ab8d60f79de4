/*
 * Wraps one streamed libGDX Music track. The constructor strips a leading slash, stores volume,
 * path and loop mode, loads the stream and records the path with AssetManifestBuilder. Every
 * volume sent to the stream is GameAdController.gameSpeed times the stored volume. update()
 * reloads the track when AssetDownloadManifest resolves the stored path differently and restarts
 * playback whenever it has stopped. activeCount is a static tally raised by each load() and
 * lowered by each unload().
 */
package com.taltavik.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.taltavik.config.DebugManager;
import com.taltavik.entity.AssetLoader;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.AssetManifestBuilder;
import com.taltavik.newgameproject.GameAdController;

/**
 * Wraps a streamed Music track with volume, reload and pause bookkeeping.
 */
public class MusicPlayer implements Music.OnCompletionListener {

    public static int activeCount;

    public static void resetCount() {
        activeCount = 0;
    }

    Music music;
    String path;
    int loop;
    long elapsed = 0;
    public int length;
    ObjectList<MusicEvent> tracks;
    float volume;
    float initialVolume;
    MusicCompletionListener listener;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        if (music != null) {
            music.setVolume(GameAdController.gameSpeed * volume);
        }
        this.volume = volume;
    }

    public float getInitialVolume() {
        return initialVolume;
    }

    public boolean load(float volume, String path, int loop) {
        // The resolved path is local to this call; this.path keeps the unresolved one that
        // update() compares against, and its hash goes into length.
        path = AssetDownloadManifest.resolveMusic(path, PlatformService.hashString(path));
        this.length = PlatformService.hashString(path);
        DebugManager.logWithLevel("Loading..." + path, (short) 64);
        try {
            music = Gdx.audio.newMusic(AssetLoader.getFileHandle(path));
            // A loop value of -1 means endless looping; any other value plays the track once.
            music.setLooping(loop == -1);
            music.setVolume(GameAdController.gameSpeed * volume);
            music.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count rises even when newMusic threw, so it counts load calls, not open streams.
        activeCount++;
        return music != null;
    }

    public void reload() {
        unload();
        load(volume, path, loop);
        PlatformService.sleepThread(50);
    }

    public boolean unload() {
        stop();
        if (music != null) {
            music.dispose();
        }
        // music stays null until the next load; the other calls skip the player while it is null.
        music = null;
        activeCount--;
        return true;
    }

    public MusicPlayer(float volume, String path, int loop) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        this.volume = volume;
        this.initialVolume = volume;
        this.path = path;
        this.loop = loop;
        load(volume, path, loop);
        AssetManifestBuilder.recordAsset(path);
    }

    /**
     * Reloads the track if its resolved path changed and starts it if it is not playing.
     */

    public void update() {
        if (!this.path.equals(AssetDownloadManifest.resolveAudioPath(this.path, this.length))) {
            this.reload();
        }
        // Playback restarts whenever the stream has stopped; with tracks present, elapsed becomes
        // the start time and every event's triggered flag is cleared for the new run.
        if (music != null && !this.isPlaying()) {
            music.play();
            if (this.tracks != null) {
                this.elapsed = PlatformService.now();
                for (int i = 0; i < this.tracks.size(); i++) {
                    MusicEvent t = this.tracks.get(i);
                    t.triggered = false;
                }
            }
        }
    }

    public void stop() {
        if (music != null) {
            music.stop();
        }
        // elapsed goes back to 0, so a later start begins its timing afresh.
        elapsed = 0;
    }

    public String getPath() {
        return path;
    }

    public void pause() {
        if (music != null) {
            music.pause();
        }
        if (this.tracks != null) {
            // pause() and resume() flip elapsed between a start time and a played duration:
            // started at 1000 and paused at 1600 gives 600, and resuming at 2000 gives 1400, a
            // start time moved forward by the pause.
            this.elapsed = PlatformService.now() - this.elapsed;
        }
    }

    public void resume() {
        if (music != null) {
            music.play();
        }
        if (this.tracks != null) {
            this.elapsed = PlatformService.now() - this.elapsed;
        }
    }

    public boolean isPlaying() {
        return music != null && music.isPlaying();
    }

    @Override
    public void onCompletion(Music music) {
        // Completion is forwarded only when a listener has been set.
        if (this.listener != null) {
            this.listener.onMusicComplete();
        }
    }
}
