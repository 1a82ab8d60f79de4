/*
 * Gathers game-wide integer ids and tuning numbers as static fields, computed once when each class
 * is first initialized. State and button ids are hashes of names made with
 * PlatformService.hashString, so they compare equal to any other hash of the same text, such as an
 * animation name hashed at load time. Sound ids come from SoundManager.pathToSoundId applied to
 * asset paths.
 */
package com.taltavik.newgameproject;

import com.taltavik.core.PlatformService;

public class GameConstants {
    public static final int offState = PlatformService.hashString("off"), onState = PlatformService.hashString("on"), stuckerInState = PlatformService.hashString("StuckerIn"), stuckerOutState = PlatformService.hashString("StuckerOut");

    /**
     * As a nested static class, SoundIds resolves its paths the first time SoundIds itself is
     * used, not when GameConstants loads.
     */
    public static class SoundIds {
        static int refCount = 1;
        public static final int
                insufficientSound = SoundManager.pathToSoundId("audio/gui/insufficient.ogg"),
                itemBoughtSound = SoundManager.pathToSoundId("audio/gui/itemBought.ogg"),
                rankUpWinSound = SoundManager.pathToSoundId("audio/gui/rankupWin.ogg"),
                buttonForwardSound = SoundManager.pathToSoundId("audio/gui/buttonForward.ogg"),
                gameOverSound = SoundManager.pathToSoundId("audio/gui/gameover.ogg"),
                fadeInOutSound = SoundManager.pathToSoundId("audio/gui/fadeinOut.ogg"),
                bombExplosion1Sound = SoundManager.pathToSoundId("audio/bombs/bombExplosion1.ogg"),
                bombExplosion2Sound = SoundManager.pathToSoundId("audio/bombs/bombExplosion2.ogg"),
                bombExplosion3Sound = SoundManager.pathToSoundId("audio/bombs/bombExplosion3.ogg"),
                awardRevealSound = SoundManager.pathToSoundId("audio/surrounding/awardReveal.ogg"),
                levelClearSound = SoundManager.pathToSoundId("audio/levelClear.ogg"),
                bonusLevelClearSound = SoundManager.pathToSoundId("audio/music/bonusArea/levelClear.ogg"),
                bonusApplaudSound = SoundManager.pathToSoundId("audio/bonusApplaud.ogg");

    }

    /**
     * Base and play_-prefixed names are hashed from different strings, so for example idleState
     * and playIdleState are separate ids.
     */
    public static class ButtonStates {
        public static final int
                appearState = PlatformService.hashString("appear"),
                backPressState = PlatformService.hashString("backPress"),
                idleState = PlatformService.hashString("idle"),
                closePressedState = PlatformService.hashString("closePressed"),
                playState = PlatformService.hashString("play"),
                restartState = PlatformService.hashString("restart"),
                playAppearState = PlatformService.hashString("play_Appear"),
                playBackPressState = PlatformService.hashString("play_BackPress"),
                playIdleState = PlatformService.hashString("play_Idle"),
                playClosePressedState = PlatformService.hashString("play_ClosePressed"),
                playPressState = PlatformService.hashString("play_Press");


    }
    // General
    public static int idleTimeoutMs = 2008, retryLimit = 4;
    /**
     * Unlike the hashed ids, this value and the General values above are non-final, so any code
     * may change them at runtime; 65536 equals 2 to the 16th.
     */
    public static float fixedPointScale = 65536.0f;

    public static int delayMs = 2000;

}
