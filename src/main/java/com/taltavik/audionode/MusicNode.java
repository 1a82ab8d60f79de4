/*
 * Defines a rectangular map region that hands its music path to Transition once a tracked entity
 * is inside it. The constructor reads map attributes through readConfig, and onLateBehaviour
 * resolves a named activator. onEnter checks whether the activator, or GameScreen.activeLevel for
 * player activation, lies within area, then relinkParent and computeVolumeFromY start the track.
 * The playing flag blocks repeated starts from onEnter and from float events. It is cleared again
 * by a playMusic float event with a value other than 1, or by a deactivate event. Cinematic events
 * start the track or call Transition.resumeTransition directly, without reading or setting
 * playing.
 */
package com.taltavik.audionode;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.Transition;
import com.taltavik.newgameproject.credits.GameScreen;

public class MusicNode extends GameEntity {
    /**
     * Re-entry guard for dispose: it is true only while dispose runs, so a nested call returns at
     * once.
     */
    boolean disposing = false;
    private int loopCount;
    private String filePath;
    private float volume;
    private BoundingBox area;
    private GameEntity activator;
    private boolean activatedByPlayer;
    private boolean hasActivator;
    private boolean playing;
    private boolean playSuddenly;

    public MusicNode(MapObjectData buildData) {
        super(buildData);
        readConfig(buildData.attributes);
    }

