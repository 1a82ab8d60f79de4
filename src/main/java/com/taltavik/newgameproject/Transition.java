/*
 * Fades the volume of one static MusicPlayer toward a target and runs a follow-up action once the
 * target is reached. start and switchTo replace the player; startFade, setSpeed and
 * schedulePending arm a fade to zero with a state code, and beginTransition arms a fade up to the
 * player's initial volume. updateTransition must be called repeatedly to advance any fade.
 */
package com.taltavik.newgameproject;

import com.taltavik.core.MusicPlayer;
import com.taltavik.entity.GeometryUtil;

// state codes: 1000 fade out then stop, 1002 fade out then pause,
// 1003 fade in, 1004 fade out then switch, -999 idle
public class Transition {
    public static int state;
    public static MusicPlayer current;
    public static float progress;
    public static String nextSceneName;
    private static boolean running;
    private static float pendingDelay;
    private static String pendingName;
    private static int pendingId;
    private static float speed = 0.02f;
    private static MusicPlayer createTransitionObject(float delay , String name , int id){
        return  new MusicPlayer(delay, name, id);
    }
    public static void updateTransition(){
        if(!running || current == null) return;
        // If moveTowards advances by at most speed, a fade from 1 to 0 at the default 0.02 takes
        // 50 calls.
        float percent = GeometryUtil.moveTowards(current.getVolume(),progress,speed);
        current.setVolume(percent);
        // Completion needs an exact match, so the step must land on the target.
        if (current.getVolume() == progress){
            running = false;
            runPendingAction();}
    }
    private static void runPendingAction(){
        switch (state){
            case 1000: resumeTransition();
            break;
            case 1002: stopTransition();
            break;
            case 1004: switchTo( pendingDelay, pendingName, pendingId);
                pendingDelay = -1.0f;
                pendingName = null;
                pendingId = -1;
            break;

        }
        // Each completed fade restores the default speed, so a value passed to setSpeed lasts for
        // one fade.
        speed = 0.02f;
        state = -999;
    }
    public static void start(float delay , String name , int id){
        // Stops any fade of the previous player from carrying over to the new one.
        running = false;
        state = -999;
        dispose();
        current = createTransitionObject(delay, name, id);
        pauseTransition();
    }

    public static void switchTo(float delay , String name, int id){
        if(name == null) return;
        dispose();
        current = createTransitionObject(delay,name,id);
        beginTransition();
    }
    public static void dispose(){
        if(current == null) return;
        try{
            current.stop();
            current.unload();
            current = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public static void pauseTransition() {
        if(current != null)
            current.update();
    }
    /**
     * Calling this also arms a fade to zero with state 1000, since setSpeed does.
     */
    public static void resetSpeed(){
        setSpeed(0.02f);
    }
    public static void schedulePending(float value , String name , int id) {
        progress = 0;
        state = 1004;
        running = true;
        pendingDelay = value;
        pendingName = name;
        pendingId = id;
    }
    public static void resumeTransition() {
        if(current != null)
        current.stop();
    }

    public static void playTransition() {
        if(current != null)
            current.resume();
    }

    public static void startFade() {
        progress = 0;
        state = 1002;
        running = true;
    }

    public static void stopTransition() {
        if(current != null)
        current.pause();
    }

    /**
     * True only while a player exists and reports playing.
     */
    public static boolean isFinished() {
        return current != null && current.isPlaying();
    }


    public static void resetAll() {
        state = -999;
        dispose();
        progress = 1;
        nextSceneName = null;
        running = false;
        pendingDelay = 1.0f;
        pendingName = null;
        pendingId = -1;
        speed = 0.02f;
    }
    public static void setSpeed(float value) {
        progress = 0;
        state = 1000;
        running = true;
        speed = value;
    }

    private static void beginTransition() {
        current.setVolume(0);
        // The fade-in runs from 0 up to the player's initial volume; state 1003 has no follow-up
        // in runPendingAction, so completion only resets to idle.
        progress = current.getInitialVolume();
        state = 1003;
        current.update();
        running = true;
    }
}
