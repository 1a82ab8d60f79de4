/*
 * Adapts a java.util.Iterator to a moveNext()/getCurrent() pattern: moveNext() advances and caches
 * the element, getCurrent() returns it, and remove() removes that element through the source.
 */
package com.taltavik.core;

import java.util.Iterator;

public class SetIterator<E> {
    private Iterator<E> source;
    
    public SetIterator(Iterator<E> source) {
        this.source = source;
    }
    
    public boolean moveNext() {
        if (source.hasNext()) {
            current = source.next();
            return true;
        }
        return false;
    }
    
    private E current;
    
    public E getCurrent() {
        return current;
    }
    
    public void remove() {
        source.remove();
    }
}
