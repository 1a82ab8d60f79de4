/*
 * Holds up to two bitmaps per instance and releases them in bulk. releaseAll takes one- or
 * two-dimensional arrays whose entries must all be PoolCleaner instances. Each bitmap is disposed
 * and its field cleared, so a second call skips the ones already released.
 */
package com.taltavik.core;

public class PoolCleaner {
    public static ObjectList<Bitmap> pool = new ObjectList<>();
    public int count;
    public int endIndex;
    public Bitmap primary;
    public Bitmap secondary;
    public int startIndex;

    public int flags;

    public static void releaseAll(Object[] entries) {
        for (Object obj : entries) {
            PoolCleaner poolCleaner = (PoolCleaner) obj;
            if (poolCleaner.primary != null) {
                poolCleaner.primary.dispose();
                poolCleaner.primary = null;
            }
            if (poolCleaner.secondary != null) {
                poolCleaner.secondary.dispose();
                poolCleaner.secondary = null;
            }
        }
    }

    /**
     * A null row or entry throws NullPointerException; any other type throws ClassCastException.
     */
    public static void releaseAll(Object[][] entries) {
        for (Object[] row : entries) {
            for (Object obj : row) {
                PoolCleaner poolCleaner = (PoolCleaner) obj;
                if (poolCleaner.primary != null) {
                    poolCleaner.primary.dispose();
                    poolCleaner.primary = null;
                }
                if (poolCleaner.secondary != null) {
                    poolCleaner.secondary.dispose();
                    poolCleaner.secondary = null;
                }
            }
        }
    }
}
