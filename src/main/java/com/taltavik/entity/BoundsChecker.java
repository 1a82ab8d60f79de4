package com.taltavik.entity;

/**
 * Subclasses decide whether a press or release at (x, y) hits them. GameManager hands a child
 * canvas its frame through update and lateUpdate and its touches through these checks; a check
 * that returns true consumes the touch.
 */
public abstract class BoundsChecker extends Canvas {
	public abstract boolean consumeTouchDown(int pointer, int x, int y);
	public abstract boolean consumeTouchUp(int pointer, int x, int y);

	public void update() {
		updateLogic();
	}

	public void lateUpdate() {
		lateUpdateHook();
	}
}
