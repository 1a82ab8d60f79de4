package com.taltavik.entity;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.taltavik.core.PlatformService;

/**
 * Owns two OrthographicCameras and their stretch viewports:
 *   camera      — world camera
 *   hudCamera   — HUD camera
 * and runs camera shakes on a background thread.
 */
public class CameraController {
    /**
     * Static, so it is shared by every controller. While any shake runs, a shake request on
     * another controller only resets the start time.
     */
    public static boolean shakeRunning;
    boolean locked = false;
    public OrthographicCamera camera;
    public OrthographicCamera hudCamera;
    public float zoom = 1.0f;
    /** The zoom under the name its readers use (Pointer, CinematicManager); setZoom sets both. */
    public float scale = 1.0f;
    public float rotation = 0f;
    public Viewport viewport;               // Backs world camera
    public Viewport hudViewport;            // Backs HUD camera
    public Vector32 offset = new Vector32();
    private int shakeDuration;
    private int shakeInterval;
    private float shakeAmplitude;
    private long shakeStart;

    /**
     * Creates both cameras and their viewports at the logical game resolution.
     * Near/far planes of the world camera: -1000 to 1000.
     */
    public CameraController(){
        // Both cameras use the logical game resolution, and the stretch viewports scale that
        // resolution to the window.
        camera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        camera.setToOrtho(true);
        camera.near = -1000;
        camera.far = 1000;

        hudCamera = new OrthographicCamera(GameManager.screenWidth, GameManager.screenHeight);
        hudCamera.setToOrtho(true);

        viewport = new ScalingViewport(Scaling.stretch, GameManager.screenWidth, GameManager.screenHeight, camera);
        hudViewport = new ScalingViewport(Scaling.stretch, GameManager.screenWidth, GameManager.screenHeight, hudCamera);

        camera.update(false);
    }

    public static void reset(){

    }

    /**
     * Pans the world camera by (x, y) and immediately applies the view matrix change.
     * Also updates the cumulative offset.
     */
    public synchronized void translate(float x, float y) {
        // offset sums every pan, shake steps included, until they are undone.
        offset.x += x;
        offset.y += y;
        camera.translate(x,y);
        camera.update(false);
    }

    /**
     * Pans the world camera WITHOUT refreshing the view matrix.
     * Call refresh() to apply it.
     */
    public synchronized void translateWithoutRefresh(float x, float y) {
        offset.x += x;
        offset.y += y;
        camera.translate(x,y);
    }

    /** Applies the accumulated view matrix changes. */
    public synchronized void refresh(){
        camera.update(false);
    }

    /**
     * Rotates the camera by the difference between the stored value and the new value.
     */
    public synchronized void setRotation(float value) {
        // delta is the old value minus the new one, e.g. going from 10 to 30 passes -20.
        float delta = rotation - value;
        this.rotation = value;
        camera.rotate(delta);
        camera.update(false);
    }

    public synchronized void setZoom(float value) {
        this.zoom = value;
        this.scale = value;
        // Float division, e.g. zoom 2 gives 0.5. Zoom 0 gives Infinity.
        camera.zoom = 1/zoom;
        camera.update(false);
    }

    /** setZoom under the names CameraManager, ScrollCameraNode and the screens call. */
    public void applyZoom(float value) {
        setZoom(value);
    }

    public void setScale(float value) {
        setZoom(value);
    }

    public void setMultiplier(float value) {
        setZoom(value);
    }

    /**
     * Shakes the camera horizontally on a background thread.
     * The amplitude is interpolated from amplitude to zero over duration ms,
     * stepping every interval ms. If a shake is already running, only its start time is reset.
     * The accumulated offset is undone at the end. A "shakeX" switch event (CameraController2)
     * reaches it through CameraManager.zoomBy, and "shake"/"shakeY" reach zoomTo.
     */
    public void zoomBy(final int duration,final float amplitude,final int interval) {
        // These are written before the guard, so a shake that is already running picks up the new
        // duration, amplitude and interval on its next step.
        shakeDuration = duration;
        shakeAmplitude = amplitude;
        shakeInterval = interval;
        if(shakeRunning){
            // Restarting the clock lengthens the running shake. No second thread starts.
            shakeStart = PlatformService.now();
        }else {
            shakeRunning = true;
            new Thread() {
                public void run() {


                    int elapsed;
                    shakeStart = PlatformService.now();
                    float totalPosition = 0;
                    int direction = -1;

                    // The shake starts half an amplitude off centre, e.g. amplitude 10 gives -5.
                    // direction starts at -1 and flips before its first use, so the first step is
                    // positive.
                    translateWithoutRefresh(-(shakeAmplitude / 2), 0);
                    totalPosition += -(shakeAmplitude / 2);

                    PlatformService.sleepThread(50);
                    // Each pass reads the shared fields, so changes from a new request apply
                    // mid-shake.
                    while ((elapsed = (int) (PlatformService.now() - shakeStart)) < shakeDuration) {

                        direction *= -1;

                        // Rounded to two decimals, e.g. 7.456 becomes 7.46. The sign alternates on
                        // every step.
                        float x = Math.round(GeometryUtil.lerp(shakeAmplitude, 0, (float) elapsed / shakeDuration) * direction * 100.0f) / 100.0f;

                        // The running sum lets the final translate return the camera exactly to
                        // where it was before the shake.
                        totalPosition += x;
                        translateWithoutRefresh(x, 0);

                        PlatformService.sleepThread(shakeInterval);
                    }
                    // The loop steps skip the refresh. This final translate applies the undo and
                    // refreshes once.
                    translate(-totalPosition, 0);
                    // Cleared only after the undo, so a new shake cannot start while the offset is
                    // still applied.
                    shakeRunning = false;

                }
            }.start();
        }
    }

    /**
     * Shakes the camera vertically on a background thread. Same guard and decay logic as zoomBy.
     */
    public void zoomTo(final int duration,final float amplitude,final int interval) {
        shakeDuration = duration;
        shakeAmplitude = amplitude;
        shakeInterval = interval;
        if(shakeRunning){
            shakeStart = PlatformService.now();
        }else{
            shakeRunning = true;
            new Thread() {
                public void run() {
                    int elapsed;
                    shakeStart = PlatformService.now();
                    float totalPosition = 0;
                    int direction = -1;

                    translateWithoutRefresh(0, -(shakeAmplitude / 2));
                    totalPosition += -(shakeAmplitude / 2);

                    PlatformService.sleepThread(50);
                    while ((elapsed = (int) (PlatformService.now() - shakeStart)) < shakeDuration) {

                        direction *= -1;
                        float yTrans = Math.round(GeometryUtil.lerp(shakeAmplitude, 0, (float) elapsed / shakeDuration) * direction * 100.0f) / 100.0f;
                        totalPosition += yTrans;
                        translateWithoutRefresh(0, yTrans);
                        PlatformService.sleepThread(shakeInterval);
                    }
                    translate(0, -totalPosition);
                    shakeRunning = false;
                }
            }.start();
        }
    }

    /** Calls zoomTo(0, 0, 0). */
    public void resetZoom() {
        // With a shake running, the duration becomes 0 and the clock restarts, so the loop ends at
        // its next check and the offset is undone. With no shake running, the new thread moves the
        // camera by zero and back.
        zoomTo(0, 0,0);
    }
}
