/*
 * Keeps Box2D bodies, fixtures and joints in static name-keyed maps, with two Vector2 pools and
 * colour aliases. All maps and pools stay null until initialize runs. Calling initialize again
 * replaces them with empty maps and fresh vectors, dropping all registered entries.
 */
package com.taltavik.entity;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.taltavik.core.MapWrapper;

/**
 * Static store for Box2D bodies, fixtures and joints, keyed by name,
 * with two pre-allocated Vector2 pools and a set of colour constants.
 */
public class PhysicsRegistry {

    public static MapWrapper<String, Body>    bodies;
    public static MapWrapper<String, Fixture> fixtures;
    public static MapWrapper<String, Joint>   joints;

    private static Vector2[] pointPool;
    private static Vector2[] tempPool;

    /**
     * These are the same objects as the Color2 presets, not copies, so errorColor and warningColor
     * are both the Color2.RED instance.
     */
    public static final Color2 bodyColor      = Color2.GREEN;
    public static final Color2 errorColor     = Color2.RED;
    public static final Color2 warningColor   = Color2.RED;
    public static final Color2 highlightColor = Color2.MAROON;
    public static final Color2 neutralColor   = Color2.LIGHT_GRAY;
    public static final Color2 shadowColor    = Color2.BLACK;

    public static void initialize() {
        bodies   = new MapWrapper<>();
        fixtures = new MapWrapper<>();
        joints   = new MapWrapper<>();

        // tempPool is sized from pointPool, so both hold 100 slots, and the loop fills every slot
        // so neither pool holds a null.
        pointPool = new Vector2[100];
        tempPool  = new Vector2[pointPool.length];

        for (int i = 0; i < pointPool.length; i++) {
            pointPool[i] = new Vector2();
            tempPool[i]  = new Vector2();
        }
    }
}
