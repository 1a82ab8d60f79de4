/*
 * Keeps one lazily created instance that caches shader renderers by numeric id. loadShader builds
 * a renderer only for an id not yet cached, so the GLSL files for an id are read at most once.
 */
package com.taltavik.shader;

import com.taltavik.core.MapWrapper;
import com.taltavik.core.ShaderRenderer;

public class ShaderManager {
    private static ShaderManager instance;
    private MapWrapper<Integer, ShaderRenderer> shaders;

    private ShaderManager() {
        shaders = new MapWrapper<>();
    }

    public static ShaderManager getInstance() {
        if (instance == null) {
            instance = new ShaderManager();
        }
        return instance;
    }

    public void loadShader(int shaderId) {
        // Ids other than 1 and 2 match no case and leave the map unchanged.
        if (!shaders.containsKey(shaderId)) {
            // 1 = grey scale, 2 = inversion
            switch (shaderId) {
                case 1 -> shaders.put(shaderId, new GreyScaleShader());
                case 2 -> shaders.put(shaderId, new InversionShader());
            }
        }
    }
}
