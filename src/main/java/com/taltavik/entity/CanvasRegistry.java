/*
 * Static holders for a message pool and a list of game objects. clearAll disposes every non-null
 * object and the pool before nulling both, while reset only drops the references and disposes
 * nothing.
 */
package com.taltavik.entity;

import com.taltavik.core.ObjectList;

public class CanvasRegistry {
    public static MessageQueue pool;

    public static ObjectList<GameObject> canvases;

    public static void clearAll() {

        if (canvases != null) {

            for (int i = 0; i < canvases.size(); i++) {
                if (canvases.get(i) != null) {
                    canvases.get(i).dispose();
                }
            }
            canvases.clear();

        }

        canvases = null;

        if (pool != null) {
            pool.dispose();
        }
        pool = null;

    }

    public static void reset() {
        canvases = null;
        pool = null;

    }

}
