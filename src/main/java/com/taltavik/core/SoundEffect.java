/*
 * Wraps one libGDX Sound, loaded from a name resolved through the asset manifest, and tracks its
 * playing instances. Each play reloads the file if the name now resolves elsewhere, scales volume
 * by GameAdController.gameSpeed, applies an instance limit based on the sound's duration, and
 * records ids as looping or one-shot. One-shot plays also enter a static 25-slot queue, which a
 * background thread started by startPlaybackThread scans every 100 ms to run the finish callback
 * once the duration has passed. startPlaybackThread must run before any one-shot play, because
 * enqueue uses the array it creates.
 */
package com.taltavik.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.taltavik.config.DebugManager;
import com.taltavik.entity.AssetLoader;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.AssetManifestBuilder;
import com.taltavik.newgameproject.GameAdController;

public class SoundEffect {
    /**
     * Fixed ring written at queueHead. Slots are reused in turn whether or not their sound has
     * finished, so the 26th one-shot play takes slot 0 again.
     */
    private static PlayRequest[] playQueue;
    private static Thread t;
    private static int queueHead;
    Sound audio;
    String loadedPath;
    public String name;
    /**
     * Length in milliseconds from the platform, or -1 when it could not be read. It drives both
     * the instance limit and the finish time.
     */
    public int duration = -1;
    /**
     * The limit in play applies only when this is positive; it starts at -1.
     */
    private long maxInstances = -1;
    /**
     * Estimated number of live instances, decayed in play from the time since lastPlayTime.
     */
    private long activeCount = 0;
    private long lastPlayTime = 0;
    public boolean playing = false;
    Callback listener;
    public SoundEffect self;

    /**
     * Ids of one-shot plays, used by pauseAll and resumeAll.
     */
    private MapWrapper<Long, Boolean> onceIds;
    /**
     * Ids of looping plays. stop sets an id's value to false, and isPlaying reads that value.
     */
    private MapWrapper<Long, Boolean> loopIds;

    /**
     * Sounds loaded minus sounds unloaded, across all instances.
     */
    public static int loadedCount;

    int nameHash;

    public SoundEffect(String iname) {
        // Dropping a leading slash makes /sfx/a and sfx/a the same sound.
        if (iname.startsWith("/")) {
            iname = iname.substring(1);
        }

        this.name = iname;
        // hashString also records the name in stringHashes; the hash is passed to every manifest
        // lookup.
        nameHash = PlatformService.hashString(name);

        self = this;
        // A failed duration read leaves -1, and the sound still loads.
        try {
            duration = GameApplication.instance.platform.getDuration(AssetLoader.getFileHandle(AssetDownloadManifest.resolveSound(iname, nameHash)).path());
        } catch (Exception ex) {
            duration = -1;
            ex.printStackTrace();
        }
        load(AssetDownloadManifest.resolveSound(iname, nameHash));
        loopIds = new MapWrapper<Long, Boolean>(5);
        onceIds = new MapWrapper<Long, Boolean>(5);

        DebugManager.logWithLevel(("Sound Loaded " + name + " " + " duration " + duration), (short) 64);
        AssetManifestBuilder.recordAsset(this.name);
    }

    private static class PlayRequest {

        public SoundEffect sound;
        public long endTime = -1;
        public String tag = "";

        public boolean isExpired(long currentTimeMs) {
            // The test is strictly after endTime. With duration -1 the end lies 1 ms before the
            // enqueue, so the next scan finishes it.
            return currentTimeMs > endTime;
        }

        public void clear() {
            endTime = -1;
            sound = null;
            tag = "";
        }

        public void finish() {
            if (sound != null) {
                sound.onFinished();
            }
        }

        public String toString() {
            return " Sound = " + sound + " endTime " + endTime;
        }
    }

