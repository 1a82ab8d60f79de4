/*
 * Turns map data into game entities and registers them with the map manager's entity list and
 * static name maps. Map objects and runtime objects are loaded into MapObjectData, then
 * getGameObject picks a class from the upper-cased name before its first dot. Results with a
 * parentWave attribute go only into the name maps, and others go through addToList. Custom objects
 * and entity-created events are routed by the same name key to camera nodes, cinematics, switches,
 * waves and spawn points.
 */
package com.taltavik.newgameproject;

import com.taltavik.config.DebugManager;
import com.taltavik.core.KeyValueLoader;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.SetIterator;
import com.taltavik.entity.CameraController2;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.GameObjectListener;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.TextTrigger;
import com.taltavik.camera.CameraManager;
import com.taltavik.camera.ScrollCameraNode;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.CinematicManager;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.newgameproject.credits.GameScreen;

/**
 * Provides the methods used to create in-game entities
 */
public class EntityCreator implements GameObjectListener
{
    /**
     * Adds the entity to the list at most once, and to the name map only for a non-null name not
     * yet present, so a duplicate name keeps its first entity.
     */
    public static void addElementEntityList(MapManager mapManager, GameEntity en, String name) {
        if (!mapManager.entityList.contains(en)) {
            mapManager.entityList.add(en);
        }
        if (name == null || MapManager.entities.containsKey(name)) {
            return;
        }
        MapManager.entities.put(name, en);
    }

    public static void addElementCollisionList(MapManager mapManager, GameObject en) {
    }

    public static void addToList(MapManager mapManager, GameEntity gameObject, String name)
    {
        EntityCreator.addElementEntityList(mapManager,gameObject, name);
        // The cast means every entity passed here must be a GameObject, or a ClassCastException is
        // thrown.
        EntityCreator.addElementCollisionList(mapManager, (GameObject) gameObject);
    }

    /**
     * Builds an attribute map for a named object at posX, poxY, with fixed bounds of 60 by 60 and
     * a third position component of 15. It creates the object, then updates it and adds it to the
     * live map if it was registered under entityKey.
     */
    public void createGameObjectOnRuntime(MapManager mapManager, String gameObjectName, float posX, float poxY) {
        MapWrapper<String, String> gameObjectEntityJson;
        gameObjectEntityJson = new MapWrapper<>();
        gameObjectEntityJson.put("name", gameObjectName);
        gameObjectEntityJson.put("rotation", "(0,0,0");
        gameObjectEntityJson.put("bounds", "(-30,-30,30,30)");
        gameObjectEntityJson.put("scale", "(1,1,1");
        gameObjectEntityJson.put("position", "(" + posX + "," + poxY + ",15)");
        gameObjectEntityJson.put("type", "gameObject");
        String entityKey = gameObjectName;
        // For a .csv name the table's pairs are joined into one attributes string: hp 3 and speed
        // 2 give hp=3;speed=2 once the trailing semicolon is cut.
        if (gameObjectName.contains(".csv")) {
            gameObjectName = gameObjectName.substring(0, gameObjectName.lastIndexOf('.'));

            MapWrapper<String, String> attributes = KeyValueLoader.loadTable(gameObjectName);
            StringBuilder builder = new StringBuilder();
            SetIterator<String> it = attributes.keyIterator();
            while (it.moveNext()) {
                builder.append(it.getCurrent());
                builder.append("=");
                builder.append(attributes.get(it.getCurrent()));
                builder.append(";");
            }
            gameObjectEntityJson.put("attributes", builder.substring(0, builder.length() - 1));

            // The key is the file name after the last backslash. Under an enemies path it gains an
            // enemy prefix unless it already contains enemy in any case, so data\enemies\Bat.csv
            // gives enemyBat.
            if (gameObjectName.contains("enemies")) {
                entityKey = gameObjectName.substring(gameObjectName.lastIndexOf("\\") + 1).replace(".csv", "");
                if(!GeometryUtil.containsIgnoreCase(entityKey,"enemy")){
                    entityKey = "enemy" + entityKey;
                }
            }
            else {
                entityKey = gameObjectName.substring(gameObjectName.lastIndexOf("\\") + 1).replace(".csv", "");
            }
            gameObjectEntityJson.put("name", entityKey);
        }
        else {
            gameObjectEntityJson.put("attributes", "");
        }

        createGameObject(mapManager, gameObjectEntityJson);

        // If creation failed or used a different name, nothing is updated or added.
        if (MapManager.entities.containsKey(entityKey)) {
            GameEntity en = MapManager.entities.get(entityKey);
            en.update();

            MapManager.getInstance().addEntity(en);
        }
    }

