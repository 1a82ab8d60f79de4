/*
 * Holds one private flag that reset clears; init does nothing.
 */
package com.taltavik.newgameproject;

public class GameFlags {

    private static boolean flag = false;

    public static void init() {

    }

    public static void reset() {
        flag = false;
    }

}
