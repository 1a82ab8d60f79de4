/*
 * Runs the top-level game screen. Every update, paint and input call goes to the current GameState
 * when one is set. When currentState is null, the screen drives the map, camera, HUD overlay and
 * back button itself. States are kept in static fields shared with the rest of the program.
 * setState swaps them by calling onExit on the old one, then onEnter on the new one. Construction
 * enters a LoadingScreen at once. A level runs in this order: loadGameData fills the map,
 * startActiveLevel adds activeLevel, and then resetLevelState points the camera and controls at
 * it.
 */
package com.taltavik.newgameproject.credits;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.config.DebugLogger2;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.config.TouchArrowPad;
import com.taltavik.core.Bitmap;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.Bootstrap;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.EntityListener;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.GameState;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.ResourceManager;
import com.taltavik.entity.Sprite2;
import com.taltavik.book.screen.BookMenu;
import com.taltavik.book.screen.Transition;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.CinematicManager;
import com.taltavik.entity.input.ControlManager;
import com.taltavik.shader.ShaderManager;
import com.taltavik.newgameproject.EffectEntity;
import com.taltavik.newgameproject.EffectsEntity;
import com.taltavik.newgameproject.EntityCreator;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.StoryAnalytics;
import com.taltavik.newgameproject.screens.GameplayScreen;
import com.taltavik.newgameproject.screens.LoadingScreen;
import com.taltavik.newgameproject.screens.PauseScreen;

public class GameScreen extends Canvas implements EntityListener {

    /**
     * A null value here puts the screen in map mode, where updateLogic, paint, paintGUI and the
     * pointer handlers work on MapManager, CameraManager and the HUD directly.
     */
    public static GameState currentState;
    public static GameState gameplayState, pauseState, tutorialState, optionsState, settingsState;
    public static GameplayScreen levelSelectState;
    public static BookMenu stageSelectState;
    public static GameObject activeLevel;
    private static GameState mainMenuState, helpState;
    /**
     * This is set by the constructor and cleared by clearStates and disposeStates. initMainMenu
     * and initSelectionStates pass it to the states they build, so those states receive null if
     * they are built before a GameScreen exists.
     */
    private static GameScreen instance;
    /**
     * Only initHud creates this. releaseAssets, keyPressed and keyReleased call it without a null
     * check, so initHud must run before those paths are reached.
     */
    private static Transition hudOverlay;
    public static boolean levelRunning = false;
    /**
     * Re-entry guard for release, so a nested call made while the overlay is being cancelled does
     * nothing.
     */
    boolean isUpdating = false;
    /**
     * Set by a map-mode release that lands outside the back button, and cleared by a release on
     * it. paintGUI reads it to pick the button's alpha.
     */
    private boolean backPressed = false;
    private Bitmap backButtonImage;
    private final Sprite2 backButton;

    public GameScreen() {
        canvasId = 500;
        // This must come before initMainMenu, which hands instance to the LoadingScreen it
        // creates.
        instance = this;
        initMainMenu();

        ShaderManager.getInstance().loadShader(1);
        backButtonImage = new Bitmap("Images/GUI/Menu/bookLibrary/Misc/back.png");
        // The sprite is used only as the hit area for pointerReleased. Its centre sits at half the
        // 0.6-scaled size plus a 10-pixel margin: a 200x100 image gives x = 60 + 10 = 70 and y =
        // screenHeight - 30 - 10.
        backButton = Sprite2.createFromImageScaled(GameConstants.delayMs,"backButton",(int)(backButtonImage.getWidth() * 0.6f / 2) + 10, (int) (GameManager.screenHeight - backButtonImage.getHeight() * 0.6f / 2 - 10),backButtonImage, 0.6f);
        GameAdController.saveGamePlayViewState(true);

    }

    /**
     * Drops every reference without calling dispose or onExit, so any resources the states hold
     * are left to the caller. disposeStates is the variant that frees them.
     */
    public static void clearStates(){

        currentState = null;
        gameplayState = null;
        pauseState = null;
        tutorialState = null;
        optionsState = null;
        settingsState = null;
        levelSelectState = null;
        activeLevel = null;

        levelRunning = false;
        mainMenuState = null;
        helpState = null;
        instance = null;
    }

