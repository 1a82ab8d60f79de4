package com.taltavik.riextensions.utilities;

import com.taltavik.core.MapWrapper;

import java.util.HashMap;

/**
 * Key/value bag handed between the game and the extensions (ids, event parameters, request
 * parameters). It is the engine's MapWrapper; entries is its map.
 */
public class AdConfig extends MapWrapper<Object, Object> {
    public HashMap<Object, Object> entries = map;

    /**
     * getKeys and getValues walk the same map in the same order, so they are parallel arrays.
     */
    public Object[] getKeys() {
        return keys();
    }

    public Object[] getValues() {
        return values();
    }
}