    @Override
    public void createGameObject(MapManager mapManager, MapWrapper<String, String> attributes) {
        MapObjectData data = new MapObjectData();
        data.load(mapManager, attributes);
        createGameObject(mapManager,data);
    }

    @Override
    public void createGUIEntity(MapManager mapManager, MapWrapper<String, String> attributes, String type) {
        MapObjectData data = new MapObjectData();

        // type is compared with the upper-cased constant, so it must arrive upper-cased; only the
        // animated button loads as a sprite.
        if (type.equals("GUI_Button_Animated".toUpperCase())){
            data.loadSprite(mapManager, attributes);
        }
        else {
            data.load(mapManager, attributes);
        }
    }

    private void createGameObject(MapManager mapManager, MapObjectData data) {
        GameEntity gameObject = getGameObject(mapManager, data);
        if (gameObject == null) {
            DebugManager.logWithLevel("Can't create Entity : " + data.name, (short) 4);
            return;
        }
        // Wave-owned objects are keyed by their entity-data name in both maps and skip the entity
        // list.
        if (gameObject.entityData.attributes.containsKey("parentWave")) {
            MapManager.entities.put(gameObject.entityData.name, gameObject);
            MapManager.gameObjects.put(gameObject.entityData.name, gameObject.animator);
        }
        else {
            EntityCreator.addToList(mapManager, gameObject, data.name);
        }
        // Runs only for a created entity, after it is registered.
        gameObject.preUpdate();
    }

    public GameEntity getGameObject(MapManager mapManager, MapObjectData data) {
        // The type key is the trimmed, upper-cased name up to its first dot, so simpleObject.12
        // gives SIMPLEOBJECT; an unmatched key leaves the result null.
        final String finalName = data.name.toUpperCase();
        String name1;
        if (finalName.contains(".")) {
            name1 = finalName.substring(0, finalName.indexOf('.')).trim();
        } else {
            name1 = finalName.trim();
        }
        GameObject gameObject = null;
        switch (name1) {
            case "GLOBALOBJECT":
                gameObject = CameraController2.applyVolume(data);
                break;
            case "PLAYER":
                GameScreen.activeLevel = null;
                GameScreen.activeLevel.preUpdate();
                GameScreen.activeLevel.resetToDefaults();
                GameScreen.activeLevel.initDepth();
                EntityCreator.addToList(mapManager, GameScreen.activeLevel, GameScreen.activeLevel.name);
                break;
            case "SIMPLEOBJECT":
                gameObject = new Mover(data);
                break;
            case "EMPTYOBJECT":
                gameObject = new HitboxEntity(data);
                break;
            case "CAMERAOBJECT":
                gameObject = new CameraBoundsObject(data);
                break;
            case "CAMERAAUTOSCROLL":
                gameObject = new ScrollCameraNode(data);
                break;
            case "OBJECTSPAWNER":
                gameObject = new TruckSpawner(data);
                break;
            case "ADDITIVEOBJECTMANAGER":
                gameObject = new AdditiveObjectManager(data);
                break;
            case "HELPTEXT":
                gameObject = new TextTrigger(data);
                break;
            default:
                break;
        }
        return gameObject;
    }

