package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taltavik.entity.GameManager;

import org.junit.Test;

import java.lang.reflect.Field;

import phone.PhoneSession;

/** Job 10: a gamepad's stick (AndroidLauncher's mapping, then GameApplication's key table) and the
 *  Android back key (handed to GameManager.onBackKey on the game's thread) reach the current screen. */
public class InputTest extends PhoneSession {
    /** How far the credits list moves over n frames (negative: up). */
    private float creditsMoved(int n) throws Exception {
        Field f = GameManager.currentCanvas.getClass().getDeclaredField("creditsList");
        f.setAccessible(true);
        Object list = f.get(GameManager.currentCanvas);
        float y = (float) list.getClass().getMethod("getY").invoke(list);
        phone.frames(n);
        return (float) list.getClass().getMethod("getY").invoke(list) - y;
    }

    @Test
    public void gamepadStickAndBackKey() throws Exception {
        startPhone(true);
        phone.plugGamepad();
        phone.until("canvas=BookLibraryScreen#508", 900);
        phone.tap(440, 43);
        phone.until("canvas=CreditsScreen2#300", 20);
        phone.tap(240, 200);
        assertTrue(phone.status(), phone.until("canvas=CreditsScreen#502", 20).startsWith("canvas=CreditsScreen#502"));

        // stick up = look up (game key 114): the credits scroll faster; stick down = duck (115): reversed
        float normal = creditsMoved(30);
        phone.stick(0, -1);
        float up = creditsMoved(30);
        assertTrue("stick up: " + up + " vs " + normal, up < 1.25f * normal);
        phone.stick(0, 0);
        float centred = creditsMoved(30);
        assertTrue("stick centred: " + centred + " vs " + normal, centred < 0.6f * normal && centred > 1.6f * normal);
        phone.stick(0, 1);
        float down = creditsMoved(30);
        assertTrue("stick down: " + down, down > 0);
        phone.stick(0, 0);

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
