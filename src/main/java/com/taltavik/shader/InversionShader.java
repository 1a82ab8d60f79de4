/*
 * Builds a ShaderRenderer from the vertex and fragment GLSL sources, which are read from the
 * internal shaders/inversion folder when the object is constructed. All three render overrides
 * draw nothing, and isValid returns false.
 */
package com.taltavik.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.ShaderRenderer;

public class InversionShader extends ShaderRenderer {

    public InversionShader() {
        // Both files are read synchronously here, so constructing the shader needs those internal
        // files present.
        super(Gdx.files.internal("shaders/inversion/vertex.glsl").readString(), Gdx.files.internal("shaders/inversion/fragment.glsl").readString());
    }


    @Override
    public void renderQuad(PolygonSpriteBatch b, Bitmap bMP, float x, float y, float width, float height, float scaleFactor, int fx, int anchor, int alpha, int c) {

    }

    @Override
    public void render(Batch b, Texture texture, float[] vertices, int offset, int length) {

    }

    @Override
    public void renderPolygon(PolygonSpriteBatch b, Texture texture, float[] vertices, int verticesOffset, int verticesCount, short[] triangles, int trianglesOffset, int trianglesCount) {

    }

    @Override
    public boolean isValid() {
        // Constant false; no state of the shader is inspected.
        return false;
    }
}