    @Override
    public void createCustomObject(MapManager mapManager, MapWrapper<String, String> attributes, String type) {
        MapObjectData data = new MapObjectData();
        data.loadWithOptions(mapManager, attributes, false);


        // Same key rule as getGameObject but without trimming, so a name with surrounding spaces
        // falls to the default branch and is logged.
        String name1 = data.name.toUpperCase();
        if (name1.contains(".")) {
            name1 = name1.substring(0, name1.indexOf('.'));
        }
        switch (name1) {
            case "CAMERA_NODE":
                CameraManager.createCamNode(data.position, attributes, data);
                break;
            case "TELEPORTNODE":
                CameraManager.createGroupNode(data.position, attributes, data);
                break;
            case "LEVELSELECTNODE":
                CameraManager.createAreaNode(data.position, attributes, data);
                break;
            case "BOSSRUSH":
                CameraManager.insertCamNode(data.position, attributes, data);
                break;
            case "TESTCONVEX":
                // The vertices and edges attributes are split on ),( into tuples and parsed into
                // float rows before the hull is computed and its winding applied.
                float[][] vertices = GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(attributes.get("vertices"), "),("));
                float[][] convexVertex = GeometryUtil.convexHullVertices(vertices,GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(attributes.get("edges"), "),(")));
                GeometryUtil.polygonWinding(convexVertex);
                break;
            default:
                DebugManager.logWithLevel("Can't create Entity:: type:" + type + ", name:" + attributes.get("name"), (short) 4);
                break;
        }
    }

    @Override
    public void onColliderCreatedEvent(PolygonCollider2 collider, MapWrapper<String, String> attributes) {
        // Colliders go only into the name map, keyed by attachment name, not into the entity list.
        MapManager.entities.put(collider.attachmentName, collider);
    }

    @Override
    public void onEntityCreatedEvent(MapManager mapManager, GameEntity gameEntity) {
        // Same key rule again: upper-cased, cut at the first dot, not trimmed.
        String name1 = gameEntity.name.toUpperCase();
        if (name1.contains(".")) {
            name1 = name1.substring(0, name1.indexOf('.'));
        }
        switch (name1) {
            case "SPAWNPOINT":
                EntityCreator.addElementEntityList(mapManager, gameEntity, gameEntity.name);
                // Spawn points also go into gameObjectGroups by name, holding their animator.
                MapManager.gameObjectGroups.put(gameEntity.name, gameEntity.animator);
                break;
            case "SWITCH":
                if (gameEntity.entityData.attributes.containsKey("parentWave")) {
                    MapManager.gameObjects.put(gameEntity.name, gameEntity.animator);
                }
                EntityCreator.addToList(mapManager, gameEntity, gameEntity.name);
                // keepAlive defaults to true when absent; any value other than true, ignoring
                // case, gives false.
                gameEntity.keepAlive = Boolean.parseBoolean(gameEntity.entityData.attributes.getOrDefault("keepAlive", "true"));
                if (gameEntity.keepAlive) {
                    // The cast requires a kept-alive switch to be a SwitchActor.
                    MapManager.getInstance().registerSwitch((SwitchActor) gameEntity);
                }
                gameEntity.preUpdate();
                break;
            case "CINEMATIC_NODE":
                CinematicManager.register((Cinematic) gameEntity);
                MapManager.entities.put(gameEntity.name, gameEntity);
                break;
            case "WAVE_MANAGER":
                gameEntity.preUpdate();
                // Wave managers run preUpdate before registration, unlike switches, which are
                // registered first.
                EntityCreator.addToList(mapManager, gameEntity, gameEntity.name);
                break;
            case "WAVE":
                // The cast requires a wave entity's animator to be a WaveSpawner.
                MapManager.waves.put(gameEntity.name, (WaveSpawner) gameEntity.animator);
                break;
            default:
                break;
        }
    }
}
