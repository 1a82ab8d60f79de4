package com.taltavik.newgameproject.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.taltavik.entity.GameManager;
import com.taltavik.entity.Sprite2;

import org.junit.Test;

import java.lang.reflect.Field;

import phone.Phone;
import phone.PhoneSession;

/** Job 8: the credits (CreditsScreen, 502), reached from the library's options -> Credits. */
public class CreditsTest extends PhoneSession {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Where the credits list's top is drawn now. */
    private static float listY() throws Exception {
        return ((CreditsItem) field(GameManager.currentCanvas, "creditsList")).getY();
    }

    /** How far the list moves over n frames (negative: up). The game updates in 16 ms steps of real
     *  time, so a frame that takes over 32 ms runs two steps: compare speeds, not pixels. */
    public static float moved(Phone phone, int n) throws Exception {
        float y = listY();
        phone.frames(n);
        return listY() - y;
    }

    /** From the start to the credits: the library's options, then Credits. */
    public static void openCredits(Phone phone) {
        phone.until("canvas=BookLibraryScreen#508", 900);
        phone.tap(440, 43);
        phone.until("canvas=CreditsScreen2#300", 20);
        phone.tap(240, 200);
        assertTrue(phone.status(), phone.until("canvas=CreditsScreen#502", 20).startsWith("canvas=CreditsScreen#502"));
    }

    @Test
    public void scrollsDragsSpeedKeysLinkAndBack() throws Exception {
        startPhone(true);
        openCredits(phone);

        // the list scrolls up by itself, one pixel an update
        float normal = moved(phone, 30);
        assertTrue("scrolls up: " + normal, normal <= -30);
        // D-pad up (game key 114) held doubles the speed; D-pad down (115) reverses and doubles it
        phone.keyDown(KeyEvent.KEYCODE_DPAD_UP);
        float faster = moved(phone, 30);
        assertTrue("faster: " + faster + " vs " + normal, faster < 1.25f * normal);
        phone.keyUp(KeyEvent.KEYCODE_DPAD_UP);
        phone.keyDown(KeyEvent.KEYCODE_DPAD_DOWN);
        float reversed = moved(phone, 30);
        assertTrue("reversed: " + reversed + " vs " + normal, reversed > -1.25f * normal);
        phone.keyUp(KeyEvent.KEYCODE_DPAD_DOWN);
        float again = moved(phone, 30);
        assertTrue("normal again: " + again + " vs " + normal, again < 0.6f * normal && again > 1.6f * normal);

        // dragging up moves the list up with the finger; drag until the social buttons show
        Sprite2 facebook = ((Sprite2[]) field(field(GameManager.currentCanvas, "socialButtons"), "buttons"))[0];
        float before = listY();
        phone.drag(240, 700, 240, 300);
        assertTrue("drag moved the list up: " + before + " -> " + listY(), listY() < before - 200);
        for (int i = 0; i < 10 && facebook.getY() > 600; i++) phone.drag(240, 700, 240, 300);
        phone.tap(facebook.getX(), facebook.getY());
        phone.frames(2);
        Intent intent = shadowOf(phone.activity).getNextStartedActivity();
        assertEquals("https://facebook.com/AcmeStudio", intent == null ? null : intent.getDataString());

        // the back button (bottom left) returns to the options
        phone.tap(50, 770);
        assertTrue(phone.status(), phone.until("canvas=CreditsScreen2#300", 20).startsWith("canvas=CreditsScreen2#300"));
    }
}
