/*
 * Drives the game loop and input for a libGDX application with a fixed 480x800 virtual screen.
 * create() registers this object for input and controller events, builds the sprite batch and
 * skeleton renderer, initializes GameManager and starts the game. Each render() then waits until
 * at least 16 ms have passed, runs fixed 16 ms update steps from a time accumulator and draws the
 * passes listed in renderOrder. Key codes and controller buttons are turned into the game's own
 * key codes, and touch positions are unprojected into virtual coordinates, before reaching the
 * scene and the optional SwipeTracker overlay. startUpdateThread() can move scene.update() onto
 * its own thread, and the static updating flag decides which side calls it.
 */
package com.taltavik.core;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.config.DebugStats;
import com.taltavik.config.ScreenRecorder;
import com.taltavik.entity.CameraController;
import com.taltavik.entity.GameInitializer;
import com.taltavik.entity.GameManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.AdConfig;

import java.util.Random;

public class GameApplication extends ApplicationAdapter implements InputProcessor, ControllerListener {
    
    /**
     * Selects update() or lateUpdate() on the update thread; when false the render loop also calls update().
     */
    public static boolean updating = true;
    /**
     * References to the world and HUD cameras' combined matrices, read once in create() and set as
     * the projection for the scene and UI passes.
     */
    private Matrix4 screenMatrix;
    private Matrix4 uiMatrix;
    /**
     * Optional; when set, it is updated on every 16 ms step and receives each touch after the
     * scene has handled it.
     */
    public SwipeTracker overlay;
    public ModelBatch modelBatch;
    public SkeletonRenderer<PolygonSpriteBatch> skeletonRenderer;
    /**
     * Created in create(); the input handlers call it without a null check, so events must not
     * arrive before create() has run.
     */
    public GameManager scene;
    /**
     * Reset to 0 at the start of each renderFrame() and shown in the stats divided by the 480x800
     * virtual area, so a fill of 768000 appears as 2.000 screens.
     */
    public static double pixelFill;
    public static double textureFill;
    /**
     * Raised only at the end of create(), after the game has started.
     */
    public static boolean ready;
    public int screenWidth;
    public int screenHeight;
    public PolygonSpriteBatch spriteBatch;
    public final int button101 = 101;
    public final int button102 = 102;
    public final int button103 = 103;
    public final int button104 = 104;
    public final int button105 = 105;
    public final int button106 = 106;
    public final int button107 = 107;
    public final int button108 = 108;
    public final int button109 = 109;
    public final int button110 = 110;
    public final int button111 = 111;
    public final int button112 = 112;
    public final int button113 = 113;
    public final int button114 = 114;
    public final int button115 = 115;
    public final int button116 = 116;
    public final int button117 = 117;
    public final int maxSteps = 16; // 60 fps
    private final int renderPasses = 3;
    private final int inputRepeat = 10;
    /**
     * Reset to 0 each frame and reported as rc_3D after the 3D pass when stats are shown.
     */
    int renderCalls;
    /**
     * Wall-clock time of the last frame that got past the 16 ms wait; it starts at 0, so the first
     * frame's gap is far over 80 ms and counts as 16.
     */
    long lastFrameMillis;
    /**
     * Milliseconds not yet used by 16 ms update steps, carried from one frame to the next.
     */
    long accumulatedTime;
    /**
     * The accumulator value just before this frame's steps are subtracted; getUpdateTime() returns
     * it.
     */
    long updateTime;
    /**
     * lastFrameNanos, updateStartNanos and renderEndNanos are System.nanoTime() stamps taken in
     * render().
     */
    long lastFrameNanos;
    long updateStartNanos;
    long renderEndNanos;
    public boolean initialized = false;
    /**
     * Set by the constructor, so it holds the most recently built GameApplication.
     */
    public static GameApplication instance;
    /**
     * Id of the thread that ran create().
     */
    public static long mainThreadId;
    public PlatformBridge platform;
    public Random random = new Random();
    /**
     * Set true by startUpdateThread(); while both it and updating are true, updateGame() skips
     * scene.update() because the update thread calls it.
     */
    public boolean running = false;
    
    public static void initStatics() {
    }
    
