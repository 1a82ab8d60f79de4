/*
 * Shows the book library menu: a shelf of book buttons built from a JSON list, a large preview of
 * the selected book, a play button, an options button and, on long lists, a scroll toggle.
 * Construction parses the list into the shared BookLibrary singleton and picks the featured entry.
 * After that, updateLogic, paint and the pointer callbacks work on that shared list. While the
 * static overlay is set, it takes updates, GUI drawing, pointer, back-key and dialog input in
 * place of the shelf. Releasing a book or the play button either opens the book dialog overlay or
 * shows an unavailable message, and a confirmed quit makes the next update destroy the current
 * canvas.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.book.library.BookEntry;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.book.screen.Transition;
import com.taltavik.config.DebugLogger2;
import com.taltavik.core.AnimationEventListener;
import com.taltavik.core.Bitmap;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.AssetLoader;
import com.taltavik.entity.Bootstrap;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GameScreen;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Pointer;
import com.taltavik.entity.Sprite2;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.StoryAnalytics;
import com.taltavik.newgameproject.screens.DialogScreen;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;

@SuppressWarnings({"UnusedDeclaration"})
public class BookLibraryScreen extends Canvas implements AnimationEventListener, DownloadProgressDialog.ResultListener {

    // Set by the constructor so static helpers and other screens can reach the live library
    // screen.
    public static BookLibraryScreen instance;
    // When non-null, this screen forwards updates, pointer, back-key and dialog input to it
    // instead of handling them itself.
    public static GameScreen overlay;

    // Dialog screen built once in initMenu and shown through setOverlay when a book is opened.
    public GameScreen bookOverlay;
    Bitmap shelfImage, returnImage, playImage, optionsImage;
    Pointer shelfScroller;
    ObjectList<BookEntry> books;
    // Re-entry guard for release, so a nested call made while sprites are being disposed returns
    // at once.
    private boolean disposing;
    // Set when the quit dialog is answered with its first button; the next updateLogic then
    // destroys the canvas, and paint stops drawing.
    private boolean exitRequested;
    private Sprite2 previewButton, playButton, continueButton, creditsButton, returnButton;
    // lastTouchY is the previous drag y, and scrollDistance sums the drag movement since the
    // tracked press.
    private int lastTouchY, scrollDistance, bookCount;
    // Toggled by the return button; while true, autoScroll eases the shelf back inside its bounds.
    private boolean scrolling;
    // True only when there are more than six books; it gates drag scrolling, auto-scrolling and
    // the return button.
    private boolean scrollable;
    // True while an unavailable message is up, so the back key skips the quit dialog and the next
    // dialog answer only clears this flag.
    private boolean comingSoonShown;

    // -999 means no pointer is being tracked; only the first pointer pressed after that is used
    // for dragging.
    private int pressedPointerId = -999;
    // Vertical shift applied to every book button and, negated, to the shelf background each time
    // the list scrolls.
    private float scrollOffset = 0;


    public BookLibraryScreen() {
        canvasId = 508;
        instance = this;
        StoryAnalytics.reportLaunchCount();
        initMenu();
    }

    // Drops both static references without disposing anything; releaseInstances is the variant
    // that also frees them.
    public static void clearInstances() {
        instance = null;
        overlay = null;
    }

    // Releases the screen's buttons and disposes the overlay before clearing both references.
    public static void releaseInstances() {
        if (BookLibraryScreen.instance != null) BookLibraryScreen.instance.release();
        BookLibraryScreen.instance = null;
        if (BookLibraryScreen.overlay != null) BookLibraryScreen.overlay.dispose();
        BookLibraryScreen.overlay = null;
    }

    // Hides the old overlay before showing the new one; passing null clears it and returns input
    // to the shelf.
    public static void setOverlay(GameScreen overlay) {
        if (BookLibraryScreen.overlay != null) BookLibraryScreen.overlay.hide();
        if (overlay != null) overlay.show();
        BookLibraryScreen.overlay = overlay;
    }

    @Override
    public void release() {
        // The flag is reset at the end, so later calls still work.
        if (disposing) return;
        disposing = true;
        if (playButton != null) playButton.dispose();
        playButton = null;
        if (continueButton != null) continueButton.dispose();
        continueButton = null;
        if (creditsButton != null) creditsButton.dispose();
        creditsButton = null;
        disposing = false;
    }

    // Loads the menu assets, parses the book list and places all sprites; it needs at least one
    // book entry because the featured index is used to pick a preview image.
    private void initMenu() {
        SoundManager.loadDefaultSounds();
        GameManager.dataStore.setScale(1.0f);

        shelfImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/shelfBG");

        returnImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/return");
        playImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/play");
        optionsImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/options");

        //parse book data
        JsonValue jsonData = null;
        // Stays 0 unless an entry is marked featured; if several are, the last one wins.
        int featuredIndex = 0;
        try {
            FileHandle jsonFile = AssetLoader.getFileHandle("Images/GUI/Menu/bookLibrary/info.json");
            jsonData = new JsonReader().parse(jsonFile);
            bookCount = jsonData.size;

            for (int i = 0; i < jsonData.size; i++) {
                int id = jsonData.get(i).get("id").asInt();
                String title = jsonData.get(i).get("title").asString();
                String status = jsonData.get(i).get("status").asString();

                // Each entry must have id, title, status, row and col, or the outer catch stops
                // parsing and keeps only the entries already added.
                if (status.equalsIgnoreCase("featured")) {
                    featuredIndex = i;
                }

                // nextbook is optional: if it is missing or unreadable, the inner catch leaves it
                // as an empty string and parsing continues.
                String nextBook = "";
                try {
                    nextBook = jsonData.get(i).get("nextbook").asString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The loop index i is passed last, so entries keep their order from the JSON file.
                BookLibrary.getInstance().addEntry(id, title, jsonData.get(i).get("row").asInt(), jsonData.get(i).get("col").asInt(), 0.85f, status, nextBook, i);

            }
        } catch (Exception e) {
            // This logs any parsing failure, not just a missing file, and the menu is still built
            // from whatever entries the library holds.
            DebugLogger2.error("file not found:" + "Images/GUI/Menu/bookLibrary/info.json");
        }

        // Counted again from the library itself, so the value holds even when parsing stopped part
        // way.
        bookCount = BookLibrary.getInstance().getEntries().size();

        int rows = (int) Math.ceil((float) bookCount / 3);

        // The preview shows the featured book, and the play button sits at the preview's bottom
        // edge.
        previewButton = Sprite2.createFromImageScaled(canvasId, "preview", GameManager.screenWidth / 2, 135, BookLibrary.getInstance().getEntries().get(featuredIndex).getPreviewImage(), 1f);
        playButton = Sprite2.createFromImageScaled(canvasId, "play", GameManager.screenWidth / 2, previewButton.getBottom(), playImage, 1f);

        creditsButton = Sprite2.createFromImageScaled(canvasId, "credits", GameManager.screenWidth - 40, 43, optionsImage, 0.7f);

        returnButton = Sprite2.createFromImageScaled(canvasId, "return", 40, 750, returnImage, 1f);
        shelfScroller = new Pointer(shelfImage);
        shelfScroller.setAngle(previewButton.getBottom());

        // Holds the library's own entry list, so later reads by this screen see that same list.
        books = BookLibrary.getInstance().getEntries();

        BookLibrary.getInstance().setCurrentEntry(books.get(featuredIndex));

        // Staggers the flash timers of the book buttons.
        layoutSprites(BookLibrary.getInstance().getButtons());

        // Starts with no tracked pointer, so the first press begins a drag.
        pressedPointerId = -999;

        bookOverlay = new DialogScreen(421, this);

        // For example, seven books make the shelf scrollable and six do not.
        if (bookCount > 6) {
            scrollable = true;
        } else {
            this.scrollable = false;
        }

        comingSoonShown = false;

        // When a saved game state is restored, the transition is marked finished and the
        // controller is sent a scene event, so the menu is not left waiting.
        if (GameAdController.restoreSavedState()) {
            Transition.finished = 1;
            GameAdController.onSceneEvent(500);
        }
    }

    @Override
    public void onComplete(int trackIndex) {

    }

    @Override
    public void onEvent(int trackIndex, float time, String eventName) {
    }

    @Override
    public void updateLogic() {
        // Exiting takes priority, and an open overlay stops the shelf buttons from being updated.
        if (exitRequested) {
            exitGame();
        } else if (overlay != null) {
            overlay.refresh();
        } else {
            updateButtons();
        }
    }

    // An exception from onDestroy is printed but does not stop storage from being flushed.
    private void exitGame() {
        try {
            GameManager.currentCanvas.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformService.flushStorage();
    }

    // Decays the flash on the preview, credits and each book button, then scrolls if the list is
    // long enough.
    private void updateButtons() {
        previewButton.decayFlash();
        creditsButton.decayFlash();
        for (int i = 0; i < books.size(); i++) {
            BookEntry entry = books.get(i);
            entry.getButton().decayFlash();

        }

        if (scrollable) autoScroll();

    }

    // Indexes the button list with books.size(), so it assumes there is one button per book in the
    // same order.
    private void autoScroll() {
        //auto scroll
        if (scrolling) scrollList(BookLibrary.getInstance().getButtons(), 0.1f);

        // Once the first button's top plus the offset passes 323, the offset is zeroed so the list
        // stops moving past that bound; otherwise small offsets are snapped to zero.
        if (BookLibrary.getInstance().getButtons().get(0).getTop() + scrollOffset > 323) {
            scrollOffset = 0;
        } else {
            scrollOffset = GeometryUtil.snapSmallToZero(scrollOffset, 0.05f);
        }

        for (int i = 0; i < books.size(); i++) {
            BookLibrary.getInstance().getButtons().get(i).translate(0, scrollOffset);
        }

        // Moving the shelf by the negated offset keeps the background in step with the buttons.
        shelfScroller.move(0, -scrollOffset);
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float gameTime) {
        if (!exitRequested) {
            shelfScroller.draw(spriteBatch);
            for (int i = 0; i < books.size(); i++) {
                BookEntry entry = books.get(i);
                entry.getButton().draw(spriteBatch);
            }
            previewButton.draw(spriteBatch);
            playButton.draw(spriteBatch);
            creditsButton.draw(spriteBatch);

            // The return button is drawn only when scrollable, which matches the only case where
            // pointerPressed reacts to it.
            if (scrollable) returnButton.draw(spriteBatch);
        }
    }

    // Sets flash timers of 50, 100, 150 and so on, so the fourth button gets 200.
    private void layoutSprites(ObjectList<Sprite2> list) {
        int offesty = 50;
        for (int i = 0; i < list.size(); i++) {
            list.get(i).flashTimer = offesty;
            offesty += 50;
        }
    }


    // The x coordinate and the list argument are not read; only the vertical drag matters.
    private void scrollByTouch(int x, final int y, ObjectList<Sprite2> list) {
        // The offset is blended with the finger's movement since the last drag event at a factor
        // of 0.5.
        scrollOffset = GeometryUtil.lerp(scrollOffset, y - lastTouchY, 0.5f);

        lastTouchY = y;

        // Offsets above 100 are left out of the distance sum. Because scrollDistance is an int, +=
        // truncates, so an offset of 3.7 from 0 adds 3.
        if (!(scrollOffset > 100)) {
            scrollDistance += Math.abs(scrollOffset);
        }
    }

    // Pulls the list back when the first button lies outside its limits (top beyond 323, or bottom
    // above screen height minus 323), or else lets the offset decay slowly.
    private void scrollList(ObjectList<Sprite2> list, float lerpValue) {
        if (list == null) return;

        // The int cast lets small corrections become exactly 0, which ends scrolling below.
        if ((list.get(0).getTop() + scrollOffset) > 323) {
            int val = 323 - list.get(0).getTop();
            scrollOffset = (int) GeometryUtil.lerp(0, val, lerpValue);
        } else if ((list.get(0).getBottom() + scrollOffset) < GameManager.screenHeight - 323) {
            int val = GameManager.screenHeight - list.get(0).getBottom() - 323;
            scrollOffset = (int) GeometryUtil.lerp(0, val, lerpValue);
        } else {
            // Inside the limits, the offset only eases toward zero at a factor of 0.01 and is not
            // cast, so it may stay just off zero.
            scrollOffset = GeometryUtil.lerp(scrollOffset, 0, 0.01f);
        }

        // Scrolling stops only on an exact zero, so the return button must be pressed again to
        // restart it.
        if (scrollOffset == 0) scrolling = false;

        for (int i = 0; i < list.size(); i++) {
            list.get(i).translate(0, scrollOffset);
        }

        // The shelf moves opposite to the buttons, as in autoScroll.
        shelfScroller.move(0, -scrollOffset);
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        if (overlay != null) overlay.draw(spriteBatch);
    }


    @Override
    public void paint3D(ModelBatch modelBatch) {

    }


    @Override
    public void keyPressed(int keyCode) {
        switch (keyCode) {
        }
    }

    @Override
    public void keyReleased(int keyCode) {
        switch (keyCode) {
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

        if (overlay != null) {
            overlay.onPointer(id, x, y);
        } else {

            // Only the first press after a reset is tracked; it records the start y and clears the
            // drag distance.
            if (pressedPointerId == -999) {
                pressedPointerId = id;

                lastTouchY = y;
                scrollDistance = 0;
            }

            // The scroll toggle is checked on press, not on release.
            if (scrollable) {
                if (returnButton.contains(x, y)) {
                    scrolling = !scrolling;
                }
            }

            // Credits and play only show a pending ad on press; their actions run in
            // pointerReleased.
            if (creditsButton.contains(x, y)){
                GameAdController.showPendingAd();
            } else if (playButton.contains(x, y)) {
                GameAdController.showPendingAd();
            }
        }
    }

    @Override
    public void pointerReleased(int id, int x, int y) {
        if (overlay != null) {
            overlay.onPointer(id, x, y);
        } else {
            //cover
            for (int i = 0; i < BookLibrary.getInstance().getEntries().size(); i++) {
                BookEntry entry = BookLibrary.getInstance().getEntries().get(i);

                // Every entry is checked, so all overlapping buttons under the finger react.
                if (entry.getButton().contains(x, y)) {
                    GameAdController.showPendingAd();
                    // When isComingSoon() is true, the preview image and current entry switch to
                    // this book and the dialog overlay opens; otherwise the unavailable message is
                    // shown.
                    if (entry.isComingSoon()) {
                        previewButton.frames[0] = entry.getPreviewImage();
                        BookLibrary.getInstance().setCurrentEntry(entry);
                        setOverlay(bookOverlay);
                    } else {
                        PlatformService.showMessage("Coming Soon!", "This story is unavailable at the moment.");
                        comingSoonShown = true;
                    }
                }
            }

            //play
            if (playButton.contains(x, y)) {
                // Uses the current entry, which is the featured book until another book is chosen.
                if (BookLibrary.getInstance().getCurrentEntry().isComingSoon()) {
                    setOverlay(bookOverlay);
                } else {
                    PlatformService.showMessage("Coming Soon!", "This story is unavailable at the moment.");
                    comingSoonShown = true;
                }
            }

            // Only the release here sends the scene event; the press only showed an ad.
            if (creditsButton.contains(x, y)) {
                GameAdController.onSceneEvent(300);
            }

            // The tracked pointer is released here only when the list is scrollable.
            if (scrollable) {
                if (pressedPointerId == id) {
                    pressedPointerId = -999;

                    if (scrollDistance > 10) {

                    } else {

                    }

                }
            }
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        if (scrollable) {

            // Only the tracked pointer can drag the shelf.
            if (pressedPointerId == id) {
                scrollByTouch(x, y, BookLibrary.getInstance().getButtons());
            }
        }
    }

    @Override
    public void onBackKey() {
        // Without an overlay, the quit dialog is tagged 1 so userSelectionReceived can tell it
        // apart, and it is not shown while an unavailable message is up.
        if (overlay != null) {
            overlay.onBackKey();
        } else if (!comingSoonShown) {
            PlatformService.showDialog(1, "Quit?", "Do you wish to quit?", new String[]{"Yes", "No"});
        }
    }

    @Override
    public void handleSwipe(int dir, int velocity) {

    }

    @Override
    public void pause() {
        StoryAnalytics.reportHomePressed("menu", "null", BookLibrary.getInstance().getCurrentEntry().getName(), "null");
    }

    @Override
    public void resume() {

    }

    @Override
    public void onDestroy() {
        release();
        Bootstrap.initializeAll();
    }

    @Override
    public void userInputReceived(int tag, String input) {

    }

    @Override
    public void userSelectionReceived(int tag, int index, String[] buttons) {
        // Index 0 of the tag-1 dialog is "Yes", and it only sets a flag so the exit runs in the
        // next updateLogic.
        if (overlay != null) overlay.userSelectionReceived(tag, index, buttons);
        else if (tag == 1) {
            if (index == 0) {
                exitRequested = true;
            }
        } else {
            // Any other answer first clears a pending unavailable message; only when none was
            // shown does it send the scene event.
            if (comingSoonShown) {
                comingSoonShown = false;
            } else {
                GameAdController.onSceneEvent(508);
            }
        }
    }

    @Override
    public void onResult(String taskIdentifier, String packageName, String error) {
        // The status string is matched case-insensitively against "ok", and only on success is the
        // package recorded as downloaded.
        if (taskIdentifier.toLowerCase().equals("ok")) {
            AssetDownloadManifest.trackDownloadedAsset(packageName);
        }
    }
}
