/*
 * Holds a colour as four public short channels plus a premultiplied flag, and offers nine shared
 * preset instances. The presets are final references to objects whose channels can still be
 * changed, so assigning RED.red changes it for every holder of that reference.
 */
package com.taltavik.entity;

/**
 * An RGBA colour with channels in the range 0–255 and a set of named presets.
 */
public class Color2 {
    public static final Color2 WHITE = new Color2(255, 255, 255, 255);
    public static final Color2 RED = new Color2(255, 0, 0, 255);
    public static final Color2 BLUE = new Color2(0, 0, 255, 255);
    public static final Color2 YELLOW = new Color2(255, 255, 0, 255);
    public static final Color2 LIGHT_GRAY = new Color2(211, 211, 211, 255);
    public static final Color2 MAROON = new Color2(128, 0, 0, 255);
    public static final Color2 GREEN = new Color2(0, 255, 0, 255);
    public static final Color2 BLACK = new Color2(0, 0, 0, 255);
    public static final Color2 TRANSPARENT = new Color2(0, 0, 0, 0);

    /**
     * No constructor here sets this flag, so every instance starts with false.
     */
    boolean premultiplied = false;

    public short alpha;
    public short blue;
    public short green;
    public short red;

    /**
     * The no-argument form gives opaque white, 255 in every channel.
     */
    public Color2() {
        this.alpha = 255;
        this.blue  = 255;
        this.green = 255;
        this.red   = 255;
    }

    /**
     * Each int is narrowed with a (short) cast and never clamped: 300 stays 300, and 70000 wraps
     * to 4464.
     */
    public Color2(int r, int g, int b, int a){
        this.red = (short)r;
        this.green = (short)g;
        this.blue = (short)b;
        this.alpha = (short)a;
    }

    
    @Override
    public String toString() {
        return "Color (" + red + "," + green + "," + blue + "," + alpha +")";
    }
}
