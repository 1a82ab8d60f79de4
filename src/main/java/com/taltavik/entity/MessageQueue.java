/*
 * Keeps two lists of messages. update advances them one step at a time and draw renders each one
 * with the narration font, centred on its x position. Active messages move by their velocity on
 * every step and leave the list when their time runs out. Pending messages stay in place, but
 * their scale changes near the start and end of their lifetime. Callers fill the lists directly,
 * since nothing here adds messages.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.ObjectList;
import com.taltavik.newgameproject.GuiAssets;

@SuppressWarnings({"unused"})
public class MessageQueue {
    boolean disposing = false;
    public ObjectList<Message> activeMessages;
    ObjectList<Message> pendingMessages;
    public BitmapFont messageFont;

    public MessageQueue() {
        activeMessages = new ObjectList<Message>();
        pendingMessages = new ObjectList<Message>();
        messageFont = GuiAssets.narrationFont;
    }

    public void dispose() {
        if (disposing) {
            return;
        }

        disposing = true;

        if (activeMessages != null) {
            for (int i = 0; i < activeMessages.size(); i++) {
                if (activeMessages.get(i) != null) {
                    activeMessages.get(i).dispose();
                }
            }

            activeMessages.clear();
        }

        activeMessages = null;

        if (pendingMessages != null) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                if (pendingMessages.get(i) != null) {
                    pendingMessages.get(i).dispose();
                }
            }

            pendingMessages.clear();
        }

        pendingMessages = null;

        disposing = false;
    }

    public void update() {
        for (int i = 0; i < activeMessages.size(); i++) {
            Message m = activeMessages.get(i);
            m.position.x += m.velocity.x;
            m.position.y += m.velocity.y;
            // The cast truncates, so each step takes 17 from an integer timeLeft. For example,
            // 1000 - 16.666666 = 983.33, which becomes 983.
            m.timeLeft = (int) (m.timeLeft - 16.666666f);
            if (m.timeLeft <= 0) {
                activeMessages.remove(m);
            }
        }

        for (int i = 0; i < pendingMessages.size(); i++) {
            Message m = pendingMessages.get(i);
            m.timeLeft = (int) (m.timeLeft - 16.666666f);

            if (m.timeLeft <= 0) {
                pendingMessages.remove(m);
            } else if (m.timeLeft >= m.totalTime - 1000) {
                m.scale = GeometryUtil.lerp(m.scale, m.fadeSpeed, 0.1f);
            } else if (m.timeLeft <= 1000) {
                m.scale = GeometryUtil.snapSmallToZero(m.scale, 0.05f);
            }
        }
    }


    public void draw(PolygonSpriteBatch g) {
        for (int i = 0; i < activeMessages.size(); i++) {
            Message m = activeMessages.get(i);
            // A missing font ends the whole draw, skipping the remaining active messages and all
            // pending ones, and the warning is logged again on every call.
            if (messageFont == null) {
                DebugManager.logWithLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
            // The measured width times the scale is the drawn width, and half of it is subtracted
            // to centre the text. For example, width 100 at scale 0.5 is drawn from position.x -
            // 25.
            float stringWidth = messageFont.measure(m.text) * m.scale;
            messageFont.drawScaled(m.text, g, (int) (m.position.x - stringWidth / 2), (int) m.position.y, m.colorR, m.colorG, m.colorB, 255, m.scale);
        }

        for (int i = 0; i < pendingMessages.size(); i++) {
            Message m = pendingMessages.get(i);
            if (messageFont == null) {
                DebugManager.logWithLevel("Warning!!! MessageFont is not set in MessageQueue.cs", (short) 2);
                return;
            }
            float stringWidth = messageFont.measure(m.text) * m.scale;
            messageFont.drawScaled(m.text, g, (int) (m.position.x - stringWidth / 2), (int) (m.position.y), m.colorR, m.colorG, m.colorB, 255, m.scale);
        }
    }

}
