/*
 * Holds the promo sprite, its offset and an active flag as shared static state. clear disposes and
 * nulls the sprite and the offset, and leaves active as it is.
 */
package com.taltavik.entity;

import com.taltavik.core.Bitmap;

public class PromoState {
    public static Bitmap currentSprite;
    public static Vector32 currentOffset;
    public static boolean active;
    public static void clear(){
        if (currentSprite != null) {
            currentSprite.dispose();
        }
        currentSprite = null;
        if (currentOffset != null) {
            currentOffset.dispose();
        }
        currentOffset = null;
    }
}