    public GameApplication(final PlatformBridge platform) {
        instance = this;
        this.platform = platform;
    }
    
    // Sets up rendering and starts the game
    @Override
    public void create() {
        mainThreadId = Thread.currentThread().getId();
        Gdx.input.setInputProcessor(this); // Set as input processor
        Controllers.addListener(this);
        PlatformService.initSwipeTracker();
        spriteBatch = new PolygonSpriteBatch();
        skeletonRenderer = new SkeletonRenderer<PolygonSpriteBatch>();
        skeletonRenderer.setPremultipliedAlpha(false);
        
        
        // The virtual size goes into GameManager before GameInitializer.initAll() and the scene
        // are created, so it is already set when they run.
        GameManager.screenWidth = getVirtualWidth();
        GameManager.screenHeight = getVirtualHeight();
        GameInitializer.initAll();
        scene = new GameManager();
        screenMatrix = GameManager.dataStore.camera.combined;
        uiMatrix = GameManager.dataStore.hudCamera.combined;
        scene.startGame();
        ready = true;
    }
    
    @Override
    public void resize(final int width, final int height) {
        // Before create() has created the scene, a resize only records the size.
        if (scene != null) {
            // The true argument centers each viewport's camera after the new size is applied.
            GameManager.dataStore.viewport.update(width, height, true);
            GameManager.dataStore.hudViewport.update(width, height, true);
        }
        screenWidth = width;
        screenHeight = height;
    }
    //Application loop
    
    @Override
    public void render() {
        platform.clear();
        // Nanoseconds between the starts of consecutive render() calls, taken before the frame
        // wait.
        this.frameDeltaNanos = System.nanoTime() - lastFrameNanos;
        lastFrameNanos = System.nanoTime();
        long CurrentFrameMS = System.currentTimeMillis();
        long frameMilliseconds;
        // Spins without sleeping until at least 16 ms have passed since the last frame, which caps
        // rendering near 60 frames a second; frameMilliseconds ends at 16 or more.
        while ((frameMilliseconds = (CurrentFrameMS - lastFrameMillis)) < 16) {
            CurrentFrameMS = System.currentTimeMillis();
            continue;
        }
        lastFrameMillis = CurrentFrameMS;
        // Gaps up to 80 ms are kept in full: a 50 ms gap with an empty accumulator runs steps at
        // 50, 34 and 18, leaving 2 ms, which is then dropped.
        if (frameMilliseconds > 80) {
            frameMilliseconds = 16; // a long gap counts as a single frame
        }
        accumulatedTime += frameMilliseconds;
        updateTime = accumulatedTime;
        updateStartNanos = System.nanoTime();
        // Each step uses 16 ms, and a remainder of 4 ms or less is dropped rather than carried.
        // For 37 ms the accumulator goes 37, 21, 5, so two steps run and 5 ms carry into the next
        // frame; for 20 ms one step runs and the leftover 4 becomes 0.
        while (accumulatedTime >= 16) {
            updateGame();
            accumulatedTime -= 16;
            if (accumulatedTime <= 4) {
                accumulatedTime = 0;
            }
        }
        renderFrame();
        renderEndNanos = System.nanoTime();
    }
    
    public long getUpdateTime() {
        return updateTime;
    }
    
    void updateGame() {
        // The render loop calls scene.update() only when no update thread is running or updating
        // is false; in the latter case the thread calls lateUpdate() instead, so both kinds of
        // update still happen.
        if (!running || !updating) {
            scene.update();
        }
        // The overlay is updated on every step, whichever side updates the scene.
        if (overlay != null) {
            overlay.update();
        }
    }
    /**
     * Pass numbers for renderFrame(): 1 is the main scene, 2 the UI and 3 the 3D models, so the
     * default draws models between the scene and the UI. It is public and read every frame, so
     * changing it reorders passes or drops them.
     */
    public int[] renderOrder = new int[] { 1, 3, 2 };

