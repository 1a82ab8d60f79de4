/*
 * Collects numbered log messages and shows them in a scrollable on-screen panel, and echoes each
 * accepted message to standard output. DebugManager.logWithColor passes messages to the shared
 * instance's log, which prints them, optionally with the calling frame and ANSI colors, and
 * appends them to lines when the panel is in use. Touches in the top or bottom middle of the
 * screen set scroll flags that paintGUI applies a little each frame. Scrolling up holds the view
 * until scrolling down reaches the last page again.
 */
package com.taltavik.config;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameApplication;
import com.taltavik.core.ObjectList;
import com.taltavik.entity.GameManager;

public class DebugLogger extends DebugModule {
    private static DebugLogger instance;
    /**
     * Static, so it affects every call; when false, log prints only the plain message.
     */
    static boolean verbose=false;
    ObjectList<String> lines;
    /**
     * Keeps rising as old lines are dropped, so after 600 messages with trimming the first kept
     * line reads "100 ...".
     */
    int lineCount;
    int scrollOffset;
    boolean isDesktop;
    /**
     * Set by scrolling up: log then stops moving the view and, once 500 lines are held, discards
     * new messages instead of the oldest. Cleared when scrolling down passes the last page.
     */
    boolean pinnedToEnd = false;
    boolean scrollingUp=false;
    boolean loggingEnabled;
    boolean scrollingDown=false;
    /**
     * paintGUI moves this by 0.2 each frame and truncates it into scrollOffset, so one line takes
     * five frames.
     */
    float scrollPosition = 0;

    DebugLogger() {
        lines = new ObjectList<String>();

    }

