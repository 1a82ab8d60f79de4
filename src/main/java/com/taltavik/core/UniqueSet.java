/*
 * Wraps a HashSet whose add() returns false for duplicates and whose iteration goes through a
 * SetIterator in no fixed order.
 */
package com.taltavik.core;

import java.util.HashSet;

public class UniqueSet<T> {
    HashSet<T> items = new HashSet<T>();
    
    public boolean add(T o) {
        return items.add(o);
    }
    
    public SetIterator<T> iterator() {
        return new SetIterator<T>(items.iterator());
    }
    
    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }
}
