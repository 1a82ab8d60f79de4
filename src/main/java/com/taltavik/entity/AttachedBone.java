/*
 * A sprite kept in the shared spatial grid that moves with its parent, drawing and moving only
 * while GameScreen.levelRunning is true. Each moveBy takes it out of the grid cells listed in
 * frameData, applies the base move, pins position and bounds to the parent when the parent's
 * typeId is 11, adds the parent's angle unless "dontRotateWithParent" was set, then adds it back
 * to the grid. Marking or starting it also clears its grid cells.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.animation.MovingPolygonSprite;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.credits.GameScreen;

public class AttachedBone extends MovingPolygonSprite {
	/**
	 * Re-entrancy flag: a dispose that loops back into this bone while it runs returns at once.
	 */
	boolean updating = false;
	private boolean ignoresParentRotation;

	public AttachedBone(MapObjectData mapObjectData) {
		super(mapObjectData);

		typeId = 9998;
		ignoresParentRotation = mapObjectData.attributes.containsKey("dontRotateWithParent");
	}

	@Override
	public void dispose() {
		if (updating) return;
		updating = true;
		super.dispose();
		updating = false;
	}

	@Override
	public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 cameraPosition) {
		if (GameScreen.levelRunning)
			super.drawSprite(polygonSpriteBatch, cameraPosition);
	}

	@Override
	public void moveBy(float x, float y, float angle) {
		if (GameScreen.levelRunning) {
			removeFromGridCells();
			super.moveBy(x, y, angle);
			if (parent.typeId == 11) {
				position.x = parent.position.x;
				position.y = parent.position.y;

				boundLeft = position.x + baseBounds[0];
				boundRight = position.x + baseBounds[2];
				boundTop = position.y + baseBounds[1];
				boundBottom = position.y + baseBounds[3];
			}
			rotation += ignoresParentRotation ? 0f : angle;
			addToGrid();
		}
	}

	private void addToGrid() {
		onRelease();
		MapManager.getInstance().spatialGrid.addEntity(this);
	}

	private void removeFromGridCells() {
		if (frameData != null) {
			for (int index : frameData) {
				// An out-of-range cell index marks the bone and stops; super.setMarked is called
				// because this class's override would call back into this method.
				if (index < 0 || index > MapManager.getInstance().spatialGrid.cells.length - 1) {
					super.setMarked(true);
					return;
				}
				MapManager.getInstance().spatialGrid.getCell(index).getEntities().remove(instanceIndex);
			}
		}
	}

	@Override
	public void setMarked(boolean marked) {
		super.setMarked(marked);
		if (marked) {
			removeFromGridCells();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		onRelease();
		removeFromGridCells();
		addToGrid();
	}
}
