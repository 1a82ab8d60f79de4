/*
 * Provides one empty static method that does nothing when called.
 */
package com.taltavik.riextensions.noop;

public class Placeholder {

    public static void doNothing() {
    }
}
