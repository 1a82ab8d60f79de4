/*
 * Holds one cell of Grid. The constructor derives the cell's bounds and centre from its index, and
 * the cell stores what has been registered with it. Objects added through addPendingObject wait in
 * a list until flush copies them into the array that getObjectCount and getObject read, so those
 * reads show the state at the last flush. Colliders, objects, static objects, aggregates and
 * triggers are kept in maps keyed by instance id, so registering the same id again replaces the
 * earlier entry.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.camera.CameraManager;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;

public class GridCell {
	public int index;
	public int column;
	public int row;
	
	public float left;
	public float right;
	public float top;
	public float bottom;
	
	public float centerX;
	public float centerY;
	
	private GameEntity[] objects;
	private GameEntity[] entities;

	/**
	 * Defaults to false.
	 */
	boolean dirty = false;
	
	private ObjectList<GameEntity> pendingObjects = new ObjectList<GameEntity>();
	private ObjectList<GameEntity> pendingEntities = new ObjectList<GameEntity>();
	
	private MapWrapper<Integer, PolygonCollider2> entityMap = new MapWrapper<>();
	private MapWrapper<Integer, GameEntity> objectMap = new MapWrapper<>();
	private MapWrapper<Integer, GameObject> dynamicLinks = new MapWrapper<>();
	private MapWrapper<Integer, GameObject> triggerLinks = new MapWrapper<>();

	private MapWrapper<Integer, GameObject> parentLinks = new MapWrapper<>();
	  
	private MapWrapper<Integer, GameEntity> staticMap = new MapWrapper<>();
	private MapWrapper<Integer, GameEntity> aggregateMap = new MapWrapper<>();
	private MapWrapper<Integer, GameEntity> triggerMap = new MapWrapper<Integer, GameEntity>();
	
	/**
	 * column receives index / numCols and row receives index % numCols, and left is built from row
	 * while top is built from column. With numCols 3 and index 5, column is 1 and row is 2, so
	 * left is originX + 2 × cellWidth and top is originY + cellHeight.
	 */
	public GridCell(int id, int numCols, int cellWidth, int cellHeight, float originX, float originY) {
		index = id;
		column = index / numCols;
		row = index % numCols;
		left = originX + row * cellWidth;
		right = left + cellWidth;
		top = originY + column * cellHeight;
		bottom =  top + cellHeight;
		// The halving is integer division, so a cell 1201 wide gets its centre 600 in from left.
		centerX = left + (cellWidth/2);
		centerY = top + (cellHeight/2);
	}
	
	/**
	 * Copies each pending list into a new array and then clears the list, so objects added after
	 * this call only appear after the next flush.
	 */
	public void flush(){
		objects = new GameEntity[pendingObjects.size()];
		for(int i = 0; i < objects.length; i ++)
			objects[i] = pendingObjects.get(i);
		pendingObjects.clear();
		
		entities  = new GameEntity[pendingEntities.size()];
		for(int i = 0; i < entities.length; i ++)
			entities[i] = pendingEntities.get(i);
		pendingEntities.clear();
	}
	
	/**
	 * Valid only after flush has run at least once, because objects is null until then.
	 */
	public int getObjectCount(){
		return objects.length;
	}
	
	public GameEntity getObject(int index){
		return objects[index];
	}
	
	public MapWrapper<Integer, PolygonCollider2> getEntityMap(){
		return entityMap;
	}
	
	public void addEntity(PolygonCollider2 entity){
		// Colliders are keyed by instanceID2, so a repeated id replaces the earlier entry.
		entityMap.put(entity.instanceID2, entity);
	}

	public void addPendingObject(GameEntity obj){
		pendingObjects.add(obj);
	}
	
	/**
	 * An object with isFlipped set goes only into staticMap. Any other object goes into objectMap,
	 * and its animator is also linked when needsRelink is set.
	 */
	public void registerObject(GameEntity obj){
		if(obj.isFlipped == true){
			staticMap.put(obj.instanceId, obj);
		} else {
			if(obj.needsRelink == true)
				dynamicLinks.put(obj.instanceId, obj.animator);

			objectMap.put(obj.instanceId, obj);
		}
	}
	
	/**
	 * Every object lands in aggregateMap, but registerObject also files it in the object or static
	 * map only when it has an animator.
	 */
	public void registerAggregate(GameEntity obj){
		aggregateMap.put(obj.instanceId, obj);
		if(obj.animator != null){
			registerObject(obj);
		}
	}
	
	public void registerTrigger(GameEntity obj){
		triggerMap.put(obj.instanceId, obj);
	}
	
	/**
	 * Returns the trigger map filled by Grid.addEntity, not the collider map used by addEntity
	 * here.
	 */
	public MapWrapper<Integer, GameEntity> getEntities(){
		return triggerMap;
	}
	
	public MapWrapper<Integer, GameEntity> getAggregateMap(){
		return aggregateMap;
	}
	
	public MapWrapper<Integer, GameEntity> getObjectMap(){
		return objectMap;
	}
	
	public MapWrapper<Integer, GameEntity> getStaticMap(){
		return staticMap;
	}

	/**
	 * Draws the four edges in the same colour, then labels the cell with its index, its column and
	 * row values, and the number of keys in objectMap.
	 */
	public void debugRender(PolygonSpriteBatch g, Vector32 off){
		Bitmap.drawLine(g, left - off.x, top - off.y, left - off.x, bottom - off.y, (int)CameraManager.lineWidth, 255, 69, 0, 255);
		Bitmap.drawLine(g, right - off.x, top - off.y, right - off.x, bottom - off.y, (int)CameraManager.lineWidth, 255, 69, 0, 255);
		Bitmap.drawLine(g, right - off.x, top - off.y, left - off.x, top - off.y, (int)CameraManager.lineWidth, 255, 69, 0, 255);
		Bitmap.drawLine(g, right - off.x, bottom - off.y, left - off.x, bottom - off.y, (int)CameraManager.lineWidth, 255, 69, 0, 255);
		Bitmap.drawStringAt(g,index + " ("+column+","+row+") ", left - off.x, top - off.y, 255, 69, 0, 255);
		Bitmap.drawStringAt(g,"Go  "+objectMap.keys().length, left - off.x, (top - off.y) + 25, 255, 69, 0, 255);
	}
}
