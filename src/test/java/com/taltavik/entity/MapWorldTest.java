package com.taltavik.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.animation.SpineActor;
import com.taltavik.book.library.BookEntry;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.core.MapWrapper;
import com.taltavik.newgameproject.EntityCreator;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.credits.BookLibraryScreen;
import com.taltavik.newgameproject.credits.GameScreen;

import org.junit.Test;

import java.util.Map;
import java.util.TreeMap;

import phone.PhoneSession;

/**
 * Job 9, the map world: maps/testmap holds one entity of each map type. It is opened the way the
 * story player opens a book's map (GameScreen 500, LoadingScreen, MapManager.loadMap); its script
 * starts the cinematic, whose key sends "activate" to the lever switch; the lever shows an actor,
 * sets a help text and starts the waves; the wave manager reports the end to a second switch.
 */
public class MapWorldTest extends PhoneSession {

    /** Map name -> class of the entity the loader must build for it. */
    private static final String[][] TYPES = {
            {"IMAGE.sky", "MovingSprite"}, {"POLY.stone", "MovingPolygonSprite"}, {"POLY.wheel", "RotatingObject"},
            {"ANIM.actor", "SpineActor"}, {"ANIM.walker", "RotatingSpineActor"}, {"TEXT.label", "TextLabel"},
            {"LIGHT.lamp", "SuppressibleView"}, {"LIGHT.glow", "AttachedBone"}, {"COLLIDER.ground", "PolygonCollider2"},
            {"SWITCH.lever", "SwitchActor"}, {"GLOBALOBJECT", "CameraController2"}, {"SIMPLEOBJECT.mover", "Mover"},
            {"EMPTYOBJECT.box", "HitboxEntity"}, {"CAMERAOBJECT.1", "CameraBoundsObject"},
            {"CAMERAAUTOSCROLL.1", "ScrollCameraNode"}, {"OBJECTSPAWNER.1", "TruckSpawner"},
            {"ADDITIVEOBJECTMANAGER.1", "AdditiveObjectManager"}, {"HELPTEXT.hint", "TextTrigger"},
            {"CINEMATIC_NODE.1", "Cinematic"}, {"CINEMATIC_NODE.2", "Cinematic"}, {"SOUND.bird", "SoundNode"}, {"MUSIC.theme", "MusicNode"},
            {"WAVE_MANAGER.1", "WaveManager"}, {"SPAWNPOINT.1", "BoneBoundsObject"}};

