package com.taltavik.entity;

import com.taltavik.config.DebugManager;
import com.taltavik.core.DeferredList;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;

/**
 * Attaches each entity of the pending list and of the tree list to the
 * entity named by its parentName, looked up in the map of all entities.
 * A missing parent (or one with typeId -1) is logged and the entity stays unparented.
 */
public class HierarchyLinker {
    /**
     * Both lists use the same rules. Entities in pending are attached before those in tree.
     */
    static void linkHierarchy(DeferredList<GameEntity> pending, MapWrapper<String, GameEntity> all, ObjectList<GameEntity> tree) {
        for (int i = 0; i < pending.size(); i++) {
            GameEntity p = pending.get(i);
            // An entity with no parentName is skipped without logging.
            if (p.parentName != null) {
                GameEntity parent = all.get(p.parentName);
                // A typeId of -1 is handled like a missing parent.
                if (parent == null || parent.typeId == -1) {
                    DebugManager.logWithLevel("NO PARENT FOUND WITH NAME " + p.parentName, (short) 2);
                } else {
                    // An entity whose parentName matches its own name is never added as its own
                    // child.
                    if (!parent.name.equals(p.name)) {
                        parent.addChild(p);
                        DebugManager.logInfo(p + " added as child for " + p.parent);
                    }
                }
            }
        }


        for (int i = 0; i < tree.size(); i++) {
            GameEntity p = tree.get(i);
            if (p.parentName != null) {
                GameEntity parent = all.get(p.parentName);
                if (parent == null || parent.typeId == -1) {
                    DebugManager.logWithLevel("NO PARENT FOUND WITH NAME " + p.parentName, (short) 2);
                } else {
                    if (!parent.name.equals(p.name)) {
                        parent.addChild(p);
                        DebugManager.logInfo(p + " added as child for " + p.parent);
                    }
                }
            }
        }

    }
}
