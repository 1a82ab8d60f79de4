/*
 * Static lists and maps that any code can feed with debug data, drawn each frame as an overlay.
 * The feeder methods record only while no instance exists or the instance is active; all of them
 * except stat also require DebugManager.topLevelDebug. paintGUI updates fps, refreshes the
 * built-in stats, then draws stats, watch values, fading messages and a full-screen flash.
 * keyPressed toggles an overlay that writes the collected lists to the log once now and then
 * whenever the profiler timer fires.
 */
package com.taltavik.config;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.core.AnimationEventListener;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.OrderedMap;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.Color2;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;

public class DebugStats extends DebugModule {
	/**
	 * Textured vertex arrays queued by other code. paint draws each one once and then empties the
	 * list.
	 */
	public static ObjectList<TextureVertices> pendingSprites = new ObjectList<>();
	private static ObjectList<AnimationEventListener> skeletons = new ObjectList<>();
	public static ObjectList<GameEntity> entitiesUpdated = new ObjectList<>();
	public static ObjectList<GameEntity> entitiesPainted = new ObjectList<>();
	public static ObjectList<String> collisions = new ObjectList<>();
	/**
	 * Watch values are cleared after each draw, so callers must resend them every frame. Stat
	 * values persist, and the same key overwrites its earlier value.
	 */
	private static MapWrapper<Object, Object> watchValues = new OrderedMap<>();
	private static MapWrapper<Object, Object> statValues = new OrderedMap<>();
	/**
	 * Counts how many frames showed each fps value. Filled only while showFps and
	 * fpsHistoryEnabled are both set.
	 */
	private static MapWrapper<Integer, Integer> fpsHistogram = new MapWrapper<>();

	private static ObjectList<FadingText> messages = new ObjectList<FadingText>();
	public static String svnRevision;
	public static int entityUpdateCount;
	public static int skeletonUpdateCount;
	public static int fps;
	public static int frameCount;
	public static int framesInSecond;
	public static boolean showStats = false;
	public static boolean showWatch;
	public static boolean showFps;
	public static boolean fpsHistoryEnabled = false;

	Bitmap goodIcon,badIcon;
	private long lastFrameTime;
	private long lastFpsTime;

	/**
	 * Toggled by keyPressed and read by updateLogic. Unlike active, this flag does not gate
	 * collection.
	 */
	private static boolean overlayVisible = false;
	private CountdownTimer profiler;

	/**
	 * Set by the constructor, so the most recently built DebugStats decides whether the static
	 * feeders record.
	 */
	private static DebugStats instance;
	private static boolean flashActive;
	private static long flashStartTime;
	private static int flashDuration;
	private static Color2 flashRect;

	/** Registered by DebugManager; the statics then collect only while this module is active. */
	public DebugStats() {
		instance = this;
		profiler = new CountdownTimer(1f);
		goodIcon = new Bitmap("donotdelete/goodIcon.png");
		badIcon = new Bitmap("donotdelete/badIcon.png");
	}
	
	
	public static void watch(Object key, Object value) {
		if(DebugManager.topLevelDebug){
			if(instance == null || instance.active){
				watchValues.put(key, value);
			}
		}
	}

	/**
	 * Has no topLevelDebug check, so the built-in stats set in paintGUI are stored even with
	 * top-level debug off.
	 */
	public static void stat(Object key, Object value) {
		if(instance == null || instance.active){
			statValues.put(key, value);
		}
	}

	public static void addMessage(String message, int duration) {
		if(DebugManager.topLevelDebug){
			// New messages are dropped once the message stack would pass 90% of the screen height.
			// With a font height of 20 and a 720 screen, the limit is 648, and 47 * 0.7 * 20 =
			// 658, so adds are ignored from 47 messages on.
			if(messages.size() * 0.7f * Bitmap.getFontHeight() > GameManager.screenHeight *0.9f){ //do not overflow
				return;
			}
			messages.add(new FadingText(message, duration));
		}
	}
	
