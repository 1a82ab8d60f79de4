/*
 * Runs an in-game debug overlay: a corner button opens a panel of two-frame toggles, one per
 * DebugManager.debugMenuItems label, and every change is pushed to DebugManager as both an option
 * and a preference. The toggles' frames also round-trip through a short hex code, which is shown
 * on screen and can be typed back in through a platform input event, so a whole set of switches
 * can be restored at once. Opening happens on pointer press and every other action on pointer
 * release, and the static isOpen flag is shared with anything that calls closeMenu.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugModule;
import com.taltavik.core.Bitmap;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.Sprite2;

public class DebugMenu extends DebugModule {

	/**
	 * Static, so closeMenu and every instance share one open state; the panel draws and takes taps
	 * only while it is true.
	 */
	public static boolean isOpen = false;

	private Sprite2 openButton;
	private Sprite2 closeButton;
	private ObjectList<Sprite2> codeButtons;
	private Sprite2 resetButton;
	private Sprite2 clearButton;
	private Sprite2 gcButton;
	private Sprite2 enterCodeButton;
	private float lineY1;
	private float lineY2;

	/* The following string will be displayed on the screen; it will show the
	   current encoded code. */
	private String codeText;

	public static void closeMenu() {
		isOpen = false;
	}

	/**
	 * Builds the buttons: one two-frame text toggle per DebugManager.debugMenuItems label, in that
	 * order (the order of the code's bits), between the two lines; the menu buttons above and
	 * below them. Top Level Debug starts on, as the menu shows only while it is on.
	 */
	@Override
	public void onStart() {
		int w = GameManager.screenWidth, h = GameManager.screenHeight, lh = (int) Bitmap.font.getLineHeight() + 10;
		lineY1 = h * 0.1f;
		lineY2 = h * 0.9f;
		String[] labels = DebugManager.debugMenuItems;
		// Two toggles share each row, so the row count rounds up: 9 labels give (9 + 1) / 2 = 5
		// rows, each a fifth of the band between the two lines.
		float rowH = (lineY2 - lineY1) / ((labels.length + 1) / 2);
		codeButtons = new ObjectList<Sprite2>();
		for (int i = 0; i < labels.length; i++) {
			// Even indexes go in the left column at a quarter of the width and odd ones in the
			// right column at three quarters; row i / 2 is centred half a row down, so i = 3 sits
			// at lineY1 + 1.5 * rowH, and the 4 px trimmed from width and height leaves gaps
			// between neighbours.
			Sprite2 b = Sprite2.create(i, labels[i], (int) (w * (i % 2 == 0 ? 0.25f : 0.75f)), (int) (lineY1 + rowH * (i / 2 + 0.5f)), w / 2 - 4, (int) rowH - 4);
			b.frameIndex = labels[i].equals("Top Level Debug (9)") ? 1 : 0;
			codeButtons.add(b);
		}
		openButton = Sprite2.create(0, "DEBUG", w - 50, 25, Bitmap.font.measure("DEBUG") + 10, lh);
		closeButton = Sprite2.create(0, "CLOSE", (int) (w * 0.85f), (int) (h * 0.05f), Bitmap.font.measure("CLOSE") + 10, lh);
		enterCodeButton = Sprite2.create(0, "ENTER CODE", (int) (w * 0.55f), (int) (h * 0.05f), Bitmap.font.measure("ENTER CODE") + 10, lh);
		gcButton = Sprite2.create(0, "GC", (int) (w * 0.2f), (int) (h * 0.95f), Bitmap.font.measure("GC") + 10, lh);
		clearButton = Sprite2.create(0, "ALL ON", (int) (w * 0.5f), (int) (h * 0.95f), Bitmap.font.measure("ALL ON") + 10, lh);
		resetButton = Sprite2.create(0, "RESET", (int) (w * 0.8f), (int) (h * 0.95f), Bitmap.font.measure("RESET") + 10, lh);
		// Fills codeText before the first paint, so the code line has a value to show.
		refreshCode();
	}

	@Override
	public void updateLogic() {
	}

	/** Drawn in the GUI pass: the menu and its buttons are in screen coordinates, as touches are. */
	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		// render cycle
		if (!isOpen) {
			openButton.draw(g);
		} else {
			Bitmap.drawPixel(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 100);
			Bitmap.drawPixelBox(g, 0, lineY2, GameManager.screenWidth, 2, 255, 255, 0, 255);
			Bitmap.drawPixelBox(g, 0, lineY1, GameManager.screenWidth, 2, 255, 255, 0, 255);

			closeButton.draw(g);
			gcButton.draw(g);
			renderButtons(g);
			clearButton.draw(g);
			resetButton.draw(g);

			// The code text is centred horizontally on 20% of the width and vertically on the 5%
			// line, the same height as CLOSE and ENTER CODE.
			String dummy = "Code: " + codeText;
			Bitmap.drawText(g, dummy, GameManager.screenWidth * 0.2f - Bitmap.font.measure(dummy) / 2, GameManager.screenHeight * 0.05f - Bitmap.font.getLineHeight() / 2);

			enterCodeButton.draw(g);
		}
	}

	@Override
	public void paint3D(ModelBatch g) {

	}

	@Override
	public void paint(PolygonSpriteBatch g, float alpha) {
	}

	private void renderButtons(PolygonSpriteBatch g) {
		for (int i = 0; i < codeButtons.size(); i++) {
			codeButtons.get(i).draw(g);
		}
	}

	@Override
	public void keyPressed(int keyCode) {
	}

	@Override
	public void keyReleased(int keyCode) {

	}

	@Override
	public void pointerPressed(int button, int x, int y) {
		if (!isOpen) {
			if (openButton.contains(x, y)) {
				isOpen = true;
				// Opening pushes every toggle to DebugManager again, so its options match what the
				// panel shows.
				applyStates();
			}
		}
	}

	@Override
	public void pointerReleased(int button, int x, int y) {
		if (isOpen) {
			if (closeButton.contains(x, y)) {
				// A tap on CLOSE does nothing else, even if another button also contains the
				// point.
				isOpen = false;
			} else {
				if (gcButton.contains(x, y)) {
					System.gc();
				}
				// Every toggle containing the point advances one frame, and the new frames are
				// pushed to DebugManager and then re-encoded.
				for (int i = 0; i < codeButtons.size(); i++) {
					if (codeButtons.get(i).contains(x, y)) {
						codeButtons.get(i).nextFrame();
						applyStates();
						refreshCode();
					}
				}
				// The button labelled ALL ON switches every toggle on; RESET switches them off
				// through disableAll.
				if (clearButton.contains(x, y)) {
					enableAll();
					applyStates();
					refreshCode();
				} else if (resetButton.contains(x, y)) {
					disableAll();
					applyStates();
					refreshCode();
				}
				if (enterCodeButton.contains(x, y)) {
					// 89 is the same id userInputReceived matches, so the typed code comes back there
					// for decoding.
					PlatformService.logEvent(89, "Enter Code");
				}
			}
		}
	}

	private void enableAll() {
		for (int i = 0; i < codeButtons.size(); i++) {
			codeButtons.get(i).frameIndex = 1;
		}
	}

	private void disableAll() {
		Sprite2 temp;
		for (int i = 0; i < codeButtons.size(); i++) {
			temp = codeButtons.get(i);
			// Top Level Debug is left on so that RESET cannot hide the menu that is being used.
			if (!temp.name.equals("Top Level Debug (9)")) {
				temp.frameIndex = 0;
			}
		}
	}

	@Override
	public void pointerDragged(int button, int x, int y) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void handleSwipe(int x, int y) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

	@Override
	public void onBackKey() {

	}

	@Override
	public void userInputReceived(int eventId, String inputText) {
		if (eventId == 89) {
			// Null or empty input is ignored; anything else is trimmed and then decoded.
			if (inputText != null && !inputText.equals("")) {
				decodeCode(inputText.trim());
			}
		}
	}

	@Override
	public void userSelectionReceived(int dialogId, int buttonIndex, String[] choices) {

	}

	// Code Methods
	private String encodeCode() {
		// Slot 0 holds a constant 1 so the number always has a leading set bit; without it,
		// toggles that are off at the front would vanish from the hex and decoding would shift
		// every later toggle.
		int[] array = new int[codeButtons.size() + 1];
		array[0] = 1;
		for (int i = 0; i < codeButtons.size(); i++) {
			array[i + 1] = codeButtons.get(i).frameIndex;
		}
		long code = 0L;
		int count = 0;
		// The last toggle becomes bit 0 and the sentinel the highest bit: three toggles at frames
		// 1, 0, 0 give bits 1100, which is 12, returned as "c".
		for (int i = array.length - 1; i >= 0; i--, count++) {
			code += Math.pow(2, count) * array[i];
		}
		return Long.toHexString(code);
	}

	private void decodeCode(String text) {
		// Text that is not hex, or whose value passes Integer.MAX_VALUE (a sentinel plus more than
		// 30 toggles), makes parseInt throw NumberFormatException, which nothing here catches.
		int base10 = Integer.parseInt(text, 16);
		String code = Integer.toBinaryString(base10);
		char currC;
		// Index 0 is the sentinel bit and is skipped, so "c" gives 1100 and toggles 0, 1 and 2 get
		// frames 1, 0 and 0; a code with fewer bits than there are toggles leaves the remaining
		// toggles unchanged.
		for (int i = 1; i < code.length(); i++) {
			currC = code.charAt(i);
			codeButtons.get(i - 1).frameIndex = Integer.parseInt(currC + "");
		}
		applyStates();
		refreshCode();
	}

	private void refreshCode() {
		codeText = encodeCode();
	}

	/**
	 * Each toggle is keyed by its name; frame 1 means on and any other frame means off.
	 */
	public void applyStates() {
		Sprite2 temp;
		for (int i = 0; i < codeButtons.size(); i++) {
			temp = codeButtons.get(i);
			boolean flag = false;
			if (temp.frameIndex == 1) {
				flag = true;
			}
			DebugManager.setOption(temp.name, flag);
			DebugManager.setDebugPref(temp.name, flag);
		}
	}

	@Override
	public void onEnable(String progress) {
	}

	@Override
	public void onDisable(String progress) {
	}
}
