/*
 * Shows the options screen: three text buttons, a back button, a sign-in toggle and three social
 * icons, all drawn in paintGUI over a centred background. A press only triggers a pending ad
 * through GameAdController, and the real action runs on release. There, back and credits send
 * scene events, the toggle signs in or out and saves the choice, and the other buttons open
 * external pages. The toggle's picture and label follow DeviceInitializer.isSignedIn() at each
 * draw, so the screen keeps no sign-in state of its own. updateLogic decays the flash on each
 * button every frame.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameStorage;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.Sprite2;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.riextensions.services.DeviceInitializer;

public class CreditsScreen2 extends Canvas {

    public static CreditsScreen2 instance;

    /**
     * Images loaded once in initButtons; the two remote images are drawn by paintGUI for the
     * signed-out and signed-in states.
     */
    Bitmap background, backImage, remoteImage, remoteGreenImage, adImage, facebookImage, twitterImage, instagramImage;

    /**
     * All nine sprites are created in initButtons and disposed in release, so neither updateLogic
     * nor the draw and touch methods can run after release.
     */
    private Sprite2 moreGamesButton, creditsTextButton, rateUsButton, backButton, signInButton, signInAltButton, facebookButton, twitterButton, instagramButton;

    public CreditsScreen2() {
        // The options screen is scene 300 (the library's options button sends 300); the back
        // button returns to the book library through scene event 508.
        canvasId = 300;
        instance = this;
        initButtons();
    }

    private void initButtons() {

        background = new Bitmap("Images/GUI/Credits/creditsBG.png");
        backImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/back");
        remoteImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/remote");
        remoteGreenImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/remotegreen.png");
        adImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/ad");
        facebookImage = new Bitmap("Images/GUI/Credits/fb");
        twitterImage = new Bitmap("Images/GUI/Credits/twitter");
        instagramImage = new Bitmap("Images/GUI/Credits/insta");

        // The three text buttons share the same font and are stacked 100 pixels apart down the
        // centre line.
        moreGamesButton = Sprite2.createWithRenderer(1, "More Games", GameManager.screenWidth / 2, 100, (int) (Bitmap.goodFont.measure("MoreGames") * 1f), Bitmap.goodFont.getLineHeight(), 1, Bitmap.goodFont);
        creditsTextButton = Sprite2.createWithRenderer(2, "Credits", GameManager.screenWidth / 2, 200, (int) (Bitmap.goodFont.measure("Credits") * 1f), Bitmap.goodFont.getLineHeight(), 1, Bitmap.goodFont);
        rateUsButton = Sprite2.createWithRenderer(3, "Rate Us", GameManager.screenWidth / 2, 300, (int) (Bitmap.goodFont.measure("RateUs") * 1f), Bitmap.goodFont.getLineHeight(), 1, Bitmap.goodFont);

        // x is half the scaled width plus 10, so a 120-pixel image gives 30 + 10 = 40 and leaves a
        // 10-pixel margin. y is likewise placed from the bottom edge.
        backButton = Sprite2.createFromImageScaled(4, "backButton", (int) ((backImage.getWidth() * 0.5f) / 2) + 10, (int) (GameManager.screenHeight - (backImage.getHeight() * 0.5f) / 2 - 10), backImage, 0.5f);

        // Both toggle sprites share one position; signInButton is hit-tested when signed in and
        // signInAltButton when signed out.
        signInButton = Sprite2.createFromImageScaled(5, "backButton", GameManager.screenWidth / 2, (int) (GameManager.screenHeight - (remoteImage.getHeight() * 1f) / 2 - 350), remoteImage, 1);
        signInAltButton = Sprite2.createFromImageScaled(6, "backButton", GameManager.screenWidth / 2, (int) (GameManager.screenHeight - (remoteImage.getHeight() * 1f) / 2 - 350), remoteImage, 1);
        facebookButton = Sprite2.createFromImageScaled(7, "backButton", GameManager.screenWidth / 2, (int) (GameManager.screenHeight - (facebookImage.getHeight() * 1f) / 2 - 250), facebookImage, 1);
        // x is the screen centre minus half the middle icon's width, half this icon's width and
        // 50. With a 100-pixel middle icon, an 80-pixel icon and a 720-wide screen, this gives 360
        // - 50 - 40 - 50 = 220.
        twitterButton = Sprite2.createFromImageScaled(8, "backButton", (int) (GameManager.screenWidth / 2 - facebookImage.getWidth() / 2 - (twitterImage.getWidth() * 1f) / 2 - 50), (int) (GameManager.screenHeight - (twitterImage.getHeight() * 1f) / 2 - 250), twitterImage, 1);
        // This mirrors the left icon's placement on the right, adding the same three terms instead
        // of subtracting them.
        instagramButton = Sprite2.createFromImageScaled(9, "backButton", (int) (GameManager.screenWidth / 2 + facebookImage.getWidth() / 2 + (instagramImage.getWidth() * 1f) / 2 + 50), (int) (GameManager.screenHeight - (instagramImage.getHeight() * 1f) / 2 - 250), instagramImage, 1);
    }

    /**
     * Disposes each button that exists and nulls it, so a second call does nothing harmful.
     */
    @Override
    public void release() {
        if (signInButton != null) signInButton.dispose();
        signInButton = null;

        if (backButton != null) backButton.dispose();
        backButton = null;

        if (signInAltButton != null) signInAltButton.dispose();
        signInAltButton = null;

        if (facebookButton != null) facebookButton.dispose();
        facebookButton = null;

        if (twitterButton != null) twitterButton.dispose();
        twitterButton = null;

        if (instagramButton != null) instagramButton.dispose();
        instagramButton = null;

        if (moreGamesButton != null) moreGamesButton.dispose();
        moreGamesButton = null;

        if (creditsTextButton != null) creditsTextButton.dispose();
        creditsTextButton = null;

        if (rateUsButton != null) rateUsButton.dispose();
        rateUsButton = null;
    }

    @Override
    public void updateLogic() {
        backButton.decayFlash();
        signInButton.decayFlash();
        signInAltButton.decayFlash();
        facebookButton.decayFlash();
        twitterButton.decayFlash();
        instagramButton.decayFlash();
        moreGamesButton.decayFlash();
        creditsTextButton.decayFlash();
        rateUsButton.decayFlash();
    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float gameTime) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        // The background is drawn first, centred on the screen, so everything after it lies on
        // top.
        Bitmap.drawBitmapCentered(spriteBatch, GameManager.screenWidth / 2, GameManager.screenHeight / 2, background);
        // The image and label are chosen at each draw from the live sign-in state, so they switch
        // as soon as that state changes.
        if (DeviceInitializer.isSignedIn()) {
            Bitmap.drawBitmapCenteredScaled(spriteBatch, signInButton.getX(), signInButton.getY(), 1, 1, remoteGreenImage);
            // The label is drawn at 0.6 scale, so the half text width is scaled by 0.6 to centre
            // it on the button x. It sits half the image height plus a scaled half line height
            // from the button centre.
            Bitmap.goodFont.drawText(spriteBatch, "Sign OUT", signInButton.getX() - (Bitmap.goodFont.measure("Sign OUT") / 2) * 0.6f, signInButton.getY() + remoteImage.getHeight() / 2 + (Bitmap.goodFont.getLineHeight() / 2) * 0.6f, 0.6f);
        } else {
            Bitmap.drawBitmapCenteredScaled(spriteBatch, signInButton.getX(), signInButton.getY(), 1, 1, remoteImage);
            Bitmap.goodFont.drawText(spriteBatch, "Sign IN", signInButton.getX() - (Bitmap.goodFont.measure("Sign IN") / 2) * 0.6f, signInButton.getY() + remoteImage.getHeight() / 2 + (Bitmap.goodFont.getLineHeight() / 2) * 0.6f, 0.6f);
        }
        backButton.draw(spriteBatch);
        facebookButton.draw(spriteBatch);
        twitterButton.draw(spriteBatch);
        instagramButton.draw(spriteBatch);
        moreGamesButton.draw(spriteBatch);
        creditsTextButton.draw(spriteBatch);
        rateUsButton.draw(spriteBatch);
        // The ad badge sits 15 pixels past the right half of the more-games button and 10 less in
        // y.
        Bitmap.drawBitmapCentered(spriteBatch, GameManager.screenWidth / 2 + (moreGamesButton.width / 2) + 15, moreGamesButton.getY() - 10, adImage);
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }


    @Override
    public void keyPressed(int keyCode) {
    }

    @Override
    public void keyReleased(int keyCode) {
    }

    /**
     * Presses only show a pending ad, and the first button hit wins.
     */
    @Override
    public void pointerPressed(int id, int x, int y) {


        if (backButton.contains(x, y)) {
            GameAdController.showPendingAd();
        } else if (creditsTextButton.contains(x, y)) {
            GameAdController.showPendingAd();
        } else {
            // Only the toggle sprite matching the current sign-in state is tested, and a hit
            // returns before the social and text buttons are checked.
            if (DeviceInitializer.isSignedIn()) {
                if (signInButton.contains(x, y)) {
                    GameAdController.showPendingAd();
                    return;
                }
            } else {
                if (signInAltButton.contains(x, y)) {
                    GameAdController.showPendingAd();
                    return;
                }
            }
            if (facebookButton.contains(x, y)) {
                GameAdController.showPendingAd();
            } else if (twitterButton.contains(x, y)) {
                GameAdController.showPendingAd();
            } else if (instagramButton.contains(x, y)) {
                GameAdController.showPendingAd();
            } else if (moreGamesButton.contains(x, y)) {
                GameAdController.showPendingAd();
            } else if (rateUsButton.contains(x, y)) {
                GameAdController.showPendingAd();
            }
        }
    }

    /**
     * Releases carry the actions; back and credits return at once, so nothing below runs for them.
     */
    @Override
    public void pointerReleased(int id, int x, int y) {
        if (backButton.contains(x, y)) {
            GameAdController.onSceneEvent(508);
            return;
        } else if (creditsTextButton.contains(x, y)) {
            GameAdController.onSceneEvent(502);
            return;
        } else {
            // Signing out is done on the input thread and is saved as a false connect preference.
            if (DeviceInitializer.isSignedIn()) {
                if (signInButton.contains(x, y)) {
                    DeviceInitializer.signOut();
                    GameStorage.save("shouldConnectGPGS", "false");
                    return;
                }
            } else {
                if (signInAltButton.contains(x, y)) {
                    // Signing in runs on a new thread, and the true preference is saved only after
                    // signIn() returns on that thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceInitializer.signIn();
                            GameStorage.save("shouldConnectGPGS", "true");
                        }
                    });
                    t.start();
                    return;
                }
            }
            // The remaining buttons each open an external page through PlatformService.
            if (facebookButton.contains(x, y)) {
                PlatformService.openUrl("https://facebook.com/ExampleStudio");
            } else if (twitterButton.contains(x, y)) {
                PlatformService.openUrl("https://twitter.com/ExampleStudio");
            } else if (instagramButton.contains(x, y)) {
                PlatformService.openUrl("https://www.instagram.com/examplestudio");
            } else if (moreGamesButton.contains(x, y)) {
                if (PlatformService.isAndroid())
                    PlatformService.openUrl("https://play.google.com/store/apps/dev?id=0000000000000000000");
                else
                    PlatformService.openUrl("https://play.google.com/store/apps/dev?id=0000000000000000000");
            } else if (rateUsButton.contains(x, y)) {
                // Android gets a store-app link, and other platforms get the web address of the
                // same listing.
                if (PlatformService.isAndroid())
                    PlatformService.openUrl("market://details?id=com.example.storyapp");
                else
                    PlatformService.openUrl("https://play.google.com/store/apps/details?id=com.example.storyapp");
            }
        }
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void handleSwipe(int dir, int velocity) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void userInputReceived(int tag, String input) {

    }

    @Override
    public void userSelectionReceived(int tag, int index, String[] buttons) {

    }
}
