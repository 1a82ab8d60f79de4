/*
 * Thin generic list over an ArrayList, exposing index and element operations plus a SetIterator
 * over the items.
 */
package com.taltavik.core;

import java.util.ArrayList;
import java.util.Arrays;

public class ObjectList<T> {
    private ArrayList<T> items;

    public ObjectList() {
        this.items = new ArrayList<>();
    }

    public ObjectList(int i) {
        this.items = new ArrayList<>(i);
    }

    public void add(T t) {
        this.items.add(t);
    }

    public T get(int i) {
        return this.items.get(i);
    }

    public void insert(int i, T t) {
        this.items.add(i, t);
    }

    /**
     * Removes the first element equal to t; with Integer items this stays distinct from removeAt
     * because t is passed as an Object.
     */
    public void remove(T t) {
        this.items.remove(t);
    }

    public void removeAt(int i) {
        this.items.remove(i);
    }

    public void clear() {
        this.items.clear();
    }

    public int size() {
        return this.items.size();
    }

    public int indexOf(T t) {
        return this.items.indexOf(t);
    }

    public boolean contains(T t) {
        return this.items.contains(t);
    }

    public String toString() {
        return this.items.toString();
    }

    public SetIterator<T> iterator() {
        return new SetIterator<>(this.items.iterator());
    }

    /**
     * Appends the elements in array order; a null array throws.
     */
    public void addAll(T[] elements) {
        this.items.addAll(Arrays.asList(elements));
    }

    // copies the items into a String array
    public <T> T[] toArray() {
        Object[] array = this.items.toArray();
        // Every item must be a String or null; System.arraycopy throws ArrayStoreException
        // otherwise.
        Object[] copy = (Object[]) new String[array.length];
        System.arraycopy(array, 0, copy, 0, array.length);
        return (T[]) copy;
    }
}
