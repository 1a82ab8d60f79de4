/*
 * Abstract base that compiles a libGDX ShaderProgram from the given vertex and fragment sources.
 * Drawing is left to subclasses through three render methods and an isValid check. Subclasses use
 * the protected shader field, and the sources stay in the two private fields.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public abstract class ShaderRenderer {
    protected ShaderProgram shader;
    private String vertexSource;
    private String fragmentSource;

    public ShaderRenderer(String vertexShader, String fragmentShader) {
        this.vertexSource = vertexShader;
        this.fragmentSource = fragmentShader;
        // ShaderProgram reports compile errors through isCompiled and its log rather than
        // throwing, so a failed build still yields an object. The pedantic flag set just after is
        // static, so it changes every ShaderProgram in the app.
        this.shader = new ShaderProgram(vertexSource, fragmentSource);
        // don't throw on uniforms or attributes the shader doesn't have
        ShaderProgram.pedantic = false;
    }

    public abstract void render(Batch batch, Texture texture, float[] spriteVertices, int offset, int count);

    public abstract void renderQuad(PolygonSpriteBatch batch, Bitmap bmp, float x, float y, float screenW, float screenH, float angle, int r, int g, int b, int alpha);

    public abstract void renderPolygon(PolygonSpriteBatch batch, Texture tex, float[] spriteVertices, int spriteVerticesOffset, int spriteVerticesLength, short[] triangles, int trianglesOffset, int trianglesLength);

    public abstract boolean isValid();

}
