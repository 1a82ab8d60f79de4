package com.taltavik.newgameproject.credits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import phone.PhoneSession;

/** Job 7: the options screen (CreditsScreen2, 300), reached from the library's options button. */
public class OptionsTest extends PhoneSession {
    /** The address the phone was asked to open by the last tap, or null. */
    private String openedUrl() {
        phone.frames(2);
        Intent intent = shadowOf(phone.activity).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void linksSignInCreditsAndBack() throws Exception {
        startPhone(true);
        phone.until("canvas=BookLibraryScreen#508", 900);
        phone.tap(440, 43);
        assertTrue(phone.status(), phone.until("canvas=CreditsScreen2#300", 20).startsWith("canvas=CreditsScreen2#300"));

        phone.tap(240, 100);
        assertEquals("More Games", "https://play.google.com/store/apps/dev?id=0000000000000000000", openedUrl());
        phone.tap(240, 300);
        assertEquals("Rate Us", "market://details?id=com.example.storyapp", openedUrl());
        phone.tap(240, 528);
        assertEquals("Facebook", "https://facebook.com/ExampleStudio", openedUrl());
        phone.tap(102, 528);
        assertEquals("Twitter", "https://twitter.com/ExampleStudio", openedUrl());
        phone.tap(378, 528);
        assertEquals("Instagram", "https://www.instagram.com/examplestudio", openedUrl());

        // Sign IN (never signed in on this phone): the wish to connect is kept for later launches
        phone.tap(240, 414);
        phone.frames(20);
        assertEquals("true", RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.Story_Books", Context.MODE_PRIVATE)
                .getString("shouldConnectGPGS", null));

        phone.tap(240, 200);
        assertTrue(phone.status(), phone.until("canvas=CreditsScreen#502", 20).startsWith("canvas=CreditsScreen#502"));
        phone.back();
        assertTrue(phone.status(), phone.until("canvas=CreditsScreen2#300", 20).startsWith("canvas=CreditsScreen2#300"));

        // the back button (bottom left) returns to the library
        phone.tap(40, 775);
        assertTrue(phone.status(), phone.until("canvas=BookLibraryScreen#508", 20).startsWith("canvas=BookLibraryScreen#508"));
    }
}
