/*
 * Animates and draws one dialog button and reports when it is chosen. Each draw call first eases
 * the scale toward 1 and -1 and raises alpha by 15. After select has started the fade-out, it
 * counts frames, and on the tenth it sends index to GameApplication.onDialogResult and removes the
 * parent dialog from the canvas.
 */
package com.taltavik.entity.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.config.DebugManager;
import com.taltavik.core.GameApplication;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Sprite2;
import com.taltavik.entity.TextBlock;

class DialogOption {

	/**
	 * Starts at 0, so a new option reaches the full 255 after 17 draw calls of +15.
	 */
	private int alpha;
		
	private float scaleX = 0;
			
	private float scaleY = 0;
	
	private NinePatchDrawable background;
	
	private TextBlock label;
	
	Sprite2 button;
	
	private boolean fadingOut = false;
	
	private int frames = 0;
	
	private Dialog2 dialog;
	
	Color tint = new Color(Color.GRAY);
	
	int index;
	
	DialogOption(int index, String title, Sprite2 button, NinePatchDrawable skin, Dialog2 parent) {
		this.index = index;
		this.button = button;
		this.background = skin;
		this.label = new TextBlock(DialogAssets.font, button.width, title, 1, 4, 0.8f, 5);
		this.dialog = parent;
	}
	
	public void draw (PolygonSpriteBatch batch) {
		animate();
		
		if (fadingOut) {
			frames++;
			// Ten frames of -15 take an option from 255 down to 105 by the time the dialog is
			// removed.
			alpha -= 15;
		}
		
		if (frames == 10) {
			frames = 0;
			sendSelection();
			GameManager.currentCanvas.removeChild(dialog);
		}
		
		tint.a = alpha / 255f;
		
        background.tint(tint).draw(batch, 
        		button.getX() - button.width / 2, button.getY() - button.height / 2,
        		button.width / 2, button.height / 2,
        		button.width, button.height, 
        		scaleX, scaleY, 0);
		
        // The label sits 8 pixels below the button centre and is always drawn at full opacity.
        label.draw(batch, button.getX(), button.getY() - 8, 1, 255, 255, 255, 255);
        
    	if (DebugManager.showGrid) {
			button.draw(batch);
		}	
	}
	
	private void sendSelection() {
		GameApplication.instance.onDialogResult(dialog.canvasId, index, dialog.optionIds);
	}
	
	void select() {
		fadingOut = true;
		// 1.2 is above the growth threshold in animate, so the enlarged size holds through the
		// fade-out; the negative Y keeps the vertical flip.
		scaleX = 1.2f;
		scaleY = -1.2f;
	}
	
	private void animate () {
		if (scaleX < 1) {
			scaleX += GeometryUtil.lerp(0, 0.95f, 0.09f);
		}
		if (scaleY > -1) {
			scaleY += GeometryUtil.lerp(0, -0.95f, 0.09f);
		}
		if (alpha < 255 && !fadingOut) {
			alpha += 15;
		}
	}
}
