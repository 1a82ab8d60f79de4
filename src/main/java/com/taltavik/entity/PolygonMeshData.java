/*
 * Holds a polygon mesh's float vertex data, short index data and texture; setPosition and
 * setTexCoords write at offsets 0–1 and 3–4 from a given start index.
 */
package com.taltavik.entity;

import com.taltavik.core.Bitmap;
import com.taltavik.newgameproject.AssetDownloadManifest;

public class PolygonMeshData
{
    public float[] vertices;
    public short[] indices;
    public Bitmap texture;
    boolean dirty = false;
    
    public PolygonMeshData()
    {
    }
    
    public PolygonMeshData(float[] vertices, short[] indices, Bitmap texture)
    {
        this.vertices = vertices;
        this.indices = indices;
        // A texture is stored only after passing through ensureImageOrDefault.
        this.texture = AssetDownloadManifest.ensureImageOrDefault(texture);
    }
    
    /**
     * index is the float offset of the vertex's first slot, not a vertex number.
     */
    public void setTexCoords(int index, float u, float v)
    {
        vertices[index + 3] = u;
        vertices[index + 4] = v;
    }
    
    public void setPosition(int index, float x, float y)
    {
        vertices[index + 0] = x;
        vertices[index + 1] = y;
    }
}
