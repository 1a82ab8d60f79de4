// Stand-in for the phone itself (not project code): starts the real AndroidLauncher on Robolectric with
// a 480x800 screen, does the GL thread's part (onSurfaceChanged once, onDrawFrame per frame) on the
// GPU stand-in, and plays a user's steps: touches as MotionEvents on the game view, keys, the back key,
// buttons of the open Android dialog, and the phone's network going off and on.
package phone;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.ExtensionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

public class Phone {
    public static final int WIDTH = 480, HEIGHT = 800;
    private static Throwable backgroundFailure;

    public final BundleServer server;
    public AndroidLauncher activity;
    private AndroidGraphics graphics;
    private Object gl;
    private long downTime;

    public Phone(BundleServer server) {
        this.server = server;
    }

    /** Points the code's backend addresses at the stand-in server, as a phone's settings would. */
    public Phone start() {
        new SharedLibraryLoader().load("gdx");
        backgroundFailure = null; // a failure left by an earlier session's threads is not this phone's
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            backgroundFailure = e;
            e.printStackTrace();
        });
        // a phone has free storage: 1 GB on the data partition (Robolectric's StatFs reports none)
        ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 262144, 262144, 262144);
        // a phone's media player plays any sound file (Robolectric's must be told each one): 2 s, ready at once
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        // a phone has a web browser and a store app that open http(s) and market:// links
        installViewer("com.example.browser", "http", "https");
        installViewer("com.example.store", "market");
        ExtensionManager.backendUrl = server.url("/backend");
        ExtensionManager.permissionUrl = server.url("/permission");
        ExtensionManager.crashSaviourUrl = server.url("/crashsaviour");
        com.taltavik.riextensions.InstallReferrer.InstallReferrerReceiver.referrerUrl = server.url("/referrer?");
        com.taltavik.core.PlatformService.errorReportUrl = server.url("/reporterror");
        activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) Gdx.graphics;
        gl = StandInGL.create();
        graphics.setGL20((GL20) gl);
        Gdx.gl = Gdx.gl20 = (GL20) gl;
        graphics.onSurfaceChanged((GL10) gl, WIDTH, HEIGHT);
        idle();
        return this;
    }

    private static void installViewer(String pkg, String... schemes) {
        android.content.ComponentName viewer = new android.content.ComponentName(pkg, pkg + ".View");
        android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_VIEW);
        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            graphics.onDrawFrame((GL10) gl);
            // a frame takes 16 ms on the phone's clock too (libGDX's delta time and Android's timers read it)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            if (backgroundFailure != null) {
                Throwable t = backgroundFailure;
                backgroundFailure = null;
                StackTraceElement[] at = t.getStackTrace();
                throw new RuntimeException("the game threw on another thread: " + t + (at.length > 0 ? " at " + at[0] : ""), t);
            }
        }
    }

    /** Runs frames, 5 at a time, until the status line contains the text or maxFrames have run; returns the status. */
    public String until(String text, int maxFrames) {
        for (int i = 0; i < maxFrames && !status().contains(text); i += 5) frames(5);
        return status();
    }

    /** Taps the page (240, 300) and runs 20 frames, until the status line contains the text or maxTaps
     *  taps have run; returns the status. */
    public String tapUntil(String text, int maxTaps) {
        for (int i = 0; i < maxTaps && !status().contains(text); i++) {
            tap(240, 300);
            frames(20);
        }
        return status();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(ev);
        ev.recycle();
    }

    public void press(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frames(1);
    }

    public void release(float x, float y) {
        touch(MotionEvent.ACTION_UP, x, y);
        frames(1);
    }

    public void tap(float x, float y) {
        press(x, y);
        release(x, y);
        frames(2);
    }

    public void drag(float x1, float y1, float x2, float y2) {
        press(x1, y1);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frames(1);
        }
        release(x2, y2);
    }

    public void key(int code) {
        keyDown(code);
        keyUp(code);
    }

    /** Plugs a gamepad into the phone: a stick (X/Y), a hat and Z/RZ axes, a D-pad and buttons. */
    public void plugGamepad() {
        android.view.InputDevice.Builder pad = new android.view.InputDevice.Builder().setId(GAMEPAD).setName("Gamepad")
                .setSources(android.view.InputDevice.SOURCE_GAMEPAD | android.view.InputDevice.SOURCE_JOYSTICK | android.view.InputDevice.SOURCE_DPAD)
                .setKeyboardType(android.view.InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ})
            pad.addMotionRange(axis, android.view.InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0);
        gamepad = pad.build();
    }

    private static final int GAMEPAD = 7;
    private android.view.InputDevice gamepad;

    /** The gamepad's stick moved to (x, y), each -1..1 (y -1 is up). */
    public void stick(float x, float y) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[0].toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, x);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, GAMEPAD, 0,
                android.view.InputDevice.SOURCE_JOYSTICK, 0);
        ((org.robolectric.shadows.ShadowInputEvent) org.robolectric.shadow.api.Shadow.extract(ev)).setDevice(gamepad);
        activity.dispatchGenericMotionEvent(ev);
        ev.recycle();
        frames(1);
    }

    /** A key of the gamepad (its D-pad or a button), pressed (KeyEvent.ACTION_DOWN) or released. */
    public void padKey(int action, int code) {
        long now = SystemClock.uptimeMillis();
        KeyEvent ev = new KeyEvent(now, now, action, code, 0, 0, GAMEPAD, 0, 0,
                android.view.InputDevice.SOURCE_GAMEPAD | android.view.InputDevice.SOURCE_DPAD);
        ((org.robolectric.shadows.ShadowInputEvent) org.robolectric.shadow.api.Shadow.extract(ev)).setDevice(gamepad);
        activity.dispatchKeyEvent(ev);
        frames(2);
    }

    /** A key pressed and held (released by keyUp). */
    public void keyDown(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(1);
    }

    public void keyUp(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(2);
    }

    public void back() {
        activity.onBackPressed();
        idle();
        frames(2);
    }

    /** Presses the n-th (from 1) visible button of the open dialog, in the order a user sees them. */
    public void button(int n) {
        Dialog d = openDialog();
        Object[] options = d == null ? gameDialogOptions() : null;
        if (options != null) {
            // the game's own dialog (Dialog2, drawn by the game): tap the n-th option where it is drawn
            if (n < 1 || n > options.length) throw new IllegalStateException("the game's dialog has " + options.length + " buttons");
            com.taltavik.entity.Sprite2 b = (com.taltavik.entity.Sprite2) field(options[n - 1], "button");
            tap(b.getX(), b.getY());
            frames(12);
            return;
        }
        if (d == null) throw new IllegalStateException("no dialog is open");
        List<Button> buttons = new ArrayList<>();
        collectButtons(d.getWindow().getDecorView(), buttons);
        if (n < 1 || n > buttons.size()) throw new IllegalStateException("the dialog has " + buttons.size() + " buttons");
        buttons.get(n - 1).performClick();
        idle();
        frames(2);
    }

    /** The phone's network: off also makes the stand-in server unreachable. */
    public void network(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        server.offline = !online;
    }

    /** The options of the topmost dialog the game draws itself (a Dialog2 child of the canvas), or null. */
    private Object[] gameDialogOptions() {
        Canvas c = GameManager.currentCanvas;
        if (c == null) return null;
        for (int i = c.getChildren().size() - 1; i >= 0; i--) {
            Object o = field(c.getChildren().get(i), "options");
            if (o instanceof Object[]) return (Object[]) o;
        }
        return null;
    }

    /** The texts a user reads on a dialog the game draws itself (title, body, options), or "". */
    private static String gameDialogTexts(Object child) {
        List<String> texts = new ArrayList<>();
        for (String name : new String[]{"titleLabel", "subtitleLabel"}) {
            Object block = field(child, name);
            Object words = block == null ? null : field(block, "words");
            if (!(words instanceof Object[])) continue;
            StringBuilder line = new StringBuilder();
            for (Object w : (Object[]) words) line.append(line.length() > 0 ? " " : "").append(field(w, "text"));
            texts.add(line.toString());
        }
        Object options = field(child, "optionTexts");
        if (options instanceof String[]) texts.addAll(java.util.Arrays.asList((String[]) options));
        return texts.isEmpty() ? "" : texts.toString();
    }

    public Dialog openDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static void collectButtons(View v, List<Button> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof Button) out.add((Button) v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectButtons(g.getChildAt(i), out);
        }
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    /** One line: the current canvas's class and id, its state or overlay and children, the open dialog. */
    public String status() {
        StringBuilder sb = new StringBuilder();
        Canvas c = GameManager.currentCanvas;
        sb.append("canvas=").append(c == null ? "none" : c.getClass().getSimpleName() + "#" + c.canvasId);
        if (c != null) {
            for (String name : new String[]{"currentState", "overlay"}) {
                Object v = field(c, name);
                if (v != null) sb.append(' ').append(name).append('=').append(v.getClass().getSimpleName());
            }
            if (c.getChildren().size() > 0) {
                sb.append(" children=");
                for (int i = 0; i < c.getChildren().size(); i++) sb.append(i > 0 ? "," : "").append(c.getChildren().get(i).getClass().getSimpleName())
                        .append(gameDialogTexts(c.getChildren().get(i)));
            }
        }
        Dialog d = openDialog();
        if (d != null) {
            List<String> texts = new ArrayList<>();
            collectTexts(d.getWindow().getDecorView(), texts);
            sb.append(" dialog=").append(texts);
        }
        if (activity.isFinishing()) sb.append(" finishing");
        return sb.toString();
    }

    private static Object field(Object o, String name) {
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }

    /** Plays steps such as "frames 300; tap 240 400; back; button 1; offline", printing the screen after each. */
    public void play(String steps, java.io.PrintStream out) {
        for (String step : steps.split(";")) {
            String[] w = step.trim().split("\\s+");
            if (w[0].isEmpty()) continue;
            switch (w[0]) {
                case "frames" -> frames(Integer.parseInt(w[1]));
                case "tap" -> tap(f(w[1]), f(w[2]));
                case "press" -> press(f(w[1]), f(w[2]));
                case "release" -> release(f(w[1]), f(w[2]));
                case "drag" -> drag(f(w[1]), f(w[2]), f(w[3]), f(w[4]));
                case "key" -> key(Integer.parseInt(w[1]));
                case "back" -> back();
                case "button" -> button(Integer.parseInt(w[1]));
                case "offline" -> network(false);
                case "online" -> network(true);
                default -> throw new IllegalArgumentException("unknown step: " + step);
            }
            out.println(step.trim() + " -> " + status());
        }
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
