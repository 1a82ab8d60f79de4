/*
 * Holds the whole camera state in static fields shared by map loading, the frame update and debug
 * drawing. Map loading registers camera nodes in a list and a name map through the create and
 * insert methods, and queues level bounds through addBoundsNode. setViewport then turns the queued
 * bounds into cameraBounds plus a start position and scale, possibly restored from saved storage,
 * and stores the map manager. Each frame, syncViewport recentres the viewport on cameraPosition or
 * the followed entity and rescales cameraBounds by the zoom. reset or addBoundsNode must run
 * before setViewport, and setViewport before syncViewport.
 */
package com.taltavik.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.book.screen.Transition;
import com.taltavik.config.DebugLogger2;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameStorage;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SetIterator;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.MapObjectData;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraManager {
    public static boolean showDebug;
    /**
     * Name to node for every created node; a later node with the same name replaces the earlier
     * entry here, while nodeList keeps both.
     */
    public static MapWrapper<String, CameraNode> nodesByName;
    /**
     * Holds only nodes whose attributes carry belongsTo, filled by createCamNode and
     * insertCamNode.
     */
    public static MapWrapper<String, CameraNode> groupNodes;
    public static float lineWidth;
    public static MapManager viewport;
    public static boolean isReady;
    public static CamNode exitNodes ;
    protected static CamNode debugOverlay ;
    protected static CameraNode focusNode;
    static BoundingBox cameraBounds;
    static BoundingBox mainBounds;
    static GameEntity followTarget;
    static ObjectList<CameraNode> nodeList;
    /**
     * World point shown at the screen centre; updateCamera subtracts half the screen size from it
     * to get the viewport corner.
     */
    public static Vector32 cameraPosition = new Vector32();
    /**
     * Zoom pushed to the data store each frame unless the debug zoom mode has taken over.
     */
    public static float cameraScale;
    private static boolean zoomActive;
    /**
     * Level bounds queued by name until setViewport applies them; null until reset or
     * addBoundsNode runs.
     */
    private static MapWrapper<String,NodeBounds> pendingNodes;
    private static boolean cameraActive;
    private static boolean paused;
    private static boolean loadingNodes;
    /**
     * Offset from the followed entity to the camera centre, captured in setFollowTarget.
     */
    private static float offsetX;
    private static float offsetY;

    /**
     * Level bounds read from a map object, kept until setViewport turns them into cameraBounds.
     */
    private static class NodeBounds {
        MapWrapper attributes;
        MapObjectData level;
        String name;
        String[] belongsTo;
        float left, top, right, bottom, scale;
        Vector32 position;

        NodeBounds(float[]position, MapWrapper<String,String> attributes, MapObjectData level) {
            this.attributes = attributes;
            this.level = level;

            // belongsTo comes from the level's attributes, not the node's, as a comma-separated
            // list.
            if(level.attributes.containsKey("belongsTo")) belongsTo = level.attributes.get("belongsTo").split(",");

            name = attributes.get("name");
            // bounds holds left, top, right and bottom offsets from the object position, and each
            // edge is truncated to an int, so bounds 0,0,800,600 at position 100.5,50 give
            // 100,50,900,650.
            float[] bounds = GeometryUtil.parseFloatArray(attributes.get("bounds"));
            left = (int)(bounds[0]+position[0]);
            top = (int)(bounds[1]+position[1]);
            right = (int)(bounds[2]+position[0]);
            bottom = (int)(bounds[3]+position[1]);

            // Zoom that fits the width to the screen, e.g. screen width 1600 over width 800 gives
            // 2; equal left and right give an infinite float.
            scale = GameManager.screenWidth/(right-left);
            this.position = new Vector32(position[0],position[1],position[2]);

        }
    }

    /**
     * Disposes, clears and nulls every collection and owned object, while pendingNodes is only
     * dropped. A node held in nodeList, nodesByName and groupNodes gets dispose once per
     * collection, and the followed entity itself is disposed.
     */
    public static void dispose() {

        if(nodesByName!=null){
            SetIterator<String> iterator = nodesByName.keyIterator();
            while (iterator.moveNext()) {
                if ( nodesByName.get(iterator.getCurrent()) != null )
                    nodesByName.get(iterator.getCurrent()).dispose();
            }
            nodesByName.clear();
        }
        nodesByName = null;
        if(groupNodes!=null){
            SetIterator<String> iterator = groupNodes.keyIterator();
            while (iterator.moveNext()) {
                if ( groupNodes.get(iterator.getCurrent()) != null )
                    groupNodes.get(iterator.getCurrent()).dispose();
            }
            groupNodes.clear();
        }
        groupNodes = null;
        if(viewport!=null) viewport.dispose();
        viewport = null;
        if(exitNodes!=null) exitNodes.dispose();
        exitNodes = null;
        if(debugOverlay!=null) debugOverlay.dispose();
        debugOverlay = null;
        if(focusNode!=null) focusNode.dispose();
        focusNode = null;
        if(cameraBounds!=null) cameraBounds.flush();
        cameraBounds = null;
        if(mainBounds!=null) mainBounds.flush();
        mainBounds = null;
        if(followTarget!=null) followTarget.dispose();
        followTarget = null;
        if(nodeList!=null){
            for (int i = 0; i < nodeList.size(); i++) {
                if (nodeList.get(i) != null)
                    nodeList.get(i).dispose();
            }
            nodeList.clear();
        }
        nodeList = null;
        pendingNodes = null;
    }

    /**
     * Needs pendingNodes non-null. Each applyPendingBounds call replaces cameraBounds, so with
     * several queued bounds the last one the iterator reaches decides the result.
     */
    public static void setViewport(MapManager map) {
        SetIterator<String> it = pendingNodes.keyIterator();
        while (it.moveNext()) {
            NodeBounds b = pendingNodes.get(it.getCurrent());
            DebugManager.topLevelDebug = false;
            loadingNodes = true;
            applyPendingBounds(b);
        }
        CameraManager.viewport = map;
    }

    /**
     * Always rebuilds cameraBounds as x, y, width, height. Transition.finished decides where
     * position and scale come from, and for values other than 0 and 1 the previous position and
     * scale stay.
     */
    private static void applyPendingBounds(NodeBounds b) {
        cameraBounds = new BoundingBox(b.left, b.top, b.right - b.left, b.bottom - b.top);
        cameraBounds.updateBounds();
        switch (Transition.finished){
            case 0:{
                // Centre on the object position, with z dropped, and fit the bounds' width to the
                // screen.
                cameraPosition = new Vector32(b.position.x, b.position.y);
                cameraScale = GameManager.screenWidth / cameraBounds.getWidth();
              break;
            }

            case 1:{

                if(BookLibrary.getInstance().getCurrentEntry().isDefaultCamera()){
                    cameraPosition = new Vector32(b.position.x, b.position.y);
                    cameraScale = GameManager.screenWidth / cameraBounds.getWidth();
                }else {
                    // restore the saved camera state of the current entry
                    String state = GameStorage.read(""+BookLibrary.getInstance().getCurrentEntry().getCameraStateKey(), "null");

                    // The stored default "null" is not a JSON object, so a missing key throws
                    // JSONException and falls back just like malformed or incomplete data.
                    try {

                        JSONObject object = new JSONObject(state).getJSONObject("CAMERASTATE");
                        cameraPosition = new Vector32((float) object.getDouble("posX"), (float) object.getDouble("posY"));
                        cameraScale = (float) object.getDouble("scale");
                    }catch (JSONException e){

                        e.printStackTrace();
                        cameraPosition = new Vector32(b.position.x, b.position.y);
                        cameraScale = GameManager.screenWidth / cameraBounds.getWidth();
                    }
                }
              break;
            }

            default:{

                break;
            }
        }

    }
    /**
     * Order matters: syncViewport moves and rescales cameraBounds first, then the focus node is
     * activated with null, and only then is mainBounds snapshotted from the updated bounds.
     */
    public static void applyNodeBounds(CameraNode node) {
        syncViewport();
        if (focusNode != null) focusNode.activate(null);
        if (cameraBounds != null) mainBounds = cameraBounds.copy();
    }
    /**
     * Reapplies queued bounds against the MapManager singleton, then drops the name map; nodeList
     * and groupNodes are kept.
     */
    public static void resetNodes(){
        setViewport(MapManager.getInstance());
        if(nodesByName != null){
            nodesByName.clear();
            nodesByName = null;
        }
    }
    /**
     * Needs viewport and cameraBounds set. The target is copied from the current position even
     * while paused, so it tracks the viewport when the camera itself is frozen.
     */
    public static void syncViewport(){
        viewport.cameraTarget.x = viewport.cameraPosition.x;
        viewport.cameraTarget.y = viewport.cameraPosition.y;
        DebugStats.stat("cam scale", GameManager.dataStore.zoom);

        if(!paused) {
            updateZoom();
            updateCamera();
        }
    }
   /**
    * Both branches place the viewport corner half a screen before cameraPosition on each axis,
    * e.g. centre 1000,500 on a 1600 by 900 screen gives 200,50. The follow branch first moves the
    * centre to the entity plus the saved offset.
    */
   private static void updateCamera(){
        if(followTarget != null){
            cameraPosition.x = followTarget.position.x + offsetX;
            cameraPosition.y = followTarget.position.y + offsetY;
            viewport.cameraPosition.x = (cameraPosition.x - GameManager.screenWidth/2);
            viewport.cameraPosition.y = (cameraPosition.y - GameManager.screenHeight/2);
        }else{
            viewport.cameraPosition.x = cameraPosition.x - GameManager.screenWidth/2;
            viewport.cameraPosition.y = cameraPosition.y - GameManager.screenHeight/2;
        }
        if(!zoomActive) GameManager.dataStore.applyZoom(cameraScale);
        cameraBounds.setOriginX(viewport.cameraPosition.x);
        cameraBounds.setOriginY(viewport.cameraPosition.y);
        // Bounds scale is the inverse zoom, so zoom 2 halves them. While debug zoom is on, neither
        // zoom nor bounds scale is reapplied, leaving key-driven zoom in control.
        if(!zoomActive) cameraBounds.setUniformScale(1/ GameManager.dataStore.zoom);
    }
    private static void updateZoom() {

        // Turning debug off always ends the debug zoom mode.
        if(!showDebug) zoomActive = false;

        // Line width grows as the view zooms out: zoom 0.5 gives 4, zoom 2 gives 1, and zoom above
        // 2 truncates to 0.
        lineWidth = (int)(2 / GameManager.dataStore.zoom);

        // debug keys held down to change the zoom step by step
        if (zoomKey != -1) {
            float base = GameManager.dataStore.zoom;
            // For each frame the key stays down, 107 multiplies zoom by 0.99 and 108 by 1.01, so
            // the change compounds; 100 frames of 107 leave about 0.37 of the starting zoom.
            switch (zoomKey){
                case 107:{
                    zoomActive = true;
                    GameManager.dataStore.applyZoom(base*0.99f);
                    break;
                }
                case 108:{
                    zoomActive = true;
                    GameManager.dataStore.applyZoom(base*1.01f);
                    break;
                }
            }

        }
    }
    /**
     * The viewport parameter here shadows the field. Node outlines need cameraActive and
     * showDebug, while the camera-bounds rectangle is drawn whenever debug zoom is on, in either
     * branch.
     */
    public static void renderDebugBounds(PolygonSpriteBatch batch, Vector32 viewport){
        if(cameraActive) {
            if (showDebug && nodeList != null) {
                for (int i = 0; i < nodeList.size(); i++) {
                    nodeList.get(i).drawDebug(batch, viewport);
                }

            }
            if (zoomActive){
                Bitmap.drawPixelRect(batch,cameraBounds.getLeft()-viewport.x,cameraBounds.getBottom()-viewport.y,cameraBounds.getWidth(),cameraBounds.getHeight(),0,0,255,255,(int)lineWidth);
            }
        } else if (zoomActive){
            Bitmap.drawPixelRect(batch,cameraBounds.getLeft()-viewport.x,cameraBounds.getBottom()-viewport.y,cameraBounds.getWidth(),cameraBounds.getHeight(),0,0,255,255,(int)lineWidth);
        }


    }
    /**
     * Also false until cameraBounds exists, so a true result means the bounds getters have bounds
     * to read.
     */
    public static boolean isActive() {
        return cameraActive && cameraBounds !=null;
    }
    /**
     * The focus anchor draws even with debug off; the scale shown is the inverse of zoom.
     */
    public static void renderDebug(PolygonSpriteBatch batch) {
        if(focusNode!=null) focusNode.drawAnchor(batch);
        if(showDebug) {
            Bitmap.drawFontText(batch, "Current Scale:" + (1 / GameManager.dataStore.zoom),0 ,450, 66, 133, 244,255);
            if(debugOverlay!=null) {
                Bitmap.drawPixel(batch, 0, 0, 200, 150, 195, 195, 195, 200);
                debugOverlay.drawDebug(batch, new Vector32(0.f, 0.f), new Vector32(0.f, 0.f), 211, 0, 234, 200);
            }

        }
    }

    public static GameEntity getFollowTarget() {
        return followTarget;
    }
    /**
     * Captures the current offset so following starts from where the camera already is: camera
     * 500,300 and entity 450,300 give offset 50,0. Passing null stops following and leaves the old
     * offsets.
     */
    public static void setFollowTarget(GameEntity followTarget) {
       CameraManager.followTarget = followTarget;
       if(followTarget!=null) {
           offsetX = cameraPosition.x - followTarget.position.x;
           offsetY = cameraPosition.y - followTarget.position.y;
       }

    }
    /**
     * Attributes arrive as one key=value;key=value string. Collections are created lazily, and a
     * node with belongsTo also goes into groupNodes.
     */
    public static CameraNode createCamNode(float[]pos, MapWrapper<String,String> _properties, MapObjectData level) {
        if(nodeList == null) nodeList = new ObjectList<CameraNode>();
        String name = _properties.get("name");

        MapWrapper<String,String> attr = GeometryUtil.parseKeyValues(GeometryUtil.splitString(_properties.get("attributes"),";"), "=");
        CameraNode node = new CameraNode(name,new Vector32(pos[0],pos[1],pos[2]), _properties,attr,level);

        nodeList.add(node);

        if(nodesByName == null) nodesByName = new MapWrapper<String,CameraNode>();

        if(groupNodes == null) groupNodes = new MapWrapper<>();

        nodesByName.put(name,node);
        if(attr.containsKey("belongsTo")) groupNodes.put(name,node);

        return node;
    }

    /**
     * Same as createCamNode but puts the node first in nodeList, so it comes first in
     * findNodeByName, updateNodes and debug drawing.
     */
    public static CameraNode insertCamNode(float[]pos, MapWrapper<String,String> _properties, MapObjectData level) {
        if(nodeList == null) nodeList = new ObjectList<CameraNode>();
        String name = _properties.get("name");

        MapWrapper<String,String> attr = GeometryUtil.parseKeyValues(GeometryUtil.splitString(_properties.get("attributes"),";"), "=");
        CameraNode node = new CameraNode(name,new Vector32(pos[0],pos[1],pos[2]), _properties,attr,level);

        nodeList.insert(0, node);

        if(nodesByName == null) nodesByName = new MapWrapper<String,CameraNode>();

        if(groupNodes == null) groupNodes = new MapWrapper<>();

        nodesByName.put(name,node);
        if(attr.containsKey("belongsTo")) groupNodes.put(name,node);

        return node;
    }

    /**
     * A second bounds object with the same name replaces the queued one.
     */
    public static void addBoundsNode(float[] pos, MapWrapper<String, String> _properties, MapObjectData level) {
        if (pendingNodes == null) pendingNodes = new MapWrapper<String, NodeBounds>();

        NodeBounds b = new NodeBounds(pos,_properties,level);
        pendingNodes.put(b.name,b);

    }

    /**
     * Creates fresh empty collections so setViewport and the create methods can run; groupNodes
     * and the other state are left as they are.
     */
    public static void reset() {
        nodeList = new ObjectList<>();
        nodesByName = new MapWrapper<>();
        pendingNodes = new MapWrapper<String, NodeBounds>();
        isReady = false;
        focusNode = null;
    }
    public static CameraNode getFocusNode(){
        return focusNode;
    }
    public static void setFocusNodeRef(CameraNode node){
        focusNode = node;
    }
    /**
     * 104 toggles debug, 105 forces debug on and toggles debug zoom, and any other code becomes
     * the held zoom key read by updateZoom.
     */
    public static void onKeyPressed(int code){
        switch (code){

            case 104:{
                showDebug = !showDebug;
                break;
            }
            case 105:{
                showDebug = true;
                zoomActive = !zoomActive;
                break;
            }
            default:{
                zoomKey = code;
                break;
            }
        }
    }
    public static void onKeyReleased(int code){
        // Only the most recently pressed key clears it; releasing an earlier one leaves the zoom
        // key held.
        if(code == zoomKey) zoomKey = -1;

    }
    public static void copyBoundsTo(BoundingBox box) {
        box.copyFrom(cameraBounds);
    }
    /**
     * Removes the node from nodeList only; nodesByName and groupNodes still reference it.
     */
    public static void removeCamNode(CameraNode node) {
        DebugManager.logInfo("Removing CamNode : " +node.name);
        nodeList.remove(node);
    }
    /**
     * Builds a TimeoutArea. Unlike createCamNode, it skips groupNodes, and when belongsTo is set
     * it becomes the exit node of that named node, which must already be registered.
     */
    public static TimeoutArea createGroupNode(float[]pos, MapWrapper<String, String> _properties, MapObjectData level) {
        if(nodeList == null) nodeList = new ObjectList<CameraNode>();
        String name = _properties.get("name");

        MapWrapper<String,String> attr = GeometryUtil.parseKeyValues(GeometryUtil.splitString(_properties.get("attributes"),";"), "=");
        TimeoutArea node = new TimeoutArea(name,new Vector32(pos[0],pos[1],pos[2]), _properties,attr,level);

        nodeList.add(node);

        if(nodesByName == null) nodesByName = new MapWrapper<String,CameraNode>();

        nodesByName.put(name,node);
        if(attr.containsKey("belongsTo")) assignExitNode(attr.get("belongsTo"),node);

        return node;
    }
    public static void zoomTo(int time, float scale, int easingType, boolean vibrate, int vibrateDuration){
        GameManager.dataStore.zoomTo(time,scale,easingType);
        if(vibrate)PlatformService.vibrate(vibrateDuration);
    }
    public static void zoomBy(int time, float scale, int easingType, boolean vibrate, int vibrateDuration){
        GameManager.dataStore.zoomBy(time,scale,easingType);
        if(vibrate)PlatformService.vibrate(vibrateDuration);
    }
    public static void resetZoom(){
        GameManager.dataStore.resetZoom();
    }

    /**
     * Area nodes go into nodeList and nodesByName but never into groupNodes.
     */
    public static CameraNode createAreaNode(float[] pos, MapWrapper<String, String> _properties, MapObjectData level) {
        if(nodeList == null) nodeList = new ObjectList<CameraNode>();
        String name = _properties.get("name");

        MapWrapper<String,String> attr = GeometryUtil.parseKeyValues(GeometryUtil.splitString(_properties.get("attributes"),";"), "=");
        CameraNode node = new AreaNode(name,new Vector32(pos[0],pos[1],pos[2]), _properties,attr,level);

        nodeList.add(node);

        if(nodesByName == null) nodesByName = new MapWrapper<String,CameraNode>();

        nodesByName.put(name,node);

        return node;
    }
    public static void pause(){
        paused = true;
    }
    public static void resume(){
        paused = false;
    }

    /**
     * Needs targetName to be in nodesByName. An existing owner is reported as an error but is
     * still replaced by the new node.
     */
    public static void assignExitNode(String targetName, TimeoutArea node) {
        CameraNode pointed = nodesByName.get(targetName);

        if(pointed.settings.owner != null) {
            DebugLogger2.error(pointed.name +" already has exit node ("+pointed.settings.owner.name+") assigned. Cannot assign " + node.name);
        }
        pointed.settings.owner = node;
        DebugManager.logInfo(node.name + " assigned to "+ pointed.name+ " as exit node");
    }
    /**
     * Needs cameraBounds, mainBounds, debugOverlay, focusNode and viewport set. Centres the
     * viewport on the bounds and fits their width: left 0 and width 3200 on a 1600-wide screen
     * give viewport x 800 and zoom 0.5.
     */
    public static void applyLevelBounds(BoundingBox bounds) {

        //Limit Bounds
        cameraBounds.copyFrom(bounds);

        mainBounds.copyFrom(bounds);
        debugOverlay.camScale = GameManager.screenWidth/bounds.getWidth();
        focusNode.carriedX = debugOverlay.camScale;
        viewport.cameraPosition.x = (int)(bounds.getLeft()  + bounds.getWidth()/2 - GameManager.screenWidth/2);
        viewport.cameraPosition.y = (int)(bounds.getBottom() + bounds.getHeight()/2 - GameManager.screenHeight/2);

        float zoom = GameManager.screenWidth/bounds.getWidth();
        GameManager.dataStore.applyZoom(zoom);


    }

    public static void setZoom(float zoom) {
        GameManager.dataStore.setZoom(zoom);
    }
    /**
     * Case-insensitive linear scan returning the first match in list order; name must be non-null
     * and nodeList set.
     */
    public static CameraNode findNodeByName(String name){

        for (int i = 0; i < nodeList.size(); i++) {
            if(name.equalsIgnoreCase(nodeList.get(i).name)){
                return nodeList.get(i);
            }
        }

        return  null;
    }

    public static void updateNodes() {
        for (int i = 0; i < nodeList.size(); i++) {
            nodeList.get(i).resetCounter();
        }
    }

    /**
     * Unlike dispose, drops references without disposing nodes, but destroys the followed entity;
     * cameraBounds, mainBounds and groupNodes stay.
     */
    public static void clearAll() {
        nodesByName = null;
        viewport = null;
        exitNodes = null;
        debugOverlay = null;
        focusNode = null;
        if(followTarget!=null) followTarget.destroy();
        followTarget = null;
        nodeList = null;
        pendingNodes = null;

    }

    /**
     * Midpoint of min and max, e.g. minX 200 and maxX 1000 give 600.
     */
    public static  float getCenterX() {
        return (cameraBounds.minX + cameraBounds.maxX)/2;
    }
    public static float getCenterY() {
        return (cameraBounds.minY+cameraBounds.maxY)/2;
    }

    public static float getLeft() {
        return cameraBounds.minX;
    }
    /**
     * Top maps to minY and bottom to maxY.
     */
    public static float getTop() {
        return cameraBounds.minY;
    }
    public static float getWidth() { return cameraBounds.getWidth();
    }

    /**
     * Derived from left plus width rather than read from maxX.
     */
    public static float getRight() { return getLeft() + getWidth(); }
    public static  float getBottom() {
        return cameraBounds.maxY;
    }
    public static BoundingBox getCameraBounds() {
        return cameraBounds;
    }
    /**
     * -1 means no zoom key is held.
     */
    public static int zoomKey = -1;
}
