package com.taltavik.newgameproject.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.core.SpineAnimator;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import phone.PhoneSession;

/**
 * Job 14, story frames (506): the scene event 506 shows the story of the current level. The game
 * lists only the test level, which has none, so mission 1-1 is put on the list the way
 * LevelManager.loadProgress lists levels. Its story's first frame reveals SKIP and NEXT; NEXT steps
 * through the frames and SKIP leaves for the level (500).
 */
public class StoryScreenTest extends PhoneSession {
    private static final int NEXT_X = 432, SKIP_X = 48, BUTTON_Y = 720;

    /** The region the story skeleton shows now. */
    private static String frame() {
        SpineAnimator animator = ReflectionHelpers.getField(com.taltavik.entity.GameManager.currentCanvas, "animator");
        return animator.skeleton.findSlot("body").getAttachment().getName();
    }

    @Test
    public void nextStepsThroughTheFramesAndSkipStartsTheLevel() throws Exception {
        startPhone(true);
        phone.until("canvas=BookLibraryScreen", 1000);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
        LevelManager.levels.add(LevelInfo.create(1));
        LevelManager.setCurrentLevel(1);
        GameAdController.onSceneEvent(506);
        phone.frames(30);
        assertTrue(phone.status(), phone.status().startsWith("canvas=StoryScreen#506"));
        assertEquals("frame1", frame());

        phone.tap(NEXT_X, BUTTON_Y);
        assertEquals("frame2", frame());
        phone.tap(NEXT_X, BUTTON_Y);
        assertEquals("frame3", frame());
        phone.tap(SKIP_X, BUTTON_Y);
        phone.frames(3);
        assertTrue(phone.status(), phone.status().startsWith("canvas=GameScreen#500"));
    }
}
