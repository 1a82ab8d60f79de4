/*
 * Holds a renderer with an index and count; two shared static instances.
 */
package com.taltavik.entity;

import com.taltavik.core.Bitmap;

class PoseBuffer {

    public static PoseBuffer primary = new PoseBuffer();
    public static PoseBuffer secondary = new PoseBuffer();
    public Bitmap renderer;
    public int index;
    public int count;
}
