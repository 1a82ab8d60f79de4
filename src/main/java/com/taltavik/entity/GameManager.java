/*
 * Central dispatcher between the application loop and the current screen. Each frame, update,
 * lateUpdate, paint, paintGUI and paint3D pass through to GameManager.currentCanvas and its child
 * objects. Key, touch, swipe, back-key and dialog results are routed the same way, and
 * DebugManager is then told of each. Update and input walk the children from last to first while
 * painting walks them first to last, so the object drawn on top is the first offered a touch.
 * State is static and shared, most calls log and report exceptions through PlatformService instead
 * of throwing them, and early input feeds a buffer from which a token is made once and stored
 * under "UUID".
 */
package com.taltavik.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameApplication;
import com.taltavik.core.GameStorage;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SoundEffect;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.screens.DebugMenu;

public class GameManager {

    public static GameManager instance;

    public static int screenWidth;
    public static int screenHeight;
    public static boolean soundEnabled;
    public static int clickSoundId;

    /**
     * Built once by the constructor; reset() leaves it in place.
     */
    public static CameraController dataStore;
    /** The same controller as dataStore, under the name DebugManager reads its scale by. */
    public static CameraController viewport;

    public static boolean isDebug;

    public static Canvas currentCanvas;
    public static int unusedCounter;

    public static boolean isUuidLoaded;

    /**
     * Digits of early key codes and touch coordinates, gathered by collectUuidKey until the buffer
     * is long enough to become the token.
     */
    public static String uuidBuffer;
    public static String uuid;

    /**
     * Decides on which frames the update, lateUpdate and paint times below are refreshed; on the
     * frames in between, the stats keep showing the last measured values.
     */
    CountdownTimer frameTimer = new CountdownTimer(2.0F);
    /**
     * Shared start stamp, reset at the top of update, lateUpdate and paint, so each measurement
     * covers only its own method.
     */
    long frameStartNanos;
    long updateTimeUs;
    long lateUpdateTimeUs;
    long paintTimeUs;

    public static int getViewWidth() {
        return GameApplication.instance.getScaledX();
    }

    public static int getViewHeight() {
        return GameApplication.instance.getScaledY();
    }

    // Init
    public GameManager() {
        // Failures here are logged and reported rather than thrown, so the object can exist with
        // only some of its fields set.
        try {
            instance = this;
            dataStore = new CameraController();
            viewport = dataStore;
            // audio
            clickSoundId = SoundEffect.getDefaultLimit("/audio/click.wav");
            soundEnabled = PlatformService.isSupported();

            // A stored token means input is no longer collected to make a new one.
            isUuidLoaded = GameStorage.read("UUID", null) != null;

            frameTimer.start();
        } catch (Exception e) {
            DebugManager.logException("GameManager->constructor", e);
            PlatformService.reportError("GameManager->constructor", e);
        }
    }

    // Resets the static state.
    public static void reset() {
        // Clears the screen, sound and token state; dataStore, viewport and the screen sizes keep
        // their values.
        instance = null;
        soundEnabled = false;
        clickSoundId = 1;
        currentCanvas = null;
        isUuidLoaded = false;
        uuidBuffer = "";
        uuid = "";
    }

    public static void saveUuid() {
        // Turns the collected buffer into the token, marks it loaded so collection stops, and
        // persists it under "UUID".
        uuid = PlatformService.makeToken(uuidBuffer);
        isUuidLoaded = true;
        GameStorage.save("UUID", uuid);
    }

    // Update once per frame.
    public void update() {
        CheckpointManager.update();

        frameStartNanos = System.nanoTime();

        if (currentCanvas != null) {
            // Walking down from the last index means a child that removes itself during update
            // does not make the loop skip the next child.
            for (int i = currentCanvas.childObjects.size() - 1; i >= 0; i--) {
                currentCanvas.childObjects.get(i).update();
            }
            // The canvas runs its own logic, and any queued scene change, only on frames when it
            // has no children.
            if (currentCanvas.childObjects.size() <= 0) {
                currentCanvas.finish();
            }
        } else
            DebugManager.logWithLevel("Game.update:->currentCanvas null", (short) 64);

        // The update time is recorded only on frames where the timer ticks.
        if (frameTimer.tick()) {
            updateTimeUs = (System.nanoTime() - frameStartNanos) / 1000L;
        }

        DebugManager.update();
    }

