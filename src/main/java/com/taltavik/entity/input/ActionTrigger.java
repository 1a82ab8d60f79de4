package com.taltavik.entity.input;

import com.taltavik.entity.CountdownTimer;

/**
 * Sends one logical button on behalf of an owner controller and counts how many presses it has
 * sent.
 */
class ActionTrigger {
	
	boolean ready = false;
	
	/**
	 * Controller that will trigger this action
	 */
	private ControlBase owner;
	
	/**
	 * Logical button that will be fired
	 */
	private int button;
	
	/**
	 * Number of times this action has been fired
	 */
	private int count;
	
	private boolean locked;
	
	private CountdownTimer cooldown;
	
	
	/**
	 * Creates a new trigger for firing button events within a controller.
	 * 
	 * @param control
	 * @param trigger
	 */
	ActionTrigger(ControlBase control, int trigger) {
		owner = control;
		button = trigger;
		cooldown = new CountdownTimer(0.5f);
	}
	
	/**
	 * Fires a press event for this button; locks releases after more than three presses.
	 */
	void fire() {
		if (owner.listener != null) {
			owner.listener.pressButton(button);
			count += 1;	
			cooldown.start();
			// Only presses delivered to a listener are counted. The fourth one sets locked, and
			// nothing here clears it or resets count, so every later release is dropped.
			if (count > 3) {
				locked = true;
			}
		}
	}
	
	/**
	 * Fires a release event for this button.
	 */
	void release() {		
		if (owner.listener != null && !locked) {			
			owner.listener.releaseButton(button);
		}
	}
}