    void renderFrame() {
        // Per-frame counters are reset before any pass so that the stats describe this frame only.
        Bitmap.debugCounter = 0;
        pixelFill = textureFill = 0;
        
        renderCalls = 0;
        final int len = renderOrder.length;
        for (int i = 0; i < len; i++) {
            switch (renderOrder[i]) {
                case 1:  //Main scene
                    // GameManager.dataStore.refresh() is called before the scene is drawn only
                    // while CameraController.shakeRunning is true.
                    if (CameraController.shakeRunning) {
                        GameManager.dataStore.refresh();
                    }
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(screenMatrix);
                    scene.paint(spriteBatch, 0f);
                    spriteBatch.end();
                    break;
                case 2: //UI
                    spriteBatch.begin();
                    spriteBatch.setProjectionMatrix(uiMatrix);
                    scene.paintGUI(spriteBatch);
                    spriteBatch.end();
                    break;
                case 3: //3D models
                    // The 3D pass is skipped while modelBatch is null; nothing in create() assigns
                    // it.
                    if (modelBatch != null) {
                        modelBatch.begin(GameManager.dataStore.camera);
                        // Clearing only the depth buffer keeps the colors already drawn, so models
                        // are depth-tested against each other alone and appear over the 2D scene.
                        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                        scene.paint3D(modelBatch);
                        modelBatch.end();
                        if (DebugStats.showStats) {
                            DebugStats.stat("rc_3D", renderCalls);
                        }
                    }
                    break;
            }
        }
        if (DebugStats.showStats) {
            // Fill totals are shown in units of whole virtual screens with three decimals.
            DebugStats.stat("pixel_fill (screens)", String.format("%.3f", (pixelFill / (getVirtualWidth() * getVirtualHeight()))));
            DebugStats.stat("texture_fill (screens)", String.format("%.3f", (textureFill / (getVirtualWidth() * getVirtualHeight()))));
            
            if (ScreenRecorder.isRecording()) {
                ScreenRecorder.getInstance().paintGUI(spriteBatch);
            }
            
            spriteBatch.begin();
            spriteBatch.setProjectionMatrix(uiMatrix);
            spriteBatch.end();
        }
    }
    
    // Application paused
    @Override
    public void pause() {
        // paused only mirrors the lifecycle state; the scene is told only if it has been created.
        paused = true;
        if (scene != null) {
            scene.pause();
        }
    }
    
    // Application resumed
    @Override
    public void resume() {
        paused = false;
        if (scene != null) {
            scene.resume();
        }
    }
    
    public int getVirtualWidth() {
        return 480;
    }
    
    public int getVirtualHeight() {
        return 800;
    }
    
    public void quitGame() {
        // Waits 100 ms before calling Gdx.app.exit().
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }
    
    public String getPlatformName() {
        return platform.getPlatformName();
    }
    
    public String getPlatformId() {
        return platform.getPlatformId();
    }
    
    public void handleSceneMessage(final int param, final String msg) {
        scene.userInputReceived(param, msg);
    }
    
    public void onDialogResult(final int buttonPressed, final int index, final String[] options) {
        // A pending rate-the-app request takes the first dialog result and clears the flag, so
        // later results go back to the scene.
        if (askingRate) {
            askingRate = false;
            AdConfig ev = new AdConfig();
            // Option 0 counts as agreeing to rate: it is logged as selection true with the stored
            // launch count, and only then is the store page opened.
            ev.put("selection", index == 0);
            ev.put("launchCount", GameStorage.read("launchCount", "0"));
            AnalyticsManager.logEvent("rateApp", ev, false);
            if (index == 0) {
                platform.openStorePage();
            }
        } else {
            scene.userSelectionReceived(buttonPressed, index, options);
        }
    }
    
    void notifyPlatform(final int p1, final String s) {
        platform.log(p1, s);
    }
    
    public void startUpdateThread() {
        // running is set before the thread starts so updateGame() stops calling scene.update()
        // from the render loop.
        running = true;
        new Thread() {
            
            @Override
            public void run() {
                // The loop runs back to back with no sleep or frame timing, so its update rate is
                // not tied to the 16 ms steps of render().
                while (running) {
                    if (updating) {
                        scene.update();
                    } else {
                        scene.lateUpdate();
                    }
                }
            }
        }.start();
    }
    
    boolean keyHeld = false;
    
