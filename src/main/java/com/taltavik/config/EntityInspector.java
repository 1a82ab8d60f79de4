/*
 * A pointer measuring tool. A press selects a point, a drag sets a second point, and a release
 * clears both. While points exist, paintGUI draws guide lines, markers and coordinate labels. With
 * two points it also draws the line between them and both the screen distance and the distance
 * between the points after DebugManager's conversions. A single shared instance comes from
 * getInstance.
 */
package com.taltavik.config;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.Vector32;

public class EntityInspector extends DebugModule {
	private Vector32 selected;
	private Vector32 compared;
	private static EntityInspector instance;
	
	private EntityInspector(){
		
	}
	
	/**
	 * Creates the shared instance on first call and returns that same object afterwards.
	 */
	public static EntityInspector getInstance(){
		if(instance == null){
			instance = new EntityInspector();
		}
		return instance;
	}

	@Override
	public void updateLogic() {
		
	}

	@Override
	public void paint(PolygonSpriteBatch g, float delta) {
		if(selected != null){
			
			
		}
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		
		if(selected != null){
			// Full-width and full-height 3-pixel lines cross at the selected point.
			Bitmap.drawPixelBox(g, 0, selected.y, GameManager.screenWidth, 3, 150,110,0, 255);
			Bitmap.drawPixelBox(g, selected.x, 0, 3, GameManager.screenHeight, 150,110,0, 255);
			Bitmap.drawMarkerAt(g, selected);
			// The protector image is drawn centred on the selected point, offset by half its width
			// and height, only when DebugManager.enableProtector is set.
			if(DebugManager.enableProtector){
							Bitmap.drawBitmapScaled(g, Bitmap.protector, selected.x - Bitmap.protector.getWidth() /2, selected.y - Bitmap.protector.getHeight() / 2,  Bitmap.protector.getWidth() / 2, Bitmap.protector.getHeight() / 2, -90, .5f, .5f);
			}
			Bitmap.drawText(g, "sc: "+ selected, selected.x, selected.y);
			// The converted coordinates are drawn 20 pixels below the raw screen label.
			Bitmap.drawStringAt(g, "wo: ("+ DebugManager.toScreenY(selected.x)+","+ DebugManager.toScreenX(selected.y)+")", selected.x, 20 + selected.y, 0, 255, 0, 255);
			
			if(compared != null){
				Bitmap.drawPixelBox(g, 0, compared.y, GameManager.screenWidth, 3, 150,110,0, 255);
				Bitmap.drawPixelBox(g, compared.x, 0, 3, GameManager.screenHeight, 150,110,0, 255);
				Bitmap.drawMarkerAt(g, compared);
				Bitmap.drawLine(g, selected.x, selected.y, compared.x, compared.y,2, 255, 0, 0, 255);
				Bitmap.drawTextOffset(g, "screen dist: "+GeometryUtil.distance(selected, compared), compared.x, compared.y - 60, Vector32.ZERO);
				Bitmap.drawTextOffset(g, "sc: "+ compared, compared.x, compared.y - 30, Vector32.ZERO);
				Bitmap.drawStringAt(g, "wo: ("+ DebugManager.toScreenY(compared.x)+","+ DebugManager.toScreenX(compared.y)+")", compared.x, compared.y, 0, 255, 0, 255);
				// Converts both points before measuring, so this value can differ from the screen
				// distance shown above it.
				Bitmap.drawStringAt(g, "world dist: "+GeometryUtil.distance(DebugManager.toScreenY(compared.x), DebugManager.toScreenX(compared.y),  DebugManager.toScreenY(selected.x), DebugManager.toScreenX(selected.y)), compared.x, 30 + compared.y, 0, 255, 0, 255);
			}
		}
	}

	@Override
	public void paint3D(ModelBatch g) {
		
		
	}

	@Override
	public void keyPressed(int keyCode) {
		
		
	}

	@Override
	public void keyReleased(int keyCode) {
		
		
	}

	@Override
	public void pointerPressed(int id,int x, int y) {
		// A press replaces the selection. compared keeps whatever value it had until the next
		// release.
		selected = new Vector32();
		selected.x = x;selected.y = y;
	}

	@Override
	public void pointerReleased(int id,int x, int y) {
		// Clearing both points stops all drawing until the next press.
		selected = null;
		compared = null;
	}

	@Override
	public void pointerDragged(int id,int x, int y) {
		// A drag without a press still creates both points, so paintGUI always has a pair to draw.
		if(selected == null){
			selected = new Vector32();
		}
		if(compared == null){
			compared = new Vector32();
		}
		
		compared.x = x;
		compared.y = y;
		
	}

	@Override
	public void onBackKey() {
		
		
	}

	@Override
	public void userInputReceived(int ticket, String message){ }

	@Override
	public void userSelectionReceived(int ticket, int index, String[] options){ }

	@Override
	public void pause() {
		
		
	}

	@Override
	public void resume() {
		
		
	}

	@Override
	public void onDestroy() {
		
		
	}

	@Override
	public void handleSwipe(int lastPointX, int lastPointY) {
		
		
	}

	@Override
	public void onEnable(String name) {
		
		
	}

	@Override
	public void onDisable(String name) {
		
		
	}

}
