/*
 * Mutable three-component float vector used for positions, velocities and directions. The
 * two-value constructor sets z to 0, set(x, y) leaves z unchanged, and set(Vector32) copies all
 * three components and returns this for chaining.
 */
package com.taltavik.entity;

public class Vector32
{
    /**
     * A single shared instance whose fields can be written, so any change to it is seen by every
     * user of ZERO.
     */
    public static final Vector32 ZERO = new Vector32(0f, 0f, 0f);
    
    public float z;
    public float y;
    public float x;
    boolean disposing = false;
    
    public Vector32()
    {
        this.z = 0f;
        this.y = 0f;
        this.x = 0f;
    }
    
    public Vector32(float x, float y)
    {
        this.x = x;
        this.y = y;
        this.z = 0f;
    }
    
    public Vector32(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    /**
     * Copies the three fields, so later writes to either vector do not affect the other.
     */
    public Vector32(Vector32 vector32)
    {
        this.x = vector32.x;
        this.y = vector32.y;
        this.z = vector32.z;
    }
    
    public void dispose()
    {
        if (!disposing)
        {
            disposing = true;
            
            
            disposing = false;
        }
    }
    
    public void reset()
    {
        this.z = 0f;
        this.y = 0f;
        this.x = 0f;
    }
    
    @Override
    public String toString()
    {
        return "(" + x + ", " + y + ", " + z + ")";
    }
    
    public Vector32 set(Vector32 other)
    {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        return this;
    }
    
    /**
     * Leaves z unchanged, unlike the two-value constructor, which sets it to 0.
     */
    public void set(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
    
    public void set(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
