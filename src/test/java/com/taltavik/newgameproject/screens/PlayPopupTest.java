package com.taltavik.newgameproject.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.taltavik.book.library.BookLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneSession;

/** Job 4: the play pop-up (DialogScreen) over the book library. Pop-up centre (240, 400): Play above
 *  the centre, Restart below it (only once the book has saved progress), Close top right. */
public class PlayPopupTest extends PhoneSession {
    private static final int BOOK2_X = 237, BOOK2_Y = 406;
    private static final int PLAY_X = 240, PLAY_Y = 364, RESTART_X = 240, RESTART_Y = 469, CLOSE_X = 384, CLOSE_Y = 286;

    private void assertStatus(String expected) {
        assertTrue(phone.status(), phone.status().contains(expected));
    }

    private void openPopup() {
        phone.tap(BOOK2_X, BOOK2_Y);
        phone.frames(30);
        assertStatus("overlay=DialogScreen");
    }

    /** Stops as soon as the story's canvas is up (the story itself is job 5). */
    private void untilStory() {
        phone.until("canvas=GameScreen", 300);
        assertTrue(phone.status(), phone.status().startsWith("canvas=GameScreen#500"));
    }

    /** The book's bundle was downloaded from the server and unpacked where the game reads it. */
    private void assertBundleFetched(String bundle) throws Exception {
        assertTrue(server.received.toString(), server.received.toString().contains("/" + bundle + ".zip"));
        Path folder = Path.of("stubs/server/bundles", bundle);
        try (Stream<Path> files = Files.walk(folder)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                assertTrue("unpacked: " + f, Gdx.files.local(folder.relativize(f).toString()).exists());
        }
    }

    @Test
    public void closeThenPlayFetchesTheBookAndOpensTheStory() throws Exception {
        startPhone(true);
        phone.until("canvas=BookLibraryScreen#508", 900);
        openPopup();
        phone.tap(CLOSE_X, CLOSE_Y);
        phone.frames(30);
        assertTrue(phone.status(), phone.status().equals("canvas=BookLibraryScreen#508"));

        openPopup();
        assertEquals("book2", BookLibrary.getInstance().getCurrentEntry().getName());
        phone.tap(PLAY_X, PLAY_Y);
        untilStory();
        assertBundleFetched("book2_book2");
    }

    @Test
    public void offlinePlayTellsNoInternetAndRestartAsksFirst() throws Exception {
        // book2 was played before: SaveStateAction stored "false" under its name, so Restart shows
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Story_Books", Context.MODE_PRIVATE).edit()
                .putString("book2", "false").commit();
        startPhone(true);
        phone.until("canvas=BookLibraryScreen#508", 900);

        phone.network(false);
        openPopup();
        phone.tap(PLAY_X, PLAY_Y);
        phone.frames(30);
        assertStatus("No Internet Connection");
        phone.button(1);
        phone.frames(10);
        phone.network(true);

        openPopup();
        phone.tap(RESTART_X, RESTART_Y);
        phone.frames(30);
        assertStatus("Restart?");
        phone.button(2);
        phone.frames(10);
        assertFalse(phone.status(), phone.status().contains("Restart?"));
        assertStatus("overlay=DialogScreen");

        phone.tap(RESTART_X, RESTART_Y);
        phone.frames(30);
        phone.button(1);
        untilStory();
        assertBundleFetched("book2_book2");
    }
}
