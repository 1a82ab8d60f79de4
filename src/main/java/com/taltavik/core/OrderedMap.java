package com.taltavik.core;

import java.util.LinkedHashMap;

/**
 * Keeps items in insertion order.
 */
public class OrderedMap<K, V> extends MapWrapper<K, V> {
    
    /**
     * Replaces MapWrapper's map with a LinkedHashMap. Putting an existing key again keeps its
     * first position.
     */
    public OrderedMap() {
        map = new LinkedHashMap<K, V>();
    }
    
}
