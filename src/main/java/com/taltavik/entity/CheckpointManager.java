package com.taltavik.entity;

import com.taltavik.core.ObjectList;
import com.taltavik.book.screen.SceneManager;
import com.taltavik.book.screen.TextButton;
import com.taltavik.book.action.BaseAction;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.TreeLevelData;
import com.taltavik.newgameproject.credits.BookLibraryScreen;

/**
 * Drives the story on its own while active: simulates taps on the library
 * screen, on the first choice of the current block that has not been visited,
 * or on the screen centre, and records the choices seen for each block.
 */
public class CheckpointManager {

    /**
     * Must be set before a state with action type 18 reaches update, because update reads its size
     * in that branch.
     */
    private static ObjectList<TextButton> items;
    private static BaseAction state;

    /**
     * While false, update does nothing at all. advanceLevel clears it after block "second".
     */
    private static boolean active = false;


    /**
     * Called once per frame.
     *
     * FLOW:
     *   1. On the library canvas (508): tap the entry on the library screen.
     *   2. For action type 18: remember all choice labels of the current block and
     *      tap the first unvisited choice; once none is left, advance the level.
     *   3. For action types 19/20/21: tap the centre of the screen.
     */
    public static void update(){

        // Set only when a choice was tapped this frame. If it is still false after the loop, no
        // choice is left unvisited and the level advances.
        boolean isOverlayOpen = false;
        if(active){
            // This canvas check is separate from the action-type branch below, so one frame can
            // send taps from both.
            if (GameManager.currentCanvas != null && GameManager.currentCanvas.canvasId ==508){
                if(BookLibraryScreen.instance != null){
                    if(BookLibraryScreen.instance.bookOverlay ==  BookLibraryScreen.overlay){
                        // The tap point depends on whether the current entry is active. Every tap
                        // is a press followed by a release at the same point, so it completes as a
                        // click.
                        if(BookLibrary.getInstance().getCurrentEntry().isActive()){
                            GameManager.instance.pointerPressed(0,243,384);
                            GameManager.instance.pointerReleased(0,243,384);
                        }else{
                            GameManager.instance.pointerPressed(0,270,447);
                            GameManager.instance.pointerReleased(0,270,447);
                        }
                    }else{
                        GameManager.instance.pointerPressed(0,234,293);
                        GameManager.instance.pointerReleased(0,234,293);
                    }
                }else{
                    GameManager.instance.pointerPressed(0,234,293);
                    GameManager.instance.pointerReleased(0,234,293);
                }
            }

            // ── Choice list: tap the next unvisited item ─────────
            if(state != null && state.actionType == 18 && items.size() != 0){
                TreeLevelData data = null;
                // Reuses the data stored for this block, or starts an empty one the first time the
                // block is seen.
                if (AssetDownloadManifest.levelData.get(SceneManager.getInstance().currentBlock.name) == null) {
                    data = new TreeLevelData();
                } else {
                    data = AssetDownloadManifest.levelData.get(SceneManager.getInstance().currentBlock.name);
                }
                // Persist all current choice labels + find first unvisited
                for (int i = 0; i < items.size(); i++) {

                    // update runs every frame, so this check keeps each label only once in the
                    // block's choices.
                    if(!data.choices.contains(items.get(i).label)){
                        data.choices.add(items.get(i).label);
                    }
                    // The first unvisited choice in list order wins. The break allows at most one
                    // tap per frame, so labels after it are not recorded until a later frame
                    // reaches them.
                    if (isUnvisited(items.get(i))) {
                        // The button's coordinates are truncated to int before tapping.
                        GameManager.instance.pointerPressed(0, (int) items.get(i).panel.skeleton.getRootBone().getWorldX(), (int) items.get(i).panel.skeleton.getRootBone().getWorldY());
                        GameManager.instance.pointerReleased(0, (int) items.get(i).panel.skeleton.getRootBone().getWorldX(), (int) items.get(i).panel.skeleton.getRootBone().getWorldY());
                        isOverlayOpen = true;
                        break;
                    }
                }


                // The data is written back every frame, so the new labels stick. An existing key
                // is removed first and then put again.
                if (AssetDownloadManifest.levelData.get(SceneManager.getInstance().currentBlock.name) == null) {
                    AssetDownloadManifest.levelData.put(SceneManager.getInstance().currentBlock.name, data);
                } else {
                    AssetDownloadManifest.levelData.remove(SceneManager.getInstance().currentBlock.name);
                    AssetDownloadManifest.levelData.put(SceneManager.getInstance().currentBlock.name, data);
                }
                // Only reached with no tap this frame, meaning every listed choice is already
                // visited.
                if (!isOverlayOpen) {
                    advanceLevel();
                }
            }else if(state != null && (state.actionType == 19 || state.actionType == 20 || state.actionType == 21)){
                // ── Tap centre of screen ──
                GameManager.instance.pointerPressed(0,GameManager.screenWidth / 2,GameManager.screenHeight / 2);
                GameManager.instance.pointerReleased(0,GameManager.screenWidth / 2,GameManager.screenHeight / 2);
            }
        }


    }

