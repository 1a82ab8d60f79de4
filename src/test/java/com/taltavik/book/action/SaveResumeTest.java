package com.taltavik.book.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.book.screen.SceneManager;
import com.taltavik.camera.CameraManager;
import com.taltavik.core.GameStorage;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.MapManager;

import org.json.JSONObject;
import org.junit.Test;

import phone.PhoneSession;

/**
 * Job 6: a block's start saves the story (SaveStateAction); after quitting, Play resumes at the
 * saved block with the saved actors; Restart starts over.
 */
public class SaveResumeTest extends PhoneSession {

    @Test
    public void quitMidwayThenPlayResumesAndRestartStartsOver() throws Exception {
        startPhone(true);
        assertTrue(phone.status(), phone.until("canvas=BookLibraryScreen#508", 900).startsWith("canvas=BookLibraryScreen#508"));
        openBook1AndTap(364);                                 // Play
        assertTrue(phone.status(), phone.tapUntil("currentState=BookMenu", 80).contains("currentState=BookMenu"));
        phone.frames(10);                                     // the buttons are on screen
        phone.tap(240, 710);                                  // "The forest"
        phone.frames(30);
        assertEquals("forest path", block());

        // what the block's start saved for book1 (page 1)
        JSONObject saved = new JSONObject(GameStorage.read("1", "null"));
        assertEquals("forest path", saved.getJSONObject("BLOCKSTATE").getString("blockID"));
        JSONObject boy = saved.getJSONObject("ACTORSTATE").getJSONObject("boy_entity");
        assertEquals(240, boy.getDouble("positionX"), 10);    // moved there by the intro
        assertTrue(boy.getBoolean("flip"));
        assertEquals(1.2, saved.getJSONObject("CAMERASTATE").getDouble("scale"), 0.01);  // "pan parallax 120"
        assertTrue(saved.getJSONObject("MUSICSTATE").has("music"));

        quit(false);                                          // the back key
        openBook1AndTap(364);                                 // Play again: resumes
        assertEquals("forest path", block());
        GameEntity actor = MapManager.entities.get("boy_entity");
        assertEquals(240, actor.position.x, 10);
        assertEquals(1.2, CameraManager.cameraScale, 0.01);

        quit(true);                                           // the on-screen back button
        openBook1AndTap(469);                                 // Restart -> "Restart?" -> Yes
        assertTrue(phone.status(), phone.status().contains("Restart?"));
        phone.button(1);
        assertTrue(phone.status(), phone.until("LoadingScreen", 300).contains("LoadingScreen"));
        waitForStory();
        assertEquals("intro", block());
        assertEquals(120, MapManager.entities.get("boy_entity").position.x, 10);
        assertEquals(1.0, CameraManager.cameraScale, 0.01);

        quit(false);                                          // a save whose page state is gone
        GameStorage.save("1", "{}");
        openBook1AndTap(364);                                 // Play starts the book over
        assertEquals("intro", block());
    }

    private void openBook1AndTap(int y) {
        phone.tap(97, 406);                                   // book1 on the shelf: the play pop-up
        phone.frames(40);
        phone.tap(240, y);
        if (y == 364) waitForStory();
        else phone.frames(40);
    }

    private void waitForStory() {
        for (int i = 0; i < 300 && !phone.status().equals("canvas=GameScreen#500"); i += 5) phone.frames(5);
        assertEquals("canvas=GameScreen#500", phone.status());
    }

    private void quit(boolean onScreenButton) {
        if (onScreenButton) phone.tap(46, 772);
        else phone.back();
        assertTrue(phone.status(), phone.status().contains("Quit?"));
        phone.button(1);
        assertTrue(phone.status(), phone.until("canvas=BookLibraryScreen#508", 300).startsWith("canvas=BookLibraryScreen#508"));
        phone.frames(30);
    }

    private static String block() {
        return SceneManager.getInstance().currentBlock.blockId;
    }
}
