/*
 * Receives animation completions by animation id and forwarded animation events.
 */
package com.taltavik.core;

public interface AnimationEventListener {
    void onComplete(int i);

    void onEvent(int i, float f, String str);
}
