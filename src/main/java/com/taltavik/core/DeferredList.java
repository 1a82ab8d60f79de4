/*
 * Wraps a LinkedList so that additions made between beginDefer() and endDefer() wait in a separate
 * pending list and are appended in one batch at the end. Reads, removals, set() and iteration act
 * only on the main list, so an item added while deferring is not seen by get(), size() or
 * contains() until endDefer() runs.
 */
package com.taltavik.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A {@link java.util.LinkedList} wrapper whose additions can be held in a pending list
 * between beginDefer() and endDefer().
 *
 * @param <T>
 */
public class DeferredList<T> {
    private LinkedList<T> items = new LinkedList<T>();
    private ArrayList<T> pending;
    private boolean deferring = false;
    
    public void add(T name) {
        // While deferring, pending must exist, which beginDefer() ensures.
        if (deferring) {
            pending.add(name);
        } else {
            items.add(name);
        }
    }
    
    public T get(int index) {
        return items.get(index);
    }
    
    public void removeItem(T data) {
        items.remove(data);
    }

    public void remove(T data) {
        removeItem(data);
    }
    
    public void clear() {
        items.clear();
    }
    
    public int size() {
        return items.size();
    }
    
    public boolean contains(T data) {
        return items.contains(data);
    }
    
    public ListIterator<T> listIterator() {
        return items.listIterator();
    }
    
    /**
     * Each call makes a fresh pending list, so items pending from an earlier begin without a
     * matching end are discarded.
     */
    public void beginDefer() {
        deferring = true;
        pending = new ArrayList<T>();
    }
    
    /**
     * Must follow beginDefer(): otherwise pending is null and addAll() throws a
     * NullPointerException.
     */
    public void endDefer() {
        deferring = false;
        items.addAll(pending);
        pending = null;
    }

    @Override
    public String toString() {
        return items.toString();
    }

    public void set(int i, T state) {
        items.set(i, state);
    }
}
