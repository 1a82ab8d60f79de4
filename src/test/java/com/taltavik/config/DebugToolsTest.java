package com.taltavik.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.widget.EditText;

import com.taltavik.newgameproject.screens.DebugMenu;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import phone.PhoneSession;

/**
 * Job 14, debug tools: a key from a D-pad remote (AndroidLauncher sets GameManager.isDebug) lets
 * DebugManager work; its key 9 turns on top-level debug, which shows the stats panel and the
 * DebugMenu's DEBUG button; the menu's options switch the modules on; the code prompt applies a
 * typed code.
 */
public class DebugToolsTest extends PhoneSession {
    // DebugMenu's layout on the 480x800 screen: the DEBUG button, CLOSE and ENTER CODE in the top
    // band, the options in two columns of 15 rows between y 80 and 720.
    private static final int[] DEBUG = {430, 25}, CLOSE = {408, 40}, ENTER_CODE = {264, 40};

    private static int[] option(int index) {
        return new int[]{index % 2 == 0 ? 120 : 360, (int) (80 + 640f / 15 * (index / 2 + 0.5f))};
    }

    private void tap(int[] p) {
        phone.tap(p[0], p[1]);
    }

    /** A key from a TV remote: a D-pad device whose keyboard is non-alphabetic. */
    private void remoteKey(int code) {
        InputDevice remote = InputDeviceBuilder.newBuilder().setId(7).setName("remote")
                .setSources(InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).build();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            KeyEvent ev = new KeyEvent(t, t, action, code, 0, 0, 7, 0, 0, InputDevice.SOURCE_DPAD | InputDevice.SOURCE_KEYBOARD);
            ((ShadowInputEvent) Shadow.extract(ev)).setDevice(remote);
            phone.activity.dispatchKeyEvent(ev);
            phone.frames(2);
        }
    }

    private void openMenuFromLibrary() throws Exception {
        startPhone(true);
        phone.until("canvas=BookLibraryScreen", 1000);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
        // the same key from the phone's own keyboard does not reach the debug tools
        phone.key(KeyEvent.KEYCODE_9);
        assertFalse(DebugManager.topLevelDebug);
        remoteKey(KeyEvent.KEYCODE_9);
        assertTrue(DebugManager.topLevelDebug);
        tap(DEBUG);
        assertTrue(DebugMenu.isOpen);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
    }

    private static DebugMenu findMenu() {
        com.taltavik.core.MapWrapper<String, DebugModule> modules = ReflectionHelpers.getStaticField(DebugManager.class, "debugModules");
        return (DebugMenu) modules.get("Debug Menu");
    }

    private static EditText findEditText(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /** The sandbox keeps static fields between tests, so the debug singletons and flags go back to a fresh start. */
    @After
    public void freshDebugState() {
        DebugManager.topLevelDebug = false;
        DebugManager.collisionsAndPaths = false;
        DebugStats.showFps = false;
        com.taltavik.entity.GameManager.isDebug = false;
        for (Class<?> c : new Class<?>[]{DebugManager.class, DebugLogger.class, EntityInspector.class, ScreenRecorder.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    @Test
    public void menuOptionsSwitchOnTheModules() throws Exception {
        openMenuFromLibrary();
        tap(option(2));  // Logger
        tap(option(4));  // Ruler
        tap(option(8));  // Screen Recorder
        tap(CLOSE);
        assertFalse(DebugMenu.isOpen);
        assertTrue(DebugLogger.getInstance().active && EntityInspector.getInstance().active && ScreenRecorder.getInstance().active);

        // stats panel: the FPS figure is worked out as the panel paints
        phone.frames(70);
        assertTrue("fps " + DebugStats.fps, DebugStats.fps > 0);

        // ruler: a press marks the point, a drag measures to the finger, the release clears it
        phone.press(100, 300);
        phone.frames(1);
        assertNotNull(ReflectionHelpers.getField(EntityInspector.getInstance(), "selected"));
        phone.release(100, 300);
        assertEquals(null, ReflectionHelpers.getField(EntityInspector.getInstance(), "selected"));

        // screenshot (N on the remote), then the stats overlay (I) writing INFO lines to the
        // on-screen log; nothing in the game sets logFlags, a developer does
        DebugManager.logFlags = 1;
        File shots = new File("C:/Users/DevUser/Desktop/debug");
        try {
            remoteKey(KeyEvent.KEYCODE_N);
            File[] png = shots.listFiles((d, n) -> n.endsWith(".png"));
            assertTrue("no screenshot in " + shots.getAbsolutePath(), png != null && png.length == 1 && png[0].length() > 0);
            // its "Screenshot Saved" line fades out after 3 s
            com.taltavik.core.ObjectList<?> messages = ReflectionHelpers.getStaticField(DebugStats.class, "messages");
            assertEquals(1, messages.size());
            for (int i = 0; i < 40 && messages.size() > 0; i++) phone.frames(20);
            assertEquals(0, messages.size());
            remoteKey(KeyEvent.KEYCODE_I);  // the stats overlay dumps what was updated and painted to the log
            com.taltavik.core.ObjectList<String> lines = ReflectionHelpers.getField(DebugLogger.getInstance(), "lines");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < lines.size(); i++) text.append(lines.get(i)).append('\n');
            assertTrue(text.toString(), text.toString().contains("Entities Painted("));
        } finally {
            DebugManager.logFlags = 0;
            deleteTree(new File("C:"));
        }
    }

    @Test
    public void menuPacksOptionsIntoTheCodeAndAppliesATypedCode() throws Exception {
        openMenuFromLibrary();
        assertEquals("40020000", ReflectionHelpers.getField(findMenu(), "codeText"));
        tap(option(19));  // FPS
        assertTrue(DebugStats.showFps);
        assertEquals("40020400", ReflectionHelpers.getField(findMenu(), "codeText"));

        tap(ENTER_CODE);
        Dialog d = phone.openDialog();
        assertTrue(phone.status(), phone.status().contains("Enter Code"));
        findEditText(d.getWindow().getDecorView()).setText("4a320000");  // Logger, Ruler, Screen Recorder, Collisions And Paths, Top Level Debug
        phone.button(1);
        phone.frames(2);
        assertFalse(DebugStats.showFps);
        assertTrue(DebugManager.collisionsAndPaths);
        assertTrue(DebugLogger.getInstance().active && EntityInspector.getInstance().active && ScreenRecorder.getInstance().active);
        assertEquals("4a320000", ReflectionHelpers.getField(findMenu(), "codeText"));
    }
}
