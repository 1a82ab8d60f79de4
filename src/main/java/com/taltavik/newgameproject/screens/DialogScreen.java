/*
 * Shows the play pop-up as a Spine animation over a full-screen transparentScreen image and turns
 * taps on its named attachments into one-shot animations whose completion, in onAnimationComplete,
 * does the real work: closing the overlay, starting or restarting the current BookLibrary entry,
 * or asking to confirm a restart. show picks one of two sets of animation indexes depending on
 * whether the entry is on its first play, and onAnimationComplete matches against those indexes.
 * Input is off while a one-shot animation runs and comes back on when the pop-up returns to idle.
 * Starting a story goes through SceneManager.tryLoad or the download manifest, and answers come
 * back through onDialogResult and onResult.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameApplication;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SpineAnimator;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GameScreen;
import com.taltavik.collider.SpineBoundsCollider;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.book.screen.Transition;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.StoryAnalytics;
import com.taltavik.newgameproject.credits.BookLibraryScreen;
import com.taltavik.riextensions.assetbundle.AssetBundleManager;
import com.taltavik.riextensions.ui.dialog.box.download.DownloadResultListener;

public class DialogScreen extends GameScreen implements DownloadResultListener {

    private SpineAnimator game;
    private SpineBoundsCollider menu;
    private BitmapFont panel;

    private int menuIndex;
    private int closeIndex;
    private int returnIndex;
    private int playIndex;

    private boolean restartPending;

    private boolean inputEnabled = true;
    /**
     * Keeps dispose from running again while it is already in progress; it is cleared at the end,
     * so a later call is not blocked.
     */
    boolean disposing = false;

    public DialogScreen(int layer, Canvas canvas) {
        super(layer, canvas);
        load();
    }

    @Override
    public void dispose() {
        if (disposing)return;
        disposing = true;

        if(game!=null){
            game.dispose();
        }

        game = null;

        if (menu != null) {
            menu.dispose();
        }
        menu = null;

        if (panel != null) panel.dispose();
        panel = null;

        super.dispose();
        disposing = false;
    }

    @Override
    public void load() {
        GuiAssets.loadPlayPopUp();
        GuiAssets.loadTransparentScreen();

        game = new SpineAnimator(this, GuiAssets.playPopUpSprite);
        // The collider reads the same skeleton as the animator, so attachment hit tests follow the
        // pop-up's pose.
        menu = new SpineBoundsCollider(game.skeleton);

        game.skeleton.setX(GameManager.screenWidth / 2);
        game.skeleton.setY(GameManager.screenHeight / 2);
    }

    @Override
    public void update() {
        game.update();
        menu.update();
    }

    @Override
    public void paint(PolygonSpriteBatch g) {

    }

    @Override
    public void paintGui(PolygonSpriteBatch g) {
        Bitmap.drawBitmapScaled(g, GuiAssets.transparentScreen, 0f, 0f, 0f, 0f, 0f, GameManager.screenWidth, GameManager.screenHeight);

        SpineAnimator.drawSkeleton(g, game.skeleton);
    }

    @Override
    public void show() {
        inputEnabled = true;

        // A first play uses the play* animation set and later visits use the regular one; the four
        // indexes chosen here are what pointerPressed and onAnimationComplete use, and onResult
        // repeats the same choice.
        if (BookLibrary.getInstance().getCurrentEntry().isFirstPlay()) {
            menuIndex = ((GameConstants.ButtonStates) null).playAppearState;
            closeIndex = ((GameConstants.ButtonStates) null).playClosePressedState;
            returnIndex = ((GameConstants.ButtonStates) null).playIdleState;
            playIndex = ((GameConstants.ButtonStates) null).playPressState;

            // Count 1 is used for one-shot animations and -1 for the idle loop throughout; the end
            // of the appear animation is handled in onAnimationComplete.
            game.setAnimation(menuIndex, 1);
        } else {
            menuIndex = ((GameConstants.ButtonStates) null).appearState;
            closeIndex = ((GameConstants.ButtonStates) null).closePressedState;
            returnIndex = ((GameConstants.ButtonStates) null).idleState;
            playIndex = ((GameConstants.ButtonStates) null).playState;

            game.setAnimation(menuIndex, 1);
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void keyPressed(int pointer) {

    }

    @Override
    public void keyReleased(int pointer) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {
        if (!inputEnabled) {
            return;
        }

        // Only closeBox, restartBox and playBox react, and any other name leaves input on; each of
        // them turns input off until its animation ends, so a second tap cannot start another
        // action.
        switch (menu.getAttachmentName(x, y)) {
            case "closeBox":
                inputEnabled = false;
                GameAdController.showPendingAd();
                game.setAnimation(closeIndex, 1);
                break;
            case "restartBox":
                inputEnabled = false;
                GameAdController.showPendingAd();
                game.setAnimation(((GameConstants.ButtonStates) null).restartState, 1);
                break;
            case "playBox":
                inputEnabled = false;
                GameAdController.showPendingAd();
                game.setAnimation(playIndex, 1);
                break;
        }
    }

    @Override
    public void onAnimationComplete(int id) {
        // Dispatch is by animation index, so if two indexes were equal the first matching branch
        // would win.
        if (id == menuIndex) {
            inputEnabled = true;
            game.setAnimation(returnIndex, -1);
        } else if (id == closeIndex) {
            inputEnabled = true;
            // Clearing the library screen's overlay is how this pop-up closes.
            BookLibraryScreen.setOverlay((GameScreen) null);
        } else if (id == playIndex) {
            StoryAnalytics.reportStoryStarted(BookLibrary.getInstance().getCurrentEntry().getName());

            if (GameAdController.adsPaused) {
                launchLevel(1, 500);
            }

            // On a supported platform the story loads through SceneManager with this screen as the
            // listener that receives onResult; otherwise it must already be recorded in the
            // download manifest.
            if (GameApplication.instance.platform.isSupported()) {
                if (SceneManager.tryLoad(BookLibrary.getInstance().getCurrentEntry().getName(), true, false, this)) {
                    launchLevel(1, 500);
                } else {
                    // The no-connection dialog uses id 1122, which onDialogResult answers by
                    // flushing storage; the dialog is skipped when asset bundles are already
                    // loaded.
                    if (!AssetBundleManager.loaded) {
                        PlatformService.showDialog(1122, "No Internet Connection", "Please Connect to Internet in order to Play the Game.", new String[]{"Ok"});
                    }
                }
            } else {
                // The download key is the entry name twice, joined by an underscore, the same key
                // tryLoad asks for; for example, "fox" gives "fox_fox".
                if (AssetDownloadManifest.isDownloaded(BookLibrary.getInstance().getCurrentEntry().getName() + "_" + BookLibrary.getInstance().getCurrentEntry().getName())) {
                    launchLevel(1, 500);
                } else {
                    PlatformService.showMessage("No Internet Connection", "Please Connect to Internet in order to Play the Game.");
                }
            }
        } else if (id == ((GameConstants.ButtonStates) null).restartState) {
            // restartPending blocks the back key until onDialogResult answers the dialog with id
            // 1.
            restartPending = true;
            PlatformService.showDialog(1, "Restart?", "Do you wish to restart?", new String[]{"Yes", "No"});

        }
    }

    private void restartStory() {
        // Cleared first, so the back key works again whatever the load outcome.
        restartPending = false;
        if (GameApplication.instance.platform.isSupported()) {
            if (SceneManager.tryLoad(BookLibrary.getInstance().getCurrentEntry().getName(), true, false, this)) {
                launchLevel(0, 500);
            }
        } else {
            if (AssetDownloadManifest.isDownloaded(BookLibrary.getInstance().getCurrentEntry().getName() + "_" + BookLibrary.getInstance().getCurrentEntry().getName())) {
                launchLevel(0, 500);
            } else {
                PlatformService.showMessage("No Internet Connection", "Please Connect to Internet in order to Play the Game.");
            }
        }
    }

    /**
     * Puts the pop-up back to its idle animation with input on, then passes the destination to
     * book.screen.Transition and the event id to the ad controller.
     */
    private void launchLevel(int destination, int eventId) {
        inputEnabled = true;
        game.setAnimation(returnIndex, -1);
        Transition.finished = destination;
        GameAdController.onSceneEvent(eventId);
    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void onBackPressed() {
        // While the restart question is open, back does nothing; otherwise it plays the close
        // animation, whose end clears the overlay.
        if(!restartPending) {
            inputEnabled = false;
            game.setAnimation(closeIndex, 1);
        }
    }

    @Override
    public void onMessage(String path) {

    }

    @Override
    public void onDialogResult(int eventId, int choice, String[] args) {
        switch (eventId) {
            case 1:
                // Choice 0 is the first button, "Yes"; any other answer returns the pop-up to idle
                // with input on.
                if (choice == 0) {
                    restartStory();
                } else {
                    inputEnabled = true;
                    restartPending = false;
                    game.setAnimation(returnIndex, -1);
                }
                break;
            case 1122:
                PlatformService.flushStorage();
                break;
            default:
                // Any dialog id other than 1 and 1122 starts level 1 with event 508.
                launchLevel(1, 508);
                break;
        }
    }

    @Override
    public void onResult(String result, String assetId, String packageName) {
        try {
            // Results are compared case-insensitively: "ok" turns input on, reports event 500 and
            // records the asset; "downloaded" does nothing; "nointernet" reports 508; any other
            // value replays the appear animation as show does. A null result throws
            // NullPointerException on toLowerCase, which the catch prints.
            if (result.toLowerCase().equals("ok")) {
                inputEnabled = true;
                GameAdController.onSceneEvent(500);
                AssetDownloadManifest.trackDownloadedAsset(assetId);
            } else if (result.toLowerCase().equals("downloaded")) {

            } else if (result.toLowerCase().equals("nointernet")) {
                GameAdController.onSceneEvent(508);
            } else {
                if (BookLibrary.getInstance().getCurrentEntry().isFirstPlay()) {
                    menuIndex = ((GameConstants.ButtonStates) null).playAppearState;
                    closeIndex = ((GameConstants.ButtonStates) null).playClosePressedState;
                    returnIndex = ((GameConstants.ButtonStates) null).playIdleState;
                    playIndex = ((GameConstants.ButtonStates) null).playPressState;

                    game.setAnimation(menuIndex, 1);
                } else {
                    menuIndex = ((GameConstants.ButtonStates) null).appearState;
                    closeIndex = ((GameConstants.ButtonStates) null).closePressedState;
                    returnIndex = ((GameConstants.ButtonStates) null).idleState;
                    playIndex = ((GameConstants.ButtonStates) null).playState;

                    game.setAnimation(menuIndex, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
