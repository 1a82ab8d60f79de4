/*
 * Shows a scrolling credits screen: the constructor sets the fonts, builds a tree of sections,
 * text lines and a social button row, and lays it out once from scrollY. Each logic update moves
 * scrollY by the speed multiplier plus the latest drag delta, lays the tree out again and sends it
 * back to the bottom edge when it leaves the screen. The pointer handlers share pressedPointerId,
 * dragPointerId, dragStartY and dragDelta to tell a back-button press from a drag. Releasing the
 * back button or pressing the back key sets autoScroll, and after that every update calls
 * goToMenu.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.Bootstrap;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.Sprite2;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.Transition;
import com.taltavik.riextensions.feedback.FeedbackStore;
import com.taltavik.riextensions.utilities.Utils;

public class CreditsScreen extends Canvas {


    public static int sessionId = 0;
    public static String sessionName = null;
    public static void resetStatics(){
        sessionId = CreditsScreen.sessionId = 0;
        sessionName = null;
    }
    public static void warmUp() {

    }

    boolean disposing = false;

    /**
     * Disposes each owned object and nulls its field; the null checks let a second call skip
     * fields already cleared, and the disposing flag returns early if release is re-entered while
     * running.
     */
    @Override
    public void release() {
        if (disposing) {
            return;
        }
        disposing = true;

        if (creditsList != null) {
            creditsList.dispose();
        }
        creditsList = null;

        if (socialButtons != null) {
            socialButtons.dispose();
        }
        socialButtons = null;

        if (background != null) {
            background.dispose();
        }
        background = null;

        if (backButton != null) {
            backButton.dispose();
        }
        backButton = null;

        if (privacyButton != null) {
            privacyButton.dispose();
        }
        privacyButton = null;

        disposing = false;
    }

    /**
     * Pointer that pressed the back button; a negative sentinel means none, so only that pointer's
     * release sets autoScroll.
     */
    private int pressedPointerId = -999;
    /**
     * Amount subtracted from scrollY each update; keys double or negate it, and releasing them
     * sets it back to 1.
     */
    private float scrollSpeedMultiplier;
    private float scrollY;
    /**
     * Static, so it reads screenHeight once when the class is initialised, not once per screen
     * instance.
     */
    public final static float startScrollY = GameManager.screenHeight * 0.7f;
    private CountdownTimer autoScrollTimer;
    /**
     * Once true, updateLogic stops scrolling and calls goToMenu on every update.
     */
    private boolean autoScroll;

    private CreditsItem creditsList;
    private ButtonRow socialButtons;

    private Bitmap background;
    private Sprite2 backButton;
    private Sprite2 privacyButton;

    private Vector32 privacyPoint;
    private boolean showPrivacy;

    private float dragStartY;
    /**
     * Vertical pointer movement since the previous drag event.
     */
    private float dragDelta;
    private int dragPointerId;

    /**
     * Two-second guard on the privacy button: a tap starts it, each update ticks it, and it is
     * paused once tick() returns true; taps while it runs are ignored.
     */
    CountdownTimer fadeTimer = new CountdownTimer(2.0f);

    public CreditsScreen() {
        super();

        canvasId = 502;
        scrollSpeedMultiplier = 1;
        scrollY = startScrollY;

        // Bitmaps created between here and restorePacking are loaded with packing turned off.
        Bitmap.setPacking(Bitmap.Packing.NONE);

        // Fonts must be set before buildCreditsList, because its first layout reads each font's
        // line height.
        initFonts();
        buildCreditsList();
        initButtons();

        autoScrollTimer = new CountdownTimer(0.05f);
        autoScroll = false;

        Bitmap.restorePacking();
    }

    /**
     * Sets the shared static fonts: headings get a gap of 10 below them and text lines a gap of 5.
     * A load failure is printed and not rethrown, so the constructor carries on.
     */
    private void initFonts() {
        try {
            CreditsSection.configure(new BitmapFont("Images/GUI/Credits/headingFont"), 10);
            TextLine.setFont(new BitmapFont("Images/GUI/Credits/contentFont"), 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildCreditsList() {

        CreditsItem virtualLifeInteractive = new CreditsSection("Virtual Life Interactive");
        // The blank line and the version number are added only on Android and iOS.
        if(PlatformService.isAndroid() || PlatformService.isIOS()) {
            virtualLifeInteractive.addChild(new TextLine(" "));
            virtualLifeInteractive.addChild(new TextLine("Version " + Utils.getVersion()));
        }

        CreditsItem disclaimer = copyrightPage();
        CreditsItem credits = creditsPage();

        CreditsSection socialTextHeading = new CreditsSection("FOLLOW US ON");

        Sprite2 socialSprites[] = {
            Sprite2.createFromImageSized(0, 190, 100, new Bitmap("Images/GUI/Credits/fb.png")),
            Sprite2.createFromImageSized(1, 290, 100, new Bitmap("Images/GUI/Credits/twitter.png"))
        };

        // Kept in a field as well as added to the tree, so pointerPressed can hit-test it
        // directly.
        socialButtons = new ButtonRow(socialSprites);

        // Root section with an empty title; each childless empty section below works as a spacer,
        // one heading line height plus one heading gap tall.
        creditsList = new CreditsSection("");
        creditsList.addChild(virtualLifeInteractive);
        creditsList.addChild(new CreditsSection(""));
        creditsList.addChild(disclaimer);
        creditsList.addChild(new CreditsSection(""));
        creditsList.addChild(credits);
        creditsList.addChild(new CreditsSection(""));
        creditsList.addChild(socialTextHeading);
        creditsList.addChild(new CreditsSection(""));
        creditsList.addChild(socialButtons);
        creditsList.addChild(new CreditsSection(""));
        creditsList.addChild(new CreditsSection("THANKS FOR PLAYING!!"));

        // Lays the tree out once so positions are set before the first paint.
        creditsList.layout((int) scrollY);

    }

    @Override
    public void updateLogic() {

        if (fadeTimer.tick()) {
            fadeTimer.pause();
        }

        if (autoScroll) {
            goToMenu();
        } else {
            // Each update moves the list up by the multiplier and adds the last drag delta.
            // dragDelta is cleared once applied, so a pointer held still stops the manual scroll.
            scrollY -= scrollSpeedMultiplier;
            // manual scroll
            scrollY += 1 * dragDelta;
            dragDelta = 0.0f;
            // Worked example: scrollY 500, multiplier 1 and dragDelta 12 give 511, so the list
            // moves down 11. The checks below read the layout just made, so a reset scrollY only
            // shows after the next update's layout.
            creditsList.layout(scrollY);
            // If the list has scrolled fully off the top, or (next check) its top has gone past
            // the bottom edge, scrollY is reset so the list comes back in from the bottom edge.
            if (creditsList.getBottom() < 0) {
                scrollY = (int) GameManager.screenHeight;
            }
            if (creditsList.getY() > GameManager.screenHeight) {
                scrollY = (int) GameManager.screenHeight;
            }
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, float wt) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

        // Centres the background; e.g. a screen 1280 wide and a bitmap 1024 wide give x = 640 -
        // 512 = 128.
        Bitmap.drawBitmapAt(g, background, GameManager.screenWidth / 2 - (background.getWidth() / 2), GameManager.screenHeight / 2 - (background.getHeight() / 2));
        creditsList.draw(g);
        backButton.draw(g);

        if (showPrivacy) {
            privacyButton.draw(g);
        }
    }

    /**
     * One key leaves at once; one doubles the multiplier on each press; the other negates and
     * doubles it, so repeated presses go 1, -2, 4, -8 and flip the direction each time.
     */
    @Override
    public void keyPressed(int key) {
        switch (key) {
            case 101:
                goToMenu();
                break;
            case 114:
                scrollSpeedMultiplier *= 2;
                break;
            case 115:
                scrollSpeedMultiplier = -scrollSpeedMultiplier * 2;
                break;

        }
    }

    @Override
    public void keyReleased(int key) {
        // Releasing either speed key restores the normal speed of 1, whatever the presses built
        // up.
        switch (key) {
            case 114:
            case 115: {
                scrollSpeedMultiplier = 1;
            }
            break;
        }
    }

    @Override
    public void pointerPressed(int id, int x, int y) {

        // Social buttons are hit-tested first; ids 0 and 1 match the sprite ids given in
        // buildCreditsList, and a miss falls to default.
        int buttonId = socialButtons.findButtonAt(x, y);
        switch (buttonId) {
            case 0: {
                PlatformService.openUrl("https://facebook.com/AcmeStudio");
            }
            break;

            case 1: {
                PlatformService.openUrl("https://twitter.com/AcmeStudio");
            }
            break;

            default:
        }

        // Both pointer ids are cleared first, so only the branch taken below claims this pointer.
        dragPointerId = -99;
        pressedPointerId = -99;
        if (backButton.contains(x, y) == true) {

            pressedPointerId = id;
            // Advances the back button's frame on press; pointerReleased advances it again.
            backButton.nextFrame();

            GameAdController.showPendingAd();

        } else {
            // drag
            dragPointerId = id;
            // Anchors the drag at the press point, so the first drag event's delta is measured
            // from here.
            dragStartY = y;
            dragDelta = 0.0f;
        }

        // Checked on every press, whichever branch ran above; the fadeTimer test blocks another
        // open while that timer is running.
        if (showPrivacy && privacyButton.contains(x, y) && !fadeTimer.isRunning()) {
            fadeTimer.start();
            GameAdController.showPendingAd();
            FeedbackStore.open("https://apps.acmestudio.example/PrivacyPolicyGDPR/permission.php", true);
        }

    }

    @Override
    public void pointerReleased(int id, int x, int y) {

        // Only the pointer that pressed the back button sets autoScroll; any release ends a drag.
        if (id == pressedPointerId) {
            backButton.nextFrame();
            autoScroll = true;
        }

        dragDelta = 0.0f;

        pressedPointerId = -99;
        dragPointerId = -99;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {

        if (dragPointerId == id) {
            // Example: dragStartY 400 and y 390 give dragDelta -10, which moves the list 10
            // further up on the next update. Each event overwrites the delta, so only the last one
            // before an update is applied.
            dragDelta = y - dragStartY;
            dragStartY = y;

            // Dragging into the outer margin ends the drag as if released; pressedPointerId is
            // negative while a drag is tracked, so this never sets autoScroll.
            if (isEdgeTouch(x, y)) {
                pointerReleased(id, x, y);
            }
        }

    }

    /**
     * True within 5% of any screen edge; on a screen 1000 pixels tall that is y below 50 or above
     * 950.
     */
    private boolean isEdgeTouch(int x, int y) {
        return (y < (GameManager.screenHeight * 0.05f)
                || y > (GameManager.screenHeight * 0.95f)
                || x < (GameManager.screenWidth * 0.05f)
                || x > (GameManager.screenWidth * 0.95f));
    }

    @Override
    public void handleSwipe(int x, int y) {

    }

    @Override
    public void onBackKey() {
        autoScroll = true;
    }

    @Override
    public void onStringEvent(String name) {

    }

    @Override
    public void onSecondaryEvent(String data) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {
    }

    @Override
    public void userInputReceived(int canvasIndex, String input) {

    }

    @Override
    public void userSelectionReceived(int canvasIndex, int buttonIndex, String[] options) {

    }

    @Override
    public void onDestroy() {
        release();

        Bootstrap.initializeAll();

        Bitmap.unloadPackage("/Images/GUI/Credits/package");
        CreditsSection.clearFont();
        TextLine.clearFont();
        Bitmap.unloadAllPackages();
        Transition.dispose();
    }

    private CreditsItem privacyPolicyPage() {
        CreditsItem privacyPolicy = new CreditsSection("Privacy Policy");
        privacyPolicy.addChild(new TextLine("www.acmestudio.example/privacy"));

        return privacyPolicy;
    }

    private CreditsItem disclaimerPage() {
        CreditsItem disclaimer = new CreditsSection("Disclaimer");
        disclaimer.addChild(new TextLine("This software is provided without"));
        disclaimer.addChild(new TextLine("warranty of any kind. Developer"));
        disclaimer.addChild(new TextLine("will not be liable to any damages"));
        disclaimer.addChild(new TextLine("or loss relating to your use"));
        disclaimer.addChild(new TextLine("of this software"));
        disclaimer.addChild(new TextLine("Visit www.acmestudio.example"));
        disclaimer.addChild(new TextLine("for more details"));

        return disclaimer;
    }

    /**
     * Sections are stacked in addChild order, so they appear in the order added at the end, not
     * the order declared.
     */
    private CreditsItem creditsPage() {

        CreditsItem programmersHeading = new CreditsSection("Programmers");
        programmersHeading.addChild(new TextLine("Alex Doe"));
        programmersHeading.addChild(new TextLine("Sam Roe"));
        programmersHeading.addChild(new TextLine(""));

        CreditsItem artists = new CreditsSection("Artists");
        artists.addChild(new TextLine("Jordan Poe"));
        artists.addChild(new TextLine(""));

        CreditsSection writersHeading = new CreditsSection("Writer");
        writersHeading.addChild(new TextLine("Casey Lane"));
        writersHeading.addChild(new TextLine(""));

        CreditsSection musicHeading = new CreditsSection("Music & Sounds");
        musicHeading.addChild(new TextLine("End of Days"));
        musicHeading.addChild(new TextLine("www.purple-planet.com"));
        musicHeading.addChild(new TextLine(""));
        musicHeading.addChild(new TextLine("www.zapsplat.com"));
        musicHeading.addChild(new TextLine(""));
        musicHeading.addChild(new TextLine("Sneaky Snitch"));
        musicHeading.addChild(new TextLine("Danger Storm"));
        musicHeading.addChild(new TextLine("Funky One"));
        musicHeading.addChild(new TextLine("Fluffing Duck"));
        musicHeading.addChild(new TextLine("Funky Chunk"));
        musicHeading.addChild(new TextLine("Feelin Good"));
        musicHeading.addChild(new TextLine("Scheming Weasel faster"));
        musicHeading.addChild(new TextLine("incompetech.com/music"));
        musicHeading.addChild(new TextLine(""));
        musicHeading.addChild(new TextLine(""));

        CreditsSection qaTeam = new CreditsSection("Quality Assurance");
        qaTeam.addChild(new TextLine("Morgan Hale"));
        qaTeam.addChild(new TextLine("Riley Quinn"));
        qaTeam.addChild(new TextLine(""));

        CreditsSection others = new CreditsSection("Special Thanks to");
        others.addChild(new TextLine("libGDX"));
        others.addChild(new TextLine("Blender"));
        others.addChild(new TextLine("Audacity"));
        others.addChild(new TextLine(""));

        CreditsItem credits = new CreditsSection("CREDITS");
        credits.addChild(new CreditsSection(""));
        credits.addChild(programmersHeading);
        credits.addChild(artists);
        credits.addChild(writersHeading);
        credits.addChild(qaTeam);
        credits.addChild(musicHeading);
        credits.addChild(others);

        return credits;

    }

    private CreditsItem copyrightPage() {

        CreditsItem copy = new CreditsSection("Copyright 2019");
        copy.addChild(new TextLine("~Acme Studio Inc."));
        copy.addChild(new TextLine(""));
        copy.addChild(new TextLine("Virtual Life Interactive|"));
        copy.addChild(new TextLine(""));
        copy.addChild(new TextLine("Game characters, Acme Studio"));
        copy.addChild(new TextLine("and logo are copyrights of"));
        copy.addChild(new TextLine("Acme Studio Inc."));
        copy.addChild(new TextLine("and are protected by"));
        copy.addChild(new TextLine("copyrights and trademark laws."));
        copy.addChild(new TextLine(""));
        copy.addChild(new TextLine("All rights reserved"));

        CreditsSection taltaVik = new CreditsSection("Acme Studio");
        CreditsItem infoSupport = new CreditsSection("Info and Support");
        infoSupport.addChild(new TextLine("www.acmestudio.example"));
        infoSupport.addChild(new TextLine("support@acmestudio.example"));

        CreditsItem privacyPolicy = privacyPolicyPage();
        CreditsItem disclaimer = disclaimerPage();

        CreditsItem pageSection = new CreditsSection("");
        pageSection.addChild(copy);
        pageSection.addChild(new CreditsSection(""));
        pageSection.addChild(taltaVik);
        pageSection.addChild(new CreditsSection(""));
        pageSection.addChild(infoSupport);
        pageSection.addChild(new CreditsSection(""));
        pageSection.addChild(privacyPolicy);
        pageSection.addChild(new CreditsSection(""));
        pageSection.addChild(disclaimer);

        return pageSection;
    }

    // load the background and create the back and privacy buttons
    private void initButtons() {

        GuiAssets.loadBackButtons();

        background = new Bitmap("Images/GUI/Credits/creditsBG.png");
        // x and y are half the scaled size plus a 10-pixel margin from the left and bottom edges;
        // e.g. an image 200 wide gives x = 200 * 0.6 / 2 + 10 = 70.
        backButton = Sprite2.createFromImageScaled(GameConstants.delayMs,
            "backButton",
            (int) ((GuiAssets.backImage.getWidth() * .6f / 2) + 10),
            (int) (GameManager.screenHeight - (GuiAssets.backImage.getHeight() * .6f / 2) - 10),
            GuiAssets.backImage,
            .6f);

        privacyPoint = new Vector32();
        // The privacy button sits at 9% of the screen width and 10% of its height.
        privacyPoint.x = (int) (0.09f * GameManager.screenWidth);
        privacyPoint.y = (int) (0.1f * GameManager.screenHeight);

        privacyButton = Sprite2.createFromImage(13, (int) privacyPoint.x, (int) privacyPoint.y, new Bitmap("Images/privacyPolicy.png"), 100, 100);

    }

    private void goToMenu() {
        GameAdController.onSceneEvent(300);
    }
}