    public void lateUpdate() {

        // This measurement is kept in its own field, so it does not replace the update figure.
        frameStartNanos = System.nanoTime();

        if (currentCanvas != null) {
            for (int i = currentCanvas.childObjects.size() - 1; i >= 0; i--) {
                currentCanvas.childObjects.get(i).lateUpdate();
            }
            // With no children left, the canvas gets lateUpdateHook instead of finish().
            if (currentCanvas.childObjects.size() <= 0) {
                currentCanvas.lateUpdateHook();
            }
        } else
            DebugManager.logWithLevel("Game.update:->currentCanvas null", (short) 64);

        if (frameTimer.tick()) {
            lateUpdateTimeUs = (System.nanoTime() - frameStartNanos) / 1000L;
        }
    }

    // Render frame.
    public void paint(PolygonSpriteBatch graphics, float alpha) {
        try {
            // Call paint on each child.
            frameStartNanos = System.nanoTime();

            if (currentCanvas != null) {
                // The canvas paints first and its children after it in list order, so later
                // children appear on top.
                Bitmap.clearScreen();

                currentCanvas.paint(graphics, alpha);

                // iterate on childs
                for (int i = 0; i < currentCanvas.childObjects.size(); i++) {
                    currentCanvas.childObjects.get(i).paint(graphics, alpha);
                }
            } else {
                DebugManager.logWithLevel("Game.paint:->currentCanvas null", (short) 64);
                // With no screen set, the frame is cleared to black.
                Bitmap.setClearColor(Color2.BLACK);
                Bitmap.clearScreen();
            }

            // Paint time is taken on frames where the timer's tick count is 0; update and
            // lateUpdate use tick() instead.
            if (frameTimer.getTicks() == 0) {
                paintTimeUs = (System.nanoTime() - frameStartNanos) / 1000L;
            }

            if (DebugStats.showStats) {
                DebugStats.stat("rc", GameApplication.instance.spriteBatch.renderCalls);
            }
            DebugStats.stat("UpdateTime us", updateTimeUs);
            DebugStats.stat("PaintTime us", paintTimeUs);
            // Shows the sum of the three microsecond figures against 16666 microseconds, one
            // sixtieth of a second; e.g. 4000 + 3000 + 1000 reads "8000 / 16666".
            DebugStats.stat("TotalFrameTime us", (paintTimeUs + updateTimeUs + lateUpdateTimeUs) + " / " + 16666);

            DebugManager.render(graphics);
        }

        catch (Exception e) {
            // An exception is logged, reported and printed, and DebugManager.render is skipped for
            // this frame; the next paint call starts afresh.
            DebugManager.logException("GameManager->paint", e);
            PlatformService.reportError("GameManager->paint", e);

            e.printStackTrace();
            e.getStackTrace();

            if (!DebugManager.topLevelDebug) {

            }
        }

    }

