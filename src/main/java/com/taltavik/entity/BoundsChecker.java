package com.taltavik.entity;

/**
 * Subclasses decide whether a press or release at (px, py) hits them.
 */
public abstract class BoundsChecker extends Canvas {
	public abstract boolean checkPressed(int px, int py, int buttonIndex);
	public abstract boolean checkReleased(int px, int py, int buttonIndex);

}
