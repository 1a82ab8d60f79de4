/*
 * Wraps a HashMap with convenience accessors, attribute-style aliases, and array snapshots of keys
 * and values. keys() and values() follow HashMap iteration order, which is unspecified; sortedKeys
 * orders by the keys' natural ordering.
 */
package com.taltavik.core;

import com.taltavik.entity.GeometryUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class MapWrapper<K, V> {
    public HashMap<K, V> map;

    public MapWrapper() {
        this.map = new HashMap<>();
    }

    public MapWrapper(int i) {
        this.map = new HashMap<>(i);
    }

    public V get(K k) {
        return this.map.get(k);
    }

    /**
     * Unlike HashMap.getOrDefault, a key present with a null value also yields the default.
     */
    public V getOrDefault(K k, V v) {
        V value = this.map.get(k);
        if (value != null) {
            return value;
        }
        return v;
    }

    public void put(K k, V v) {
        this.map.put(k, v);
    }

    // Attribute-style names used by the map entities (animation/, cinematic/, SwitchActor).
    public boolean hasAttribute(K k) {
        return containsKey(k);
    }

    public V getAttribute(K k) {
        return get(k);
    }

    public V getAttribute(K k, V v) {
        return getOrDefault(k, v);
    }

    public V get(K k, V v) {
        return getOrDefault(k, v);
    }

    public void setAttribute(K k, V v) {
        put(k, v);
    }

    /**
     * A missing key or null value becomes the string "null" and so false; only a value whose
     * string form is "true", ignoring case, gives true.
     */
    public boolean getBoolean(K k) {
        return Boolean.parseBoolean(String.valueOf(get(k)));
    }

    public V remove(K k) {
        return this.map.remove(k);
    }

    public boolean containsKey(K k) {
        return this.map.containsKey(k);
    }

    /**
     * Copies values into an array sized to the map; the grow step runs only if iteration yields
     * more entries than size reported.
     */
    public Object[] values() {
        Iterator<V> it = this.map.values().iterator();
        Object[] result = new Object[this.map.size()];
        int i = 0;
        while (it.hasNext()) {
            if (i >= result.length) {
                result = GeometryUtil.growObjectArray(result, 1);
            }
            int next = i + 1;
            result[i] = it.next();
            i = next;
        }

        return result;
    }

    /**
     * Same snapshot as values(), for keys.
     */
    public Object[] keys() {
        Iterator<K> it = this.map.keySet().iterator();
        Object[] result = new Object[this.map.size()];
        int i = 0;
        while (it.hasNext()) {
            int next = i + 1;
            result[i] = it.next();
            i = next;
        }

        return result;
    }

    /**
     * Copies into a TreeMap for natural ordering, so keys must be mutually Comparable and
     * non-null, or TreeMap throws.
     */
    public Object[] sortedKeys() {
        TreeMap pairs = new TreeMap(this.map);
        Iterator it = pairs.keySet().iterator();
        Object[] result = new Object[pairs.size()];
        int i = 0;
        while (it.hasNext()) {
            result[i] = it.next();
            i++;
        }
        return result;
    }

    public SetIterator<K> keyIterator() {
        return new SetIterator<>(this.map.keySet().iterator());
    }

    public void clear() {
        this.map.clear();
    }

    public int size() {
        return this.map.size();
    }

    public String toString() {
        return this.map.toString();
    }
}