    // Key pressed: maps device key codes to the game's key codes
    @Override
    public boolean keyDown(final int down) {
        //Toggle fullscreen
        if (down == 254) {
            // The toggle runs only when Gdx.graphics.supportsDisplayModeChange() is true, and leaving fullscreen uses the 480x800
            // virtual size. Code 254 then reaches the switch, which has no case for it.
            if (Gdx.graphics.supportsDisplayModeChange()) {
                if (!Gdx.graphics.isFullscreen()) {
                    // Fullscreen uses the current display mode of the monitor the window is on.
                    Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
                } else {
                    Gdx.graphics.setWindowedMode(getVirtualWidth(), getVirtualHeight());
                }
            }
        }
        // Unlisted codes are ignored, but the event is still reported as handled. Code 7 gives
        // 113, and 8 to 16 give 104 to 112. Codes 19 to 22 add 95 (19 gives 114). Codes 29 to 53
        // add 121 (29 gives 150, 53 gives 174), with no case for 43. keyUp() repeats this table for
        // releases, so a change here needs the same change there.
        switch (down) {
            case 7:
                scene.keyPressed(113);
                break;
            case 8:
                scene.keyPressed(104);
                break;
            case 9:
                scene.keyPressed(105);
                break;
            case 10:
                scene.keyPressed(106);
                break;
            case 11:
                scene.keyPressed(107);
                break;
            case 12:
                scene.keyPressed(108);
                break;
            case 13:
                scene.keyPressed(109);
                break;
            case 14:
                scene.keyPressed(110);
                break;
            case 15:
                scene.keyPressed(111);
                break;
            case 16:
                scene.keyPressed(112);
                break;
            case 19:
                scene.keyPressed(114);
                break;
            case 20:
                scene.keyPressed(115);
                break;
            case 21:
                scene.keyPressed(116);
                break;
            case 22:
                scene.keyPressed(117);
                break;
            case 29:
                scene.keyPressed(150);
                break;
            case 30:
                scene.keyPressed(151);
                break;
            case 31:
                scene.keyPressed(152);
                break;
            case 32:
                scene.keyPressed(153);
                break;
            case 33:
                scene.keyPressed(154);
                break;
            case 34:
                scene.keyPressed(155);
                break;
            case 35:
                scene.keyPressed(156);
                break;
            case 36:
                scene.keyPressed(157);
                break;
            case 37:
                scene.keyPressed(158);
                break;
            case 38:
                scene.keyPressed(159);
                break;
            case 39:
                scene.keyPressed(160);
                break;
            case 40:
                scene.keyPressed(161);
                break;
            case 41:
                scene.keyPressed(162);
                break;
            case 42:
                scene.keyPressed(163);
                break;
            case 44:
                scene.keyPressed(165);
                break;
            case 45:
                scene.keyPressed(166);
                break;
            case 46:
                scene.keyPressed(167);
                break;
            case 47:
                scene.keyPressed(168);
                break;
            case 48:
                scene.keyPressed(169);
                break;
            case 49:
                scene.keyPressed(170);
                break;
            case 50:
                scene.keyPressed(171);
                break;
            case 51:
                scene.keyPressed(172);
                break;
            case 52:
                scene.keyPressed(173);
                break;
            case 53:
                scene.keyPressed(174);
                break;
            case 59:
                scene.keyPressed(179);
                break;
            case 61:
                scene.keyPressed(178);
                break;
            case 62:
                scene.keyPressed(176);
                break;
            // Codes 59, 61, 62, 112 and 129 sit outside the offset runs: they give 179, 178, 176,
            // 177 and 180.
            case 112:
                scene.keyPressed(177);
                break;
            case 129:
                scene.keyPressed(180);
                break;
        }
        return true;
    }
    
