package com.taltavik.entity.collider;

/**
 * The collision event an entity received during the current tick (GameEntity.currentEvent, which
 * tick clears again). The files only hold and clear the reference, so it carries no data.
 */
public class CollisionInfo {
}
