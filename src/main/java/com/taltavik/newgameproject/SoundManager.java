/*
 * Keeps a lazily created static map from hashed sound ids to loaded SoundEffect objects and routes
 * sound-effect playback through it. Sounds must be registered with loadSound before any playSound
 * overload can find them; until then, or after releaseCache or unloadAll drop the map, play calls
 * return -1. Playback is also suppressed while GameScreen.currentState has screenId 400, and the
 * bulk pause, resume and stop methods walk every cached effect.
 */
package com.taltavik.newgameproject;

import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SoundEffect;
import com.taltavik.newgameproject.credits.GameScreen;

public class SoundManager
{
    /**
     * Null until ensureCache runs, and null again after releaseCache or unloadAll.
     */
    private static MapWrapper<Integer, SoundEffect> soundCache;

    public static void releaseCache()
    {
        // Drops the map without unloading its SoundEffect objects, unlike unloadAll.
        soundCache = null;
    }


    public static void ensureCache()
    {
        if (soundCache == null)
        {
            soundCache = new MapWrapper<>();
        }
    }

    public static void loadDefaultSounds()
    {
        // Only the forward-button sound is preloaded here; every other sound must go through
        // loadSound before it can play.
        loadSound(GameConstants.SoundIds.buttonForwardSound);
    }

    public static int pathToSoundId(String src)
    {

        // Normalizes a path before hashing so different spellings of one file share an id: for
        // \sfx\jump/ the backslashes become slashes, one leading and one trailing slash are
        // removed, and .ogg is appended, so sfx/jump.ogg is hashed.
        src = src.trim().replace('\\', '/');


        // Only a single slash is stripped at each end, so //a still hashes as /a.ogg.
        if (src.startsWith("/")) src = src.substring(1);
        if (src.endsWith("/")) src = src.substring(0, src.length() - 1);


        // The test looks for .ogg anywhere in the name, so a name like a.ogg.bak gets no new
        // suffix.
        if (!src.contains(".ogg")) src = src += ".ogg";
        return PlatformService.hashString(src);
    }


    public static void loadSound(int soundId)
    {
        ensureCache();
        // A second load of the same id is ignored, so each id has at most one SoundEffect.
        if (soundCache.containsKey(soundId))
        {
            return;
        }
        // The file path for the new SoundEffect is looked up from the id with
        // PlatformService.lookupString.
        String path = PlatformService.lookupString(soundId);

        DebugManager.logInfo("loading sound on path "+path);
        SoundEffect sound = new SoundEffect(path);
        soundCache.put(soundId, sound);
    }

    public static long playSound(int soundId, float volume, boolean loop)
    {
        return playSound(soundId, volume, loop, null);
    }

    public static long playSound(int soundId, boolean loop)
    {

        // no sounds are played while the current state has id 400
        boolean isDeactivated = GameScreen.currentState != null && GameScreen.currentState.screenId == 400;
        // Unlike the volume overload, this one has no zero-volume shortcut and logs nothing when
        // the cache is absent; -1 means nothing was played.
        long retId = -1;
        if (soundCache != null && !isDeactivated)
        {
            SoundEffect effect = soundCache.get(soundId);
            if (effect != null)
            {
                retId = effect.play(loop);
            }
            else
            {
                DebugManager.logWithLevel("tried to play sound: " + soundId + ", but it wasn't loaded", (short) 32);
            }
        }
        return retId;
    }

    public static long playSound(int soundId, float volume, boolean loop, String src)
    {
        // A silent one-shot is skipped entirely and returns -1, while a looping sound at volume 0
        // still goes on to play.
        if (volume == 0 && !loop)
        {
            return -1;
        }
        else
        {
            DebugManager.logWithLevel("Play sound " + PlatformService.lookupString(soundId) + " String  : " + src, (short) 32);
        }
        boolean isDeactivated = GameScreen.currentState != null && GameScreen.currentState.screenId == 400;

        long retId = -1;
        if (soundCache != null && !isDeactivated)
        {
            SoundEffect effect = soundCache.get(soundId);
            if (effect != null)
            {
                retId = effect.play(volume, loop, src);
            }
            else
            {
                DebugManager.logWithLevel("tried to play sound: " + soundId + ", but it wasn't loaded", (short) 32);
            }
        }
        return retId;
    }

    public static SoundEffect getSound(int soundId)
    {
        // Requires the cache to exist, since the map is used here without a null check; an id that
        // was never loaded yields null.
        return soundCache.get(soundId);
    }


    public static void setSoundPosition(int sound, long position)
    {
        // Passes the value to SoundEffect.stop for the cached effect; an unknown id or a missing
        // cache does nothing.
        if (soundCache != null)
        {
            SoundEffect effect = soundCache.get(sound);
            if (effect != null)
            {
                effect.stop(position);
            }
        }
    }

    public static void pauseAll()
    {
        // pauseAll, resumeAll and stopAll do nothing before the cache exists and otherwise reach
        // every loaded effect.
        if (soundCache == null) return;
        Object[] values = soundCache.values();
        for (Object object : values)
        {
            SoundEffect effect = (SoundEffect) object;
            effect.pauseAll();
        }
    }


    public static void unloadAll()
    {
        if (soundCache == null) return;
        Object[] values = soundCache.values();
        for (Object object : values)
        {
            SoundEffect effect = (SoundEffect) object;
            effect.unload();
        }

        // After unloading, the map is emptied and dropped, so later play calls return -1 until
        // loadSound rebuilds it through ensureCache.
        soundCache.clear();
        soundCache = null;
    }

    public static boolean isSoundPlaying(int keySound,long id)
    {
        // Reports false when the cache is missing or the id was never loaded.
        if (soundCache != null)
        {
            SoundEffect effect = soundCache.get(keySound);

            if (effect != null)
            {
                return effect.isPlaying(id);
            }
        }
        return false;
    }

    public static long playSoundLogged(int sound, float volume, boolean loop, String objName)
    {
        // Repeats the silent one-shot check before the debug message, so muted sounds are neither
        // reported nor played.
        if (volume == 0 && !loop)
        {
            return -1;
        }
        if (DebugManager.soundEvents)
        {
            DebugStats.addMessage("Playing  " + PlatformService.lookupString(sound), 2000);
        }

        return playSound(sound, volume, loop, objName);
    }


    public static void resumeAll()
    {
        if (soundCache == null) return;
        Object[] values = soundCache.values();
        for (Object object : values)
        {
            SoundEffect effect = (SoundEffect) object;
            effect.resumeAll();
        }
    }


    /**
     * Starts the music track fading in, as MusicAction does for a track that is not playing.
     */
    public static void playMusic(float volume, String path, int loop)
    {
        // Music bypasses the sound cache; the track is handed to Transition.switchTo by path with
        // the volume and loop arguments unchanged.
        Transition.switchTo(volume, path, loop);
    }


    public static void stopAll()
    {
        if (soundCache == null) return;
        Object[] values = soundCache.values();
        for (Object object : values)
        {
            SoundEffect effect = (SoundEffect) object;
            effect.stopAll();
        }
    }

}
