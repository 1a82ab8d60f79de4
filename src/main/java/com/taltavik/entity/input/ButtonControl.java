/*
 * Turns raw key codes into logical button ids on the attached listener, and onKeyRelease mirrors
 * onKeyPress code for code. Most codes call the listener directly and skip the call when no
 * listener is set. Codes 150 and 176 go through primaryTrigger (button 6) and secondaryTrigger
 * (button 5), which do their own listener check. Code 115 sends two ids, 10 and then 4, on both
 * press and release.
 */
package com.taltavik.entity.input;

/**
 * Maps key codes to logical button events.
 *
 */
public class ButtonControl extends ControlBase {
	
	public ButtonControl() {
		// Mode 1 makes ControlManager.pressButton keep this controller instead of swapping it.
		mode = 1;
	}
	
	@Override
	public void onKeyPress(int keycode) {
		
		switch (keycode) {
						
			case 114:
				if (listener != null)
					listener.pressButton(3);
				break;
				
			case 115:
				if (listener != null) {
					listener.pressButton(10);
					listener.pressButton(4);
				}
				break;
				
			case 116:
				if (listener != null)
					listener.pressButton(2);
				break;
				
			case 117:
				if (listener != null)
					listener.pressButton(1);
				break;
				
			case 150:
				primaryTrigger.fire();
				break;
				
			case 153:
				if (listener != null)
					listener.pressButton(8);
				break;
			
			case 155:
				if (listener != null)
					listener.pressButton(11);
				break;
				
			case 166:
				if (listener != null)
					listener.pressButton(9);
				break;
			
			case 168:
				if (listener != null)
					listener.pressButton(7);
				break;
				
			case 176:
				secondaryTrigger.fire();
				break;
		}
	}

	@Override
	public void onKeyRelease(int keycode) {
		switch (keycode) {
			
			case 114:				
				if (listener != null)
					listener.releaseButton(3);
				break;
				
			case 115:
				if (listener != null) {
					listener.releaseButton(10);
					listener.releaseButton(4);
				}
				break;
				
			case 116:
				if (listener != null)
					listener.releaseButton(2);
				break;
				
			case 117:
				if (listener != null)
					listener.releaseButton(1);
				break;
				
			case 150:
				primaryTrigger.release();
				break;
					
			case 153:
				if (listener != null)
					listener.releaseButton(8);
				break;
			
			case 155:
				if (listener != null)
					listener.releaseButton(11);
				break;
				
			case 166:
				if (listener != null)
					listener.releaseButton(9);
				break;
				
			case 168:
				if (listener != null)
					listener.releaseButton(7);
				break;
				
			case 176:
				secondaryTrigger.release();
				break;
		}
	}

	@Override
	public void onDetach() {
		
	}
	
	@Override
	public void onTouchEvent(int x, int y, int pointer) {
		
	}

	@Override
	public void onTick() {
		// Unlike the key handlers, this has no null check, so a listener must be set before ticks
		// arrive.
		listener.update();
	}
}