    /**
     * Each field is disposed if set and then nulled, ending with release on the live instance.
     * Every field is null afterwards even if it was already null.
     */
    public static void disposeStates(){

        if(currentState != null) currentState.dispose();
        currentState = null;

        if(gameplayState != null)gameplayState.dispose();
        gameplayState = null;

        if(pauseState != null)pauseState.dispose();
        pauseState = null;

        if(tutorialState != null)tutorialState.dispose();
        tutorialState = null;

        if(optionsState != null)optionsState.dispose();
        optionsState = null;

        if(settingsState != null)settingsState.dispose();
        settingsState = null;

        if(levelSelectState != null)levelSelectState.dispose();
        levelSelectState = null;

        if(mainMenuState != null)mainMenuState.dispose();
        mainMenuState = null;

        if(helpState != null)helpState.dispose();
        helpState = null;

        if(activeLevel != null)activeLevel.dispose();
        activeLevel = null;

        if(instance != null)instance.release();
        instance = null;
    }

    public static GameScreen getInstance() {return instance; }

    /**
     * Registered entities are cleared before loading, so entities from an earlier level do not
     * carry over. The data path comes from the current BookLibrary entry, which must exist.
     * EntityCreator builds the entities, and resetEntities runs once loading finishes.
     */
    public static void loadGameData() {
        MapManager mapManager = MapManager.createInstance();
        MapManager.getInstance().clearRegisteredEntities();
        mapManager.loadMap(
                101,
                new String[] {BookLibrary.getInstance().getCurrentEntry().getDataPath()},
                null,
                ".tex",
                "gameData",
                new EntityCreator());
        mapManager.resetEntities();
    }

    public static void initHud() {
        hudOverlay = new Transition();
    }

    /**
     * Advances one map-mode frame, and updateLogic calls it whenever no state is active. The map
     * frame and its pending entities are updated first, so the viewport sync and HUD update see
     * the new positions.
     */
    public static void releaseAssets() {

        MapManager.getInstance().updateFrame();
        MapManager.getInstance().updatePendingEntities();
        CameraManager.syncViewport();
        hudOverlay.update();
    }

    /**
     * Leaves a running level: entities are cleared, sound is paused and scene event 500 is raised,
     * then the level flag and camera zoom are reset.
     */
    public static void resetToMenu() {

        MapManager.getInstance().clearRegisteredEntities();
        SoundManager.pauseAll();
        GameAdController.onSceneEvent(500);

        levelRunning = false;
        CameraManager.resetZoom();
    }

    /**
     * The old state always gets onExit before the new state gets onEnter. Passing null exits the
     * current state and switches to map mode. Passing the state that is already current calls
     * onExit and then onEnter on that same object.
     */
    public static void setState(GameState state) {

        if (currentState != null) currentState.onExit();
        if (state != null) state.onEnter();

        currentState = state;
    }

    public static void showMainMenu() {
        setState(mainMenuState);
    }

    /**
     * activeLevel must be set beforehand. It is initialised before it is added to the map. The
     * final resetLevelState call makes the camera follow it and applies the focus node's bounds.
     */
    public static void startActiveLevel() {

        activeLevel.init();
        MapManager.getInstance().addEntity(activeLevel);
        activeLevel.primaryAnim.update();
        activeLevel.animator2.onEnter();
        activeLevel.propagateMovement();
        resetLevelState();
    }

    /**
     * Puts a level back to its starting conditions: controls on, zoom reset, every keep-alive
     * cinematic set to state 0, registered entities updated, sound paused and the camera resumed
     * on activeLevel.
     */
    public static void resetLevelState() {

        levelRunning = false;
        ControlManager.activate();
        CameraManager.resetZoom();

        for (Object key : CinematicManager.keepAliveCinematics.keys()){
            // Keys come back as Object and are cast to Integer for the lookup, so any key of
            // another type would throw ClassCastException here.
            CinematicManager.keepAliveCinematics.get((Integer) key).setState(0);
        }

        MapManager.getInstance().updateRegisteredEntities();
        SoundManager.pauseAll();
        CameraManager.resume();
        CameraManager.setFollowTarget(activeLevel);
        CameraManager.applyNodeBounds(CameraManager.getFocusNode());
    }

    /**
     * Both states are built with the current instance, so this needs a constructed GameScreen.
     * Three of the state fields are reset to null here.
     */
    public static void initSelectionStates() {

        tutorialState = new PauseScreen(401, instance);
        optionsState  = null;
        settingsState = null;
        levelSelectState = null;
        stageSelectState = new BookMenu(420, instance);
    }


    @Override
    public void release() {
        if(!isUpdating){
            isUpdating = true;

            // Cancelling the overlay is the only work release does. The static states are left
            // alone; disposeStates handles them.
            if(hudOverlay != null) hudOverlay.cancel();

            isUpdating = false;
        }

    }

