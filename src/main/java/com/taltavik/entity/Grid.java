/*
 * Splits a rectangular world area into equal cells stored in one array, where a cell's index is
 * its column plus its row times cols. getCellIndex maps a point to an index, and getCellIndices
 * expands a rectangle into every index it covers. The insert, update and add methods use that list
 * to register an entity, collider or trigger with each covered GridCell and store the list on the
 * object. queryCells does the same for the camera's bounds, so a caller can look up the cells in
 * view.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.config.DebugManager;

public class Grid {
	/**
	 * The size is taken from GameManager's screen size when the Grid is built; a screen 1000 wide
	 * gives cells 1200 wide.
	 */
	public int cellWidth = (int) (GameManager.screenWidth * 1.2f);
	public int cellHeight = (int)(GameManager.screenHeight * 1.2f);
	public int cols = 1;
	public int rows = 1;
	public float originY;
	public float originX;
	public float gridWidth;
	public float gridHeight;
	public GridCell[] cells;
	boolean disposing = false;


	public Grid(float originX, float originY, float width, float height) {
		this.originX = originX;
		this.originY = originY;
		this.gridHeight = height;
		this.gridWidth = width;
		
		// Rounded up so a partial cell at the far edge is still covered: a height of 3000 with
		// cells 1200 high gives 2.5, then 3 rows.
		this.rows = (int)Math.ceil((float)height/(float)cellHeight);
		this.cols = (int)Math.ceil((float)width/(float)cellWidth);
		
		// Each GridCell works out its own bounds from its index and cols, so this array order must
		// stay row-major.
		this.cells = new GridCell[rows*cols];
		
		for(int i=0; i<cells.length; i++){
			cells[i] = new GridCell(i, cols, cellWidth, cellHeight, originX, originY); 
		}
	}

	public void dispose(){
		if(disposing == false) {
			disposing = true;
			cells = null;
			if(queryHelper != null) {
				queryHelper.flush();
			}
			queryHelper = null;
			disposing = false;
		}
	}

	// Collects the indices of every cell covered by the given rectangle, column by column.
	public int[] getCellIndices(float left, float right, float top, float bottom){
		// Only three corners are used: top-left gives the start, bottom-left gives the number of
		// rows, and top-right gives the number of columns. With cols 4, a start of 5, a top-right
		// of 7 and a bottom-left of 13 give 3 columns and 3 rows, so the result is 5, 9, 13, 6,
		// 10, 14, 7, 11, 15.
		int startIndex = getCellIndex(left, top);
		int endIndex0 = getCellIndex(left, bottom);
		int endIndex1 = getCellIndex(right, top);
		
		int[] cellArray;

        if(startIndex == endIndex0 && endIndex0 == endIndex1)
        {
            cellArray = new int[]{startIndex};
        }
        else
        {
            int length = Math.abs(startIndex - endIndex1) + 1;
            int height = Math.abs(startIndex - endIndex0)/cols + 1;
            
            cellArray = new int[length * height];
            
            int index = 0;
            for (int i = 0; i < length; i++, startIndex++) {
                cellArray[index] = startIndex;
                index++;
                int temp = startIndex;
                for (int j = 1; j < height; j++) {
                    temp += cols;
                    cellArray[index] = temp;
                    index++;
                }
            }
        }
        
		return cellArray;
	}
	
	/**
	 * For example, with the origin at (0, 0), cells 1200 by 800 and cols 3, the point (2500, 900)
	 * is column 2, row 1, so its index is 2 + 3 = 5. The int casts truncate toward zero, so a
	 * point up to one cell left of or above the origin still lands in column or row 0.
	 */
	public int getCellIndex(float x, float y){
		return (int)((x - originX) / cellWidth) + (int)((y - originY) / cellHeight) * cols;
	}


	/**
	 * Shared by every queryCells call and overwritten each time.
	 */
	private BoundingBox queryHelper = new BoundingBox();

	public int[] queryCells(float offsetX, float offsetY){
		CameraManager.copyBoundsTo(queryHelper);
		queryHelper.setScale(offsetX, offsetY);
		// minY is passed as top and maxY as bottom, matching getCellIndex, where row numbers grow
		// with y.
		return getCellIndices(queryHelper.getMinX(), queryHelper.getMaxX(), queryHelper.getMinY(), queryHelper.getMaxY());
	}

	public void insertObject(GameEntity obj){
		// The object's own bounds are pulled in place to one unit inside the grid edges, so the
		// object is changed as well as registered.
		if(obj.boundLeft < originX)
			obj.boundLeft = originX + 1;

		if(obj.boundRight > originX + gridWidth)
			obj.boundRight = originX + gridWidth - 1;
		
		if(obj.boundTop < originY)
			obj.boundTop = originY + 1;

		if(obj.boundBottom > originY + gridHeight)
			obj.boundBottom = originY + gridHeight - 1;

		int[] cellIds = getCellIndices(obj.boundLeft, obj.boundRight, obj.boundTop, obj.boundBottom);
		
		for(int i = 0; i < cellIds.length; i++)
		{
			// Negative indices are skipped. An index past the array end throws, which is caught,
			// logged with the object's name, and the object is marked.
			try{
				if(cellIds[i] >= 0)
					cells[cellIds[i]].addPendingObject(obj);
			}catch (Exception e){
				DebugManager.logInfo("Not inside grid Name "+obj.name);
                obj.setMarked(true);
			}
		}

		// The covered indices are stored on the object before onRelease is called.
		obj.frameData = cellIds;
		obj.onRelease();
	}

	public void updateObject(GameEntity obj){
		// Unlike insertObject, the bounds are not clamped, and indices outside the array are
		// skipped without logging; each covered cell takes the object through registerAggregate.
		int[] cellIds = getCellIndices(obj.boundLeft, obj.boundRight, obj.boundTop, obj.boundBottom);
		obj.frameData = cellIds;
		for(int i = 0; i < cellIds.length; i++)
		{
			if(cellIds[i] >= 0 && cellIds[i] < cells.length)
			{
				cells[cellIds[i]].registerAggregate(obj);
			}
		}
	}

	public void removeObject(GameEntity obj){
		int[] cellIds = getCellIndices(obj.boundLeft, obj.boundRight, obj.boundTop, obj.boundBottom);
		obj.frameData = cellIds;
		for(int i = 0; i < cellIds.length; i++)
		{
			if(cellIds[i] >= 0 && cellIds[i] < cells.length)
			{
				cells[cellIds[i]].registerAggregate(obj);
			}
		}
	}

	public void insertEntity(PolygonCollider2 entity){
		// The collider's bounds are clamped in place the same way as in insertObject, but here
		// only negative indices are skipped.
		if(entity.minX < originX)
			entity.minX = originX + 1;

		if(entity.maxX > originX + gridWidth)
			entity.maxX = originX + gridWidth - 1;
		
		if(entity.minY < originY)
			entity.minY = originY + 1;

		if(entity.maxY > originY + gridHeight)
			entity.maxY = originY + gridHeight - 1;

		int[] cellIds = getCellIndices(entity.minX, entity.maxX, entity.minY, entity.maxY);
		entity.linkedIds = cellIds;
		for(int i = 0; i < cellIds.length; i++)
		{
			if(cellIds[i] >= 0)
				cells[cellIds[i]].addEntity(entity);
		}
	}
	// Registers a trigger in every cell it overlaps
	public void addEntity(AttachedBone obj){
		int[] cellIds = getCellIndices(obj.boundLeft, obj.boundRight, obj.boundTop, obj.boundBottom);
		obj.frameData = cellIds;
		for(int i = 0; i < cellIds.length; i++)
		{
			if(cellIds[i] >= 0 && cellIds[i] < cells.length)
			{
				cells[cellIds[i]].registerTrigger(obj);
			}
		}
	}

	public GridCell getCell(int id){
		return cells[id];
	}
	
	/**
	 * Debug drawing: every cell outlines itself, shifted by off.
	 */
	public void render(PolygonSpriteBatch g, Vector32 off){
		for(int i = 0; i< cells.length; i++){
			cells[i].debugRender(g, off);
		}
	}
}
