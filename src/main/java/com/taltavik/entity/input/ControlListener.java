package com.taltavik.entity.input;

/**
 * Interface for components to receive button events.
 *
 */
public interface ControlListener {
	
	void update();
	
	/**
	 * b is a logical button id as sent by the controllers, not a raw key code.
	 */
	void pressButton(int b);
	
	void releaseButton(int b);
}
