/*
 * Groups entities named in a JSON snippet into one cinematic that plays each actor's Timeline and
 * tracks when all of them finish. parseSnippet runs from onLateBehaviour, looks each actor up in
 * MapManager.entities, and stores a Timeline on it under this cinematic's instance index. It also
 * takes the duration from the latest timeline end. play registers the cinematic with
 * CinematicManager and begins every actor's action. Actors report back through onActorDone, which
 * counts down pendingCount and then restarts the loop or stops. The min/max box, grown in onEnter,
 * drives culling in canUpdate and the debug drawing, and switch events can activate, stop,
 * reverse, pause or resume playback.
 */
package com.taltavik.cinematic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.animation.MovingPolygonSprite;
import com.taltavik.animation.MovingSprite;
import com.taltavik.animation.SpineActor;
import com.taltavik.cinematic.tracks.CinematicTrack;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SetIterator;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.CameraBoundsObject;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

/**
 * This is a class that represents a Cinematic
 * A cinematic holds a list of actors and the timelines they play
 * Its Basically a group of timelines
 */
public class Cinematic extends GameEntity {
    public String label;
    public boolean active; //Plays if active (drawn, updated)
    /**
     * Set by CinematicManager.selectAt; when true, drawDebugBounds draws the box all green.
     */
    public boolean selected;

    /**
     * Taken from getInstanceId() of the timeline whose endTime sets duration in parseSnippet.
     */
    int durationFrames;
    // Time to play entire sequence
    float duration;

    // Number of actors left to complete
    int pendingCount;

    // Playback direction, 1 forward, -1 reversed
    int direction = 1;



    /**
     * Scene that input-capable render actors join in onEnter; dispose also disposes it.
     */
    MapManager activeScene;


    /**
     * Actors in snippet order; its size is what pendingCount is reset to, so every entry must
     * report through onActorDone for a loop to end.
     */
    public ObjectList<GameEntity> actorList;
    /**
     * One reader shared by every cinematic; null until createJsonReader runs.
     */
    private static JsonReader jsonReader;
    boolean disposing = false;
    /**
     * Actors keyed by name with quotes stripped; a repeated name replaces the map entry while
     * actorList gains a second entry.
     */
    MapWrapper<String, GameEntity> actors;
    /**
     * Subset of actors whose bounds widen this cinematic's box in onEnter.
     */
    ObjectList<GameEntity> renderActors;


    /**
     * Example: position (100, 200) with bounds [-10, -20, 30, 40] gives minX 90, minY 180, maxX
     * 130, maxY 240; a non-numeric loopCount makes parseInt throw.
     */
    public Cinematic(MapManager activeScene, MapObjectData entityMapInfo) {
        super(entityMapInfo);
        this.activeScene = activeScene;
        loopsRemaining = loopCount = Integer.parseInt(entityMapInfo.attributes.get("loopCount", "1"));
        activateOnStart = entityMapInfo.attributes.getBoolean("activate");

        minX = entityMapInfo.position[0] + entityMapInfo.bounds[0];
        minY = entityMapInfo.position[1] + entityMapInfo.bounds[1];
        maxX = entityMapInfo.position[0] + entityMapInfo.bounds[2];
        maxY = entityMapInfo.position[1] + entityMapInfo.bounds[3];
    }

    /**
     * keepAlive decides whether CinematicManager.register also files this cinematic in
     * keepAliveCinematics.
     */
    @Override
    protected void applyKeepAlive() {
        //read from the keepAlive attribute of the map data, defaults to true
        keepAlive = Boolean.parseBoolean(entityData.attributes.get("keepAlive", "true"));
    }

    /**
     * Safe to call repeatedly; it must have run before any parseSnippet, which uses the static
     * reader directly.
     */
    public static void createJsonReader() {
        if (jsonReader == null)
            jsonReader = new JsonReader();
    }

    /**
     * Once this runs, createJsonReader must run again before any cinematic parses its snippet.
     */
    public static void releaseJsonReader() {
        jsonReader = null;
    }

