/*
 * Pairs a Texture with its own copy of a vertex array, so later changes to the caller's array do
 * not reach it.
 */
package com.taltavik.config;

import com.badlogic.gdx.graphics.Texture;

public class TextureVertices {

    Texture texture;
    float[] vertices;


    public TextureVertices(Texture newTexture, float[] newVerticesArray)
    {
        texture = newTexture;
        vertices = new float[newVerticesArray.length];

        System.arraycopy(newVerticesArray, 0, vertices, 0, newVerticesArray.length);
    }
}
