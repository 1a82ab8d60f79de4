/*
 * A single no-argument action that callers can store and run later.
 */
package com.taltavik.core;

public interface Callback {
    void run();
}
