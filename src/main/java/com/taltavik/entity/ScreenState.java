package com.taltavik.entity;

/**
 * The screen-state base under the name DialogueManager uses. GameScreen extends it.
 */
public abstract class ScreenState extends GameState {
    protected ScreenState(int id) {
        super(id);
    }
}