    /**
     * Any current state is exited before being replaced. The LoadingScreen is initialised before
     * onEnter, and it is assigned directly rather than through setState.
     */
    private void initMainMenu(){
        if(currentState != null){
            currentState.onExit();
        }
        LoadingScreen.isShowing = true;
        levelRunning = false;
        currentState = new LoadingScreen(400, instance);
        currentState.initialize();
        currentState.onEnter();
    }

    @Override
    public void onEntityRemoved(GameEntity entity){
        DebugManager.logInfo("Entity Destroy Event " + entity.getInstanceIndex());
    }
    @Override
    public void onEntityUpdated(GameEntity entity){
        DebugManager.logInfo("Entity Create Event " + entity.getInstanceIndex());
    }

    @Override
    public void updateLogic() {

        if(EffectsEntity.canvasPool != null)
            DebugStats.watch("VFXPool", EffectsEntity.canvasPool.getCount(EffectsEntity.class));

        if(EffectEntity.canvasPool != null)
            DebugStats.watch("AdditiveVFXPool", EffectEntity.canvasPool.getCount(EffectEntity.class));

        if (currentState != null) {

            currentState.update();

        } else {

            releaseAssets();
        }
    }

    @Override
    public void lateUpdateHook(){

        // The base hook runs first, and the active state's lateUpdate runs after it.
        super.lateUpdateHook();
        if (currentState != null) {
            currentState.lateUpdate();
        }
    }

    @Override
    public void paint(PolygonSpriteBatch g, final float alpha) {

        // Draw depth is only reported while a level object exists.
        if (activeLevel != null){
            DebugStats.watch("drawOrder", activeLevel.zDepth);
        }

        if (currentState != null) {
            currentState.paint(g);
        } else {
            MapManager.getInstance().render(g);
        }
    }

    @Override
    public void paintGUI(final PolygonSpriteBatch g) {

        // The overlay is drawn first, so the state GUI or the back button is drawn over it.
        if (hudOverlay != null){
            hudOverlay.draw(g);
        }

        if (currentState == null) {
            MapManager.getInstance().renderPendingEntities(g);
            CameraManager.renderDebug(g);

            // Drawn faded after a release outside the back button
            if(backPressed){
                // Alpha 150 instead of the 255 used below. This image is drawn at x = 10 with the
                // unscaled half height, using the scale read from the sprite.
                Bitmap.drawBitmapRotated(g, backButtonImage, 10f, GameManager.screenHeight - backButtonImage.getHeight() / 2 - 10, 0, 0, 0, backButton.getScaleX(), backButton.getScaleY(), 150f);
            }else{
                Bitmap.drawBitmapRotated(g, backButtonImage, 10f, GameManager.screenHeight - backButtonImage.getHeight() / 2 - 10, 0, 0, 0, backButton.getScaleX(), backButton.getScaleY(), 255f);

            }


        } else {
            CameraManager.renderDebug(g);
            currentState.paintGUI(g);
        }
    }

    @Override
    public void paint3D(ModelBatch mb) {
    }

    @Override
    public void keyPressed(final int keyCode) {

        // Key code 177 opens the quit dialog and returns before the debug, HUD and state handling
        // below.
        if (keyCode == 177) {
            PlatformService.showDialog(1, "Quit?", "Do you wish to quit?", new String[]{"Yes", "No"});
            return;
        }
        if(DebugManager.topLevelDebug){
            CinematicManager.handleKey(keyCode);
        }
        // Every key except 177 reaches the overlay first, whichever mode the screen is in.
        hudOverlay.onPress(keyCode);
        if (currentState != null) {

            currentState.keyPressed(keyCode);
        } else {

            // While this flag is set, keys in map mode stop here and never reach ControlManager.
            if(TouchArrowPad.active2)
            {
                return;
            }
            ControlManager.pressButton(keyCode);
        }
    }

    @Override
    public void keyReleased(final int keyCode) {

        hudOverlay.onRelease(keyCode);
        if (currentState != null) {
            currentState.keyReleased(keyCode);
        }

        if(TouchArrowPad.active2)
        {
            return;
        }
            // Unlike keyPressed, this runs whether or not a state is active, so ControlManager
            // sees releases even while a state handles the presses.
            ControlManager.releaseButton(keyCode);
    }

    private void onTouchHeld(int frameNo, int x, int y){

    }

