/*
 * Defines a rectangular map region that plays a sound effect through SoundManager once a tracked
 * entity enters it, then keeps that playback's volume in step with currentVolume. The constructor
 * resolves and loads the sound id, and onLateBehaviour resolves a named activator. Each onEnter
 * refreshes area and starts playback the first time the activator, or GameScreen.activeLevel, is
 * inside it. It then runs computeVolumeFromX, which every 31 calls applies currentVolume times
 * volume to the playback. For a looping sound that had fallen silent, computeVolumeFromX requests
 * playback again once that level rises above zero. playbackId links these calls.
 */
package com.taltavik.audionode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SoundEffect;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.credits.GameScreen;

public class SoundNode extends GameEntity {
    boolean disposing = false;
    private float volume;
    private int loopCount;
    private BoundingBox area;
    private float pitch;
    private boolean soundPlaying;
    private GameEntity activator;
    private boolean activatedByPlayer;
    private boolean hasActivator;
    /**
     * Counts computeVolumeFromX calls between volume refreshes.
     */
    private int frameCounter3;
    /**
     * Holds -1 until the first playSound call; computeVolumeFromX skips all work while it has that
     * value.
     */
    private long playbackId = -1;
    private String filePath;
    /**
     * Resolved from filePath and loaded once in readConfig; every SoundManager call in this class
     * uses it.
     */
    private int soundId;

    /**
     * Set by the first onEnter that starts or finds playback inside area, and never reset in this
     * class, so entry playback happens only once.
     */
    private boolean activated;

    public SoundNode(MapObjectData buildData) {
        super(buildData);
        readConfig(buildData.attributes);
    }

    @Override
    public void dispose() {
        if (disposing) return;
        disposing = true;
        if (area != null)
            area.flush();
        area = null;
        if (activator != null)
            activator.dispose();
        activator = null;
        super.dispose();
        disposing = false;
    }

