package com.taltavik.newgameproject.views;

/**
 * The name the game states use for the gameplay canvas's statics (initSelectionStates,
 * loadGameData, initHud, setState, releaseAssets, startActiveLevel): they are credits.GameScreen's,
 * reached through this subclass. It is never instantiated.
 */
public abstract class GameplayView extends com.taltavik.newgameproject.credits.GameScreen {
}
