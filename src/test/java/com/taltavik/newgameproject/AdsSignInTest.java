package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.core.GameStorage;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.promo.AdClient;
import com.taltavik.riextensions.services.DeviceInitializer;
import com.taltavik.riextensions.services.PlayGamesSignIn;

import org.junit.Test;

import java.util.Arrays;

import phone.PhoneSession;

/** Job 13: ads, the promo overlay and Play Games sign-in on their stand-ins (no ad is ever filled,
 *  the promo list is empty, the player is never signed in): the game asks and goes on. */
public class AdsSignInTest extends PhoneSession {

    @Test
    public void adsPromoAndSignInOnTheStandIns() throws Exception {
        AdManager.requests.clear();
        int attempts = PlayGamesSignIn.attempts;
        startPhone(true);
        untilCanvas("BookLibraryScreen#508", 600);
        // at start: one sign-in attempt that fails, ads set up 3 s after the splash, no promo entry
        assertEquals(attempts + 1, PlayGamesSignIn.attempts);
        assertFalse(DeviceInitializer.isSignedIn());
        assertTrue(AdManager.requests.toString(), AdManager.requests.containsAll(Arrays.asList("cacheAd start", "cacheAd video1", "cacheAd nativeAd1")));
        assertFalse(AdClient.ready);
        assertEquals(0, AdClient.entries.length);

        // options: Sign IN tries again and stays signed out; the wish to connect is kept
        phone.tap(440, 43);
        untilCanvas("CreditsScreen2#300", 30);
        phone.tap(240, 414);
        phone.frames(10);
        assertEquals(attempts + 2, PlayGamesSignIn.attempts);
        assertFalse(DeviceInitializer.isSignedIn());
        assertEquals("true", GameStorage.read("shouldConnectGPGS", "unset"));
        phone.tap(40, 775);
        untilCanvas("BookLibraryScreen#508", 60);

        // book1's scripted fade asks for the next interstitial; none is filled and the story goes on
        phone.tap(97, 406);
        phone.frames(40);
        phone.tap(240, 364);
        for (int i = 0; i < 300 && !phone.status().equals("canvas=GameScreen#500"); i++) phone.frames(1);
        AdManager.requests.clear();
        for (int i = 0; i < 80 && !AdManager.requests.contains("cacheAd start"); i++) {
            phone.tap(240, 300);
            phone.frames(20);
        }
        assertEquals(Arrays.asList("isAdCached start", "isAdCached middle", "isAdCached end", "cacheAd start"), AdManager.requests);

        // leaving the story asks for an interstitial too; with none filled the library opens at once
        AdManager.requests.clear();
        phone.back();
        assertTrue(phone.status(), phone.status().contains("Quit?"));
        phone.button(1);
        untilCanvas("BookLibraryScreen#508", 60);
        assertEquals(Arrays.asList("isAdCached start", "isAdCached middle"), AdManager.requests.subList(0, 2));
        assertFalse(AdManager.requests.toString(), AdManager.requests.toString().contains("showAd"));
    }

    private void untilCanvas(String canvas, int maxFrames) {
        for (int i = 0; i < maxFrames && !phone.status().startsWith("canvas=" + canvas); i++) phone.frames(1);
        assertTrue(phone.status(), phone.status().startsWith("canvas=" + canvas));
    }
}