    public void paintGUI(PolygonSpriteBatch graphics) {
        try {
            // Call paintGUI on each child.
            if (currentCanvas != null) {
                currentCanvas.paintGUI(graphics);
                // iterate on childs
                for (int i = 0; i < currentCanvas.childObjects.size(); i++) {
                    currentCanvas.childObjects.get(i).paintGUI(graphics);
                }
                // The promo anchor has its own try, so a failure there still lets the render-call
                // stat and the debug GUI run.
                try {
                    PromoAnimationClient.drawAnchor(graphics);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (DebugStats.showStats) {
                    DebugStats.stat("rc_gui", GameApplication.instance.spriteBatch.renderCalls);
                }
            } else {
                DebugManager.logWithLevel("Game.paintGUI:->currentCanvas null", (short) 64);
                if (!DebugManager.topLevelDebug) {

                }
            }
            DebugManager.renderGUI(graphics);
        }

        catch (Exception e) {
            DebugManager.logException("GameManager->paintGUI", e);
            PlatformService.reportError("GameManager->paintGUI", e);
        }
    }

    public void paint3D(ModelBatch graphics) {
        try {
            // Call paint3D on the canvas.
            if (currentCanvas != null) {
                currentCanvas.paint3D(graphics);
            } else {
                DebugManager.logWithLevel("Game.paint3D:->currentCanvas null", (short) 64);
            }
        } catch (Exception e) {
            DebugManager.logException("GameManager->paint3D", e);
            PlatformService.reportError("GameManager->paint3D", e);
        }
    }

    // Pause and resume
    public void pause() {
        try {
            if (currentCanvas != null) {
                currentCanvas.pause();
            } else
                DebugManager.logWithLevel("Game.pause:->currentCanvas null", (short) 64);

        } catch (Exception e) {
            DebugManager.logException("GameManager->pause", e);
            PlatformService.reportError("GameManager->pause", e);
        }
    }

    public void resume() {
        try {
            if (currentCanvas != null) {
                currentCanvas.resume();
            } else
                DebugManager.logWithLevel("Game.resume:->currentCanvas null", (short) 64);
        } catch (Exception e) {
            DebugManager.logException("GameManager->resume", e);
            PlatformService.reportError("GameManager->resume", e);
        }
    }

    // Keys
    public void keyPressed(final int keyCode) {
        // Key code 178 empties the packing atlases, but only while top-level debug is on; the key
        // still goes on to the screen afterwards.
        if (keyCode == 178 && DebugManager.topLevelDebug) {
            Bitmap.disposePackingAtlases();
        }

        try {
            if (currentCanvas != null) {
                currentCanvas.keyPressed(keyCode);
            } else
                DebugManager.logWithLevel("Game.keyPressed:->currentCanvas null", (short) 64);

            // A key press feeds the token buffer with its code twice; e.g. code 29 adds "2929".
            collectUuidKey(keyCode, keyCode);
            DebugManager.getInstance().onKeyDown(keyCode);
        } catch (Exception e) {
            DebugManager.logException("GameManager->keyPressed", e);
            PlatformService.reportError("GameManager->keyPressed", e);
        }

    }

    public void keyReleased(final int keyCode) {

        try {
            if (currentCanvas != null) {
                currentCanvas.keyReleased(keyCode);
            } else
                DebugManager.logWithLevel("Game.keyReleased:->currentCanvas null", (short) 64);

            DebugManager.getInstance().onKeyUp(keyCode);
        } catch (Exception e) {
            DebugManager.logException("GameManager->keyReleased", e);
            PlatformService.reportError("GameManager->keyReleased", e);
        }
    }

    // Touches
    public void pointerDragged(final int pointer, final int x, final int y) {
        // Events outside 0..screenWidth by 0..screenHeight, edges included, are dropped before
        // anything sees them, DebugManager included.
        if (x < 0 || x > GameManager.screenWidth || y < 0 || y > GameManager.screenHeight)
            return;

        // While top-level debug is on and the debug menu is open, the game screen gets no drag,
        // but DebugManager still does.
        if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.isOpen)) {
            if (currentCanvas.childObjects.size() > 0) {
                // Every child gets the drag, not just the first one to react; the canvas gets it
                // only when it has no children.
                for (int i = currentCanvas.childObjects.size() - 1; i >= 0; i--)
                    currentCanvas.childObjects.get(i).pointerDragged(pointer, x, y);
            } else {
                currentCanvas.pointerDragged(pointer, x, y);
            }
        } else {
            DebugManager.logWithLevel("Game.pointerDragged:->currentCanvas null", (short) 64);
        }