	/**
	 * paintGUI compares the elapsed PlatformService.now() time against duration and then clears
	 * the flash by itself.
	 */
	public static void startFlash(int r, int g, int b, int a, int duration){
		flashActive = true;
		flashDuration = duration;
		flashStartTime = PlatformService.now();
		flashRect = new Color2(r,g,b,a);
	}
	
	public static void addPaintedEntity(GameEntity e){
		// Painted entities are deduplicated with contains. Updated entities are not, so one entity
		// may appear several times in entitiesUpdated.
		if(DebugManager.topLevelDebug && (instance == null || instance.active) && !DebugStats.entitiesPainted.contains(e)){
			DebugStats.entitiesPainted.add(e);
		}
	}

	public static void addUpdatedEntity(GameEntity updatedEntity){
		if(DebugManager.topLevelDebug && (instance == null || instance.active)){
			entitiesUpdated.add(updatedEntity);
		}
	}

	public static void addSkeleton(AnimationEventListener skeleton) {
		if(DebugManager.topLevelDebug){
			if(instance == null || instance.active){
				skeletons.add(skeleton);
			}
		}
	}

	/**
	 * Runs whatever the flags say, so it also empties a list filled while the module was active.
	 */
	public static void clearSkeletons() {
		skeletonUpdateCount = 0;
		skeletons.clear();
	}

	@Override
	public void paint(PolygonSpriteBatch g, float delta) {
		for (int i = 0; i < pendingSprites.size(); i++) {
			TextureVertices tv = pendingSprites.get(i);
			g.draw(tv.texture, tv.vertices, 0, tv.vertices.length);
		}
		pendingSprites.clear();
	}

	@Override
	public void updateLogic() {
		// While the overlay is visible, each profiler tick of the 1f timer triggers one dump to
		// the log.
		if(overlayVisible){
			if(profiler.tick()){
				dumpState();
			}
		}
	}

	private void dumpState() {
		DebugManager.logInfo("Skeletons Updated("+skeletons.size()+") : " + skeletons);
		DebugManager.logInfo("Entities Updated("+entitiesUpdated.size()+") : " + entitiesUpdated);
		DebugManager.logInfo("Entities Painted("+entitiesPainted.size()+") : ");
		for (int i = 0; i < entitiesPainted.size(); i++) {
			String nameTag;
			GameEntity e = entitiesPainted.get(i);
			// Entities with no name fall back to their class's simple name, so each line still has
			// a tag.
			if(e.name != null){
				nameTag = e.name;
			}else{
				nameTag = e.getClass().getSimpleName();
			}
			DebugManager.logInfo(e.getClass().getSimpleName()+" : "+nameTag+" (L:"+e.boundLeft+", R:"+e.boundRight+", T:"+e.boundTop+", B:"+e.boundBottom+")" );
		}

		DebugManager.logInfo("Collisions Done("+collisions.size()+") : ");
		for (int i = 0; i < collisions.size(); i++) {
			DebugManager.logInfo(collisions.get(i));
		}
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		// Holds the y of the last stat line drawn, so the watch values start below the stats. It
		// stays 0 when showStats is off.
		float y = 0;
		
		drawFps(g);

		
		// The built-in stats are refreshed every frame before drawing, so they are current
		// whenever showStats is turned on.
		if (svnRevision != null) {
			stat("SVN Rev", svnRevision);
		}
		stat("Entities updated", entityUpdateCount);
		stat("Skeleton  updates", skeletonUpdateCount);
		// Used heap over total heap, in whole megabytes through integer division.
		stat("Heap", (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024) + "/" + Runtime.getRuntime().totalMemory() / (1024 * 1024) + " mb");
		if (showStats) {
			Object keys[] = statValues.keys();
			for (int i = 0; i < keys.length; i++) {
				Bitmap.drawStringScaled(g, keys[i] + ": " + statValues.get(keys[i]), 0, (Bitmap.getFontHeight()+1)*(i+1), 255, 0, 0, 255, .8f);
				y = (Bitmap.getFontHeight()+1)*(i+1);
				// The casts expect stat keys to be Strings. Under pixel_fill and texture_fill keys
				// the value must be a numeric String, and it must exceed 30 or 35 respectively to
				// get the good icon.
				if(((String)keys[i]).startsWith("pixel_fill")){
					if(Float.parseFloat((String) statValues.get(keys[i])) > 30){
						Bitmap.drawBitmapAt(g,  goodIcon, 270, (Bitmap.getFontHeight()+1)*(i+1)-5);
					}else{
						Bitmap.drawBitmapAt(g,  badIcon, 270, (Bitmap.getFontHeight()+1)*(i+1)-5);
					}
				}else if(((String)keys[i]).startsWith("texture_fill")){
					if(Float.parseFloat((String) statValues.get(keys[i])) > 35){
						Bitmap.drawBitmapAt(g,  goodIcon, 270, (Bitmap.getFontHeight()+1)*(i+1)-5);
					}else{
						Bitmap.drawBitmapAt(g,  badIcon, 270, (Bitmap.getFontHeight()+1)*(i+1)-5);
					}
				}

			}
		}

		if(DebugManager.topLevelDebug){
			
		
			if (showWatch) {
				Object[] keys = watchValues.keys();
				for (int i = 0; i < keys.length; i++) {
					Bitmap.drawStringScaled(g, keys[i] + ": " + watchValues.get(keys[i]), 0, y + (Bitmap.getFontHeight()+1)*(i+1), 255, 0, 0, 255, .8f);
				}
				watchValues.clear();
			}

			for (int i = 0; i < messages.size(); i++) {
				FadingText fText = messages.get(i);
				// draw returns true when a message has expired. Stepping i back after removeAt
				// keeps the next message from being skipped.
				if (fText.draw(g, i)) {
					messages.removeAt(i);
					i--;
				}
			}
			
			if(flashActive){
				if((PlatformService.now() - flashStartTime) < flashDuration){
					Bitmap.drawPixel(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, flashRect.red, flashRect.green, flashRect.blue, flashRect.alpha);
				}else{
					flashActive = false;
				}
			}

		}
	}

