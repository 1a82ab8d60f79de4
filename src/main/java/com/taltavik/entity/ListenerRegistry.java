/*
 * Keeps listeners in lists keyed by each listener's runtime class. add appends only when a list
 * for that class is already in the map, and nothing here creates one, so other listeners are
 * silently dropped. After dispose the map is null.
 */
package com.taltavik.entity;

import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;

@SuppressWarnings({"unused"})
public class ListenerRegistry {
    public MapWrapper<Object,ObjectList<Object>> listenersByType = new MapWrapper<>();
    boolean disposed;

    public void dispose() {
        if (disposed) {
            return;
        }

        disposed = true;
        listenersByType = null;
    }

    // A class with no entry counts as zero listeners.
    public int getCount(Class eventFilter) {
        if (listenersByType.containsKey(eventFilter)) {
            return listenersByType.get(eventFilter).size();
        }
        return 0;
    }

    public void add(Object listener) {
        Class eventFilter = listener.getClass();

        if (listenersByType.containsKey(eventFilter)) {
            listenersByType.get(eventFilter).add(listener);
        }
    }


}
