package com.taltavik.newgameproject.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.core.Bitmap;
import com.taltavik.core.GameStorage;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.LevelManager;

import org.junit.Test;

import phone.PhoneSession;

/**
 * Job 14, level tools: nothing in the game opens the stage picker (522); the scene event with its id
 * does. START keeps the picked area and mission and goes to the level screen (500) through
 * LevelManager; with only the test level listed (LevelManager.loadProgress) any area and mission
 * is reported as not found. TEST starts the test level (100).
 */
public class StageSelectScreenTest extends PhoneSession {
    private void reachStageSelect() throws Exception {
        startPhone(true);
        phone.until("canvas=BookLibraryScreen", 1000);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
        GameAdController.onSceneEvent(522);
        phone.frames(2);
        assertTrue(phone.status(), phone.status().startsWith("canvas=StageSelectScreen#522"));
    }

    /** The centre of the n-th (from 1) number button of a row, as StageSelectScreen lays them out. */
    private static int numberX(int n) {
        return (int) ((Bitmap.font.measure("4") + 10 + 40) * (n - 1) + 480 / 5);
    }

    @Test
    public void pickAreaAndMissionThenStart() throws Exception {
        reachStageSelect();
        phone.tap(numberX(2), 320);  // area 2
        phone.tap(numberX(3), 440);  // mission 3
        phone.tap(240, 720);         // START
        assertEquals("2", GameStorage.read("lastLoadedA", "1"));
        assertEquals("3", GameStorage.read("lastLoadedM", "1"));
        assertTrue(phone.status(), phone.status().contains("Level not found in list: 2mission 3"));
    }

    @Test
    public void testButtonStartsTheTestLevel() throws Exception {
        reachStageSelect();
        phone.tap(48, 80);  // TEST
        phone.frames(5);
        assertEquals(100, LevelManager.getCurrentLevel().getLevelNumber());
        assertTrue(phone.status(), phone.status().startsWith("canvas=GameScreen#500") || phone.status().startsWith("canvas=LoadingScreen"));
    }
}