    /** From the library, opens the test map as Play opens a book (GameScreen 500 and its LoadingScreen). */
    private void openTestMap() throws Exception {
        startPhone(true);
        for (int i = 0; i < 40 && !(GameManager.currentCanvas instanceof BookLibraryScreen); i++)
            phone.frames(20);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
        BookLibrary.getInstance().setCurrentEntry(new BookEntry(99, "testmap", 0, 0, 1, "available", "testmap", 99));
        GameAdController.onSceneEvent(500);
        for (int i = 0; i < 400 && !(GameManager.currentCanvas instanceof GameScreen && GameScreen.currentState == null); i++)
            phone.frames(1);
        assertTrue(phone.status(), phone.status().startsWith("canvas=GameScreen#500"));
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static GameEntity get(String name) {
        GameEntity e = MapManager.entities.get(name);
        assertNotNull(name, e);
        return e;
    }

    @Test
    public void testMapLoadsUpdatesDrawsAndActs() throws Exception {
        openTestMap();
        MapManager map = MapManager.getInstance();

        // one entity of each type; showWhen skips an image whose storage key is absent, hideWhen keeps one
        for (String[] t : TYPES) assertEquals(t[0], t[1], get(t[0]).getClass().getSimpleName());
        assertNull(MapManager.entities.get("IMAGE.gated"));
        assertNotNull(((GameObject) get("SWITCH.lever")).primaryAnim);
        assertNotNull(MapManager.waves.get("WAVE.1"));
        assertNotNull(CameraManager.findNodeByName("CAMERA_NODE.1"));
        // mapInfo bounds; grid of 576x960 cells over them; camRect gives the camera's view
        assertEquals(1440f, map.getMapBoundsBox().getWidth(), 0.01f);
        assertEquals(6, map.spatialGrid.cells.length);
        assertEquals(480f, CameraManager.getCameraBounds().getWidth(), 0.01f);
        assertEquals(800f, CameraManager.getCameraBounds().getHeight(), 0.01f);
        // after loading the path is attached to the entity it belongsTo
        assertNotNull(get("EMPTYOBJECT.box").directionController);

        SpineActor actor = (SpineActor) get("ANIM.actor");
        GameEntity hint = get("HELPTEXT.hint");
        GameEntity box = get("EMPTYOBJECT.box"), walker = get("ANIM.walker"), sky = get("IMAGE.sky");
        Cinematic cinematic = (Cinematic) get("CINEMATIC_NODE.1");
        assertFalse("the switch starts off: its off value hides the actor", actor.visible);
        assertNull(field(hint, "text"));
        GameObject lever = (GameObject) get("SWITCH.lever");
        assertEquals("off", lever.primaryAnim.cache.getAnimationName());
        float offX = CameraManager.cameraPosition.x - walker.position.x, offY = CameraManager.cameraPosition.y - walker.position.y;
        BoundingBox bounds = map.getMapBoundsBox();

        boolean cinematicPlayed = false, secondLoop = false, boxReachedEnd = false, boxCameBack = false;
        java.util.Set<Object> hintTexts = new java.util.HashSet<>();
        for (int frame = 0; frame < 300; frame++) {
            phone.frames(1);
            cinematicPlayed |= cinematic.active;
            secondLoop |= cinematic.active && (int) field(cinematic, "loopsRemaining") == 1;
            // the path: (100,300) -> (380,300) -> (380,500), ping-pong, eased (corners cut a little)
            assertTrue("box off its path at " + box.position, box.position.x > 99 && box.position.x < 381 && box.position.y > 299
                    && box.position.y < 501 && (box.position.y < 305 || box.position.x > 375));
            hintTexts.add(field(hint, "text"));
            boxReachedEnd |= box.position.y > 490;
            boxCameBack |= boxReachedEnd && box.position.x < 300;
            // the camera follows the walker the script moves, and its view stays inside the map
            BoundingBox view = CameraManager.getCameraBounds();
            assertEquals(walker.position.x + offX, CameraManager.cameraPosition.x, 8f);
            assertEquals(walker.position.y + offY, CameraManager.cameraPosition.y, 8f);
            assertTrue("view " + view.getMinX() + "," + view.getMinY(), view.getMinX() >= bounds.getMinX() && view.getMaxX() <= bounds.getMaxX()
                    && view.getMinY() >= bounds.getMinY() && view.getMaxY() <= bounds.getMaxY());
            // what is in view is drawn, back to front
            for (int i = 1; i < map.activeEntities.size(); i++)
                assertTrue(map.activeEntities.get(i - 1).zDepth <= map.activeEntities.get(i).zDepth);
        }
        assertTrue(map.activeEntities.contains(sky));
        assertFalse(map.activeEntities.contains(get("IMAGE.far")));

        // the cinematic played both loops to its end: its actor rests on the last key
        assertTrue(cinematicPlayed && secondLoop);
        assertFalse(cinematic.active);
        assertEquals(200f, sky.position.y, 0.01f);
        // its key activated the lever: a float event showed the actor, a string event set the text
        assertTrue((boolean) field(lever, "active"));
        assertEquals("on", lever.primaryAnim.cache.getAnimationName());
        assertTrue(actor.visible);
        assertTrue(hintTexts.toString(), hintTexts.contains("Lever pulled"));
        assertTrue(boxReachedEnd && boxCameBack);
        // the lamp is linked to the box (its "parent") and moved with it
        GameEntity lamp = get("LIGHT.lamp");
        assertEquals(box, lamp.parent);
        assertEquals(-40f, lamp.position.x - box.position.x, 0.01f);
        assertEquals(-240f, lamp.position.y - box.position.y, 0.01f);
        // a "once" path stops its entity on the last vertex
        assertEquals(380f, get("EMPTYOBJECT.stopper").position.x, 2f);
        assertEquals(500f, get("EMPTYOBJECT.stopper").position.y, 2f);
        // the lever started the waves: both objects spawned at the spawn point, and the manager,
        // done, reported to the switch it belongs to
        for (String w : new String[]{"SIMPLEOBJECT.wave1", "SIMPLEOBJECT.wave2"}) {
            assertEquals(w, 300f, get(w).position.x, 0.01f);
            assertEquals(w, 620f, get(w).position.y, 0.01f);
        }
        assertTrue(get("WAVE_MANAGER.1").isMarked());
        assertTrue((boolean) field(get("SWITCH.waves"), "active"));
        assertTrue(hintTexts.toString(), hintTexts.contains("Waves done"));
        // that switch's event started the second cinematic: it moved the actor to its last key
        // and played its "walk" animation key
        assertEquals(540f, actor.position.y, 0.01f);
        assertEquals("walk", actor.animator3.cache.getAnimationName());
        assertFalse(((Cinematic) get("CINEMATIC_NODE.2")).active);
        // the walker went through the music node's area and stopped in the sound node's
        assertTrue((boolean) field(get("MUSIC.theme"), "playing"));
        assertTrue((boolean) field(get("SOUND.bird"), "activated"));
        assertTrue(walker.position.x > 360 && walker.position.y > 480);
        // the wheel turns
        assertTrue(get("POLY.wheel").rotation > 300);
        // a light whose cells lie past the grid's last cell is marked once
        GameEntity glow = get("LIGHT.glow");
        glow.frameData = new int[]{map.spatialGrid.cells.length};
        glow.setMarked(true);
        assertTrue(glow.isMarked());
    }

    /** The .bin form (15-byte header, then zlib) of the same map loads into the same entities. */
    @Test
    public void binFormLoadsLikeTheText() throws Exception {
        openTestMap();
        Map<String, String> text = snapshot(MapManager.getInstance());
        assertEquals(TYPES.length + 7, text.size());
        // loaded with GameScreen.loadGameData's arguments; testmap_bin.map is absent, so the loader
        // reads testmap_bin.bin
        CameraManager.reset();
        Cinematic.createJsonReader();
        MapManager mapManager = MapManager.createInstance();
        mapManager.loadMap(101, new String[]{"maps/testmap/testmap_bin.map"}, null, ".tex", "gameData", new EntityCreator());
        assertEquals(text, snapshot(mapManager));
    }

    /** Entities given in the map's form: a polygon of a quad piece and a triangle piece, a teleport node. */
    @Test
    public void polygonPiecesAndTeleportNodeLoad() throws Exception {
        openTestMap();
        MapObjectData polygon = new MapObjectData();
        polygon.loadPolygon(MapManager.getInstance(), mapEntity(2, "type: decorationPolygon", "name: POLY.two",
                "position: (240,400,0)", "bounds: (-50,-50,50,50)",
                "vertices: [(-50,-50,0),(50,-50,0),(50,50,0),(-50,50,0)],[(0,0,1),(10,0,1),(10,10,1)]",
                "triangles: 0,1,2,0,2,3,0,1,2", "uvs: [(0,0,0),(1,0,0),(1,1,0),(0,1,0)],[(0,0,0),(1,0,0),(1,1,0)]",
                "texture: stone", "attributes: "));
        // each piece takes its own 3*(n-2) indices of the flat list
        assertArrayEquals(new int[]{0, 1, 2, 0, 2, 3}, polygon.triangles[0]);
        assertArrayEquals(new int[]{0, 1, 2}, polygon.triangles[1]);

        new EntityCreator().createCustomObject(MapManager.getInstance(), mapEntity(-1, "type: camNode", "name: TELEPORTNODE.1",
                "position: (240,400,0)", "rotation: (0,0,0)", "scale: (1,1,1)", "bounds: (-240,-400,240,400)",
                "attributes: lerp=0.1;spawnX=240;spawnY=400"), "camNode");
        assertNotNull(CameraManager.findNodeByName("TELEPORTNODE.1"));
    }

    /** A block of map lines parsed as MapManager.loadMap parses it (set: its type's attribute order, or -1). */
    private static MapWrapper<String, String> mapEntity(int set, String... lines) {
        MapWrapper<String, String> p = GeometryUtil.parseAttributes(lines, ":", set);
        p.put("mapPath", "maps/testmap/testmap.map");
        return p;
    }

    /** Entity name -> class, plus the counts of waves and paths. */
    private static Map<String, String> snapshot(MapManager mapManager) {
        Map<String, String> out = new TreeMap<>();
        for (Object k : MapManager.entities.keys()) out.put((String) k, MapManager.entities.get((String) k).getClass().getSimpleName());
        out.put("waves", "" + MapManager.waves.size());
        out.put("paths", "" + mapManager.pathsByName.size());
        return out;
    }
}
