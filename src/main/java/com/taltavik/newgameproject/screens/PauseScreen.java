/*
 * Pause overlay with a column of three text buttons. The constructor runs load, which loads the
 * transparent screen bitmap from GuiAssets and builds the buttons, so they exist before the first
 * render. onRender stretches that bitmap over the whole screen, then draws the buttons and a
 * PAUSED title at 1.5 scale. Input is handled only on pointer release: resume calls
 * GameplayView.setState with null, restart resets Transition.finished and sets the current level
 * to 100 before sending event 500, and quit saves the view state with false before sending event
 * 508.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.Canvas;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GameScreen;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Sprite2;
import com.taltavik.book.screen.Transition;
import com.taltavik.newgameproject.GameAdController;
import com.taltavik.newgameproject.GuiAssets;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.views.GameplayView;

public class PauseScreen extends GameScreen
{
	private Sprite2	resumeButton;
	private Sprite2	restartButton;
	private Sprite2	quitButton;
	boolean disposing10 = false;


	public PauseScreen(int screenId, Canvas canvasContext)
	{
		super(screenId, canvasContext);

		load();
	}

	@Override
	public void dispose() {
		// Re-entry guard: a nested dispose returns at once, and the flag is cleared at the end so
		// a later dispose runs again.
		if (disposing10)return;
		this.disposing10 =true;

		if (this.resumeButton != null) this.resumeButton.dispose();
		this.resumeButton = null;

		if (this.restartButton != null) this.restartButton.dispose();
		this.restartButton = null;

		if (this.quitButton != null) this.quitButton.dispose();
		this.quitButton = null;


		super.dispose();
		this.
		disposing10 =false;
	}

	private void createButtons()
	{
		// Each button gets x at half the screen width and a size of its text width plus 10 by the
		// line height plus 10. The first sits 30 pixels above mid-height, and each later one is
		// one line height plus this margin below the previous button's getY.
		int margin = 30;
		resumeButton = Sprite2.create(screenId, "RESUME", GameManager.screenWidth / 2, GameManager.screenHeight / 2 - 30, Bitmap.font.measure("RESUME") + 10, Bitmap.font.getLineHeight() + 10);
		restartButton = Sprite2.create(screenId, "RESTART", GameManager.screenWidth / 2, (int) resumeButton.getY() + Bitmap.font.getLineHeight() + margin, Bitmap.font.measure("RESTART") + 10, Bitmap.font.getLineHeight() + 10);
		quitButton = Sprite2.create(screenId, "QUIT", GameManager.screenWidth / 2, (int) restartButton.getY() + Bitmap.font.getLineHeight() + margin, Bitmap.font.measure("QUIT") + 10, Bitmap.font.getLineHeight() + 10);
	}

	@Override
	public void load()
	{
		GuiAssets.loadTransparentScreen();
		createButtons();
	}

	@Override
	public void update()
	{
	}

	@Override
	public void paintGUI(PolygonSpriteBatch spriteBatch)
	{
		MapManager.getInstance().render(spriteBatch);
	}

	@Override
	public void onRender(PolygonSpriteBatch spriteBatch)
	{
		Bitmap.drawBitmapScaled(spriteBatch,GuiAssets.transparentScreen, 0f, 0f, 0, 0f, 0f, GameManager.screenWidth, GameManager.screenHeight);
		resumeButton.draw(spriteBatch);
		restartButton.draw(spriteBatch);
		quitButton.draw(spriteBatch);
		drawCenteredText(spriteBatch, "PAUSED", GameManager.screenWidth / 2, GameManager.screenHeight / 3, Bitmap.font, 1.5f, 1.5f);
	}

	private void drawCenteredText(PolygonSpriteBatch spriteBatch, String gameOver, float x, float y, BitmapFont font, float scaleX, float scaleY)
	{
		// Shifts left by half the measured width times scaleX and up by half the line height times
		// scaleX: text 80 wide with a 20-pixel line height at 1.5 lands 60 left of and 15 above
		// the given point.
		font.drawScaledXY(gameOver, spriteBatch, (x - (font.measure(gameOver) / 2 * scaleX)), (y - ((font.getLineHeight() / 2 * scaleX))), 255, 255, 255, 255, scaleX, scaleY);
	}

	@Override
	public void onEnter()
	{
	}

	@Override
	public void onExit()
	{
	}

	@Override
	public void keyPressed(int keyCode)
	{
	}

	@Override
	public void keyReleased(int keyCode)
	{
	}

	@Override
	public void pointerPressed(int id, int x, int y)
	{
	}

	@Override
	public void pointerReleased(int id, int x, int y)
	{
		// Buttons are tested in the order resume, restart, quit, so a point inside more than one
		// of them triggers only the first.
		if (resumeButton.contains(x, y))
		{
			GameplayView.setState((GameScreen) null);
		}
		else if (restartButton.contains(x, y))
		{
			Transition.finished = 0;
			LevelManager.setCurrentLevel(100);
			GameAdController.onSceneEvent(500);
		}
		else if (quitButton.contains(x, y))
		{
			GameAdController.saveGamePlayViewState(false);
			GameAdController.onSceneEvent(508);
		}
	}

	@Override
	public void pointerDragged(int id, int x, int y)
	{
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStringEvent(String string)
	{
	}

	@Override
	public void onComplete(int type)
	{
	}

	@Override
	public void userSelectionReceived(int selectionId, int index, String[] options)
	{
	}

}
