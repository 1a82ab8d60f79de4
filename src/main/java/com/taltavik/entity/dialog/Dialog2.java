/*
 * Builds and runs a modal dialog box: a titled panel with body text, a centred row of option
 * buttons and an optional close button, drawn in GUI space on the current canvas. The constructor
 * measures the body text, wraps the title and body into TextBlocks and computes every position
 * once, so paintGUI only replays that layout each frame. A touch-down on an option plays a sound
 * and hands off to DialogOption.select, whose fade-out later reports the choice and removes the
 * dialog. A touch-down on the close button reports result 555 at once, and the next touch-up
 * dismisses the dialog. show attaches the dialog only if no canvas child already has its canvasId.
 */
package com.taltavik.entity.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.taltavik.config.DebugStats;
import com.taltavik.core.GameApplication;
import com.taltavik.core.ObjectList;
import com.taltavik.entity.BoundsChecker;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Sprite2;
import com.taltavik.entity.TextBlock;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.GameConstants;
import com.taltavik.newgameproject.SoundManager;

public class Dialog2 extends BoundsChecker {
	
	/**
	 * Set when the close button is pressed, so that the next touch-up that misses every option
	 * removes the dialog.
	 */
	private boolean waitingForClose;
	
	/**
	 * The close button of the dialog box
	 */
	public Sprite2 closeButton;
	
	/**
	 * Fixed dialog width
	 */
	final int panelWidth = (int)(GameManager.screenWidth * 0.8f);
	
	/**
	 * Second bound used when clamping the dialog width
	 */
	final int panelHeight = (int) (GameManager.screenWidth * 0.8f);
	
	/**
	 * Layout sizes in pixels; the four gaps plus optionHeight make the fixed part of totalHeight,
	 * 90 + 50 + 40 + 90 + 40 = 310.
	 */
	final int optionHeight = 40;
	
	final int optionWidth = 100;
	
	final int optionGap = 50;
	
	final int titleGap = 90;
		
	final int buttonGap = 50;
	
	final int bottomGap = 40;
	
	final int topGap = 90;
	
	final float smallScale = 0.75f;
	
	final int subtitleGap = 8;
			
	final float titleScale = 1.2f;
	
	final float bodyScale = 1f;
	
	boolean disposed = false;

	/*------------------------------------------------------------------------------------------------------------------------
											Properties
	--------------------------------------------------------------------------------------------------------------------------*/
	
	private float fadeIn = 0;
	
	/**
	 * Opacity on a 0 to 255 scale; paintGUI turns it into the 0 to 1 tint alpha and also passes it
	 * as the text alpha.
	 */
	private float alpha = 255;
	
	public String[] optionTexts;
	
	/**
	 * The whole id array is passed to onDialogResult for option results and for the close result.
	 */
	public String[] optionIds;
	
	Color tint;
	
	private NinePatchDrawable background;
	/**
	 * Drawable for the option buttons
	 */
	private NinePatchDrawable optionBackground;
	
	/**
	 * Clamped body width, reused as the title wrap width, the body wrap width (times 0.75) and the
	 * background width.
	 */
	int titleWidth;
	
	private TextBlock titleLabel;
	
	private TextBlock subtitleLabel;
	
	private final String bodyText;
	/**
	 * Total height of the dialog
	 */
	int totalHeight;
	
	/**
	 * Options of the dialog
	 */
	private DialogOption[] options;
	
	/*------------------------------------------------------------------------------------------------------------------------
							Methods
	--------------------------------------------------------------------------------------------------------------------------*/
	