    public static void startPlaybackThread() {
        // Resets the queue, its head and loadedCount, then starts a thread that never ends.
        queueHead = 0;
        playQueue = new PlayRequest[25];
        for (int i = 0; i < playQueue.length; i++) {
            playQueue[i] = new PlayRequest();
        }

        loadedCount = 0;
        t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    processQueue();
                    PlatformService.sleepThread(100);
                }
            }
        });
        t.start();
    }

    public static int getDefaultLimit(String name) {
        // Returns 99 for every name.
        return 99;
    }

    /**
     * Runs on the playback thread. Each expired slot calls its sound's onFinished, which clears
     * playing and runs the listener, and then is emptied so it finishes only once.
     */
    public static void processQueue() {
        for (int i = 0; i < playQueue.length; i++) {
            long nowInMillis = PlatformService.now();
            if (playQueue[i].sound != null && playQueue[i].isExpired(nowInMillis)) {
                try {
                    playQueue[i].finish();
                    playQueue[i].clear();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }

    public static void enqueue(SoundEffect Sound, String tag) {
        if (tag == null) {
            tag = "";
        }
        playQueue[queueHead].sound = Sound;
        // The end time is set from the duration; -1 gives an end in the past.
        playQueue[queueHead].endTime = PlatformService.now() + Sound.duration;
        playQueue[queueHead].tag = tag;
        queueHead++;
        if (queueHead >= playQueue.length) {
            queueHead = 0;
        }

    }

    /**
     * A path without a dot gets .ogg, so sfx/click loads sfx/click.ogg. When it returns, it
     * returns true.
     */
    public boolean load(final String path) {

        loadedPath = path;
        String iname = path;
        if (!iname.contains(".")) {
            iname = iname + ".ogg";
        }
        DebugManager.logWithLevel("Loading..." + iname, (short) 64);

        audio = Gdx.audio.newSound(AssetLoader.getFileHandle(iname));
        loadedCount++;
        return true;
    }

    /**
     * Frees the current Sound, loads the path the name resolves to now, then pauses 300 ms on the
     * calling thread.
     */
    public void reload() {
        unload();
        load(AssetDownloadManifest.resolveSound(name, nameHash));
        PlatformService.sleepThread(300);
    }

    /**
     * Stop and dispose errors are printed and ignored. audio is nulled and the count lowered even
     * when nothing was loaded.
     */
    public boolean unload() {
        try {
            if (audio != null) {
                audio.stop();
                audio.dispose();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        audio = null;
        loadedCount--;
        return true;

    }


    public void setVolume(long Id, float volume) {
        // Applies the same gameSpeed scaling as play.
        audio.setVolume(Id, GameAdController.gameSpeed * volume);
    }

    public long play(boolean loop) {
        return play(1f, 0, 0, loop, null);
    }

    public long play(float volume, boolean loop, String tag) {
        return play(volume, 0, 0, loop, tag);
    }

    /**
     * Plays only when resolveAudioPath returns the name unchanged; otherwise it returns 0 without
     * playing. A play reloads the sound first only when its name now resolves to another file, as
     * after a bundle download. It returns -1 when the instance limit refuses.
     */
    public long play(final float volume, final float pitch, final float pan, boolean loop, String tag) {
        long id = 0;
        String iname = name;
        String path = AssetDownloadManifest.resolveAudioPath(name, nameHash);
        if (iname.equals(path)) {
            if (!AssetDownloadManifest.resolveSound(name, nameHash).equals(loadedPath))
                reload();

            float newVolume = GameAdController.gameSpeed * volume;
            // Without a known duration the limit is skipped and every play goes through.
            if (duration > 0) {
                long now = PlatformService.now();
                // instances whose duration has passed since the last play count as finished
                long freeInstances = (now - lastPlayTime) / duration;
                // With duration 400 and 1000 ms since the last play, 1000 / 400 = 2 instances are
                // taken off.
                activeCount -= freeInstances;
                if (activeCount < 0)
                    activeCount = 0;

                if (maxInstances > 0 && activeCount >= maxInstances) {
                    DebugManager.logWithLevel("Cant play " + iname + " as max exceeding max instances " + maxInstances + " current " + activeCount, (short) 32);
                    id = -1;
                } else {
                    activeCount++;
                    lastPlayTime = PlatformService.now();
                    id = playNow(newVolume, pitch, pan, loop, tag);

                    // A looping id goes to loopIds. One-shot ids, and a looping play that returned
                    // -1, go to onceIds.
                    if (loop && id != -1) {
                        loopIds.put(id, true);
                    } else {
                        onceIds.put(id, true);
                    }
                }
            } else {
                id = playNow(newVolume, pitch, pan, loop, tag);

                if (loop && id != -1) {
                    loopIds.put(id, true);
                } else {
                    onceIds.put(id, true);
                }

            }
        }
        return id;
    }

    /**
     * Forgets every id, so isPlaying is false and pause or resume touch nothing until the next
     * play.
     */
    public void stopAll() {
        playing = false;
        loopIds.clear();
        onceIds.clear();
        audio.stop();
    }

    /**
     * Pitch is an offset from normal speed, clamped to at least 0.5: 0 plays at 1, and -0.8 plays
     * at 0.5. Only successful one-shot plays are queued for the finish callback; loops never are.
     */
    private long playNow(float volume, float pitch, float pan, boolean loop, String tag) {


        long id;
        if (loop) {
            id = audio.loop(volume, Math.max(0.5f, 1 + pitch), pan);
        } else {
            id = audio.play(volume, Math.max(0.5f, 1 + pitch), pan);
            if (id != -1)
                enqueue(this, tag);

        }
        if (id != -1)
            playing = true;

        return id;
    }

    /**
     * -1 means stop everything. For any other id, the loop entry is set to false before the
     * instance is stopped.
     */
    public void stop(long id) {
        playing = false;

        if (id == -1) {
            stopAll();
        } else {
            loopIds.put(id, false);
            audio.stop(id);
        }
    }

    /**
     * Reads only loopIds, so one-shot ids and stopped loops report false. An unset duration is
     * only logged.
     */
    public boolean isPlaying(long Id) {
        if (duration == -1)
            DebugManager.logWithLevel(("Sound->isPlaying: " + "Sound duration is not set!!! " + name), (short) 2);

        Boolean isPlaying = loopIds.get(Id);

        return isPlaying == null ? false : isPlaying;
    }

    /**
     * Called from the playback thread, so the listener runs on that thread.
     */
    private void onFinished() {
        playing = false;
        if (listener != null) {
            listener.run();
        }
    }

    public void pauseAll() {
        SetIterator<Long> itr = onceIds.keyIterator();

        while (itr.moveNext()) {
            long id = itr.getCurrent();
            audio.pause(id);
        }

        itr = loopIds.keyIterator();
        while (itr.moveNext()) {
            long id = itr.getCurrent();
            audio.pause(id);
        }

    }

    /**
     * One-shot ids are dropped after resuming, so a later pauseAll affects only loops and newer
     * one-shots; loop ids are kept.
     */
    public void resumeAll() {
        SetIterator<Long> itr = onceIds.keyIterator();
        while (itr.moveNext()) {
            long id = itr.getCurrent();
            audio.resume(id);
        }
        onceIds.clear();

        itr = loopIds.keyIterator();
        while (itr.moveNext()) {
            long id = itr.getCurrent();
            audio.resume(id);
        }

    }

}
