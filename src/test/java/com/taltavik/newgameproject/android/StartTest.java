package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.taltavik.entity.GameManager;

import phone.PhoneSession;

/** Jobs 1 and 2: the launcher starts the game, the splash screen leads to the book library; offline
 *  on a fresh install it shows "No Internet Connection" and its OK quits; offline with the books
 *  downloaded before, it opens the library. */
public class StartTest extends PhoneSession {
    @Test
    public void splashThenLibrary() throws Exception {
        startPhone(true);
        phone.frames(2);
        assertTrue(phone.status(), phone.status().startsWith("canvas=SplashScreen#516"));
        assertTrue("the splash shows the spinner", AndroidLauncher.spinner.isShown());
        assertTrue(phone.status(), phone.until("canvas=BookLibraryScreen#508", 900).startsWith("canvas=BookLibraryScreen#508"));
        assertFalse("the library hides it", AndroidLauncher.spinner.isShown());
        // the splash fetched the library's icons (the "icon_package" bundle) from the server
        assertTrue(server.received.toString(), server.received.toString().contains("/icon_package.zip"));
    }

    @Test
    public void offlineOnceTheIconsCameOpensOneLibrary() throws Exception {
        startPhone(true);
        for (int i = 0; i < 300 && !(boolean) ReflectionHelpers.getField(GameManager.currentCanvas, "downloaded"); i++) phone.frames(1);
        phone.network(false);
        phone.frames(400);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
        // one library is built: its constructor logs the launch count once
        long launches = ShadowLog.getLogsForTag("RIExtensions").stream().filter(l -> l.msg.contains("logEvent:launchCount")).count();
        assertEquals(1, launches);
    }

    @Test
    public void offlineShowsNoInternetAndQuits() throws Exception {
        startPhone(false);
        assertTrue(phone.status(), phone.until("No Internet Connection", 600).contains("No Internet Connection"));
        phone.button(1);
        assertTrue(phone.status(), phone.status().contains("finishing"));
    }

    @Test
    public void offlineWithBooksDownloadedBeforeOpensTheLibrary() throws Exception {
        // an earlier online start left the "icon_package" bundle unpacked in the app's files
        Path from = Path.of("stubs/server/bundles/icon_package");
        Path to = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                Files.createDirectories(target.getParent());
                Files.copy(f, target);
            }
        }
        startPhone(false);
        assertTrue(phone.status(), phone.until("canvas=BookLibraryScreen#508", 900).startsWith("canvas=BookLibraryScreen#508"));
    }
}