	/**
	 * Adds the instant rate 1000/dt for every frame. Once more than 1000 ms have passed, it sets
	 * fps to the sum divided by the frame count. For example, frames of 16 ms and 20 ms add 62 and
	 * then 50, which averages to 56. On the first call lastFrameTime is 0, so dt is huge and that
	 * frame adds almost nothing.
	 */
	public void drawFps(PolygonSpriteBatch g) {
		long currentTime = System.currentTimeMillis();
		long dt = currentTime - lastFrameTime;
		frameCount = (int) (frameCount + (1000.0f / dt));
		framesInSecond++;
		lastFrameTime = currentTime;
		if (currentTime - lastFpsTime > 1000) {
			fps = frameCount / framesInSecond;
			frameCount = 0;
			framesInSecond = 0;
			lastFpsTime = currentTime;
		}
		if (showFps) {
			if (fpsHistoryEnabled) {
				fpsHistogram.put(fps, fpsHistogram.getOrDefault(fps, 0) + 1);
			}

			Bitmap.drawFontText(g, "fps: " + fps, 0, 0, 255, 0, 0, 255);

			// 55 fps or more shows the good icon beside the counter.
			if(fps>=55){
				Bitmap.drawBitmapAt(g, goodIcon,  90, 0);
			}else{
				Bitmap.drawBitmapAt(g, badIcon,  90, 0);
			}
		}
	}

	@Override
	public void paint3D(ModelBatch g) {
		

	}

	@Override
	public void keyPressed(int keyCode) {
		// Key 158 toggles the overlay. While it is visible, any key press dumps immediately and
		// restarts the profiler timer.
		if (keyCode == 158) {
			overlayVisible = !overlayVisible;
		}

		if(overlayVisible){
			dumpState();
			profiler.start();
		}

	}

	@Override
	public void keyReleased(int keyCode) {
		
		
	}

	@Override
	public void pointerPressed(int pointerID,int x, int y) {
		
		
	}

	@Override
	public void pointerReleased(int pointerID,int x, int y) {
		
		
	}

	@Override
	public void pointerDragged(int pointerID,int x, int y) {
		
		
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
