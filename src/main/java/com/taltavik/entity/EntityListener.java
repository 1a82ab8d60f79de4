/*
 * Callbacks that GameEntity fires on each update and on removal.
 */
package com.taltavik.entity;

public interface EntityListener {
    void onEntityRemoved(GameEntity entity);
    void onEntityUpdated(GameEntity entity);
}