    // Key released: maps device key codes to the game's key codes
    @Override
    public boolean keyUp(final int up) {
        // Release mapping for the device codes handled in keyDown(). Unlisted codes are ignored but
        // still reported as handled.
        if (up == 21) {
            scene.keyReleased(116);
        } else if (up == 22) {
            scene.keyReleased(117);
        } else if (up == 19) {
            scene.keyReleased(114);
        } else if (up == 20) {
            scene.keyReleased(115);
        } else if (up == 29) {
            scene.keyReleased(150);
        } else if (up == 47) {
            // The chain is in a different order from keyDown()'s switch, but each code gives the
            // same game code; for example 47 gives 168 in both.
            scene.keyReleased(168);
        } else if (up == 32) {
            scene.keyReleased(153);
        } else if (up == 51) {
            scene.keyReleased(172);
        } else if (up == 38) {
            scene.keyReleased(159);
        } else if (up == 39) {
            scene.keyReleased(160);
        } else if (up == 41) {
            scene.keyReleased(162);
        } else if (up == 42) {
            scene.keyReleased(163);
        } else if (up == 44) {
            scene.keyReleased(165);
        } else if (up == 7) {
            scene.keyReleased(113);
        } else if (up == 8) {
            scene.keyReleased(104);
        } else if (up == 9) {
            scene.keyReleased(105);
        } else if (up == 10) {
            scene.keyReleased(106);
        } else if (up == 11) {
            scene.keyReleased(107);
        } else if (up == 12) {
            scene.keyReleased(108);
        } else if (up == 13) {
            scene.keyReleased(109);
        } else if (up == 14) {
            scene.keyReleased(110);
        } else if (up == 15) {
            scene.keyReleased(111);
        } else if (up == 16) {
            scene.keyReleased(112);
        } else if (up == 35) {
            scene.keyReleased(156);
        } else if (up == 40) {
            scene.keyReleased(161);
        } else if (up == 30) {
            scene.keyReleased(151);
        } else if (up == 31) {
            scene.keyReleased(152);
        } else if (up == 50) {
            scene.keyReleased(171);
        } else if (up == 52) {
            scene.keyReleased(173);
        } else if (up == 36) {
            scene.keyReleased(157);
        } else if (up == 48) {
            scene.keyReleased(169);
        } else if (up == 53) {
            scene.keyReleased(174);
        } else if (up == 49) {
            scene.keyReleased(170);
        } else if (up == 37) {
            scene.keyReleased(158);
        } else if (up == 46) {
            scene.keyReleased(167);
        } else if (up == 62) {
            scene.keyReleased(176);
        } else if (up == 61) {
            scene.keyReleased(178);
        } else if (up == 33) {
            scene.keyReleased(154);
        } else if (up == 45) {
            scene.keyReleased(166);
        } else if (up == 112) {
            scene.keyReleased(177);
        } else if (up == 34) {
            scene.keyReleased(155);
        } else if (up == 59) {
            scene.keyReleased(179);
        } else if (up == 129) {
            scene.keyReleased(180);
        }
        return true;
    }
    
    @Override
    public boolean keyTyped(final char character) {
        return false;
    }
    int touchIndex = -1;
    Vector2 touchPoint = new Vector2();
    private Runnable[] pendingTasks = null;
    
    // Touch down
    @Override
    public boolean touchDown(int x, int y, final int pointer1, final int button) {
        // Device coordinates are mapped through hudViewport into virtual space and truncated to
        // int before the scene or overlay sees them.
        touchPoint = GameManager.dataStore.hudViewport.unproject(touchPoint.set(x, y));
        x = (int)touchPoint.x;
        y = (int)touchPoint.y;
        // The scene sees the press first; the overlay then marks the pointer down and takes its
        // start position from the same point.
        scene.pointerPressed(pointer1, x, y);
        if (overlay != null) {
            overlay.pointerDown(pointer1);
            overlay.pointerMoved(pointer1, x, y);
        }
        return true;
    }
    
    // Touch up
    @Override
    public boolean touchUp(int x, int y, final int pointer, final int button) {
        touchPoint = GameManager.dataStore.hudViewport.unproject(touchPoint.set(x, y));
        x = (int)touchPoint.x;
        y = (int)touchPoint.y;
        scene.pointerReleased(pointer, x, y);
        if (overlay != null) {
            // The overlay gets the final position before the release, so the end of a swipe is the
            // point where the finger lifted.
            overlay.pointerMoved(pointer, x, y);
            overlay.pointerUp(pointer);
        }
        return true;
    }
    
    @Override
    public boolean touchDragged(int x, int y, final int pointer) {
        touchPoint = GameManager.dataStore.hudViewport.unproject(touchPoint.set(x, y));
        x = (int)touchPoint.x;
        y = (int)touchPoint.y;
        // Drags reach the overlay only as moves; it keeps no separate drag state here.
        scene.pointerDragged(pointer, x, y);
        if (overlay != null) {
            overlay.pointerMoved(pointer, x, y);
        }
        return true;
    }
    
