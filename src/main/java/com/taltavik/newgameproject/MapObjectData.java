/*
 * Holds one map object parsed from a map of string properties: transform arrays, tint data,
 * textures or a texture name, a font, and for polygons the per-piece vertices, triangles and uvs.
 * load, loadWithOptions, loadSprite and loadPolygon each read such a map through GeometryUtil,
 * resolve textures and fonts through MapManager against mapPath, and assign the fields in one
 * block at the end. The copy constructor calls setDefaults so that copyFrom has arrays to copy
 * into. dispose drops the references and disposes the font.
 */
package com.taltavik.newgameproject;

import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;

public class MapObjectData {
    public String name, type, textureName, mapPath;
    public float[] position, rotation, bounds, scale, tintColor;
    /**
     * Set only by loadPolygon: one color array per piece when the tintColor attribute is a
     * bracketed list.
     */
    public float[][] tintColorList;
    /**
     * Set only by loadPolygon: one matrix of colors per piece when the tintColor attribute
     * contains "),(".
     */
    public float[][][] tintColorGrid;
    public Bitmap[] textures;
    public BitmapFont font;
    public MapWrapper<String, String> attributes, properties;

    /**
     * Polygon data from loadPolygon, indexed by piece first; the sort there keeps these three
     * arrays and the textures in the same piece order.
     */
    public float[][][] vertices;
    public int[][] triangles;
    public float[][][] uvs;


    /**
     * Leaves every field null; copyFrom needs its arrays allocated, so setDefaults must run before
     * an object built here is copied into.
     */
    public MapObjectData() {

    }

    /**
     * setDefaults must run first, because copyFrom writes into this object's arrays and maps
     * rather than replacing them.
     */
    public MapObjectData(MapObjectData objectData) {
        setDefaults();
        copyFrom(objectData);
    }
    /**
     * Blocks a nested dispose call while one is running and is cleared at the end, so a later call
     * runs the whole method again.
     */
    boolean disposing = false;

    public void dispose()
    {

        if(disposing) {
            return;
        }
        disposing = true;
        position=null;
        rotation=null;
        bounds=null;
        scale=null;
        tintColor=null;
        tintColorGrid=null;
        textures=null;

        // copyFrom shares the font by reference, so disposing it here also disposes the font of
        // any copy made from or into this object.
        if(font !=null){
            font.dispose();
        }

        font = null;

        attributes=null;
        properties=null;

        vertices=null;
        triangles=null;
        uvs=null;
        disposing = false;
    }

    /**
     * Arrays are copied element by element into this object's own arrays, so other's arrays must
     * be non-null and no longer than these. After setDefaults that means 3 for position, rotation
     * and scale, and 4 for bounds and tintColor. Textures and font are shared by reference, and
     * the maps go through GeometryUtil.copyAllEntries into this object's maps. Polygon data and
     * the tint list and grid are not copied.
     */
    public void copyFrom(MapObjectData other) {
        this.name = other.name;
        System.arraycopy(other.position, 0, this.position, 0, other.position.length);
        System.arraycopy(other.rotation, 0, this.rotation, 0, other.rotation.length);
        System.arraycopy(other.bounds, 0, this.bounds, 0, other.bounds.length);
        System.arraycopy(other.scale, 0, this.scale, 0, other.scale.length);
        System.arraycopy(other.tintColor, 0, this.tintColor, 0, other.tintColor.length);

        this.textures = other.textures;
        this.font = other.font;
        this.textureName = other.textureName;

        GeometryUtil.copyAllEntries(other.attributes, this.attributes);
        GeometryUtil.copyAllEntries(other.properties, this.properties);

        this.type = other.type;
        this.mapPath = other.mapPath;
    }

