/*
 * Routes key, touch and tick input from the app to the static current controller, and drops all of
 * it while current is null or paused is set. pressButton replaces current with a new ButtonControl
 * unless its mode is 1, paused is set, or ControlBase.state is 2. The listener carries over to the
 * replacement.
 */
package com.taltavik.entity.input;

/**
 * Manages the interchangeable controllers, redirecting logical inputs from the
 * app to the corresponding logical outputs (button inputs, actions) *
 */
public class ControlManager {

	public static ControlBase current;
	
	private static boolean paused;
	
	private static ControlManager instance = null;
	
	public static void pressButton (int button) {
		if (current != null) {
			if (current.mode == 1 || paused || ControlBase.state == 2) {
				// keep the current controller
			}
			else {
				swapController();
			}
		}
		if (current != null && !paused)
			current.onKeyPress(button);
	}
	
	public static void releaseButton (int button) {
		if (current != null && !paused)
			current.onKeyRelease(button);
	}
	
	private static void swapController () {
		
			
		if (current != null)
			current.onDetach();		
		
		// The listener is taken before the replacement so the new controller keeps sending events
		// to the same receiver.
		ControlListener listener = (current == null ? null : current.listener);
		
		current = new ButtonControl();
										
		current.setListener(listener);
		
	}
	
	public static void activate() {
		ControlBase.setState(1);
	}
	
	public static void touch(int pointer, int x, int y) {
		if (current != null && !paused)
			current.onTouchEvent(x, y, pointer);
	}
	
	public static void tick() {
		if (current != null && !paused)
			current.onTick();
	}
}