    @Override
    public void pointerPressed(final int frameNo, final int x, final int y) {

        // Debug cinematic selection only happens in map mode.
        if(DebugManager.topLevelDebug && currentState == null){
            CinematicManager.selectAt(frameNo, x, y);
        }


        if (currentState != null) {

            currentState.pointerPressed(frameNo, x, y);
        } else {
            if (hudOverlay != null){
                hudOverlay.onTouchDown(frameNo, x, y);
            }
            onTouchHeld(frameNo, x, y);
        }
    }

    @Override
    public void pointerReleased(final int frameNo, final int x, final int y) {

        if (currentState != null) {
            currentState.pointerReleased(frameNo, x, y);

        } else {
            // The back button is tested before the HUD, so a release on it opens the quit dialog
            // through onBackKey and the HUD never sees that touch.
            if(backButton.contains(x, y)){
                backPressed = false;
                onBackKey();
                return;
            }
            if (hudOverlay != null){
                hudOverlay.onTouchUp(frameNo, x, y);
            }
            backPressed = true;
        }
    }

    @Override
    public void pointerDragged(final int frameNo, final int x, final int y) {

        if (currentState != null) {
            currentState.pointerDragged(frameNo, x, y);
        }
        // Drags reach ControlManager in map mode, and also while the active state's screenId is
        // 403. In that case both the state and ControlManager receive the drag.
        if(currentState == null || currentState.screenId == 403){
            ControlManager.touch(frameNo,x,y);
        }
    }

    @Override
    public void onBackKey() {

        // The quit dialog opens only in map mode; while a state is active the back key does
        // nothing here.
        if (currentState == null) {
            PlatformService.showDialog(1, "Quit?", "Do you wish to quit?", new String[]{"Yes", "No"});
        }
    }

    @Override
    public void handleSwipe(int direction, int scale) {

    }

    @Override
    public void pause() {

        // 400 is the id given to the LoadingScreen in initMainMenu. Every other case reads
        // SceneManager's current block, which must then be non-null.
        if (currentState != null && currentState.screenId==400){
            StoryAnalytics.reportHomePressed("" + "gameplay", "" + "loading",
                    BookLibrary.getInstance().getCurrentEntry().getBookName(), "" + "null");
        }
        else{
            StoryAnalytics.reportHomePressed("" + "gameplay", "" + "null",
                    BookLibrary.getInstance().getCurrentEntry().getBookName(), SceneManager.getInstance().currentBlock.blockId);

        }

    }

    @Override
    public void resume() {

    }

    @Override
    public void onDestroy() {

        // Teardown order: global resources are disposed, the packing atlases are activated and
        // then cleared, the overlay is released, Bootstrap is reinitialised, sounds are unloaded
        // and transitions are reset.
        levelRunning = false;
        ResourceManager.disposeAll();
        Bitmap.activatePackingAtlases();
        Bitmap.clearPackingAtlases();
        release();
        Bootstrap.initializeAll();
        SoundManager.unloadAll();

        com.taltavik.newgameproject.Transition.resetAll();
    }

    @Override
    public void userInputReceived(final int frameNo, String entityName) {

        // An unknown name is logged, not thrown, and the camera target is left unchanged. The
        // active state still receives the name either way.
        GameEntity g = MapManager.entities.get(entityName);

        if(g == null){
            DebugLogger2.error("Entity Not Found: "+entityName);
        } else {
            CameraManager.setFollowTarget(g);
        }

        if (currentState != null) {
            currentState.userInputReceived(entityName);
        }
    }

    @Override
    public void userSelectionReceived(final int id, final int choice, final String[] eventData) {
        // Id 130 is the dialog raised by showNoInternetDialog and is handled for any choice. Id 1
        // is the quit dialog from keyPressed and onBackKey and is handled only for choice 0. Both
        // lead to the same view-state save and scene event 508.
        if(id == 130) {
            GameAdController.saveGamePlayViewState(false);
            GameAdController.onSceneEvent(508);
        }
        if (id == 1 && choice == 0) {
            GameAdController.saveGamePlayViewState(false);
            GameAdController.onSceneEvent(508);
        }

    }

    public void showStageSelect() {
        // stageSelectState is only built by initSelectionStates. If that has not run, this sets a
        // null state and the screen falls back to map mode.
        GameScreen.setState(stageSelectState);
    }

    public BookMenu getStageSelect() { return stageSelectState; }


    public void showNoInternetDialog(){
        PlatformService.showDialog(130, "No Internet Connection", "Please Connect to Internet in order to Play the Game.", new String[]{"OK"});
    }
}
