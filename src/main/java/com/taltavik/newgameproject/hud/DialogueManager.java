/*
 * Plays a scripted dialogue one line at a time through one shared SpeechBubble, keeping all state
 * static. advance takes the next line, finds its speaker in speakers and passes the text to
 * setLine; when the lines run out it clears the GameScreen state. update keeps the bubble above
 * the speaker and moves straight on for auto-advance lines.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.ScreenState;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.credits.GameScreen;

public class DialogueManager {
    public static SpeechBubble bubble;
    public static MapWrapper<String, GameObject> speakers = new MapWrapper<String, GameObject>();
    public static String dialoguePath = "D:\\Projects\\JungleAdventures3\\code\\android\\assets\\dialogues\\testDialogue.txt";
    private static String[] lines;
    private static int lineIndex;
    private static GameObject currentLine;
    private static boolean autoAdvance;

    /**
     * A line reads speaker:message or speaker:delay:message, and a trailing # marks auto-advance.
     * Example: "guard:1.5:Halt#" sets autoAdvance, strips every #, and yields speaker guard, delay
     * 1.5 and message Halt.
     */
    public static void advance() {
        if (lineIndex < lines.length) {
            String line = lines[lineIndex++];
            autoAdvance = line.charAt(line.length() - 1) == '#';
            line = autoAdvance ? line.replace("#", "") : line;
            String[] parts = line.split(":");
            GameObject speaker = speakers.get(parts[0]);
            float delay = parts.length > 2 ? Float.parseFloat(parts[1]) : 0;
            String message = parts.length > 2 ? parts[2] : parts[1];
            setLine(speaker, message, delay);
        } else {
            endDialogue();
        }
    }

    public static void endDialogue() {
        GameScreen.setState((ScreenState) null);
    }

    public static void update() {
        if (currentLine != null) {
            bubble.setPosition(currentLine.position.x, currentLine.boundTop);
            bubble.clear();
            if (autoAdvance) advance();
        }
    }

    public static void render(final PolygonSpriteBatch batch, final Vector32 cameraPosition) {
        if (currentLine != null) {
            bubble.draw(batch);
        }
    }

    public static void setLine(final GameObject speaker, final String message, final float delay) {
        currentLine = speaker;
        // The bubble render draws is made on the first line; a line has no title (type 1, "---").
        if (bubble == null) bubble = new SpeechBubble(1);
        bubble.layoutText(message, "---");
    }
}