	public Dialog2(final int canvasID, String header, String body, String[] buttons, String[] tags) {	
		this.canvasId = canvasID;
		this.optionTexts = buttons;
		optionIds = tags;
		tint = new Color(Color.GRAY);
		background = DialogAssets.boxDrawable;
		optionBackground = DialogAssets.buttonDrawable;
		
		/** the box width follows the body text width, clamped to the panel bounds **/
		int maxSize = panelWidth;
		int minSize = panelHeight;
		
		// Both bounds are 80% of screenWidth, so the measured body width is clamped between two
		// equal values.
		int titleWidth = (int) GeometryUtil.clamp(maxSize, minSize, DialogAssets.font.measure(body));
		this.titleWidth = titleWidth;
		titleLabel = new TextBlock(DialogAssets.font, titleWidth, header, 1, 4, titleScale, 5);
		subtitleLabel = new TextBlock(DialogAssets.font, (int)(titleWidth * smallScale), body, 1, 4, bodyScale, subtitleGap);
		bodyText = body;
		// Adds the title and body line counts to the 310 fixed pixels; for example, one title line
		// and two body lines give 313.
		totalHeight = titleGap + buttonGap + bottomGap + topGap +
			  	titleLabel.lineCount + subtitleLabel.lineCount + optionHeight;
		
		options = new DialogOption[buttons.length];
		/** the option buttons have a fixed size and are laid out in a centered row **/
		for (int i = 0; i < buttons.length; i++) {
			// x starts at the screen centre minus half the row width, then adds one optionWidth +
			// optionGap step per index plus one more optionGap. With screenWidth 800 and two
			// options the row is 100 * 2 + 50 = 250 wide, so i = 0 gets 400 - 125 + 50 = 325 and i
			// = 1 gets 475. y moves down from the dialog top past the title and body blocks and
			// the gaps, plus 20 more pixels.
			options[i] = new DialogOption(i, buttons[i], 
					Sprite2.create(i, buttons[i], 
					GameManager.screenWidth / 2 - (optionWidth * buttons.length + optionGap * (buttons.length - 1)) / 2
						+ (optionWidth + optionGap) * i + optionGap,
						GameManager.screenHeight / 2 - totalHeight / 2 +
						titleGap + titleLabel.lineCount + buttonGap + subtitleLabel.lineCount + bottomGap + 20, optionWidth, optionHeight)
							, optionBackground, this);
		}
		
		alpha = 255;
	}

	/*------------------------------------------------------------------------------------------------------------------------
														 Disposal
	--------------------------------------------------------------------------------------------------------------------------*/
	
	/**
	 * Cleanup objects which have been handled by others, e.g. background drawables.
	 */
	@Override
	public void release() {
		// The disposed flag makes a repeat call do nothing; after the first call the options and
		// labels are null, so the dialog must not be drawn or touched again.
		if (!disposed) {
			disposed = true;
			optionTexts = null;
			optionIds = null;
			options = null;
			optionBackground = null;
			background = null;
		if (titleLabel != null)
			titleLabel.dispose();
			titleLabel = null;
		if (subtitleLabel != null)
			subtitleLabel.dispose();
			subtitleLabel = null;
			tint = null;
		}
	}

	/*------------------------------------------------------------------------------------------------------------------------
														 Updating
	--------------------------------------------------------------------------------------------------------------------------*/
	@Override
	public void updateLogic() {
		if (fadeIn < 1) {
			// Grows fadeIn by a fixed step from GeometryUtil.lerp on each logic tick until it
			// reaches at least 1.
			fadeIn += GeometryUtil.lerp(0, 0.95f, 0.09f);
		}
	}
	
	@Override
	public void paint (PolygonSpriteBatch batch, float alpha) {
		
	}
	
