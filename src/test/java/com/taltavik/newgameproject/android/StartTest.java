package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.PhoneSession;

/** Jobs 1 and 2: the launcher starts the game, the splash screen leads to the book library; offline
 *  on a fresh install it shows "No Internet Connection" and its OK quits. */
public class StartTest extends PhoneSession {
    @Test
    public void splashThenLibrary() throws Exception {
        startPhone(true);
        phone.frames(2);
        assertTrue(phone.status(), phone.status().startsWith("canvas=SplashScreen#516"));
        phone.frames(500);
        assertTrue(phone.status(), phone.status().startsWith("canvas=BookLibraryScreen#508"));
    }

    @Test
    public void offlineShowsNoInternetAndQuits() throws Exception {
        startPhone(false);
        phone.frames(300);
        assertTrue(phone.status(), phone.status().contains("No Internet Connection"));
        phone.button(1);
        assertTrue(phone.status(), phone.status().contains("finishing"));
    }
}
