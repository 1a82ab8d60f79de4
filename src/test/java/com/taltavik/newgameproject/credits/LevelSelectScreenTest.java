package com.taltavik.newgameproject.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.GameManager;
import com.taltavik.newgameproject.GameAdController;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import phone.PhoneSession;

/**
 * Job 14, level cards (504): nothing in the game opens it; the scene event with its id does. It
 * builds ten cards on their shadows, a swipe to the left brings the next card, and the back button
 * returns to the library (508).
 */
public class LevelSelectScreenTest extends PhoneSession {
    @Test
    public void swipeToTheNextCardThenBackToTheLibrary() throws Exception {
        startPhone(true);
        phone.until("canvas=BookLibraryScreen", 1000);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
        GameAdController.onSceneEvent(504);
        phone.frames(5);
        assertTrue(phone.status(), phone.status().startsWith("canvas=LevelSelectScreen#504"));
        SpineAnimator[] cards = ReflectionHelpers.getField(GameManager.currentCanvas, "cardSprites");
        assertEquals(10, cards.length);

        phone.drag(400, 400, 80, 400);
        phone.frames(5);
        assertEquals(1, (int) ReflectionHelpers.getField(GameManager.currentCanvas, "selectedIndex"));
        assertEquals("level2", cards[1].skeleton.findSlot("body").getAttachment().getName());

        phone.tap(57, 720);
        phone.frames(5);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
    }
}
