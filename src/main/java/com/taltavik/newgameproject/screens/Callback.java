/*
 * A no-argument action; GameplayScreen runs a pending one when its transition reaches state 1.
 */
package com.taltavik.newgameproject.screens;

public interface Callback
{
    void execute();
}
