/*
 * Static registry of named collision layers. addLayer gives each new name the next index, records
 * its color and its name in both directions, and grows a square int matrix by one row and column
 * while keeping earlier entries. getLayerId and getLayerColor resolve names and indexes, logging
 * and falling back when a lookup fails.
 */
package com.taltavik.collider;

import com.badlogic.gdx.graphics.Color;
import com.taltavik.config.DebugManager;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.GameEntity;

public class Layers {
    static int layerCount = 0;
    private static MapWrapper<String, Integer> nameToIndex = new MapWrapper<>();
    private static MapWrapper<Integer, Color> indexToColor = new MapWrapper<>();
    private static MapWrapper<Integer, String> indexToName = new MapWrapper<>();
    private static int[][] layerMatrix = new int[0][];
    private static MapWrapper<Integer, GameEntity> indexToLayer = new MapWrapper<>();
    private static MapWrapper<Integer, Integer> layerOrder = new MapWrapper<>();
    private static int initialLayerCount = 3;

    public static void initDefaults() {
        addLayer("defaultLayer", Color.RED);

    }


    /**
     * Duplicate names are logged and ignored. The index comes from the matrix size: after
     * defaultLayer the matrix is 1x1, so the next layer gets index 1 and a 2x2 matrix whose new
     * row and column are zero.
     */
    public static void addLayer(String name, Color layerColor) {
        if (nameToIndex.containsKey(name)) {
            DebugManager.logWithLevel( name + "already exists unable to create new one", (short) 2);
            return;
        }
        int oldLength = layerMatrix.length;

        nameToIndex.put(name, oldLength);
        indexToColor.put(oldLength, layerColor);
        indexToName.put(oldLength, name);

        int[][] newLayerMatrix = new int[layerMatrix.length + 1][layerMatrix.length + 1];

        for (int i = 0; i < layerMatrix.length; i++) {
            for (int j = 0; j < layerMatrix.length; j++) {
                newLayerMatrix[i][j] = layerMatrix[i][j];
            }
        }
        layerMatrix = newLayerMatrix;

    }


    /**
     * An unknown name falls back to defaultLayer's index, which requires initDefaults to have run
     * first.
     */
    public static int getLayerId(String name) {
        Integer index = nameToIndex.get(name);
        if (index == null) {
            DebugManager.logWithLevel("No Layer Found With Name " + name + " setting to Default", (short) 2);
            return nameToIndex.get("defaultLayer");
        }
        return index;
    }

    public static Color getLayerColor(int index) {
        // An unknown id is logged and gets Color.LIGHT_GRAY, so this never returns null.
        Color layerColor = indexToColor.get(index);
        if (layerColor == null) {
            DebugManager.logWithLevel("No Layer Found With index " + index + " setting to Default", (short) 2);
            layerColor = Color.LIGHT_GRAY;
        }
        return layerColor;

    }


}