    /**
     * Clears the requested track name so that the next computeVolumeFromY call passes its guard
     * for any path, including the current one, and resets the Transition speed.
     */
    public static void applyLightScale() {
        Transition.nextSceneName = null;
        Transition.resetSpeed();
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

    @Override
    public boolean allowsInput(BoundingBox input) {
        return canUpdate(input);
    }

    @Override
    public boolean isUpdatable() { return false; }

    @Override
    public boolean canUpdate(BoundingBox input) {
        // Strict overlap of the node bounds with input on both axes; rectangles that only share an
        // edge do not count, e.g. boundRight 100 and input.minX 100.
        return (boundLeft < input.maxX && boundRight > input.minX)
                && (boundTop < input.maxY
                && boundBottom > input.minY);
    }

    private void readConfig(MapWrapper<String, String> attrs) {
        // The bounds must be set before area is built from them; area starts at boundLeft,
        // boundTop and spans their width and height.
        computeVolumeFromX();
        area = new BoundingBox(boundLeft, boundTop, boundRight - boundLeft, boundBottom - boundTop);
        String fp = attrs.getOrDefault("filePath", "");
        DebugManager.logInfo("MUSIC NODE: FILE PATH: "  + fp);
        // A comma list such as "a.ogg,b.ogg" yields one entry picked by
        // PlatformService.randomInt(2), used directly as the index; a path without commas, or the
        // empty default when the attribute is missing, is kept as it is.
        if(fp.contains(",")){
            String[] filePaths = GeometryUtil.splitString(fp, ",");

            //log all filepaths
            for(int i = 0; i < filePaths.length; i++){
                DebugManager.logInfo("MUSIC NODE: SOUND NAME: "  + filePaths[i]);
            }

            //choose a random one
            int random = PlatformService.randomInt((filePaths.length));
            fp = filePaths[random];
        }


        this.filePath = fp;

        // A missing volume defaults to 1 and a missing loopCount to -1; a non-numeric value makes
        // the parse throw during construction.
        volume = Float.parseFloat(attrs.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt(attrs.getOrDefault("loopCount", "-1"));
        String activateBy = attrs.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        // "player" means the level entity is tracked; any other non-empty value is an entity name
        // looked up later in onLateBehaviour.
        if (activateBy.equals("player")) {
            activatedByPlayer = true;
        } else if (!activateBy.equals("")) {
            hasActivator = true;
        }

        // The presence of the key alone sets playSuddenly, whatever its value; a path containing
        // bossFight sets it too.
        if (attrs.containsKey("playSuddenly") || filePath.contains("bossFight")) {
            playSuddenly = true;
        }
    }

    @Override
    protected void onLateBehaviour() {
        super.onLateBehaviour();
        if (hasActivator) {
            // Looked up by the raw activateBy name in MapManager.entities; onEnter treats a null
            // activator as out of range.
            activator = MapManager.entities.get(entityData.attributes.get("activateBy"));
        }
    }


    private void computeVolumeFromX() {
        boundLeft = position.x + entityData.bounds[0] * getSpeedMultiplier();
        boundRight = position.x + entityData.bounds[2] * getSpeedMultiplier();
        boundTop = position.y + entityData.bounds[1] * getSpeedMultiplierY();
        boundBottom = position.y + entityData.bounds[3] * getSpeedMultiplierY();
    }

    @Override
    public void onEnter() {
        // Starts music only while playing is false and the tracked entity's position lies inside
        // area.
        if (!playing && notifyListenersRemoved()) {
            relinkParent();
        }
    }

    private void relinkParent() {
        if (!findParentByName()) {
            computeVolumeFromY();
            playing = true;
        }
    }

    private boolean findParentByName() {
        // Music is held back while the current screen state has id 415; playing then stays false,
        // so a later onEnter tries again.
        return GameScreen.currentState != null && GameScreen.currentState.screenId == 415;
    }

    private boolean notifyListenersRemoved() {
        GameEntity e = activator;
        // With player activation the level entity replaces the resolved activator; with neither, e
        // is null and the check fails.
        if (activatedByPlayer) e = GameScreen.activeLevel;

        if (e != null) {
            return area.contains(e.position);
        }

        return false;
    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch g, Vector32 pos) {
        // Debug view only: a grey box while idle and a different colour once playing, labelled
        // with the chosen path.
        if (!DebugManager.topLevelDebug || !DebugManager.collisionsAndPaths) return;
        int r = 128;
        int green = 128;
        int b = 128;
        if (playing) {
            r = 72;
            green = 61;
            b = 139;
        }
        Bitmap.drawPixelBox(g, area.getLeft() - pos.x, area.getBottom() - pos.y, area.getWidth(), area.getHeight(), r, green, b, 100);
        Bitmap.drawStringScaled(g, "path:  " + filePath, area.getLeft() - pos.x, area.getBottom() - pos.y, 255, 255, 255, 100, 0.5f);
    }

    @Override
    public void onRelease() {
        // Refreshes area and copies its edges back, so the bounds used by canUpdate match area.
        area.updateBounds();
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
        if (event.equals("playMusic")) {
            // A value of exactly 1 starts the track unless it is already playing; any other value
            // stops it and clears Transition's requested name through applyLightScale.
            if (value == 1f) {
                if (!playing) {
                    relinkParent();
                }
            } else {
                playing = false;
                applyLightScale();
            }
        } else if (event.contains("deactivate")) {
            playing = false;
        }
    }

    @Override
    public void dispatchCinematicEvent(String eventId, String[] params, Cinematic cinematic) {
        super.dispatchCinematicEvent(eventId, params, cinematic);
        // Unlike onEnter, this route ignores area, screen 415 and the playing flag.
        if (eventId.equals("playMusic")) {
            computeVolumeFromY();
        } else if (eventId.equals("stopMusic")) {
            Transition.resumeTransition();
        }
    }

    public void computeVolumeFromY() {
        // Skips when Transition already holds this path as nextSceneName, so repeated requests for
        // the same track do nothing. Volume is halved, so an attribute of 0.8 passes 0.4.
        if (Transition.nextSceneName == null || !Transition.nextSceneName.equals(filePath)) {
            Transition.nextSceneName = filePath;
            // playSuddenly uses Transition.start; otherwise the track is scheduled when Transition
            // reports finished, or switched to when it does not.
            if (playSuddenly) {
                Transition.start(volume * 0.5f, filePath, loopCount);
            } else {
                if (Transition.isFinished()) {
                    Transition.schedulePending(volume * 0.5f, filePath, loopCount);
                } else {
                    Transition.switchTo(volume * 0.5f, filePath, loopCount);
                }

            }

        }
    }

}
