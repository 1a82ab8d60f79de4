/*
 * Holds the state of one floating text message that MessageQueue reads and advances. dispose
 * releases both vectors and sets them to null. The disposing flag blocks re-entry only while
 * dispose runs, so a later call runs again.
 */
package com.taltavik.entity;

@SuppressWarnings({"unused"})
public class Message {
    public String text;
    public int timeLeft;
    public Vector32 position;
    public Vector32 velocity;
    public float fadeSpeed;
    public int totalTime;
    int colorR, colorG, colorB;
    float scale;

    boolean disposing;

    public void dispose() {
        if (disposing) {
            return;
        }

        disposing = true;

        if (position != null) {
            position.dispose();
        }

        position = null;

        if (velocity != null) {
            velocity.dispose();
        }

        velocity = null;

        disposing = false;
    }
}