	/**
	 * Draw this dialog to the screen.
	 */
	@Override
	public void paintGUI (PolygonSpriteBatch batch) {		
		tint.a = alpha / 255f;
		
        // Draws the panel centred on the screen, scaled by 1 and -1 around its own centre so it
        // flips vertically in place.
        background.tint(tint).draw(batch, 
        		GameManager.screenWidth / 2 - titleWidth / 2, 
        		GameManager.screenHeight / 2 - totalHeight / 2,
        		titleWidth / 2, totalHeight / 2,
        		titleWidth, totalHeight, 
        		1, -1, 0);
        
        // The title is centred horizontally, titleGap below the panel top, in RGB 255, 201, 14.
        titleLabel.draw(batch, GameManager.screenWidth / 2, 
        		GameManager.screenHeight / 2 - totalHeight / 2 + 
        		titleGap + titleLabel.lineCount / 2, 1, 255, 201, 14, (int)alpha);
        
        // The body is placed below the title plus buttonGap and drawn in white.
        subtitleLabel.draw(batch, GameManager.screenWidth / 2, GameManager.screenHeight / 2 - totalHeight / 2 + 
        		titleGap + titleLabel.lineCount + buttonGap + subtitleLabel.lineCount / 2, 1, 255, 255, 255, (int)alpha);
        
        // Each option animates itself here and may finish its fade-out during its own draw call.
        for (DialogOption option : options) {
        	option.draw(batch);
        }
        
        if(closeButton!=null) {
        	closeButton.draw(batch);
        }
	}
	
	@Override
	public void paint3D(ModelBatch batch) {}
	
	/*------------------------------------------------------------------------------------------------------------------------
														 Input
	--------------------------------------------------------------------------------------------------------------------------*/
	
	@Override
	public void onBackKey() {}	
	@Override
	public boolean consumeTouchDown(int pointer, int x, int y) {
		// The close-button test sits inside the loop's else branch, so it runs only when at least
		// one option exists and an earlier option has missed.
		for (DialogOption option : options) {
			if (option.button.contains(x, y)) {		
				SoundManager.playSound(GameConstants.SoundIds.buttonForwardSound, false);
				option.select();
				return true;
				
			}
			else if(closeButton!=null && closeButton.contains(x,y)) {
				// Reports result index 555 for the close button and asks the ad controller to show
				// any pending ad; removal waits for the touch-up.
				GameApplication.instance.onDialogResult(this.canvasId, 555, optionIds);
				GameAdController.showPendingAd();
				waitingForClose=true;
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean consumeTouchUp(int pointer, int x, int y) {
		// A release over any option is consumed and does nothing more, since selection already
		// began on touch-down.
		for (DialogOption option : options) {
			if (option.button.contains(x, y)) {		
				return true;
			}
		}
		// Finishes a close started on touch-down by removing the dialog from the canvas.
		if(waitingForClose) {
			waitingForClose=false;
			dismiss();
			return true;
		}
		return false;
	}
	
	@Override
	public void handleSwipe(int type, int direction) {}
	@Override
	public void pointerPressed(int x, int y, int pointer) {}
	@Override
	public void pointerDragged(int x, int y, int pointer) {}
	@Override
	public void pointerReleased(int x, int y, int pointer) {}
	@Override
	public void keyPressed(int keycode) {}
	@Override
	public void keyReleased(int keycode) {}

	/*------------------------------------------------------------------------------------------------------------------------
											Callbacks
	--------------------------------------------------------------------------------------------------------------------------*/
	@Override
	public void onDestroy() {
		
	}
	@Override
	public void userInputReceived(int source, String input) {}
	@Override
	public void userSelectionReceived(int source, int index, String[] values) {}
	@Override
	public void pause() {}
	@Override
	public void resume() {}
	
	
	public void dismiss(){
		// Removes the dialog without reporting any result.
		GameManager.currentCanvas.removeChild(this);
	}
	public void show(){
		// With no canvas, the body text goes to DebugStats.addMessage with 5000 in place of
		// showing the dialog.
		if(GameManager.currentCanvas!=null){
			if(!isShown()){
				GameManager.currentCanvas.addChild(this);
			}
		}else{
          DebugStats.addMessage(bodyText,5000);
		}
	}
	
	private boolean isShown() {
		boolean isAdded=false;
		ObjectList<BoundsChecker> menuChildren=GameManager.currentCanvas.getChildren();
		for(int i=0;i<menuChildren.size();i++){
			// Matches by canvasId rather than by identity, so any child with the same id stops
			// this dialog from being added.
			if(menuChildren.get(i).canvasId==this.canvasId){
				isAdded=true;
				break;
			}
		}
		return isAdded;
		
	}

}