    /**
     * An entity held in more than one of the three collections has dispose called once per
     * collection, so actor dispose must tolerate repeats.
     */
    @Override
    public void dispose() {
        if (!disposing) {
            disposing = true;
            //guards against recursive dispose calls
            if (actors != null) {
                SetIterator<String> it = actors.keyIterator();
                while (it.moveNext()) {
                    if (actors.get(it.getCurrent()) != null) {
                        (actors.get(it.getCurrent())).dispose();
                    }
                }
                actors.clear();
            }
            actors = null;

            if (actorList != null) {
                for (int i = 0; i < actorList.size(); i++) {
                    if (actorList.get(i) != null) {
                        actorList.get(i).dispose();
                    }
                }
                actorList.clear();
            }
            actorList = null;

            if (renderActors != null) {
                for (int i = 0; i < renderActors.size(); i++) {
                    if (renderActors.get(i) != null) {
                        renderActors.get(i).dispose();
                    }
                }
                renderActors.clear();
            }
            renderActors = null;

            // The scene given to the constructor is disposed here too, so it must not be used
            // after this cinematic is disposed.
            if (activeScene != null)
                activeScene.dispose();
            activeScene = null;

            super.dispose();
            // Cleared afterwards so a later dispose call runs its body again.
            disposing = false;
        }
    }

    //region Parsing
    @Override
    protected void onLateBehaviour() {
        // Actors are resolved against MapManager.entities at this moment; names not registered yet
        // are skipped.
        parseSnippet();
    }

    private void parseSnippet() {
        String path;
        if (GameManager.currentCanvas == null) {
            path = LevelManager.getFolderPath(LevelManager.getCurrentLevel());
        } else {
            // Having no canvas reads from the level folder. On the story player (500) the folder
            // is the loaded book map's own (maps/<book>); otherwise it is taken from the GUI mapPath.
            switch (GameManager.currentCanvas.canvasId) {
                // Example: mapPath "maps/book/page" becomes "maps/book".
                case 500:
                    path = entityData.mapPath.substring(0, entityData.mapPath.lastIndexOf("/"));
                    break;
                default:
                    // Example: "maps/GUI/menu/main" gives indexOf("GUI") + 4 just past "GUI/", so
                    // the folder is "maps/GUI/menu".
                    path = entityData.mapPath;
                    path = "maps/GUI/" + path.substring(path.indexOf("GUI") + 4, path.lastIndexOf("/"));


            }
        }

        // Fails if releaseJsonReader ran without a later createJsonReader, or if
        // <folder>/Snippets/<name>.json does not exist.
        JsonValue jsonValue = jsonReader.parse(Gdx.files.internal(path + "/Snippets/" + name + ".json"));

        // Fresh collections on each parse replace the earlier ones.
        actors = new MapWrapper<>();
        actorList = new ObjectList<>();
        renderActors = new ObjectList<>();
        // Reused buffer passed to onDataArray in the order minX, minY, maxX, maxY.
        float[] p = new float[4];
        // This local shadows the actors field, which is why the field is reached through
        // this.actors below.
        JsonValue actors = jsonValue.get("actors");
        for (int i = 0; i < actors.size; i++) {
            JsonValue actorJsonValue = actors.get(i);
            // Quoted keys such as 'Door' become Door so they match MapManager.entities.
            String actorName = actorJsonValue.name.replaceAll("'", "");
            GameEntity entity = MapManager.entities.get(actorName);

            // Button colliders are not entities themselves; they resolve to the entity named by
            // the collider's belongsTo property.
            if (entity == null && actorName.contains("GUI_Button_Collider"))
                entity = findColliderOwner(actorName);

            if (entity != null) {
                this.actors.put(actorName, entity);
                this.actorList.add(entity);
                // Every matched actor needs setup.scale with x and y, even though only polygon
                // sprites and camera bounds keep the values.
                float scaleX = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("x"));
                float scaleY = Float.parseFloat(actorJsonValue.get("setup").get("scale").getString("y"));
                if (entity instanceof MovingPolygonSprite || entity instanceof CameraBoundsObject) {
                    entity.scaleVector.x = scaleX;
                    entity.scaleVector.y = scaleY;
                    entity.offsetVector.z = Float.parseFloat(actorJsonValue.get("setup").get("rotation").getString("z"));
                    actorJsonValue.get("setup").get("Vertices");
                    actorJsonValue.get("setup").get("uvs");
                    JsonValue maxBounds = actorJsonValue.get("setup").get("maxBounds");
                    if (maxBounds != null) {
                        p[0] = Float.parseFloat(maxBounds.getString("minX"));
                        p[2] = Float.parseFloat(maxBounds.getString("maxX"));
                        p[1] = Float.parseFloat(maxBounds.getString("minY"));
                        p[3] = Float.parseFloat(maxBounds.getString("maxY"));
                        entity.onDataArray(p);
                    }
                } else {
                    entity.scaleVector.x = 1;
                    entity.scaleVector.y = 1;
                    entity.offsetVector.z = 0;
                }
                // Keyed by this cinematic's instance index, so one entity can hold timelines for
                // several cinematics.
                Timeline timeline = Timeline.load(actorJsonValue, this, entity);
                entity.addCinematicAction(getInstanceIndex(), timeline);

                // Because && binds tighter than ||, the 358 exclusion applies only to SpineActor;
                // every MovingSprite and PolygonCollider2 is added.
                if ((entity instanceof MovingPolygonSprite) && entity.typeId != 9991)
                    this.renderActors.add(entity);
                else if ((entity instanceof SpineActor) && entity.typeId != 358 || (entity instanceof MovingSprite) || (entity instanceof PolygonCollider2))
                    this.renderActors.add(entity);

                DebugManager.logInfo("actorJsonValue " + actorName + " added for node " + name);
            }
        }