    /**
     * The first call reads GameApplication.instance.platform, so the application must exist before
     * anything is logged.
     */
    public static DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
            instance.isDesktop = GameApplication.instance.platform.getName().equals("NewGameProject Desktop");
            // A desktop has its console; elsewhere the lines are kept for the on-screen panel.
            instance.loggingEnabled = !instance.isDesktop;

        }
        return instance;
    }


    /**
     * While the module is inactive the message is dropped, with no console output either. The
     * colors are used only in verbose output, where an ANSI reset follows the message.
     */
    public void log(String message,String foreGround, String backGround) {
        if (active==false)
        {
            return;
        }
        if (verbose){
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            int i=2;
            String fileName;
            String methodName;
            // skip frames that belong to the debug classes themselves
            while (true){
                fileName = stackTrace[++i].toString();
                 // Keeps the "(File.java:line)" tail of the frame, starting at index 3 because of
                 // the pre-increment; the loop stops at the first frame whose tail lacks
                 // "Debug.java".
                 methodName = fileName.substring(fileName.lastIndexOf('(', fileName.lastIndexOf(')')));
                if (!methodName.contains("Debug.java")){
                    break;
                }
            }

            String format=".%-50s  %s\n";

            System.out.printf(format,methodName,foreGround+backGround+message+"\u001b[0m");
        }else {
            System.out.println(message);
        }
        if (loggingEnabled) {
            // At the cap, a pinned view discards the new message without advancing lineCount;
            // otherwise the oldest line makes room.
            if (lines.size() >= 500) {
                if (pinnedToEnd) {
                    return;
                } else {
                    lines.removeAt(0);
                }
            }
            lines.add(lineCount + " " + message);
            lineCount++;
            if (!pinnedToEnd) {
                // Follows the newest lines. With 35 lines the offset becomes 16.
                scrollOffset = lines.size() - 19;
                scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
                scrollPosition = scrollOffset;

            }
        }
    }

    public void paint(PolygonSpriteBatch g, float priority) {
    }

    public void pointerPressed(int buttonId, int x, int y) {
        if(active==false)
        {
            return;
        }
        // Only the middle band, 40–60% of the width, reacts: its top fifth starts scrolling up and
        // its bottom fifth starts scrolling down, each clearing the other.
        if (x > GameManager.screenWidth*0.4f && x < GameManager.screenWidth*0.6f) {
            if (y < GameManager.screenHeight*0.2f) {
                this.scrollingUp = true;
                scrollingDown = false;
            } else if (y > GameManager.screenHeight*0.8f) {
                this.scrollingDown = true;
                scrollingUp = false;
            }
        }
    }

    public void pointerDragged(int buttonId, int x, int y) {
        if(active==false)
        {
            return;
        }

    }

    public void pointerReleased(int buttonId, int x, int y) {
        if(active==false)
        {
            return;
        }
        // A release clears a direction only inside that direction's zone; lifting elsewhere leaves
        // paintGUI scrolling.
        if (x > GameManager.screenWidth*0.4f && x < GameManager.screenWidth*0.6f) {
            if (y < GameManager.screenHeight*0.2f) {
                this.scrollingUp = false;
            } else if (y > GameManager.screenHeight*0.8f) {
                this.scrollingDown = false;
            }
        }
    }

    public void handleSwipe(int x, int y) {
        if(active==false)
        {
            return;
        }
    }

    public void onBackKey() {
        if(active==false)
        {
            return;
        }
    }

    public void userSelectionReceived(int x, int y, String[] buttonLabels) {
        if(active==false)
        {
            return;
        }
    }

    public void userInputReceived(int keyCode, String b) {
        if(active==false)
        {
            return;
        }
    }

    public void keyPressed(int key) {
        if(active==false)
        {
            return;
        }
    }

    public void keyReleased(int key) {
        if(active==false)
        {
            return;
        }
    }

    public void updateLogic() {
        if(active==false)
        {
            return;
        }

    }

    public void paint3D(ModelBatch g) {
        if(active==false)
        {
            return;
        }
    }
    public void paintGUI(PolygonSpriteBatch g){
        if(active==false)
        {
            return;
        }
        if(!loggingEnabled){
            return;
        }
        Bitmap.drawPixel(g, 20, 20, 760, 440,57,69,49,100); //half-transparent background

        Bitmap.drawPixel(g, 15, 15, 5, 450,57,69,49,255);
        Bitmap.drawPixel(g, 775, 15, 5, 450,57,69,49,255);
        Bitmap.drawPixel(g, 15, 15, 760, 5,57,69,49,255);
        Bitmap.drawPixel(g, 15, 460, 760, 5,57,69,49,255);
        if(scrollingUp) {
            scrollPosition -= 0.2f;
            scrollPosition = scrollPosition < 0 ? 0 : scrollPosition;
            scrollOffset = (int) scrollPosition;
            pinnedToEnd=true;
        }else if(scrollingDown) {
            scrollPosition += 0.2f;
            scrollOffset = (int) scrollPosition;
            // Passing the last page snaps back to it and unpins, so log follows new lines again.
            // For example, with 30 lines the last page starts at 11, so an offset of 12 snaps back
            // to 11.
            if (scrollOffset > lines.size() - 19) {
                pinnedToEnd=false;
                scrollOffset = lines.size() - 19;
                scrollOffset = scrollOffset < 0 ? 0 : scrollOffset;
                scrollPosition=scrollOffset;
            }
        }
        // Draws up to 19 rows at half scale, one font height apart; the method returns at the
        // first index past the end of the list.
        for (int i = 0; i < 19; i++) {
            if ( (scrollOffset + i >= lines.size())||((scrollOffset + i < 0))) {
                return;
            }
            if (lines.get(scrollOffset + i) != null)
                Bitmap.drawStringScaled(g, lines.get(scrollOffset + i), 30, 30 + i*Bitmap.getFontHeight(),255,255,255,255,0.5f);
        }
    }

    @Override
    public void pause() {
        if(active==false)
        {
            return;
        }
    }
    @Override
    public void resume(){
        if(active==false)
        {
            return;
        }
    }
    @Override
    public void onDestroy(){
        if(active==false)
        {
            return;
        }
    }

    @Override
    public void onStringEvent(String name) {
        if(active==false)
        {
            return;
        }
    }


    @Override
    public void onSecondaryEvent(String text) {
        if(active==false)
        {
            return;
        }
    }

    @Override
    public void onEnable(String name) {
    }

    @Override
    public void onDisable(String name) {
    }
}