    /**
     * Position and type are read unconditionally. Rotation is null when absent, bounds default to
     * four zeros, scale to three ones and tint to 1,1,1,1. Textures load only when a texture key
     * exists and the parsed attributes have no onDemandLoading key.
     */
    public void load(MapManager mapManager, MapWrapper<String, String> properties) {
        Bitmap[] textures = null;
        String name = properties.get("name");
        // Set before the rest because loadTextures and getAnimation resolve their paths against
        // this field.
        mapPath = properties.get("mapPath");
        float[] position = GeometryUtil.parseFloatArray(properties.get("position"));
        float[] rotation = properties.containsKey("rotation") ? GeometryUtil.parseFloatArray(properties.get("rotation")) : null;
        float[] bounds = properties.containsKey("bounds") ? GeometryUtil.parseFloatArray(properties.get("bounds")) : new float[]{0, 0, 0, 0};
        float[] scale = properties.containsKey("scale") ? GeometryUtil.parseFloatArray(properties.get("scale")) : new float[]{1, 1, 1};
        MapWrapper<String, String> attributes = GeometryUtil.parseKeyValues(GeometryUtil.splitString(properties.get("attributes"), ";"), "=");
        float[] tintColor = attributes != null && attributes.get("tintColor") != null ? GeometryUtil.parseFloatArray(attributes.get("tintColor")) : new float[]{1, 1, 1, 1};

        if (properties.containsKey("texture")) {
            if (attributes!=null&&!attributes.containsKey("onDemandLoading"))
                textures = loadTextures(mapManager, properties);
        }

        // Trimmed and upper-cased, so " sprite " is stored as "SPRITE".
        String type = properties.get("type").trim().toUpperCase();
        if (properties.containsKey("font")) {
            // Written straight to the field, unlike the others, so without a font key the font
            // from an earlier load stays.
            this.font = mapManager.getAnimation(properties.get("font"), mapPath);
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.properties = properties;
        this.textures = textures;

        this.type = type;
    }

    /**
     * Same as load except that, when retainNonSquare is false, bitmap packing is set to NONE only
     * for the texture loads and restored after them.
     */
    public void loadWithOptions(MapManager mapManager, MapWrapper<String, String> properties, boolean retainNonSquare) {
        Bitmap[] textures = null;
        String name = properties.get("name");
        mapPath = properties.get("mapPath");
        float[] position = GeometryUtil.parseFloatArray(properties.get("position"));
        float[] rotation = properties.containsKey("rotation") ? GeometryUtil.parseFloatArray(properties.get("rotation")) : null;
        float[] bounds = properties.containsKey("bounds") ? GeometryUtil.parseFloatArray(properties.get("bounds")) : new float[]{0, 0, 0, 0};
        float[] scale = properties.containsKey("scale") ? GeometryUtil.parseFloatArray(properties.get("scale")) : new float[]{1, 1, 1};
        MapWrapper<String, String> attributes = GeometryUtil.parseKeyValues(GeometryUtil.splitString(properties.get("attributes"), ";"), "=");
        float[] tintColor = attributes != null && attributes.get("tintColor") != null ? GeometryUtil.parseFloatArray(attributes.get("tintColor")) : new float[]{1, 1, 1, 1};

        if (!retainNonSquare) {
            Bitmap.setPacking(Bitmap.Packing.NONE);
        }
        if (properties.containsKey("texture")) {
            if (attributes != null && !attributes.containsKey("onDemandLoading"))
                textures = loadTextures(mapManager, properties);
        }
        // Restored under the same test as setPacking above, so each restore matches one setPacking
        // call.
        if (!retainNonSquare) {
            Bitmap.restorePacking();
        }

        String type = properties.get("type").trim().toUpperCase();
        if (properties.containsKey("font")) {
            this.font = mapManager.getAnimation(properties.get("font"), mapPath);
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.properties = properties;
        this.textures = textures;

        this.type = type;
    }

    /**
     * Splits on commas without trimming, so "a.png,b.png" gives two bitmaps, and a space after a
     * comma stays in the path. Uses the mapPath field, which must be set first.
     */
    public Bitmap[] loadTextures(MapManager mapManager, MapWrapper<String, String> properties) {
        Bitmap[] textures = null;
        String[] texturePaths = properties.get("texture").split(",");
        textures = new Bitmap[texturePaths.length];
        for (int i = 0; i < texturePaths.length; i++) {
            textures[i] = mapManager.getTexture(texturePaths[i], mapPath);
        }
        return textures;
    }

    /**
     * Tint defaults here to 255 per channel, while the loaders default to 1 per channel.
     */
    public void setDefaults() {
        name = "";
        position = new float[]{0, 0, 0};
        rotation = new float[]{0, 0, 0};
        bounds = new float[]{0, 0, 0, 0};
        scale = new float[]{1, 1, 1};
        tintColor = new float[]{255, 255, 255, 255};
        attributes = new MapWrapper<String, String>();
        properties = new MapWrapper<String, String>();
    }

    /**
     * Loads no bitmap; only the texture name is kept. Rotation and scale have no defaults, bounds
     * stay null when absent, and type and font are not set.
     */
    public void loadSprite(MapManager mapManager, MapWrapper<String, String> properties) {
        String name = properties.get("name");
        mapPath = properties.get("mapPath");
        float[] position = GeometryUtil.parseFloatArray(properties.get("position"));
        float[] rotation = GeometryUtil.parseFloatArray(properties.get("rotation"));
        float[] bounds = properties.containsKey("bounds") ? GeometryUtil.parseFloatArray(properties.get("bounds")) : null;
        float[] scale = GeometryUtil.parseFloatArray(properties.get("scale"));
        MapWrapper<String, String> attributes = GeometryUtil.parseKeyValues(GeometryUtil.splitString(properties.get("attributes"), ";"), "=");
        float[] tintColor = attributes != null && attributes.get("tintColor") != null ? GeometryUtil.parseFloatArray(attributes.get("tintColor")) : new float[]{1, 1, 1, 1};
        String textureName = properties.get("texture");

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.properties = properties;
        this.textureName = textureName;
    }

    /**
     * A vertices string that starts with "[" holds several pieces: it is cut at each "],[" into
     * pieces, and each piece at "),(" into points. Any other string is read as one piece.
     */
    public void loadPolygon(MapManager mapManager, MapWrapper<String, String> properties) {
        String name = properties.get("name");
        mapPath = properties.get("mapPath");
        float[] position = GeometryUtil.parseFloatArray(properties.get("position"));
        float[] bounds = GeometryUtil.parseFloatArray(properties.get("bounds"));

        float[][][] vertices;
        if (properties.get("vertices").startsWith("[")) {
            String[] objectWise = GeometryUtil.splitString(properties.get("vertices"), "],[");
            vertices = new float[objectWise.length][][];
            for (int i = 0; i < objectWise.length; i++) {
                vertices[i] = GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(objectWise[i], "),("));
            }
        } else {
            vertices = new float[][][]{GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(properties.get("vertices"), "),("))};
        }


        int[][] triangles;
        // This branch is chosen from the vertices string, not the triangles string. Each piece
        // takes the next 3*(n-2) flat entries, where n is its vertex count: a 4-vertex piece takes
        // 6, and a 3-vertex piece after it takes entries 6 to 8.
        if (properties.get("vertices").startsWith("[")) {
            triangles = new int[vertices.length][];
            int[] flatTriangles = GeometryUtil.parseIntArray(GeometryUtil.splitString(properties.get("triangles"), ","));
            int offset = 0;
            for (int i = 0; i < vertices.length; i++) {
                triangles[i] = new int[3 * (vertices[i].length - 2)];
                for (int j = 0; j < triangles[i].length; j++) {
                    triangles[i][j] = flatTriangles[offset++];
                }
            }

        } else {
            triangles = new int[][]{GeometryUtil.parseIntArray(GeometryUtil.splitString(properties.get("triangles"), ","))};
        }

        float[][][] uvs;
        // Chosen from the uvs string alone, so uvs and vertices may be written in different forms.
        if (properties.get("uvs").startsWith("[")) {
            String[] objectWise = GeometryUtil.splitString(properties.get("uvs"), "],[");
            uvs = new float[objectWise.length][][];
            for (int i = 0; i < objectWise.length; i++) {
                uvs[i] = GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(objectWise[i], "),("));
            }
        } else {
            uvs = new float[][][]{GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(properties.get("uvs"), "),("))};
        }


        Bitmap[] textures = null;
        // A comma list gives one bitmap per file, and the sort below swaps these by piece index,
        // so there must be at least as many files as pieces. A single texture is fetched once and
        // the same bitmap fills every slot, so three pieces get three references to it.
        if (properties.get("texture").contains(",")) {
            String[] textureFiles = properties.get("texture").split(",");
            textures = new Bitmap[textureFiles.length];
            for (int i = 0; i < textureFiles.length; i++) {
                textures[i] = mapManager.getTexture(textureFiles[i], mapPath);
            }
        } else {
            Bitmap texture = mapManager.getTexture(properties.get("texture"), mapPath);
            textures = new Bitmap[vertices.length];
            for (int i = 0; i < textures.length; i++) {
                textures[i] = texture;
            }
        }

        // The parsed attributes are used here without a null test, so a polygon's attributes must
        // parse to a map.
        MapWrapper<String, String> attributes = GeometryUtil.parseKeyValues(GeometryUtil.splitString(properties.get("attributes"), ";"), "=");
        float[][][] tintColorGrid = null;
        float[][] tintColorList = null;
        float[] tintColor = new float[]{1, 1, 1, 1};
        if (attributes.containsKey("tintColor")) {
            String tintColorData = attributes.get("tintColor");
            // A tint containing "),(" is a grid, one otherwise starting with "[" is a list, and
            // anything else is one color. For example, "[1,0,0,1],[0,1,0,1]" is split into two
            // list entries.
            if (tintColorData.contains("),(")) {
                String[] objectWise = GeometryUtil.splitString(attributes.get("tintColor"), "],[");
                tintColorGrid = new float[objectWise.length][][];
                for (int i = 0; i < objectWise.length; i++) {
                    tintColorGrid[i] = GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(objectWise[i], "),("));
                }
            } else if (tintColorData.startsWith("[")) {
                String[] objectWise = GeometryUtil.splitString(attributes.get("tintColor"), "],[");
                tintColorList = new float[objectWise.length][];
                for (int i = 0; i < objectWise.length; i++) {
                    tintColorList[i] = GeometryUtil.parseFloatArray(objectWise[i]);
                }
            } else {
                tintColor = GeometryUtil.parseFloatArray(attributes.get("tintColor"));
            }
        }
        // Pieces are ordered by ascending z of their first vertex, so every point needs at least
        // three components. Vertices, uvs, triangles, textures and per-piece tints are swapped
        // together to keep each piece's data aligned.
        if (vertices.length>1) {
            //Sorting the order of polygons based on the Z of their first vertex
            for (int i = 0; i < vertices.length-1; i++) {
                for (int j = i+1; j < vertices.length; j++) {
                    // Each pair i<j is swapped in place when piece i starts at a greater z than
                    // piece j. With first-vertex z values of 3, 1, 2, the first pass gives 1, 3, 2
                    // and the second gives 1, 2, 3.
                    if (vertices[i][0][2]>vertices[j][0][2]){
                        float[][] swap = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = swap;
                        swap = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = swap;
                        int[] iswap = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = iswap;
                        Bitmap bswap = textures[i];
                        textures[i] = textures[j];
                        textures[j] = bswap;
                        // Since j is above i, a tint list shorter than the piece count is swapped
                        // only where both indices fall inside it.
                        if (tintColorList != null && j < tintColorList.length) {
                            float[] tswap = tintColorList[i];
                            tintColorList[i] = tintColorList[j];
                            tintColorList[j] = tswap;
                        }
                        if (tintColorGrid != null && j < tintColorGrid.length) {
                            float[][] gswap = tintColorGrid[i];
                            tintColorGrid[i] = tintColorGrid[j];
                            tintColorGrid[j] = gswap;
                        }
                    }
                }
            }
        }
        // Rotation and scale are reset to identity values whatever the properties hold, and type
        // and font are left unchanged.
        this.name = name;
        this.position = position;
        this.rotation = new float[]{0, 0, 0};
        this.scale = new float[]{1, 1, 1};
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.tintColorGrid = tintColorGrid;
        this.tintColorList = tintColorList;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.properties = properties;
        this.textures = textures;
    }
}
