/*
 * Abstract base for components that subclasses drive through applyState, onStart and onUpdate.
 * playAnimation and update only forward to applyState and onStart, and getWidth and getHeight
 * report the frame and layer counts. dispose tears down root, tiles and cache and then drops every
 * reference.
 */
package com.taltavik.entity;

import com.taltavik.core.AnimationVectors;
import com.taltavik.core.PoolCleaner;
import com.taltavik.core.SpineAnimator;

public abstract class BaseComponent {
	public GameEntity root;
	public PoolCleaner[][] tiles;
	public  abstract void applyState(int state, boolean keepTime, int value);
	public abstract void onStart();
	public abstract void onUpdate();
	
	public int rowCount, columnCount;
	public int layer;

	 public SpineAnimator cache;
	 public AnimationVectors owner;
	public abstract int getLayerCount();
	public abstract int getFrameCount();


	/** Starts (animation, loops) as applyState does. */
	public void playAnimation(int state, boolean keepTime, int value) {
		applyState(state, keepTime, value);
	}

	/** onStart advances the component one frame; its callers also name it update. */
	public void update() {
		onStart();
	}


	public int getWidth() {
		return getFrameCount();
	}

	public int getHeight() {
		return getLayerCount();
	}

	/**
	 * Guard so that a root or cache dispose which calls back into this component returns at once
	 * instead of recursing.
	 */
	boolean disposing=false;

	public void dispose() {
		if (disposing) return;

		disposing = true;

		if (root != null) root.dispose();
		root = null;

		if (tiles != null) PoolCleaner.releaseAll(tiles);
		tiles = null;

		if (cache != null) cache.dispose();
		cache = null;

		owner = null;

		disposing = false;
	}
}