        DebugManager.getInstance().onTouchDragged(pointer, x, y);
    }

    public void pointerPressed(final int pointer, final int x, final int y) {
        if (x < 0 || x > GameManager.screenWidth || y < 0 || y > GameManager.screenHeight)
            return;

        // A touch claimed by the promo animation stops here: the screen, the token buffer and
        // DebugManager never see it.
        if (PromoAnimationClient.handleTouch(x, y)) return;

        if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.isOpen)) {
            if (currentCanvas.childObjects.size() > 0) {
                // Going down from the last child, the first to return true from consumeTouchDown
                // ends the search, so the children before it get nothing.
                for (int i = currentCanvas.childObjects.size() - 1; i >= 0; i--) {
                    if (currentCanvas.childObjects.get(i).consumeTouchDown(pointer, x, y))
                        break;
                }
            } else {
                currentCanvas.pointerPressed(pointer, x, y);
            }
        } else {
            DebugManager.logWithLevel("Game.pointerPressed:->currentCanvas null", (short) 64);
        }

        // Each press adds its coordinates to the token buffer; e.g. x 120 and y 45 add "12045".
        collectUuidKey(x, y);
        DebugManager.getInstance().onTouchDown(pointer, x, y);
    }

    public void pointerReleased(final int pointer, final int x, final int y) {
        if (x < 0 || x > GameManager.screenWidth || y < 0 || y > GameManager.screenHeight)
            return;

        if (currentCanvas != null && (!DebugManager.topLevelDebug || !DebugMenu.isOpen)) {

            if (currentCanvas.childObjects.size() > 0) {
                // Release follows the same first-consumer rule as press, using consumeTouchUp.
                for (int i = currentCanvas.childObjects.size() - 1; i >= 0; i--) {
                    if (currentCanvas.childObjects.get(i).consumeTouchUp(pointer, x, y))
                        break;
                }
            } else {
                currentCanvas.pointerReleased(pointer, x, y);
            }

        } else {
            DebugManager.logWithLevel("Game.pointerReleased:->currentCanvas null", (short) 64);
        }

        DebugManager.getInstance().onTouchUp(pointer, x, y);
    }

    // Events
    public void handleSwipe(int m, int xi) {
        try {
            if (currentCanvas != null) {

                if (currentCanvas.childObjects.size() > 0) {
                    // Swipes, like drags, go to every child, and to the canvas only when it has
                    // none.
                    for (int i = currentCanvas.childObjects.size() - 1; i >= 0; i--)
                        currentCanvas.childObjects.get(i).handleSwipe(m, xi);
                } else {
                    currentCanvas.handleSwipe(m, xi);
                }

            } else
                DebugManager.logWithLevel("Game.handleSwipe:->currentCanvas null", (short) 64);

            DebugManager.getInstance().onTouchMoved(m, xi);
        } catch (Exception e) {
            DebugManager.logException("GameManager->handleSwipe", e);
            PlatformService.reportError("GameManager->handleSwipe", e);
        }
    }

    /**
     * The Android back key (AndroidLauncher.onBackPressed, on the UI thread): it reaches onBackKey
     * on the game's thread.
     */
    public void release() {
        Gdx.app.postRunnable(this::onBackKey);
    }

    public void onBackKey() {
        try {
            if (currentCanvas != null) {
                currentCanvas.onBackKey();
            } else
                DebugManager.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
        } catch (Exception e) {
            DebugManager.logException("GameManager->onBackKey", e);
            PlatformService.reportError("GameManager->onBackKey", e);
        }
    }

    public void userInputReceived(int msgType, String msgValue) {
        try {
            if (currentCanvas != null) {
                currentCanvas.userInputReceived(msgType, msgValue);
            } else
                DebugManager.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);

            DebugManager.getInstance().onMessage(msgType, msgValue);
        } catch (Exception e) {
            DebugManager.logException("GameManager->userInputReceived", e);
            PlatformService.reportError("GameManager->userInputReceived", e);
        }
    }

    public void userSelectionReceived(int fromCanvas, int selection, String[] selectedOptions) {
        try {
            switch (fromCanvas) {

                // Selections from 2006 never reach the screen. For selection 1 the method also
                // returns before DebugManager is told.
                case 2006: {
                    if (selection == 1)
                        return;
                    break;
                }
                default:
                    if (currentCanvas != null) {
                        currentCanvas.userSelectionReceived(fromCanvas, selection, selectedOptions);
                    } else
                        DebugManager.logWithLevel("Game.onBackKey:->currentCanvas null", (short) 64);
                    break;
            }

            // DebugManager is notified through onTouchScrolled with the source id and the
            // selection.
            DebugManager.getInstance().onTouchScrolled(fromCanvas, selection);
        } catch (Exception e) {
            DebugManager.logException("GameManager->userSelectionReceived", e);
            PlatformService.reportError("GameManager->userSelectionReceived", e);
        }
    }


    public void collectUuidKey(int k, int i) {

        // Collection stops once a token exists; k and i are appended as decimal text.
        if (!isUuidLoaded) {
            uuidBuffer = uuidBuffer + k + i;
        }

        // The token is made as soon as the buffer passes 13 characters. Four key presses of code
        // 29 give 16 characters, and three touches at 120,45 give 15.
        if (!isUuidLoaded && uuidBuffer.length() > 13) {
            saveUuid();
        }
    }

    public void startGame() {
        try {
            PromoAnimationClient.currentAnimation = null;
            PromoAnimationClient.onLoad();

            // A missing count is first stored as "0" so the read below gets a number; the first
            // launch therefore stores "1".
            if (GameStorage.read("launchCount", null) == null) {
                GameStorage.save("launchCount", "0");
            }
            // A stored value that is not a whole number throws here; the catch logs it, and
            // GameAdController.startApp is skipped.
            int launchCount = Integer.parseInt(GameStorage.read("launchCount", "0"));
            launchCount++;
            GameStorage.save("launchCount", "" + launchCount);

            GameAdController.startApp();
        } catch (Exception e) {
            DebugManager.logException("GameManager->startGame", e);
            PlatformService.reportError("GameManager->startGame", e);
        }
    }
}
