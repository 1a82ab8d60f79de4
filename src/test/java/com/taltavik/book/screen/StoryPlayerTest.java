package com.taltavik.book.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.book.action.BaseAction;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SoundEffect;
import com.taltavik.entity.MapManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.credits.GameScreen;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import phone.PhoneSession;

/**
 * Job 5: book1 from the library's play pop-up, its script run block by block (every command of the
 * grammar), a choice, a block that waits for its bundle, a later choice with fewer buttons, the next
 * book (book2, its camera near the map's edge) and back to 508.
 */
public class StoryPlayerTest extends PhoneSession {

    @Test
    public void bookPlaysThroughAChoiceIntoTheNextBookAndBackToTheLibrary() throws Exception {
        startPhone(true);
        assertTrue(phone.status(), phone.until("canvas=BookLibraryScreen#508", 900).startsWith("canvas=BookLibraryScreen#508"));
        phone.tap(97, 406);                                   // book1 on the shelf: the play pop-up
        phone.frames(40);
        phone.tap(240, 364);                                  // its Play
        assertTrue(phone.status(), phone.until("canvas=GameScreen#500 currentState=LoadingScreen", 300).contains("LoadingScreen"));
        assertEquals("canvas=GameScreen#500", waitFor("canvas=GameScreen#500", 300));

        // the script: four blocks in order, every command kind built into an action
        Map<String, ObjectList<BaseAction>> blocks = field(SceneManager.getInstance(), "blockLists");
        assertEquals("[intro, forest path, river, ending]", blocks.keySet().toString());
        assertEquals("[0, 1, 2, 4, 5, 6, 7, 10, 12, 15, 17, 18, 19, 20, 21, 23, 24, 25]", types(blocks.get("intro")));
        assertEquals("[10, 13, 19]", types(blocks.get("forest path")));
        assertEquals("[10, 11, 19]", types(blocks.get("ending")));
        assertEquals("intro", SceneManager.getInstance().currentBlock.blockId);

        // taps through the narration and the speech bubble up to the choice
        assertTrue(phone.status(), phone.tapUntil("currentState=BookMenu", 80).contains("currentState=BookMenu"));
        phone.frames(10);                                     // the buttons are on screen
        // the intro's actions took effect: the boy moved to x 240, the cinematic raised the sun
        assertEquals(240, MapManager.entities.get("boy_entity").position.x, 10);
        assertEquals(720, MapManager.entities.get("sun").position.y, 5);
        // its sound plays again from the loaded file, with no reload that cuts it off
        SoundEffect pop = SoundManager.getSound(SoundManager.pathToSoundId("maps/book1/audioData/sound/pop.ogg"));
        Object audio = field(pop, "audio");
        pop.play(false);
        assertSame(audio, field(pop, "audio"));
        assertTrue(requests(), requests().contains("book1_forestpath.zip"));  // preloaded (Tree.json)
        assertFalse(requests(), requests().contains("book1_river.zip"));

        // "The river" (second button) with the network off: that block waits for its bundle
        phone.network(false);
        phone.tap(240, 620);
        phone.frames(10);
        assertTrue(phone.status(), phone.status().contains("No Internet Connection"));
        assertEquals("river", SceneManager.getInstance().currentBlock.blockId);
        assertTrue("the block has not started", (Object) field(SceneManager.getInstance().currentBlock, "currentBlock") == null);
        // network back, "Try Again": the bundle is fetched and the block starts with its narration
        phone.network(true);
        phone.button(2);
        phone.frames(60);
        assertTrue(requests(), requests().contains("book1_river.zip"));
        assertTrue(phone.status(), phone.status().startsWith("canvas=GameScreen#500"));
        assertEquals(19, ((BaseAction) field(SceneManager.getInstance().currentBlock, "currentBlock")).actionType);

        // the river's choice shows only its own two buttons: a tap on the third row, where the first
        // choice's "Home" stood, fires nothing; its "next" goes on
        assertTrue(phone.status(), phone.tapUntil("currentState=BookMenu", 80).contains("currentState=BookMenu"));
        phone.frames(10);
        assertEquals(2, ((ObjectList<?>) field(GameScreen.stageSelectState, "entries")).size());
        phone.tap(240, 530);
        assertTrue(phone.status(), phone.status().contains("currentState=BookMenu"));
        assertEquals("river", SceneManager.getInstance().currentBlock.blockId);
        phone.tap(240, 710);

        // on to the end of book1, then book2 ("nextbook"), whose camera pans to its map's top edge,
        // plays and ends: back in the library
        List<String> books = new ArrayList<>(List.of(BookLibrary.getInstance().getCurrentEntry().getName()));
        for (int i = 0; i < 120 && !phone.status().startsWith("canvas=BookLibraryScreen#508"); i++) {
            phone.tap(240, 300);
            phone.frames(20);
            String book = BookLibrary.getInstance().getCurrentEntry().getName();
            if (!books.get(books.size() - 1).equals(book)) books.add(book);
        }
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
        assertTrue(books.toString(), books.toString().startsWith("[book1, book2"));
        assertTrue(requests(), requests().contains("book2_lastpage.zip"));   // book2 reached its second block
    }

    private String waitFor(String exactStatus, int maxFrames) {
        for (int i = 0; i < maxFrames && !phone.status().equals(exactStatus); i += 5) phone.frames(5);
        return phone.status();
    }

    private String requests() {
        return String.join("\n", new ArrayList<>(server.received));
    }

    private static String types(ObjectList<BaseAction> actions) throws Exception {
        TreeSet<Integer> t = new TreeSet<>();
        for (int i = 0; i < actions.size(); i++) {
            t.add(actions.get(i).actionType);
            if (actions.get(i).actionType == 21) {
                ObjectList<BaseAction> children = field(actions.get(i), "children");
                for (int j = 0; j < children.size(); j++) t.add(children.get(j).actionType);
            }
        }
        return t.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