    @Override
    public boolean mouseMoved(final int arg0, final int arg1) {
        return false;
    }
    
    // Scroll
    @Override
    public boolean scrolled(final float amountX, final float amountY) {
        return false;
    }
    
    // Controller connected
    @Override
    public void connected(final Controller controller) {
    }
    
    // Controller disconnected
    @Override
    public void disconnected(final Controller controller) {
    }
    
    // Application disposed: exit
    @Override
    public void dispose() {
        // Only the sprite batch is disposed here before the app is asked to exit.
        if (spriteBatch != null) {
            spriteBatch.dispose();
        }
        Gdx.app.exit();
    }
    
    // Controller button pressed
    @Override
    public boolean buttonDown(final Controller controller, final int index) {
        // Controller buttons use their own table: 21 and 22 give 150 and 153 here, whereas
        // keyDown() maps key codes 21 and 22 to 116 and 117.
        boolean arrowKey = true;
        if (index == 21) {
            scene.keyPressed(150);
        } else if (index == 22) {
            scene.keyPressed(153);
        } else if (index == 19) {
            scene.keyPressed(172);
        } else if (index == 20) {
            scene.keyPressed(168);
        } else if (index == 100) {
            scene.keyPressed(160);
        } else if (index == 97) {
            scene.keyPressed(162);
        } else if (index == 99) {
            scene.keyPressed(159);
        } else if (index == 96) {
            scene.keyPressed(163);
        } else {
            arrowKey = false;
        }
        // Unlike the keyboard handlers, an unmapped button returns false, so the event is reported
        // as not handled.
        return arrowKey;
    }
    
    // Controller button released
    @Override
    public boolean buttonUp(final Controller controller, final int index) {
        // Mirrors buttonDown() with the same eight codes, sending releases instead of presses.
        boolean arrowKey = true;
        if (index == 21) {
            scene.keyReleased(150);
        } else if (index == 22) {
            scene.keyReleased(153);
        } else if (index == 19) {
            scene.keyReleased(172);
        } else if (index == 20) {
            scene.keyReleased(168);
        } else if (index == 100) {
            scene.keyReleased(160);
        } else if (index == 97) {
            scene.keyReleased(162);
        } else if (index == 99) {
            scene.keyReleased(159);
        } else if (index == 96) {
            scene.keyReleased(163);
        } else {
            arrowKey = false;
        }
        return arrowKey;
    }
    
    @Override
    public boolean axisMoved(final Controller controller, final int axisCode, final float value) {
        return false;
    }
    
    @Override
    public boolean povMoved(final Controller controller, final int povCode, final PovDirection value) {
        return false;
    }
    
    @Override
    public boolean xSliderMoved(final Controller controller, final int sliderCode, final boolean value) {
        return false;
    }
    
    @Override
    public boolean ySliderMoved(final Controller controller, final int sliderCode, final boolean value) {
        return false;
    }
    
    @Override
    public boolean accelerometerMoved(final Controller controller, final int accelerometerCode, final Vector3 value) {
        return false;
    }
    /**
     * Set by pause() and cleared by resume().
     */
    boolean paused = false;
    /**
     * Starts at 1 and is overwritten at the start of each render().
     */
    long frameDeltaNanos = 1;
    int frameIndex = 0;
    
    /**
     * Scales the value from Gdx.input.getX() by 480 / screenWidth, so 300 on a 960-wide screen gives 150.
     * Before the first resize, screenWidth is 0.
     */
    public int getScaledX() {
        return (int)((float) Gdx.input.getX() * this.getVirtualWidth() / screenWidth);
    }
    
    /**
     * Same scaling as getScaledX() on the vertical axis: 400 on a 1600-tall screen gives 400 * 800
     * / 1600 = 200.
     */
    public int getScaledY() {
        return (int)((float) Gdx.input.getY() * this.getVirtualHeight() / screenHeight);
    }
    float[] tmpFloats = new float[3];
    /**
     * When true, the next dialog result is read as the rate-the-app answer instead of going to the
     * scene.
     */
    boolean askingRate = false;
}
