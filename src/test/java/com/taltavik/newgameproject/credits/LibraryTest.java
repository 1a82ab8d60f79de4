package com.taltavik.newgameproject.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltavik.book.library.BookLibrary;
import com.taltavik.entity.Sprite2;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneSession;

/** Job 3: the book library (508), reached from the launcher through the splash screen. */
public class LibraryTest extends PhoneSession {
    private void toLibrary() throws Exception {
        assertTrue(phone.status(), phone.until("canvas=BookLibraryScreen#508", 900).startsWith("canvas=BookLibraryScreen#508"));
    }

    private void assertStatus(String expected) {
        assertTrue(phone.status(), phone.status().contains(expected));
    }

    @Test
    public void shelfComingSoonScrollPreviewBackAndOptions() throws Exception {
        startPhone(true);
        toLibrary();
        // the shelf holds the seven books of info.json (downloaded in icon_package)
        assertEquals(7, BookLibrary.getInstance().getEntries().size());

        // book3 ("coming soon", row 0 col 2) is unavailable
        phone.tap(377, 406);
        assertStatus("Coming Soon!");
        phone.button(1);
        assertFalse(phone.status(), phone.status().contains("Dialog2"));

        // more than six books: a drag up at an ordinary speed (15 px a move) scrolls the shelf up
        Sprite2 first = BookLibrary.getInstance().getButtons().get(0);
        float y0 = first.getY();
        phone.drag(300, 700, 300, 550);
        assertTrue("shelf moved up: " + y0 + " -> " + first.getY(), first.getY() < y0 - 20);
        assertFalse(phone.status(), phone.status().contains("overlay="));

        // once the shelf has come to rest, the auto-scroll toggle (bottom left) moves it with no
        // finger on it, back into its bounds
        phone.frames(200);
        float y1 = first.getY();
        phone.frames(10);
        assertEquals("at rest", y1, first.getY(), 0.01);
        phone.tap(20, 770);
        phone.frames(30);
        assertTrue("auto-scroll moved the shelf: " + y1 + " -> " + first.getY(), first.getY() != y1);

        // the featured preview's Play opens the play pop-up for the featured book
        phone.tap(240, 220);
        assertStatus("overlay=DialogScreen");
        assertEquals("book1", BookLibrary.getInstance().getCurrentEntry().getName());
        // the back key closes the pop-up
        phone.frames(30);
        phone.back();
        phone.frames(30);
        assertFalse(phone.status(), phone.status().contains("overlay="));

        // the back key asks "Quit?"; No stays in the library
        phone.back();
        assertStatus("Quit?");
        phone.button(2);
        phone.frames(5);
        assertTrue(phone.status(), phone.status().equals("canvas=BookLibraryScreen#508"));

        // options (top right) -> 300
        phone.tap(440, 43);
        phone.frames(5);
        assertTrue(phone.status(), phone.status().startsWith("canvas=CreditsScreen2#300"));
    }

    @Test
    public void resumesStraightIntoTheStoryLeftOpen() throws Exception {
        // what a session that was left from inside book2's story stored
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Story_Books", Context.MODE_PRIVATE).edit()
                .putString("wasInsideGamePlayView", "true").putString("SelectedBook", "1").commit();
        startPhone(true);
        phone.until("canvas=GameScreen", 900);
        assertTrue(phone.status(), phone.status().startsWith("canvas=GameScreen#500"));
        assertEquals("book2", BookLibrary.getInstance().getCurrentEntry().getName());
        assertEquals("the saved progress is resumed", 1, com.taltavik.book.screen.Transition.finished);
    }
}
