/*
 * Runs one named list of actions in order. startBlock begins the action at blockIndex and passes
 * it to CheckpointManager. Each update either steps the current action, moves to the next action
 * once it finishes, or, after the last action finishes, saves progress and either ends the story
 * or switches the library to the next entry. An action that raises its flag stops the player
 * instead: its stringValue goes into lastText and finished becomes true, which SceneManager.update
 * reads to jump to another player. Rendering and input are forwarded to whichever action is
 * current.
 */
package com.taltavik.book.screen;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.book.action.BaseAction;
import com.taltavik.book.library.BookEntry;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SetIterator;
import com.taltavik.entity.CheckpointManager;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.StoryAnalytics;
import com.taltavik.newgameproject.hud.SpeechBubble;

public class BlockPlayer {
	/**
	 * Set while dispose runs so a nested call does nothing, and reset at the end so a later call
	 * runs again.
	 */
	boolean disposing = false;
	
	public String blockId;
	/** The block's name as CheckpointManager reads it; the same as blockId. */
	public String name;
	/**
	 * Null until startBlock runs; render and update do nothing while it is null, and the input
	 * handlers only print the resulting exception.
	 */
	private BaseAction currentBlock;
	private SpeechBubble state;
	
	/**
	 * Holds the stringValue of the last flagged action; SceneManager.update passes it to goToBlock
	 * as the name of the next player.
	 */
	public String lastText;
	/**
	 * Only a flagged action sets this, and nothing in this class clears it.
	 */
	public boolean finished;

	private ObjectList<BaseAction> blocks;
	
	/**
	 * Position in blocks of the running action; SceneManager.restoreState overwrites it from the
	 * saved cmdIDX before startBlock reads it.
	 */
	public int blockIndex;
	public BlockPlayer(String key, ObjectList<BaseAction> blockList){
		blockId = key;
		name = key;
		finished = false;
		this.state = new SpeechBubble(1);
		blocks = blockList;
		blockIndex = 0;
	}

	public void dispose(){
		if(disposing == false) {
			disposing = true;
		if(blocks != null) {
			for(int i = 0; i < blocks.size(); i++) {
				if(blocks.get(i) != null) {
					blocks.get(i).dispose();
				}
			}
			blocks.clear();
		}
			blocks = null;
			if(currentBlock != null) {
				 currentBlock.dispose();
			}
			currentBlock = null;
		state = null;
			disposing = false;
		}
	}

	/**
	 * Any exception, such as an index past the list end, is printed and swallowed. If the lookup
	 * fails, currentBlock keeps its old value; if start fails, the new action is current but not
	 * passed to CheckpointManager.
	 */
	public void startBlock(){
		try{
			currentBlock = blocks.get(blockIndex);
			currentBlock.start();
			CheckpointManager.setState(currentBlock);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void update(){
		if(currentBlock != null){
		// The flag is tested before isFinished, so a flagged action ends the player even if it has
		// not finished. The flag is cleared so the jump is reported only once.
		if(currentBlock.flagged){
			lastText = currentBlock.stringValue;
			currentBlock.flagged = false;
			finished = true;
		}else{
		if(currentBlock.isFinished()) {
			// With three actions (indices 0 to 2), finishing index 1 starts index 2, while
			// finishing index 2 takes the end-of-list branch below.
			if (blockIndex < blocks.size()-1) {
				currentBlock = blocks.get(++blockIndex);
				currentBlock.start();
					CheckpointManager.setState(currentBlock);
			} else {
				// The id comes from SceneManager's current player rather than from this instance.
				AssetDownloadManifest.pendingAsset = SceneManager.getInstance().currentBlock.blockId;
				AssetDownloadManifest.onLevelsLoaded();
					CheckpointManager.saveProgress();
				// An empty title key ends the story with a completion report. Otherwise the entry
				// named by the title key becomes current, and Transition.finished = 1 tells the
				// next SceneManager.restoreState to try saved state.
				if (BookLibrary.getInstance().getCurrentEntry().getTitleKey().equals("")) {
					GameAdController.saveGamePlayViewState(false);
					StoryAnalytics.reportStoryCompleted(BookLibrary.getInstance().getCurrentEntry().getName());
					GameAdController.onSceneEvent(508);
				}  else {
					// The id that findBlockIndex returns is used as a position in getEntries().
					BookLibrary.getInstance().setCurrentEntry(BookLibrary.getInstance().getEntries().get(findBlockIndex(BookLibrary.getInstance().getCurrentEntry())));
					Transition.finished = 1;
					GameAdController.onSceneEvent(500);
					}
			}
		} else {
				// Only an action that is neither flagged nor finished gets its own update.
				currentBlock.update();
		}
		}
		}
	}

	/**
	 * Scans the entries in order for one whose name equals the current entry's title key and
	 * returns that entry's id. If none matches, the current entry's own id is returned, so the
	 * current entry is selected again.
	 */
	private int findBlockIndex(BookEntry currentEntry) {
		SetIterator<BookEntry> iter = BookLibrary.getInstance().getEntries().iterator();
		while (iter.moveNext()) {
			BookEntry entry = iter.getCurrent();
			if (currentEntry.getTitleKey().equals(entry.getName()))
				return entry.getId();
		}
		return currentEntry.getId();
	}

	public boolean isFinished(){
		return finished;
	}
	
	public void render(PolygonSpriteBatch g){
		if(currentBlock != null){
			currentBlock.drawAction(g);
		}
	}

	/**
	 * The three handlers pass the event to the current action, and any exception, including one
	 * from a null current action, is printed and swallowed.
	 */
	public void handleText(String s){
		try{
		currentBlock.onStringEvent(s);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void handleInt(int e){
		try{
		currentBlock.onIntEvent(e);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void handleThreeInts(int a, int b, int c){
		try{
		currentBlock.onTouch(a, b, c);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