    /**
     * Called once every choice of the current block has been visited.
     * After block "second" the level data is saved and auto play stops;
     * otherwise the block is marked visited and the next levels are loaded.
     */
    private static void advanceLevel() {
        // Block "second" ends auto play and saves all level data. Any other block is marked
        // visited and the next levels load. Both paths then call saveGamePlayViewState(false) and
        // onSceneEvent(508).
        if (SceneManager.getInstance().currentBlock.name.equals("second")) {
            active = false;
            AssetDownloadManifest.saveLevelData(AssetDownloadManifest.levelData);
            GameAdController.saveGamePlayViewState(false);
            GameAdController.onSceneEvent(508);
        } else {
            AssetDownloadManifest.pendingAsset = SceneManager.getInstance().currentBlock.name;
            AssetDownloadManifest.onLevelsLoaded();
            saveProgress();
            GameAdController.saveGamePlayViewState(false);
            GameAdController.onSceneEvent(508);
        }
    }

    /**
     * Returns true when no visited LevelData exists for the button's label,
     * meaning that choice has not been taken yet.
     */
    private static boolean isUnvisited(TextButton button) {
        // The lookup is keyed by the button label, not by the block name. A label with no entry
        // counts as unvisited.
        if (AssetDownloadManifest.levelData.containsKey(button.label)) {
            return !AssetDownloadManifest.levelData.get(button.label).isVisited;
        }
        return true;
    }

    /** Registers the current BaseAction. */
    public static void setState(BaseAction state) {
        CheckpointManager.state = state;
    }

    /** Registers the current list of choice buttons. */
    public static void setItems(ObjectList<TextButton> items) {
        CheckpointManager.items = items;
    }

    /**
     * Marks the current level's LevelData as isVisited=true.
     * Creates a new LevelData if none exists yet.
     */
    public static void saveProgress(){
        // Leaves exactly one entry for the block, with isVisited true. A new entry also gets its
        // name set.
        if(AssetDownloadManifest.levelData.containsKey(SceneManager.getInstance().currentBlock.name)){
            TreeLevelData data = AssetDownloadManifest.levelData.get(SceneManager.getInstance().currentBlock.name);
            data.isVisited = true;
            AssetDownloadManifest.levelData.remove(SceneManager.getInstance().currentBlock.name);
            AssetDownloadManifest.levelData.put(SceneManager.getInstance().currentBlock.name,data);
        }else{
            TreeLevelData data = new TreeLevelData();
            data.name = SceneManager.getInstance().currentBlock.name;
            data.isVisited = true;
            AssetDownloadManifest.levelData.remove(SceneManager.getInstance().currentBlock.name);
            AssetDownloadManifest.levelData.put(SceneManager.getInstance().currentBlock.name,data);
        }
    }
}