        // The minimum starts the search so the first timeline always wins; with no actors,
        // duration stays at this value.
        duration = Integer.MIN_VALUE;

        // The <= makes ties go to the later actor. For example, endTimes 2.0, 3.5, 3.5 give
        // duration 3.5 and durationFrames from the third.
        for (int i = 0; i < actorList.size(); i++) {
            if (duration <= actorList.get(i).cinematicActions.get(getInstanceIndex()).endTime) {
                duration = actorList.get(i).cinematicActions.get(getInstanceIndex()).endTime;
                durationFrames = actorList.get(i).cinematicActions.get(getInstanceIndex()).getInstanceId();
            }
        }
        if (activateOnStart) {
            play();
        }

        DebugManager.logInfo("Cinematic duration " + duration);
    }

    /**
     * Linear scan; the first collider whose attachmentName matches decides the owner, and null is
     * returned when none match.
     */
    private GameEntity findColliderOwner(String actorName) {
        for (int i = 0; i < MapManager.getInstance().colliders.size(); i++) {
            PolygonCollider2 polygonCollider2 = MapManager.getInstance().colliders.get(i);

            if (polygonCollider2.attachmentName.equals(actorName)) {
                String objectName = polygonCollider2.properties.get("belongsTo");
                return MapManager.entities.get(objectName);
            }
        }
        return null;
    }
    //endregion

    @Override
    public void moveBy(float x, float y, float angle) {
        // Shifts the culling box with the entity so canUpdate keeps testing the moved area.
        super.moveBy(x, y, angle);
        maxX += x;
        minX += x;
        maxY += y;
        minY += y;
    }

    @Override
    public void onEnter() {
        // Runs each update through CinematicManager.updateAll. The box only ever grows to include
        // each actor: top bounds feed minY and bottom bounds feed maxY.
        for (int i = 0; i < renderActors.size(); i++) {
            GameEntity entity = renderActors.get(i);
            entity.tick();
            minX = Math.min(minX, entity.getBoundLeft());
            maxX = Math.max(maxX, entity.getBoundRight());
            minY = Math.min(minY, entity.getBoundTop());
            maxY = Math.max(maxY, entity.getBoundBottom());

            // Evaluated on every call, so addToActive may see the same entity repeatedly.
            if (entity.allowsInput(MapManager.paintRect) && entity.typeId != 9998) {
                activeScene.addToActive(entity);
            }
        }
    }

    @Override
    public void onUnload() {
        // Forwards unloading to every actor still in actorList.
        for (int i = 0; i < actorList.size(); i++) {
            actorList.get(i).onUnload();
        }
    }

    @Override
    public void onSpecialUpdate() {

    }

    //region Draw
    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        // Status text drawn 25 and 50 units off the position along y.
        Bitmap.drawTextOffset(polygonSpriteBatch, "Direction:" + direction, position.x, position.y + 25, point);
        Bitmap.drawTextOffset(polygonSpriteBatch, active ? "on " : "off ", position.x, position.y + 50, point);

        if (DebugManager.collisionsAndPaths) {
            //draw the bounds and lines to/from each actor
            this.drawDebugBounds(polygonSpriteBatch, point);
            drawActorLinks(polygonSpriteBatch, point);
        }

    }

    private void drawActorLinks(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        // Uses the name map, so an actor listed twice is linked once.
        Object[] values = actors.values();
        for (int i = 0; i < values.length; i++) {
            GameEntity entity = (GameEntity) values[i];

            // Midpoint between cinematic and actor; the two halves get different colours, showing
            // which end is the cinematic.
            float x0 = (entity.position.x + position.x) / 2;
            float y0 = (entity.position.y + position.y) / 2;

            Bitmap.drawLine(polygonSpriteBatch, position.x - point.x, position.y - point.y,
                    x0 - point.x, y0 - point.y, 3, 194, 66, 244, 255);

            Bitmap.drawLine(polygonSpriteBatch, x0 - point.x, y0 - point.y,
                    entity.position.x - point.x, entity.position.y - point.y, 3, 64, 6, 86, 255);
        }
    }

    @Override
    public void drawDebugBounds(PolygonSpriteBatch polygonSpriteBatch, Vector32 point) {
        // Name drawn at the box's min corner, shifted by one font height.
        Bitmap.drawTextOffset(polygonSpriteBatch, name, minX, minY + Bitmap.getFontHeight(), point);

        // Unselected boxes give each edge its own colour; a selected box is uniformly green.
        if (!selected) {
            Bitmap.drawLine(polygonSpriteBatch, minX - point.x, minY - point.y, minX - point.x, maxY - point.y, 3, 255, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, maxX - point.x, minY - point.y, maxX - point.x, maxY - point.y, 3, 255, 150, 0, 255);

            Bitmap.drawLine(polygonSpriteBatch, maxX - point.x, minY - point.y, minX - point.x, minY - point.y, 3, 64, 224, 208, 255);
            Bitmap.drawLine(polygonSpriteBatch, maxX - point.x, maxY - point.y, minX - point.x, maxY - point.y, 3, 0, 0, 255, 255);

        } else {
            Bitmap.drawLine(polygonSpriteBatch, minX - point.x, minY - point.y, minX - point.x, maxY - point.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, maxX - point.x, minY - point.y, maxX - point.x, maxY - point.y, 3, 0, 255, 0, 255);

            Bitmap.drawLine(polygonSpriteBatch, maxX - point.x, minY - point.y, minX - point.x, minY - point.y, 3, 0, 255, 0, 255);
            Bitmap.drawLine(polygonSpriteBatch, maxX - point.x, maxY - point.y, minX - point.x, maxY - point.y, 3, 0, 255, 0, 255);

        }
    }
    //endregion Draw

    //region Loop Methods
    int loopCount;
    int loopsRemaining;
    boolean activateOnStart;

    float minX;
    float minY;
    float maxX;
    float maxY;

    /**
     * stop calls this, so it is the common reset path: loops refilled, every actor pending again,
     * and inactive.
     */
    @Override
    public void onStart() {
        loopsRemaining = loopCount;
        if (actorList != null) {
            pendingCount = actorList.size();
        }
        active = false;
    }

    @Override
    public void onComplete(int id) {

    }
    //endregion Loop Stuff

    @Override
    public void onEvent(int eventId, float value, String msg) {

    }

    @Override
    protected void onUnhandledStringEvent(SwitchActor switchActor, String eventId, String value) {
        // Only "0" and "0.0" stop; any other value, including "false", plays.
        if (eventId.contains("activate")) {
            if (value.equals("0.0") || value.equals("0")) {
                stop();
            } else {
                play();
            }
        }
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor switchActor, String eventId, float value) {
        // Checks use contains and are not exclusive, so an id such as "activate_reverse" both
        // plays and reverses, in that order.
        if (eventId.contains("activate")) {
            if (value == 0)
                stop();
            else {
                play();
            }
        }

        if (eventId.contains("reverse")) {
            reverse();
        }
        if (eventId.contains("pause")) {
            // Pause and resume write the actor's timeline direction directly; resume always writes
            // 1.
            for (int i = 0; i < actorList.size(); i++) {
                actorList.get(i).cinematicActions.get(getInstanceIndex()).direction = 0;
            }
        }

        if (eventId.contains("resume")) {
            for (int i = 0; i < actorList.size(); i++) {
                actorList.get(i).cinematicActions.get(getInstanceIndex()).direction = 1;
            }
        }
    }

    /**
     * A second call while active only logs. Otherwise the cinematic joins the manager's active
     * list before actors begin, so each actor starts pending again.
     */
    public void play() {
        if (active) {
            DebugManager.logInfo("Cinematic " + name + " is Already Active");
            return;
        }
        CinematicManager.addActive(this);
        for (int i = 0; i < actorList.size(); i++) {
            actorList.get(i).beginCinematicAction(this);
        }
        pendingCount = actorList.size();
        active = true;
    }

    /**
     * Each actor begins, gets repeatCount = mode and looping, and receives one audio update. It
     * then gets up to mode more while it stays active; for example, mode 2 gives up to 3 updates.
     * Afterwards everything is stopped and replayed only if activateOnStart.
     */
    public void setState(int mode) {
        for (int i = 0; i < actorList.size(); i++) {
            GameEntity entity = actorList.get(i);
            entity.beginCinematicAction(this);
            entity.activeCinematic.repeatCount = mode;
            entity.activeCinematic.looping = true;
            entity.activeCinematic.update(CinematicTrack.TrackType.AUDIO);
            for (int loop = 1; loop <= mode; loop++) {
                if (entity.isCinematicActive) {
                    entity.activeCinematic.update(CinematicTrack.TrackType.AUDIO);
                    entity.onPostUpdate();
                }
            }
        }
        stop();

        pendingCount = actorList.size();
        active = false;

        if (activateOnStart)
            play();
    }

    public void stop() {
        // onStart must come first so counters are reset before actors end their actions; actorList
        // is null-checked because stop can run before parsing.
        onStart();
        CinematicManager.removeActive(this);
        if (actorList != null) {
            for (int j = 0; j < actorList.size(); j++) {
                actorList.get(j).endCinematicAction(this);
            }
        }
    }

    // Called when an actor of this cinematic is taken over by another cinematic: this one stops.
    public void interrupt() {
        stop();
    }

    /**
     * Example with loopCount 2 and three actors: the third call leaves loopsRemaining 1 and
     * restarts, and the sixth reaches 0 and stops. A loopCount of 0 or less goes negative and
     * never equals 0 here, so it keeps restarting.
     */
    public void onActorDone(GameEntity entity, Timeline action) {
        pendingCount--;

        if (pendingCount == 0) {
            loopsRemaining--;
            if (loopsRemaining == 0)
                stop(); //reset pendingCount = number of actors in action & "active" is false
            else
                restartLoop();
        }
    }

    /**
     * loopsRemaining is not touched here; onActorDone has already decremented it.
     */
    public void restartLoop() {
        for (int i = 0; i < actorList.size(); i++) {
            GameEntity entity = actorList.get(i);
            entity.isCinematicActive = true;
            entity.beginCinematicAction(this);
        }
        pendingCount = actorList.size();
    }

    /**
     * Flips the direction flag and stops each actor's action; active and pendingCount are left as
     * they are.
     */
    public void reverse() {
        direction = -direction;
        for (int j = 0; j < actorList.size(); j++) {
            actorList.get(j).stopCinematicAction(this);
        }
    }

    /**
     * Returns true if intersecting rectangle or if the current map id is not 101
     *
     * @param rectangle rectangle to test intersection with
     * @return true if within bounds
     */
    @Override
    public boolean canUpdate(BoundingBox rectangle) {
        // Strict overlap test. On any map other than 101 it is always true, so culling applies
        // only there.
        return (this.minX < rectangle.maxX && this.maxX > rectangle.minX && this.minY < rectangle.maxY && this.maxY > rectangle.minY)
                || (MapManager.getInstance().mapId != 101);
    }

    public void removeActor(GameEntity entity) {
        // Only actorList drops the entity; the name map and renderActors still hold it for debug
        // links and onEnter.
        actorList.remove(entity);
        // While playing, a removed actor that has not yet finished this loop is counted as done so
        // that completion can still be reached.
        Timeline timeline = entity.cinematicActions.get(getInstanceIndex());
        if (active && timeline != null && !timeline.finished) {
            onActorDone(entity, timeline);
        }
    }
}
