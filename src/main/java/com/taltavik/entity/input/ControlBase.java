package com.taltavik.entity.input;

import com.taltavik.entity.Vector32;

/**
 * state and previousState are static, so every controller shares them and they survive
 * ControlManager replacing the current controller.
 */
public abstract class ControlBase {
	
	/**
	 * Current state of the controller
	 */
	static int state;
	
	/**
	 * Previous state of the controller
	 */
	static int previousState;

	boolean active = false;
	
	/**
	 * Controller mode
	 */
	public int mode;
	
	/**
	 * Triggers for logical buttons; each stops sending releases after repeated presses.
	 */
	ActionTrigger primaryTrigger = new ActionTrigger(this, 6);
	ActionTrigger secondaryTrigger = new ActionTrigger(this, 5);
	ActionTrigger tertiaryTrigger = new ActionTrigger(this, 10);
	
	Vector32 helper = new Vector32();
	
	public static void initialize() {		
		
	}
	
	/**
	 * Set the controller state, only if specified state is different
	 * 
	 * @param newState
	 */
	static void setState(int newState) {
		// Setting the same state again changes nothing, so previousState always holds the last
		// different value and never equals state after a change.
		if (newState != state) {
			previousState = state;
			state = newState;
		}
	}
	
	public ControlListener listener;
	
	public void setListener(ControlListener value) {
		listener = value;
	}
		
	public abstract void onDetach ();
	
	public abstract void onKeyPress (int button);
	
	public abstract void onTouchEvent (int x, int y, int pointer);
	
	public abstract void onKeyRelease (int button);
	
	public abstract void onTick ();
}
