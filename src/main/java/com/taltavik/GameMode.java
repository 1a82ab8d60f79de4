package com.taltavik;

/**
 * A play mode registered by LevelManager.createSurvivalModes: modeId 1001 story, 1002 survival.
 */
public class GameMode {
    public int modeId;

    public GameMode(int modeId) {
        this.modeId = modeId;
    }
}
