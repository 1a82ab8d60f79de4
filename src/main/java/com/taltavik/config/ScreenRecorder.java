/*
 * Screenshots, frame capture and video encoding through an external ffmpeg, with all state held
 * statically. startRecording sets the output folder and a fixed thread pool. While recording, each
 * paintGUI draws the pointer, flushes the batch and queues a half-scale PNG of the frame, numbered
 * in order. stopRecording waits for the pool to finish and runs ffmpeg over the numbered frames,
 * adding audio.mp3 if present. keyReleased binds key 163 to a screenshot and key 162 to starting
 * or stopping a recording with audio capture.
 */
package com.taltavik.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.DeferredList;
import com.taltavik.core.GameApplication;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.MapManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScreenRecorder extends DebugModule {
	private static ScreenRecorder instance;
	private static long shutdownTimeout;
	private static ExecutorService executor;
	
	private static int threadCount;
	private static int frameIndex = 0;
	private static String outputDir;
	private static boolean recording = false;
	private static long recordStartTime;
	private static Bitmap pointerImage;

	/**
	 * The first argument sets the pool's thread count. The timeout is the number of seconds to
	 * wait for the pool to finish. getInstance uses 2 threads and 60 seconds.
	 */
	private ScreenRecorder(int priority, int timeout){
		threadCount = priority;
		shutdownTimeout = timeout;
		pointerImage = new Bitmap("/donotdelete/pointer.png");
	}

	public static ScreenRecorder getInstance(){
		if(instance == null){
			instance = new ScreenRecorder(2, 60);
		}
		return instance;
	}

	/**
	 * Full-scale capture, saved by the calling thread rather than the pool.
	 */
	public static void takeScreenshot(String path) {
		ScreenshotTask task = new ScreenshotTask(path);
		task.captureScaled(0, 0, GameApplication.instance.screenWidth, GameApplication.instance.screenHeight, 1.0f);
		task.savePng(true);
	}

	public static void startRecording(String path){
		if(recording){
			DebugManager.logWithLevel("Already recording video!!!", (short)2);
			return;
		}
		// The trailing slash lets frame and audio names be appended directly to the folder path.
		if(!path.endsWith("/")){
			path +="/";
		}
		
		frameIndex = 0;
		outputDir = path;
		// A new pool is needed for each recording because stopping shuts the previous pool down.
		executor = Executors.newFixedThreadPool(threadCount);
		recording = true;
		recordStartTime = PlatformService.now();
	}

	public static void stopRecording(){
		if(!recording){
			DebugManager.logWithLevel("Not recording video!!!", (short)2);
			return;
		}
		recording = false;
		encodeVideo();
	}

	public static boolean isRecording(){
		return recording;
	}

	private static void captureFrame() {
		
		Calendar now = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
		// Frame files are numbered 0, 1, 2 and so on, matching the %d.png input pattern given to
		// ffmpeg.
		String filename = outputDir + (frameIndex++) + ".png";
		ScreenshotTask task = new ScreenshotTask(filename);
		// Pixels are read at half scale on the render thread. Only the queued task runs on the
		// pool.
		task.captureScaled(0, 0, GameApplication.instance.screenWidth, GameApplication.instance.screenHeight, 0.5f);
		executor.execute(task);
		// Restarting the pool blocks the render thread until the queued frames finish or the
		// timeout passes.
		if(PlatformService.now() - recordStartTime > 300000){ // restart the pool every 5 minutes
			shutdownExecutor();
			executor = Executors.newFixedThreadPool(threadCount);
			recordStartTime = PlatformService.now();
		}
	}

	private static void encodeVideo() {
		shutdownExecutor();

		String filename = "";
		// Builds the ffmpeg path from the classpath root. It drops the first character and cuts at
		// the last "desktop". For example, "/C:/game/desktop/build/" gives
		// "C:/game/tools/ffmpeg/bin/ffmpeg".
		String rootDir = ScreenRecorder.class.getClassLoader().getResource("").getPath();
		String exePath = rootDir.substring(1,rootDir.lastIndexOf("desktop") ) + "tools/ffmpeg/bin/ffmpeg";
		
		// Frames are read at 30 fps and written at 60. The scale filter rounds the size down to
		// even dimensions for yuv420p, and vflip turns the image upside down. The output is the
		// folder path without its trailing slash plus .mp4, so ".../x/" becomes ".../x.mp4".
		if(new File(outputDir +"audio.mp3").getAbsoluteFile().exists()){
			filename = "\"" + exePath + "\" -framerate 30 -i \""+outputDir+"%d.png\" -i \""+outputDir+"audio.mp3\" -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" \""+ outputDir.substring(0,outputDir.length()-1)+".mp4\"";
		}else{
			filename = "\"" + exePath + "\" -framerate 30 -i \""+outputDir+"%d.png\" -c:v libx264 -r 60 -pix_fmt yuv420p -vf \"scale=trunc(iw/2)*2:trunc(ih/2)*2,vflip\" \""+ outputDir.substring(0,outputDir.length()-1)+".mp4\"";
		}
		
		GameApplication.instance.platform.execute(filename);
	}

	private static void shutdownExecutor() {
		// shutdown lets the queued frame tasks finish. If the wait is interrupted, shutdownNow
		// stops them.
		executor.shutdown();
		try {
			executor.awaitTermination(shutdownTimeout, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			executor.shutdownNow();
		}
	}

	@Override
	public void updateLogic() { }

	@Override
	public void paint(PolygonSpriteBatch g, float delta) { }

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		if(recording){
			// The pointer is drawn only inside an open batch. The flush ensures all pending draws
			// reach the screen before the frame is captured.
			if(g.isDrawing()){
				Bitmap.drawBitmapAt(g, pointerImage, Gdx.input.getX(), Gdx.input.getY());
			}
			g.flush();

			captureFrame();
		}
	}

	@Override
	public void paint3D(ModelBatch g) { }

	@Override
	public void keyPressed(int keyCode) { }

	Object ffmpegProcess = null;

	@Override
	public void keyReleased(int keyCode) {
		// Key 163 saves a timestamped screenshot, flashes green and logs every active map entity
		// in yellow console colour.
		if(keyCode == 163){
			Calendar now = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
			ScreenRecorder.takeScreenshot("C:/Users/DevUser/Desktop/debug/" + sdf.format(now.getTime()) + ".png");

			DebugStats.startFlash(0, 255, 0, 150, 200);
			DebugStats.addMessage("Screenshot Saved", 3000);

			DeferredList gameEntities = MapManager.getInstance().activeEntities;
			DebugManager.logWithColor("Name Of All Entities Drawn on screen ", (short)1, "\u001b[33m", "\u001b[0m");

			for(int i=0; i<gameEntities.size();i++) {
				DebugManager.logWithColor( i + " " + gameEntities.get(i), (short) 1, "\u001b[33m", "\u001b[0m");
			}

			DebugManager.logWithColor(  "Total number of entities drawn on screen " + gameEntities.size(), (short)1, "\u001b[33m", "\u001b[0m");
			
		}
		if(keyCode == 162){
			if(isRecording()){
				DebugManager.setTopLevelDebug(true);
				// Sends "q" to the audio ffmpeg process, which ffmpeg treats as a request to stop,
				// before the frames are encoded with that audio.
				GameApplication.instance.platform.writeInput(ffmpegProcess, "q");
				
				ScreenRecorder.stopRecording();
				DebugStats.startFlash(255, 255, 255, 150, 200);
				DebugStats.addMessage("Saved Video", 6000);
			}else{
				DebugManager.setTopLevelDebug(true);
				Calendar now = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("hh-mm-ss a (dd-MMM)");
				// Backslashes become forward slashes so the paths joined later stay consistent.
				String outDir = (System.getProperty("user.home") + "/Desktop/debug/" + sdf.format(now.getTime()) + "/").replace("\\", "/");
				File file = new File(outDir);
				file.mkdirs();
				ScreenRecorder.startRecording(outDir);

				String rootDir = ScreenRecorder.class.getClassLoader().getResource("").getPath();
				String exePath = rootDir.substring(1,rootDir.lastIndexOf("desktop")) + "tools/ffmpeg/bin/ffmpeg";
				// Starts a second ffmpeg process that records a DirectShow audio input into
				// audio.mp3 in the recording folder. That file is the one encodeVideo later looks
				// for.
				String filename = exePath + " -y -f dshow -i audio=\"Stereo Mix (Realtek High Definition Audio)\" \""+outDir+"audio.mp3\"";
				ffmpegProcess = GameApplication.instance.platform.execute(filename);
				// Blocks the calling thread for 1000 before the on-screen notice and flash.
				PlatformService.sleepThread(1000);
				DebugStats.addMessage("Recording", 3000);
				DebugStats.startFlash(255, 0, 0, 150, 200);
			}
		}
	}

	@Override
	public void pointerPressed(int pointerID,int x, int y) { }

	@Override
	public void pointerReleased(int pointerID,int x, int y) { }

	@Override
	public void pointerDragged(int pointerID,int x, int y) { }

	@Override
	public void onBackKey() { }

	@Override
	public void handleSwipe(int lastPointX, int lastPointY) { }

	@Override
	public void pause() { }

	@Override
	public void resume() { }

	@Override
	public void onDestroy() { }

	@Override
	public void userInputReceived(int ticket, String message){ }

	@Override
	public void userSelectionReceived(int ticket, int index, String[] options){ }

	@Override
	public void onStringEvent(String text) { }

	@Override
	public void onSecondaryEvent(String text) { }

	@Override
	public void onEnable(String name) {
	
	}

	@Override
	public void onDisable(String name) { }
}
