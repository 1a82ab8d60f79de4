/*
 * Holds the shared static assets for dialogs: the button sound, a close icon, two nine-patch
 * textures wrapped as drawables, and the text font. load must run before any Dialog2 or
 * DialogOption is built, because their constructors read these fields.
 */
package com.taltavik.entity.dialog;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.AssetLoader;
import com.taltavik.entity.BitmapFont;
import com.taltavik.newgameproject.AssetManifestBuilder;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;

import java.io.IOException;

/**<p>
 * An arbitrary collection of assets that can be used to render dialog boxes.
 * <p>
 * Assets are statically stored.
 *
 */
public class DialogAssets {
	
	static Texture boxTexture;
	
	static Texture buttonTexture;
	
	static NinePatchDrawable buttonDrawable;
	
	static NinePatchDrawable boxDrawable;
	
	static NinePatch buttonPatch;
	
	static NinePatch boxPatch;
	
	public static BitmapFont font;
	
	public static Bitmap closeIcon;
		
	public static void load () {
		
		 SoundManager.loadSound(GameConstants.SoundIds.buttonForwardSound);
		 closeIcon=new Bitmap("Images\\GUI\\close");
		
		boxTexture = AssetLoader.loadTexture("Images/boxpatch_9v3.png");		
		buttonTexture = AssetLoader.loadTexture("Images/buttonpatch.9.png");
		/* asset manifest */
		AssetManifestBuilder.recordAsset("Images/boxpatch_9v3.png");
		AssetManifestBuilder.recordAsset("Images/buttonpatch.9.png");

			
		// The NinePatch arguments are the left, right, top and bottom border sizes, in pixels,
		// around each texture's stretchable centre.
		boxPatch = new NinePatch(boxTexture, 182, 203, 90, 105);			
		buttonPatch = new NinePatch(buttonTexture, 23, 24, 20, 19);
		boxDrawable = new NinePatchDrawable(boxPatch);
		buttonDrawable = new NinePatchDrawable(buttonPatch);					
		
		
		
		// If the font fails to load, the stack trace is printed and font keeps its previous value.
		try {
			font = new BitmapFont("fonts/optionsFont/fonts");
		} catch (IOException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Clears only the box patch, the button drawable and the font; the textures and other fields
	 * keep their values.
	 */
	public static void unload () {
		boxPatch = null;
		buttonDrawable = null;
		font = null;
	}
}
