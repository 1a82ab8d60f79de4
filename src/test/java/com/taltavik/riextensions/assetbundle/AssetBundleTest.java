package com.taltavik.riextensions.assetbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;

import com.taltavik.book.screen.SceneManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import phone.PhoneSession;

/** Job 11: the backend's bundle list, downloads (resumed, MD5-checked, unpacked) with their progress
 *  dialog, and the download's error paths: a damaged zip, Try Again after the bundle came, too little
 *  storage (the story's block that waits for its bundle with no network is in
 *  book.screen.StoryPlayerTest). */
public class AssetBundleTest extends PhoneSession {
    private static final String BOOK = "book1_book1", BOOK_FILE = "maps/book1/audioData/music/theme.ogg", FOREST = "book1_forestpath";

    /** The splash fetches the shelf bundle and the list is saved; Play on the featured book resumes its
     *  half-loaded bundle, shows the progress dialog, unpacks it and opens the story; a second Play
     *  finds the bundle there at once. */
    @Test
    public void playDownloadsTheBookBundle() throws Exception {
        startPhone(true);
        File files = filesDir();
        byte[] zip = get(server.url("/bundles/" + BOOK + ".zip"));
        Files.write(new File(files, BOOK + ".zip_temp").toPath(), Arrays.copyOf(zip, zip.length / 2));
        untilCanvas("BookLibraryScreen#508", 600);
        assertTrue(new File(files, "Images/GUI/Menu/bookLibrary/info.json").exists());
        assertEquals(server.bundleList().toString(), new JSONArray(new String(Files.readAllBytes(new File(files, "asset_Bundle.json").toPath()))).toString());

        openPlayPopUp();
        phone.tap(240, 365);
        untilCanvas("GameScreen#500", 300);
        assertTrue(server.received.toString(), server.received.contains("GET /bundles/" + BOOK + ".zip  Range:bytes=" + zip.length / 2 + "-"));
        assertTrue(new File(files, BOOK_FILE).exists());
        assertEquals("Download Complete!!!", progressTitle());

        // back in the library, the bundle that is there is reported at once: no download, no dialog
        for (int i = 0; i < 300 && !phone.status().equals("canvas=GameScreen#500"); i++) phone.frames(1);
        phone.back();
        phone.button(1);
        untilCanvas("BookLibraryScreen#508", 60);
        int requests = server.received.size(), dialogs = ShadowDialog.getShownDialogs().size();
        openPlayPopUp();
        phone.tap(240, 365);
        untilCanvas("GameScreen#500", 60);
        assertEquals(server.received.toString(), requests, server.received.size());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** A damaged zip (wrong MD5) is not unpacked: the progress dialog stays and the story waits until a
     *  good copy arrives. */
    @Test
    public void wrongMd5IsNotAccepted() throws Exception {
        startPhone(true);
        untilCanvas("BookLibraryScreen#508", 600);
        server.damaged.add(BOOK);
        openPlayPopUp();
        phone.tap(240, 365);
        phone.frames(200);
        assertTrue(server.received.toString(), server.received.toString().contains("GET /bundles/" + BOOK + ".zip"));
        assertFalse(new File(filesDir(), BOOK_FILE).exists());
        assertEquals("Downloading", progressTitle());
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508 overlay=DialogScreen"));

        server.damaged.clear();   // the next try, 5 s after the failed one, gets a good copy
        untilCanvas("GameScreen#500", 1500);
        assertTrue(new File(filesDir(), BOOK_FILE).exists());
    }

    /** The story's "forest path" waits offline behind the no-internet dialog; when the downloader's own
     *  retry of the intro's preload brings the bundle first, Try Again goes on as a finished download:
     *  the block starts and no dialog stays up. */
    @Test
    public void tryAgainAfterTheBundleCameStartsTheBlock() throws Exception {
        startPhone(true);
        untilCanvas("BookLibraryScreen#508", 600);
        server.damaged.add(FOREST);   // the intro's preload of the bundle fails, and is retried every 5 s
        openPlayPopUp();
        phone.tap(240, 365);
        untilCanvas("GameScreen#500", 300);
        assertTrue(phone.status(), phone.tapUntil("currentState=BookMenu", 80).contains("currentState=BookMenu"));
        phone.frames(10);             // the buttons are on screen
        phone.network(false);
        phone.tap(240, 710);          // "The forest"
        assertTrue(phone.status(), phone.until("No Internet Connection", 100).contains("No Internet Connection"));

        server.damaged.clear();
        phone.network(true);
        for (int i = 0; i < 1500 && !AssetBundleManager.isAssetAvailable(FOREST, false); i++) phone.frames(1);
        assertTrue(AssetBundleManager.isAssetAvailable(FOREST, false));
        phone.button(2);              // Try Again
        phone.frames(10);
        assertNull(phone.status(), phone.openDialog());
        assertEquals("forest path", SceneManager.getInstance().currentBlock.blockId);
        assertNotNull("the block has started", ReflectionHelpers.getField(SceneManager.getInstance().currentBlock, "currentBlock"));
    }

    /** With too little storage, Play brings the low-storage dialog and nothing is fetched until Try Again. */
    @Test
    public void lowStorageShowsItsDialog() throws Exception {
        startPhone(true);
        untilCanvas("BookLibraryScreen#508", 600);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 1, 1);
        openPlayPopUp();
        phone.tap(240, 365);
        phone.frames(30);
        assertTrue(phone.status(), phone.status().contains("dialog=[Not Enough Storage Available, Please Clear Storage in order to continue and Try Again., Exit, Try Again]"));
        assertFalse(server.received.toString(), server.received.toString().contains(BOOK + ".zip"));
        // space freed, Try Again fetches the bundle and opens the story
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        phone.button(2);
        untilCanvas("GameScreen#500", 600);
        assertTrue(server.received.toString(), server.received.toString().contains(BOOK + ".zip"));
    }

    private static File filesDir() {
        return ((Context) ExtensionManager.context).getFilesDir();
    }

    private void openPlayPopUp() {
        phone.tap(240, 220);
        phone.frames(60);
        assertTrue(phone.status(), phone.status().contains("overlay=DialogScreen"));
    }

    private void untilCanvas(String canvas, int maxFrames) {
        for (int i = 0; i < maxFrames && !phone.status().startsWith("canvas=" + canvas); i++) phone.frames(1);
        assertTrue(phone.status(), phone.status().startsWith("canvas=" + canvas));
    }

    private static String progressTitle() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DownloadProgressDialog) {
                return ((android.widget.TextView) d.findViewById(com.taltavik.virtuallifeinteractive.R.id.title)).getText().toString();
            }
        }
        return "no progress dialog";
    }

    private static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
