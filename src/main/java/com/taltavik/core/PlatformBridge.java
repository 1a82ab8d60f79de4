/*
 * Declares the services a platform backend supplies to the core: audio play, stop and duration,
 * device id, stored data, flags and values, logging and pending tasks. The default methods are
 * aliases that forward to abstract ones, so an implementation only has to provide the abstract
 * set.
 */
package com.taltavik.core;

import com.badlogic.gdx.utils.Array;
import com.taltavik.riextensions.ui.dialog.box.DownloadProgressDialog;

public interface PlatformBridge {

	Object load(String s);

	String getName();

	void setFlag(int i);

	void setValue(int type, int val);

	void log(int warning, String string);

	void register(Object self);

	void store(Object data, String key);

	boolean play(String path, boolean loop, boolean singleInstance, DownloadProgressDialog.ResultListener listener);

	int getDuration(String path);

	String getDisplayName();

	public void clear();

	public void openStorePage();

	String getDeviceId();

	public boolean isRunning();

	public void stop();

	public Array<Runnable> getPendingTasks();

	void dispose();

	void start();

	/**
	 * Each alias below forwards unchanged: execute to load, writeInput to store with the input as
	 * key, both name getters to getName, getPlatformId to getDisplayName, and isSupported to
	 * isRunning.
	 */
	default Object execute(String command) { return load(command); }

	default void writeInput(Object process, String input) { store(process, input); }

	default String getAppName() { return getName(); }

	default String getPlatformName() { return getName(); }

	default String getPlatformId() { return getDisplayName(); }

	default boolean isSupported() { return isRunning(); }
}
