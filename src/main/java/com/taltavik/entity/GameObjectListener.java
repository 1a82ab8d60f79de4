/*
 * Callback contract a scene loader calls to build GUI entities, custom objects and game objects
 * from string key/value data, and to report created entities and colliders back to the
 * implementer.
 */
package com.taltavik.entity;

import com.taltavik.core.MapWrapper;
import com.taltavik.collider.PolygonCollider2;

public interface GameObjectListener
{
    void createGUIEntity(MapManager currentScene, MapWrapper<String, String> entityData, String callback);
    void createCustomObject(MapManager currentScene, MapWrapper<String, String> entityData, String callback);
    void onEntityCreatedEvent(MapManager currentScene, GameEntity entity);
    void createGameObject(MapManager currentScene, MapWrapper<String, String> entityData);
    void onColliderCreatedEvent(PolygonCollider2 collider, MapWrapper<String, String> entityData);
}
