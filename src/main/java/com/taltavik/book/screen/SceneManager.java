/*
 * Singleton that turns the current book entry's script into named BlockPlayers and drives
 * whichever player is current. The constructor relies on its call order: it creates the
 * collections, parses the script with the ScriptLexer/ScriptParser pair while
 * CinematicScriptListener gathers action lists, wraps each list in a player, then lets
 * restoreState pick the starting player before starting it and preloading its assets. Each update
 * checks whether the current player has finished and, if so, goToBlock switches to the player
 * named by its lastText. A player starts at once only when its asset is ready or ads are paused;
 * otherwise it waits for a download result to arrive through onResult. Rendering, text, key and
 * touch input are forwarded to the current player.
 */
package com.taltavik.book.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.book.action.BaseAction;
import com.taltavik.book.action.SaveStateAction;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.cinematic.script.CinematicScriptListener;
import com.taltavik.core.GameApplication;
import com.taltavik.core.GameStorage;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SetIterator;
import com.taltavik.animation.RotatingSpineActor;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.credits.GameScreen;
import com.taltavik.riextensions.assetbundle.AssetBundleManager;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;
import com.raldabex.parser.ScriptLexer;
import com.raldabex.parser.ScriptParser;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CodePointCharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneManager implements DownloadProgressDialog.ResultListener {
    /**
     * Assigned by the constructor; getInstance returns null before the first construction and
     * after disposeInstance or clearInstance.
     */
    private static SceneManager instance;
    public MapWrapper<String, RotatingSpineActor> assets;
    boolean disposing = false;
    /**
     * The running player; BlockPlayer.update reads its blockId when a player runs out of actions.
     */
    public BlockPlayer currentBlock;
    /**
     * Players keyed by the block names found in the script.
     */
    private MapWrapper<String, BlockPlayer> blocks;

    /**
     * Its start method is called every time a player starts through goToBlock or onResult.
     */
    private SaveStateAction historyStack;
    /**
     * Replaced in loadBlocks by the listener's map, whose key order decides which block is used as
     * the first-block fallback in restoreState.
     */
    private Map<String, ObjectList<BaseAction>> blockLists;
    private CinematicScriptListener scriptListener;

    public SceneManager() {
        // The instance is published before anything else runs, so code reached during construction
        // can already call getInstance.
        instance = this;
        initCollections();
        loadScript();
        loadBlocks();
        restoreState();
        // Runs after restoreState so the restored blockIndex is the one that starts.
        currentBlock.startBlock();
        AssetDownloadManifest.pendingAsset = currentBlock.blockId;
        preloadBlocks(currentBlock.blockId);
    }

    public static void disposeInstance() {
        if (instance != null) {
            instance.dispose();
        }
        instance = null;
    }

    /**
     * Unlike disposeInstance, this drops the reference without disposing anything.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static SceneManager getInstance() {
        return instance;
    }

    /**
     * max is checked before min, so when min exceeds max the result is min. For example, clamp(5,
     * 0, 1) gives 1.
     */
    public static float clamp(float value, float min, float max) {
        if (value > max) {
            value = max;
        }
        if (value < min) {
            value = min;
        }
        return value;
    }

    /**
     * The percent is clamped to 0..1 first: lerp(10, 20, 0.25) gives 12.5, and lerp(10, 20, 1.5)
     * gives 20.
     */
    public static float lerp(float from, float to, float percent) {
        percent = clamp(percent, 0.0F, 1.0F);
        return from + (to - from) * percent;
    }

    /**
     * Spaces are removed and the current entry's name plus "_" is prefixed, so key "Block One" in
     * entry "Story" becomes "Story_BlockOne". With dispose set, playSound is called and false is
     * returned. Otherwise the result is playSound's answer. A null key makes replace throw; the
     * exception is printed, and because the key is still null, true is returned without calling
     * playSound.
     */
    public static boolean tryLoad(String key, boolean play, boolean dispose, DownloadProgressDialog.ResultListener listener) {
        boolean ret = false;
        try {
            key = key.replace(" ", "");
            key = BookLibrary.getInstance().getCurrentEntry().getName() + "_" + key;
            if (dispose) {
                PlatformService.playSound(key, play, dispose, listener);
                return ret;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (key == null || PlatformService.playSound(key, play, dispose, listener)) {
            ret = true;
        }
        return ret;
    }

    public void dispose() {
        if (disposing == false) {
            disposing = true;
            if (blocks != null) {
                SetIterator<String> it = blocks.keyIterator();
                while (it.moveNext()) {
                    if (blocks.get(it.getCurrent()) != null) {
                        blocks.get(it.getCurrent()).dispose();
                    }
                }
                blocks.clear();
            }
            blocks = null;
            if (currentBlock != null) {
                currentBlock.dispose();
            }
            currentBlock = null;
            assets = null;
            historyStack = null;
            if (blockLists != null) {
                blockLists.clear();
            }
            blockLists = null;
            if (scriptListener != null) {
                scriptListener.dispose();
            }
            scriptListener = null;
            disposing = false;
        }
    }

    /**
     * Must run before loadBlocks, which fills blocks; the empty blockLists created here is
     * replaced there.
     */
    public void initCollections() {
        blocks = new MapWrapper<>();
        assets = new MapWrapper<>();
        historyStack = new SaveStateAction(22);
        blockLists = new HashMap<>();
    }

    /**
     * The action path is read from internal assets, or from local storage when no internal file
     * exists. The listener is attached before parser.script() runs, so the whole script is
     * collected during that single call.
     */
    private void loadScript() {
        scriptListener = new CinematicScriptListener();
        FileHandle internalFileHandle;
        internalFileHandle = Gdx.files.internal(BookLibrary.getInstance().getCurrentEntry().getActionPath());
        if (!internalFileHandle.exists())
            internalFileHandle = Gdx.files.local(BookLibrary.getInstance().getCurrentEntry().getActionPath());
        CodePointCharStream inputStream = CharStreams.fromString(internalFileHandle.readString());
        ScriptLexer lexer = new ScriptLexer(inputStream);
        ScriptParser parser = new ScriptParser(new CommonTokenStream(lexer));
        parser.addParseListener(scriptListener);
        parser.script();
    }

    /**
     * Each player receives the listener's own list object for its block, and the map key serves as
     * both the lookup key and the player's name.
     */
    private void loadBlocks() {
        blockLists = scriptListener.getCommandBlocks();
        for (Map.Entry<String, ObjectList<BaseAction>> entry : blockLists.entrySet()) {
            BlockPlayer player = new BlockPlayer(entry.getKey(), entry.getValue());
            blocks.put(entry.getKey(), player);
        }
    }

    private void restoreState() {
        // Only a value of 1 tries to restore saved progress, and only for an entry that is not
        // unlocked; every other path starts the first block at index 0.
        switch (Transition.finished) {
            case 1:
                if (!BookLibrary.getInstance().getCurrentEntry().isUnlocked()) {
                    JSONObject blockState;
                    JSONObject sceneState;
                    JSONObject musicState;
                    // The saved JSON is keyed by page number and needs BLOCKSTATE, SCENESTATE and
                    // MUSICSTATE objects. A parse failure is printed, and the first-block
                    // fallback is used if no block was restored.
                    String stateObject = GameStorage.read("" + BookLibrary.getInstance().getCurrentEntry().getPageNumber(), "null");

                    try {
                        blockState = new JSONObject(stateObject).getJSONObject("BLOCKSTATE");
                        sceneState = new JSONObject(stateObject).getJSONObject("SCENESTATE");
                        musicState = new JSONObject(stateObject).getJSONObject("MUSICSTATE");
                        // A blockID that names no player leaves currentBlock null, and the next
                        // line then fails with an exception that the JSONException handler does
                        // not catch.
                        currentBlock = blocks.get("" + blockState.get("blockID"));
                        currentBlock.blockIndex = blockState.getInt("cmdIDX");
                        BaseAction.alpha = (float) sceneState.getDouble("alpha");
                        String file = musicState.getString("music");
                        // The stored string "null" means no music; any other name starts playing.
                        switch (file) {
                            case "null":
                                break;
                            default: {
                                SoundManager.playMusic(1.0F, file, -1);
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reaching past this check means nothing was restored, so the fallback below
                    // picks the first block.
                    if (currentBlock != null) {
                        break;
                    }
                }
                // The first key in blockLists' key-set order is used; a script with no blocks has
                // no first key, and the array access throws.
                currentBlock = blocks.get(blockLists.keySet().toArray()[0].toString());
                currentBlock.blockIndex = 0;
                break;
            default:
                currentBlock = blocks.get(blockLists.keySet().toArray()[0].toString());
                currentBlock.blockIndex = 0;
        }
    }

    /**
     * The finished check runs before updating, so a flag raised during one update is acted on in
     * the next frame, and the new player is updated in that same call.
     */
    public void update() {
        if (currentBlock.isFinished()) {
            goToBlock(currentBlock.lastText);
        }
        currentBlock.update();
    }

    public void goToBlock(String blockID) {
        // pendingAsset names the outgoing player when onLevelsLoaded runs, and only then is
        // currentBlock switched.
        AssetDownloadManifest.pendingAsset = currentBlock.blockId;
        AssetDownloadManifest.onLevelsLoaded();
        currentBlock = blocks.get(blockID);
        // The checks short-circuit: tryLoad, which plays and reports back to this listener, is
        // tried only when the prefixed asset is not yet marked downloaded. The player still
        // becomes current when none of these hold, but it is not started until onResult starts it.
        if (AssetDownloadManifest.isDownloaded(BookLibrary.getInstance().getCurrentEntry().getName() + "_" + currentBlock.blockId) || tryLoad(currentBlock.blockId, true, false, this) || GameAdController.adsPaused) {
            currentBlock.startBlock();
            historyStack.start();
            preloadBlocks(currentBlock.blockId);
        } else if (!GameApplication.instance.platform.isSupported() && !AssetBundleManager.waitingForInternet) {
            GameScreen.getInstance().showNoInternetDialog();
        }
    }

    /**
     * Each distinct asset name in the block's level data is passed once to tryLoad without
     * playing; for the list a, b, a, tryLoad runs for a and b only. Any exception, such as a block
     * with no level data, is printed, and preloading stops.
     */
    private void preloadBlocks(String blockName) {
        try {
            String[] assetList = (String[]) AssetDownloadManifest.levelData.get(blockName).assetList.toArray();
            ObjectList<String> trackedAssets = new ObjectList<String>();
            for (int i = 0; i < assetList.length; i++) {
                if (!trackedAssets.contains(assetList[i])) {
                    tryLoad(assetList[i], false, false, this);
                    trackedAssets.add(assetList[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void render(PolygonSpriteBatch g) {
        currentBlock.render(g);
    }

    public void handleText(String name) {
        currentBlock.handleText(name);
    }

    public void onAction(int e) {

    }

    /**
     * Code 172 raises scene event 500, code 117 is passed to the current player, and every other
     * code is ignored.
     */
    public void onKeyEvent(int e) {
        switch (e) {
            case 172:
                GameAdController.onSceneEvent(500);
                break;
            case 117: {
                currentBlock.handleInt(e);
            }
            break;
        }
    }

    public void onTouchDown(int x, int y, int pointerId) {

    }

    public void onTouchEvent(int x, int y, int pointerId) {
        currentBlock.handleThreeInts(x, y, pointerId);
    }

    /**
     * Actions are compared case-insensitively. "ok" starts the block, "downloaded" does nothing,
     * "nointernet" leaves the scene, "hide" retries with play, and any other action retries
     * without play.
     */
    @Override
    public void onResult(String action, String assetName, String extra) {
        try {
            // Each branch lowercases the action again; an exception thrown anywhere in this method
            // is printed and swallowed.
            if (action.toLowerCase().equals("ok")) {
                currentBlock.startBlock();
                historyStack.start();
                preloadBlocks(currentBlock.blockId);
                // The asset is recorded as downloaded only after the player has started and
                // preloading has begun.
                AssetDownloadManifest.trackDownloadedAsset(assetName);
            } else if (action.toLowerCase().equals("downloaded")) {
            } else if (action.toLowerCase().equals("nointernet")) {
                GameAdController.saveGamePlayViewState(false);
                GameAdController.onSceneEvent(508);
            } else if (action.toLowerCase().equals("hide")) {
                // The player starts only if the retry with play succeeds; otherwise it stays
                // current but idle.
                if (tryLoad(currentBlock.blockId, true, false, this)) {
                    currentBlock.startBlock();
                    historyStack.start();
                    preloadBlocks(currentBlock.blockId);
                    AssetDownloadManifest.trackDownloadedAsset(assetName);
                }
            } else if (tryLoad(currentBlock.blockId, false, false, this)) {
                currentBlock.startBlock();
                historyStack.start();
                preloadBlocks(currentBlock.blockId);
                AssetDownloadManifest.trackDownloadedAsset(assetName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