    private void readConfig(MapWrapper<String, String> attrs) {
        // The bounds come first because area is built from them.
        applyLightScale();
        area = new BoundingBox(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);
        String fp = attrs.getOrDefault("filePath", "");
        // Picks one entry of a comma list at random, e.g. index 0 or 1 for "a.ogg,b.ogg".
        if(fp.contains(",")){
            String[] filePaths = GeometryUtil.splitString(fp, ",");

            //choose a random one
            int random = PlatformService.randomInt((filePaths.length));
            fp = filePaths[random];
        }
        this.filePath = fp;
        soundId = SoundManager.pathToSoundId(filePath);
        SoundManager.loadSound(soundId);

        volume = Float.parseFloat(attrs.getOrDefault("volume", "1"));
        // A loopCount of -1 is passed to playSound as looping; any other value is not.
        loopCount = Integer.parseInt(attrs.getOrDefault("loopCount", "-1"));
        pitch = Float.parseFloat(attrs.getOrDefault("pitch", "0"));
        String activateBy = attrs.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            hasActivator = true;
        }
    }

    @Override
    protected void onLateBehaviour() {
        super.onLateBehaviour();
        if (hasActivator) {
            activator = MapManager.entities.get(entityData.attributes.get("activateBy"));
        }
    }

    private void applyLightScale() {
        boundLeft = position.x + entityData.bounds[0] * getSpeedMultiplier();
        boundRight = position.x + entityData.bounds[2] * getSpeedMultiplier();
        boundTop = position.y + entityData.bounds[1] * getSpeedMultiplierY();
        boundBottom = position.y + entityData.bounds[3] * getSpeedMultiplierY();
    }

    @Override
    public void onEnter() {
        // area is refreshed on every call before the containment test.
        area.updateBounds();
        if (!activated) {
            // A bonus path keeps activated false, so this check repeats on later calls.
            if (computeVolumeFromY()) {
                activated = notifyListenersUpdated();
            }
        }
        // Runs on every call, including before any playback exists, when it returns at once.
        computeVolumeFromX();
    }

    private boolean computeVolumeFromY() {
        GameEntity e = activator;
        if (activatedByPlayer) e = GameScreen.activeLevel;

        if (e != null) {

            return area.contains(e.position);
        }
        return false;
    }

    @Override
    public boolean allowsInput(BoundingBox input) {
        // Strict overlap on both axes; rectangles that only touch at an edge do not intersect.
        return (boundLeft < input.maxX && boundRight > input.minX)
                && (boundTop < input.maxY
                && boundBottom > input.minY);
    }

    @Override
    public boolean isUpdatable() {
        return false;
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 pos) {
        if (!DebugManager.topLevelDebug || !DebugManager.collisionsAndPaths) return;
        int r = 128;
        int green = 128;
        int b = 128;
        if (activated) {
            r = 72;
            green = 61;
            b = 139;
        }
        Bitmap.drawPixelBox(g, area.getLeft() - pos.x, area.getBottom() - pos.y, area.getWidth(), area.getHeight(), r, green, b, 100);
        Bitmap.drawStringScaled(g, "path:  " + filePath, area.getLeft() - pos.x, area.getBottom() - pos.y, 255, 255, 255, 100, 0.5f);
    }

    @Override
    public void onRelease() {
        // Copies area's edges back without refreshing it; onEnter does the refresh.
        boundLeft = area.minX;
        boundRight = area.maxX;
        boundTop = area.minY;
        boundBottom = area.maxY;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(int animId) {

    }

    @Override
    public void onEvent(int eventId, float gameFrame, String eventLabel) {

    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor parent, String event, float value) {
        // Matched case-insensitively, unlike the cinematic events: 0 calls setSoundPosition and
        // clears soundPlaying, and any other value requests playback.
        if (event.equalsIgnoreCase("playSound")) {
            if (value == 0f) {
                findParentByName();
                soundPlaying = false;
            } else {
                notifyListenersRemoved();
            }
        }
    }

    @Override
    public void dispatchCinematicEvent(String eventId, String[] params, Cinematic cinematic) {
        super.dispatchCinematicEvent(eventId, params, cinematic);
        if (eventId.equals("playSound")) {
            notifyListenersRemoved();
        } else if (eventId.equals("stopSound")) {
            findParentByName();
            soundPlaying = false;
        }
    }

    private void computeVolumeFromX() {
        // Because the test is counter > 30, relinkParent runs on the 31st call and the count then
        // restarts at 0.
        if (playbackId != -1) {
            frameCounter3++;
            if (frameCounter3 > 30) {
                relinkParent();
                frameCounter3 = 0;
            }

            // soundPlaying, raised by relinkParent, marks a looping sound that reached zero
            // volume; once currentVolume times volume is positive, e.g. 0.5 × 0.8 = 0.4, playback
            // is requested again and the flag is cleared.
            if (soundPlaying && loopCount == -1) {
                if (currentVolume * volume > 0) {
                    notifyListenersRemoved();
                    soundPlaying = false;
                }
            }
        }
    }

    private void relinkParent() {
        SoundEffect s = SoundManager.getSound(soundId);
        // Only a live playback is touched; at an effective volume of 0 or less, setSoundPosition
        // is called and soundPlaying is raised so that computeVolumeFromX can restart the sound
        // later.
        if (s.isPlaying(playbackId)) {
            s.setVolume(playbackId, currentVolume * volume);
            if (currentVolume * volume <= 0) {
                findParentByName();
                soundPlaying = true;
            }
        }
    }

    private void findParentByName() {
        SoundManager.setSoundPosition(soundId, playbackId);
    }

    private void notifyListenersRemoved() {
        // Bonus tracks are not started while the camera focus node is a bonus area, and a playback
        // still running is left alone rather than started twice.
        if (CameraManager.isActive() && CameraManager.getFocusNode().settings.isBonusArea) {
            if (filePath.contains("bonus")) return;
        }
        if (SoundManager.getSound(soundId).isPlaying(playbackId)) {
            return;
        }


        String tag = "SOUND from " + this + ", path: " + filePath;
        // The tag names this node and its path; the returned id replaces playbackId.
        playbackId = SoundManager.playSound(soundId, volume * currentVolume, loopCount == -1, tag);
    }

    private boolean notifyListenersUpdated() {
        // Bonus paths are never started on entry and report false, so activated stays unset.
        if (filePath.contains("bonus")) return false;
        if (SoundManager.getSound(soundId).isPlaying(playbackId)) {
            return true;
        }
        String tag = "SOUND from " + this + ", path: " + filePath;
        playbackId = SoundManager.playSound(soundId, currentVolume * volume, loopCount == -1, tag);
        return true;
    }

    @Override
    public void onUnload() {
        super.onUnload();
        // A sound still playing at unload gets setSoundPosition called and soundPlaying raised.
        if (SoundManager.isSoundPlaying(soundId, playbackId)) {
            findParentByName();
            soundPlaying = true;
        }
    }
}
