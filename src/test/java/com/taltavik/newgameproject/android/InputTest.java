package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;


import com.taltavik.config.DebugManager;
import com.taltavik.newgameproject.credits.CreditsTest;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import phone.PhoneSession;

/** Job 10: a gamepad's stick (AndroidLauncher's mapping, then GameApplication's key table), its D-pad
 *  (GameApplication's ControllerListener) and the Android back key (handed to GameManager.onBackKey
 *  on the game's thread) reach the current screen. */
public class InputTest extends PhoneSession {
    @Test
    public void gamepadStickAndBackKey() throws Exception {
        startPhone(true);
        phone.plugGamepad();
        CreditsTest.openCredits(phone);

        // stick up = look up (game key 114): the credits scroll faster; stick down = duck (115): reversed
        float normal = CreditsTest.moved(phone, 30);
        phone.stick(0, -1);
        float up = CreditsTest.moved(phone, 30);
        assertTrue("stick up: " + up + " vs " + normal, up < 1.25f * normal);
        phone.stick(0, 0);
        float centred = CreditsTest.moved(phone, 30);
        assertTrue("stick centred: " + centred + " vs " + normal, centred < 0.6f * normal && centred > 1.6f * normal);
        phone.stick(0, 1);
        float down = CreditsTest.moved(phone, 30);
        assertTrue("stick down: " + down, down > 0);
        phone.stick(0, 0);

        // the pad's D-pad reaches GameApplication's ControllerListener: left is the game's 150 ("A" to
        // the debug tools), where the same key as a keyboard's gives 116 ("LEFT")
        DebugManager.setTopLevelDebug(true);
        Object held = ReflectionHelpers.getField(DebugManager.getInstance(), "keyEvents");
        phone.padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("[A]", held.toString());
        phone.padKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("[]", held.toString());
        DebugManager.setTopLevelDebug(false);

        // the back key reaches the screen on the game's thread: nothing happens until the next frame
        phone.activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(phone.status(), phone.status().startsWith("canvas=CreditsScreen#502"));
        assertTrue(phone.status(), phone.until("canvas=CreditsScreen2#300", 20).startsWith("canvas=CreditsScreen2#300"));

        // in the library the back key asks "Quit?"; Yes quits
        phone.tap(40, 775);
        phone.until("canvas=BookLibraryScreen#508", 20);
        phone.back();
        assertTrue(phone.status(), phone.status().contains("Quit?"));
        phone.button(1);
        assertTrue(phone.status(), phone.until("finishing", 20).contains("finishing"));
    }
}
