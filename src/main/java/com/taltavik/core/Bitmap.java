/*
 * Loads images by path into a texture and sprite pair and draws them, along with lines, outlines,
 * markers and text, into a libGDX PolygonSpriteBatch. Loading first remaps the path through an
 * asset mapping read from a CSV file, then looks for a matching region in any atlas package
 * already loaded, and only otherwise loads a standalone texture. Static state set up by
 * initialize() is shared by every instance: the pixel bitmap that all line and rectangle helpers
 * stretch, the fonts, the loaded packages and the current packing. GL work requested from a thread
 * other than the main thread is posted to the render thread, and the caller spin-waits on a
 * volatile flag until it finishes. Most drawing helpers reduce to drawBitmap, which either draws,
 * hands the quad to an active shader, or queues the vertices when no batch is given.
 */
package com.taltavik.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.config.TextureVertices;
import com.taltavik.entity.AssetLoader;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.Color2;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.ResourceManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.AssetManifestBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Instances are normally built through the path constructor, which sets sprite, texture, packing
 * and id; initialize() must run first because the constructor reads assetMapping, packages and
 * currentPacking.
 */
public class Bitmap {

    public enum Packing
    {
        NONE,
        HUD,
        DEFAULT
    };

    /**
     * Filled elsewhere; only the DEFAULT and HUD entries are read here, and missing entries come
     * back null, which the atlas helpers skip.
     */
    private static MapWrapper<Packing, AtlasExporter> atlasByPacking; //a map from packing to the current packing Atlas

    /**
     * Set from PlatformService.getMaxTextureSize() during initialize().
     */
    private static int textureLimit;
    public static Bitmap pixel;
    public static BitmapFont font;
    public static BitmapFont goodFont;
    public static boolean debugOutline;
    public static int debugCounter;
    /**
     * Keys and values are trimmed strings from the first line of mapDataMapping.csv; the
     * constructor swaps a requested path for its mapped value.
     */
    public static MapWrapper<String, String> assetMapping; // used for re-mapping assets.
    /**
     * unloadAllPackages removes entries from this map using the same keys as packages.
     */
    public static MapWrapper<String, MapWrapper<String, AtlasRegion>> loadedPackages;
    static GameApplication renderState;
    /**
     * Incremented by both constructors, so every Bitmap, including region clones, gets a distinct
     * id in creation order.
     */
    static int idCounter;
    /**
     * One Color reused by every drawBitmap call; its channels are overwritten before each draw.
     */
    static Color tintColor;
    static Sprite scratchSprite;// used when only a source region of a bitmap is drawn
    public static ShaderRenderer activeShader; // when set and valid, drawBitmap hands its quads to this shader
    /**
     * Scratch colour that drawMesh reuses to unpack each vertex colour without allocating.
     */
    static Color meshColor = new Color();

    /**
     * Keyed by normalized atlas path such as "ui/hud.atlas"; findRegion searches these atlases in
     * key order and the first match wins.
     */
    public static MapWrapper<String, TextureAtlas> packages;
    /**
     * Completion flag shared by loadPackage and loadAtlasFile when they post atlas loading to the
     * render thread.
     */
    static boolean packageLoadDone;
    /**
     * Result slot that the render-thread runnable in loadAtlasFile writes and the waiting thread
     * then reads.
     */
    static TextureAtlas loadedAtlas;

    public String path;
    public Texture texture;
    public Sprite sprite;
    public Packing packing;
    public int id;
    /**
     * Loaded from "/donotdelete/protector.png" in initialize().
     */
    public static Bitmap protector;
    public static boolean timingEnabled;
    /**
     * Adds up only the time spent in the atlas region lookup in the constructor, and only while
     * timingEnabled is true.
     */
    public static long loadTimeNanos;

    /**
     * Volatile because the render thread sets it inside a posted runnable while the requesting
     * thread polls it; the constructor, setFilter and setWrap all reuse this flag.
     */
    volatile boolean textureReady = false;
    volatile boolean disposeReady = false;
    /**
     * Static, so it tracks one posted atlas disposal at a time, whichever atlas that is.
     */
    private static boolean disposeDone = false;
    /**
     * Stamped into the packing field of each Bitmap built by the path constructor.
     */
    private static Packing currentPacking; //the current packing
    /**
     * Holds one level of history only, so a second restorePacking() does not step back any
     * further.
     */
    private static Packing previousPacking; //used to revert to previous packing


    /**
     * Setting the same packing again leaves previousPacking alone. Example: NONE then HUD then
     * DEFAULT leaves previous = HUD; a restore gives HUD, and a second restore gives HUD again.
     */
    public static void setPacking(Packing packing)
    {
        if(packing != currentPacking)
        {
            previousPacking = currentPacking;
            currentPacking = packing;
        }

    }

    /**
     * Has no effect until setPacking has changed the packing at least once with a non-null current
     * value.
     */
    public static void restorePacking()
    {
        if(previousPacking != null)
            currentPacking = previousPacking;
    }

    /**
     * Passes the DEFAULT and HUD atlases to disposeAtlas, which on a worker thread posts the
     * dispose to the render thread and waits for it.
     */
    public static void activatePackingAtlases()
    {
        disposeAtlas(atlasByPacking.get(Packing.DEFAULT));
        disposeAtlas(atlasByPacking.get(Packing.HUD));
    }
    public static void clearPackingAtlases()
    {
        atlasByPacking.clear();
    }

    /**
     * Order matters: the asset mapping, the packages map and the NONE packing must exist before
     * the first Bitmap is constructed, because the constructor reads all three. An IOException
     * while loading pixel or a font skips every later assignment in the try, including
     * renderState, scratchSprite and protector.
     */
    public static void initialize() {

        loadTimeNanos = 0;
        idCounter = 0;
        tintColor = new Color(Color.GRAY);
        assetMapping = new MapWrapper(); //always initialize so we won't get null references
        loadAssetMapping();
        textureLimit = PlatformService.getMaxTextureSize();
        loadedPackages = new MapWrapper();
        // currentPacking is still null here, so previousPacking becomes null and the pixel and
        // protector bitmaps get packing NONE.
        setPacking(Packing.NONE);
        atlasByPacking = new MapWrapper();


        // Created empty before pixel is constructed, so that load goes through findRegion without
        // a match and falls back to a standalone texture.
        packages = new MapWrapper();
        try {
            pixel = new Bitmap("donotdelete/pixel");
            font = new BitmapFont("/donotdelete/font");
            goodFont = new BitmapFont("fonts/goodFont/fonts");
            renderState = GameApplication.instance;
            scratchSprite = new Sprite();
            debugOutline = false;
            protector = new Bitmap("/donotdelete/protector.png");
        } catch (IOException e) {
            DebugManager.logException("Bitmap->static initializer", e);
            PlatformService.reportError("Bitmap->static initializer", e);
        }
    }

    /**
     * Converts 0–255 channels to GL's 0–1 range, for example 128 becomes about 0.502. It only sets
     * the colour used by later clears and does not clear anything.
     */
    public static void setClearColor(Color2 clearColor) {
        Gdx.gl.glClearColor(
                (float) clearColor.red / 255, (float) clearColor.green / 255,
                (float) clearColor.blue / 255, (float) clearColor.alpha / 255);

    }

    /**
     * Resets the clear colour to opaque black first, so a colour set earlier by setClearColor is
     * replaced for later clears too.
     */
    public static void clearScreen() {
        Gdx.gl.glClearColor(0,0,0,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * A source rectangle of four -1 values means the whole bitmap; any other combination draws
     * just that rectangle through scratchSprite. When pbatch is null nothing is drawn; the texture
     * and vertices are appended to DebugStats.pendingSprites instead. Callers should set every
     * transform argument on each call, because the bitmap's own sprite keeps whatever origin,
     * rotation and scale the previous draw left on it.
     */
    public static void drawBitmap(PolygonSpriteBatch pbatch, Bitmap bitmap,
                                  float destinationX, float destinationY, int sourceX, int sourceY,
                                  int sourceWidth, int sourceHeight, int tintR, int tintG, int tintB,
                                  int tintA, float originX, float originY, float radians,
                                  float widthScale, float heightScale) {
        AssetDownloadManifest.isRealAsset(bitmap.path);
        // A valid active shader takes the whole draw, ignoring the source rectangle and origin,
        // and the tint and debug code below are skipped.
        if(activeShader != null && activeShader.isValid())
        {
            activeShader.renderQuad(pbatch, bitmap,  destinationX,  destinationY, radians,  widthScale,  heightScale, tintR,  tintG,  tintB, tintA);
            return;
        }

        // The angle is negated and handed to Sprite.setRotation, which libGDX reads as degrees;
        // drawLine passes degrees here, and this negation cancels its own.
        radians = -radians;

        //update tint
        tintColor.r = tintR / 255.0f;
        // Tint channels map from 0–255 to 0–1; 255 gives 1.0 and leaves the texture colour
        // unchanged.
        tintColor.g = tintG / 255.0f;
        tintColor.b = tintB / 255.0f;
        tintColor.a = tintA / 255.0f;


        /* check if normal batching is possible or a scratch sprite is
         * needed for a source region
         */
        if (sourceX == -1 && sourceY == -1 && sourceWidth == -1
                && sourceHeight == -1) {
            //normal -- batching

            //update tint
            bitmap.sprite.setColor(tintColor);

            // The setters below run only when a value differs, so unchanged draws do not make the
            // sprite recompute its vertices.
            bitmap.sprite.setPosition(destinationX, destinationY);

            if (bitmap.sprite.getOriginX() != originX
                    || bitmap.sprite.getOriginY() != originY) {
                bitmap.sprite.setOrigin(originX, originY);
            }
            if (bitmap.sprite.getRotation() != radians) {
                bitmap.sprite.setRotation(radians);
            }

            if (bitmap.sprite.getScaleX() != widthScale
                    || bitmap.sprite.getScaleY() != heightScale) {
                bitmap.sprite.setScale(widthScale, heightScale);
            }
            if(pbatch == null){
                DebugStats.pendingSprites.add(new TextureVertices(bitmap.sprite.getTexture(), bitmap.sprite.getVertices()));
            }else{
                bitmap.sprite.draw(pbatch);
            }

            //debug rendering
            if (debugOutline && (pbatch != null) && !bitmap.path.contains("pixel.png") && !bitmap.path.contains("font")) {
                // Cleared while the outline and label are drawn so those nested draws are not
                // outlined themselves, then turned back on at the end.
                debugOutline = false;

                // Sprite vertices are 20 floats, five per corner (x, y, colour, u, v), so indices
                // 0/1, 5/6, 10/11 and 15/16 give the four corners passed to drawPolyline.
                float[] verts = bitmap.sprite.getVertices();
                float[] poly;

                if (sourceX == -1 && sourceY == -1 && sourceWidth == -1
                        && sourceHeight == -1) {
                    poly = verts;

                } else {
                    poly = scratchSprite.getVertices();
                }

                // Scales the outline inversely with zoom so it stays about one screen pixel wide.
                // Example: zoom 0.5 gives a width of 2, and zoom 4 rounds to 0.
                int lineWidth = Math.round(1f / GameManager.dataStore.zoom);

                drawPolyline(pbatch, new float[] {poly[0], poly[1], poly[0+5], poly[1+5], poly[5+5], poly[5+6], poly[10+5], poly[10+6]}, lineWidth, 4, 226, 70, 226, 255, 0,0);

                if (bitmap.path != null) {
                    Bitmap.drawStringScaled(pbatch, (debugCounter++) + ": " + bitmap.path, destinationX, destinationY, 0, 0, 255, 255, 0.5f);
                }


                debugOutline = true;
            }

            //debug stats
            if (DebugStats.showStats && (pbatch != null)) {
                // On-screen fill counts the scaled area, for example a 32×32 bitmap at scale 2×2
                // adds 4096. Texture fill always adds the unscaled size.
                if (sourceX == -1 && sourceY == -1 && sourceWidth == -1
                        && sourceHeight == -1) {
                    GameApplication.pixelFill += 0 + (bitmap.getWidth()
                            * widthScale * bitmap.getHeight() * heightScale);
                } else {
                    GameApplication.pixelFill += 0 + (sourceWidth * sourceHeight);
                }
                GameApplication.textureFill += 0 + (bitmap.getWidth() * bitmap.getHeight());
            }
        } else {
            //sprite batching
            boolean flipX = bitmap.sprite.isFlipX();
            // The flip flags are saved because they are cleared below and put back after the
            // region is read.
            boolean flipY = bitmap.sprite.isFlipY();

            /*
             * Clear the bitmap's flipping while its region is copied to
             * scratchSprite, then restore it
             */
            bitmap.sprite.setFlip(false, false);
            // With the vertical flip cleared, getRegionY is the top edge again. Example: a region
            // at (64,128) with sourceX 16, sourceY 0 and a 32×32 source gives scratch region
            // (80,128,32,32).
            scratchSprite.setTexture(bitmap.texture);

            scratchSprite.setRegion(bitmap.sprite.getRegionX()
                    + sourceX, bitmap.sprite.getRegionY() + sourceY, sourceWidth,
                    sourceHeight);
            // setRegion accepts negative sizes, which mirror the region, so the drawn size uses
            // the absolute values.
            scratchSprite.setSize(Math.abs(sourceWidth), Math
                    .abs(sourceHeight));
            // Matches the vertical flip the constructor applies to every bitmap's sprite, so
            // regions come out the same way up as whole bitmaps.
            scratchSprite.flip(false, true);

            bitmap.sprite.setFlip(flipX, flipY);


            scratchSprite.setColor(tintColor);

            scratchSprite.setPosition(destinationX,
                    destinationY);

            if (scratchSprite.getOriginX() != originX
                    || scratchSprite.getOriginY() != originY) {
                scratchSprite.setOrigin(originX, originY);
            }
            if (scratchSprite.getRotation() != radians) {
                scratchSprite.setRotation(radians);
            }

            if (scratchSprite.getScaleX() != widthScale
                    || scratchSprite.getScaleY() != heightScale) {
                scratchSprite.setScale(widthScale, heightScale);
            }


            if(pbatch == null){
                DebugStats.pendingSprites.add(new TextureVertices(scratchSprite.getTexture(), scratchSprite.getVertices()));
            }else{
                scratchSprite.draw(pbatch);
            }

        }
    }

    /**
     * The requested width and height are passed as the x and y scale factors of the shared pixel
     * bitmap, with no rotation and the origin at the top-left.
     */
    public static void drawPixel(PolygonSpriteBatch pbatch, int destinationX,
                                 int destinationY, int destinationWidth, int destinationHeight,
                                 int red, int green, int blue, int alpha) {

        drawBitmap(pbatch, pixel, destinationX, destinationY, -1, -1, -1, -1,
                red, green, blue, alpha, 0, 0, 0, destinationWidth,
                destinationHeight);
    }

    /**
     * Draws a one-pixel outline through drawPixelRect; use drawPixelBox for a filled rectangle.
     */
    public static void drawRect(PolygonSpriteBatch pbatch, float x, float y, float width, float height, int red, int green, int blue, int alpha) {
        drawPixelRect(pbatch, x, y, width, height, red, green, blue, alpha, 1);
    }

    /**
     * Draws a filled rectangle by scaling the pixel bitmap. The position is truncated to int, but
     * width and height stay as float scale factors.
     */
    public static void drawPixelBox(PolygonSpriteBatch pbatch, float destinationX,
                                    float destinationY, float destinationWidth, float destinationHeight,
                                    int red, int green, int blue, int alpha) {
        drawBitmap(pbatch, pixel, (int) destinationX, (int) destinationY, -1,
                -1, -1, -1, red, green, blue, alpha, 0, 0, 0, destinationWidth,
                destinationHeight);
    }

    /**
     * Truncates all four floats toward zero before outlining, so for example (10.9, 5.2) becomes
     * (10, 5).
     */
    public static void drawPixelRect(PolygonSpriteBatch pbatch, float startX,
                                     float startY, float width, float height,//With and Height
                                     int red, int green, int blue, int alpha, int thickness) {
        drawQuad(pbatch, (int) startX, (int) startY, (int) width, (int) height, red, green, blue, alpha, thickness);
    }

    /**
     * Builds the four corners in order around the rectangle, and drawPolyline closes the shape.
     * Example: (10,20,30,40) gives (10,20), (40,20), (40,60) and (10,60).
     */
    public static void drawQuad(PolygonSpriteBatch pbatch, int startX,
                                int startY, int width, int height, int red, int green, int blue, int alpha, int thickness) {
        int endX = startX + width;
        int endY = startY + height;
        Vector<Float> vertices = new Vector<Float>();
        vertices.add((float) startX);
        vertices.add((float) startY);
        vertices.add((float) endX);
        vertices.add((float) startY);
        vertices.add((float) endX);
        vertices.add((float) endY);
        vertices.add((float) startX);
        vertices.add((float) endY);
        drawPolyline(pbatch, new float[] {
                vertices.get(0), vertices.get(1),
                vertices.get(2), vertices.get(3),
                vertices.get(4), vertices.get(5),
                vertices.get(6), vertices.get(7)
        }, thickness, 4, red, green, blue, alpha, 0, 0);
    }

    /**
     * Always draws in opaque red with the default font, with coordinates truncated to int.
     */
    public static void drawText(PolygonSpriteBatch pbatch, String text, float screenX,
                                float screenY) {
        drawFontText(pbatch, text, (int) screenX, (int) screenY, 255, 0, 0, 255);
    }

    /**
     * Subtracts the screen offset before truncating, turning a world position into screen space.
     */
    public static void drawTextOffset(PolygonSpriteBatch pbatch, String text, float screenX,
                                      float screenY, Vector32 screenOffset) {
        drawFontText(pbatch, text, (int) (screenX - screenOffset.x), (int) (screenY - screenOffset.y), 255, 0, 0, 255);
    }

    public static void drawFontText(PolygonSpriteBatch pbatch, String text, int x, int y,
                                    int red, int green, int blue, int alpha) {
        font.drawInts(text, pbatch, x, y, red, green, blue, alpha);
    }

    public static void drawTextScaled(PolygonSpriteBatch pbatch, String text, float x, float y, float scale) {
        font.drawScaled(text, pbatch, x, y, 255, 0, 0, 255, scale);
    }

    /**
     * Measured with the default font, which is the font drawText and drawFontText use, not
     * goodFont.
     */
    public static int getTextWidth(String text) {
        return font.measure(text);
    }

    public static int getFontHeight() {
        return font.getLineHeight();
    }

    /**
     * Uses the vertex array's own layout: five floats per vertex, with u and v from 0 to 1 across
     * the bitmap's region. When the tint is 255 on all channels the vertex colours pass through
     * unchanged. pbatch must not be null, since the mesh is drawn straight into it.
     */
    public static void drawMesh(PolygonSpriteBatch pbatch, float[] vertices, float destinationX, float destinationY, float width, float height,
                                float radians, float flipDirection, short[] triangles, Bitmap bitmap, int r, int g, int b, int a, float meanX, float meanY) {
        // Callers pass: depth, rotation in degrees, scale x, scale y, ..., sin, cos. Each vertex (x, y, colour, u, v) is
        // scaled, rotated by sin/cos and moved to the destination; its colour is multiplied by the tint, and u/v are
        // mapped into the bitmap's region of its texture.
        float[] world = new float[vertices.length];
        // V and V2 are put in order because the constructor flips every sprite vertically, which
        // swaps them. After this, a vertex v of 0 maps to the smaller texture coordinate.
        float u0 = bitmap.sprite.getU(), u1 = bitmap.sprite.getU2(), v0 = Math.min(bitmap.sprite.getV(), bitmap.sprite.getV2()), v1 = Math.max(bitmap.sprite.getV(), bitmap.sprite.getV2());
        // Works in whole five-float steps; leftover floats at the end that do not make a full
        // vertex keep their default value of 0 in world.
        for (int i = 0; i + 4 < vertices.length; i += 5) {
            float lx = vertices[i] * radians, ly = vertices[i + 1] * flipDirection;
            world[i] = destinationX + lx * meanY - ly * meanX;
            world[i + 1] = destinationY + lx * meanX + ly * meanY;
            Color.abgr8888ToColor(meshColor, vertices[i + 2]);
            world[i + 2] = Color.toFloatBits(meshColor.r * r / 255f, meshColor.g * g / 255f, meshColor.b * b / 255f, meshColor.a * a / 255f);
            // Linear mapping into the region. Example: with u0 = 0.25 and u1 = 0.5, a vertex u of
            // 0.5 becomes 0.375.
            world[i + 3] = u0 + vertices[i + 3] * (u1 - u0);
            world[i + 4] = v0 + vertices[i + 4] * (v1 - v0);
        }
        pbatch.draw(bitmap.texture, world, 0, world.length, triangles, 0, triangles.length);

        //debug rendering
        if (debugOutline && !bitmap.path.contains("pixel.png")) {
            // The bounding box below uses the raw vertex x/y values plus the destination, before
            // any scaling or rotation.
            debugOutline = false;

            int lineWidth = Math.round(1f / GameManager.dataStore.zoom);

            float bigX = vertices[0];
            float smallX = vertices[0];
            // Starts at index 5 and steps by 5 to visit each vertex's x; the y loop below starts
            // at 6 for the same reason.
            for (int i = 5; i < vertices.length; i += 5) {
                if (vertices[i] < smallX) {
                    smallX = vertices[i];
                }
                if (vertices[i] > bigX) {
                    bigX = vertices[i];
                }
            }
            float bigY = vertices[1];
            float smallY = vertices[1];
            for (int i = 6; i < vertices.length; i += 5) {
                if (vertices[i] < smallY) {
                    smallY = vertices[i];
                }
                if (vertices[i] > bigY) {
                    bigY = vertices[i];
                }
            }

            float xs = smallX + destinationX;
            float xb = bigX + destinationX;
            float ys = smallY + destinationY;
            float yb = bigY + destinationY;

            drawPolyline(pbatch, new float[]{xs, ys, xb, ys, xb, yb, xs, yb}, lineWidth, 4, 226, 70, 226, 255, 0, 0);

            Bitmap.drawStringScaled(pbatch, (debugCounter++) + ": " + bitmap.path, destinationX, destinationY, 0, 0, 255, 255, 0.5f);


            debugOutline = true;
        }
    }

    /**
     * Rotates the pixel bitmap around its top-left corner, using the length as its x scale and the
     * thickness as its y scale. Example: (0,0) to (3,4) gives length 5 and an angle of −53.13
     * degrees, which drawBitmap negates back to 53.13. The start point is truncated to int.
     */
    public static void drawLine(PolygonSpriteBatch pbatch, float startX,
                                float startY, float endX, float endY, int thickness, int red,
                                int green, int blue, int alpha) {
        float degrees = -(float) ((Math.atan2(endY - startY, endX - startX) * 180) / Math.PI);
        float length = (float) Math.sqrt(Math.pow(endX - startX, 2)
                + Math.pow(endY - startY, 2));
        drawBitmap(pbatch, pixel, (int) startX, (int) startY, -1, -1, -1, -1, red,
                green, blue, alpha, 0, 0, degrees, length, thickness);
    }

    public static void drawLineWithOffset(PolygonSpriteBatch pbatch, float segmentX,
                                          float segmentY, float segmentWidth, float segmentHeight,
                                          Vector32 screenOffset, int red, int green, int blue) {
        // The end point comes from GeometryUtil.rotatedX/rotatedY, given the start point, a point
        // segmentHeight to its right, and segmentWidth. The line is always 4 wide and opaque.
        float x2 = segmentX + segmentHeight;
        float y2 = segmentY;
        float rX = GeometryUtil.rotatedX(segmentX, segmentY, x2, y2, segmentWidth);
        float rY = GeometryUtil.rotatedY(segmentX, segmentY, x2, y2, segmentWidth);

        drawLine(pbatch, segmentX - screenOffset.x, segmentY - screenOffset.y, rX - screenOffset.x, rY - screenOffset.y, 4, red, green, blue, 255);
    }

    /**
     * vertexPairs is the number of points, not the number of floats. Example: with 4 points, i
     * runs 0, 2, 4 for three segments, and then a closing line goes from (v6, v7) back to (v0,
     * v1). With one point, a single line is drawn from the point to itself; with zero, nothing is
     * drawn.
     */
    public static void drawPolyline(PolygonSpriteBatch pbatch, float[] vertices,
                                    int lineWidth, int vertexPairs, int red, int green, int blue,
                                    int alpha, float dx, float dy) {
        if (vertexPairs > 0) {
            for (int i = 0; i < (vertexPairs * 2) - 2; i += 2) {
                drawLine(pbatch, vertices[i] + dx, vertices[i + 1] + dy, vertices[i + 2] + dx, vertices[i + 3] + dy,
                        lineWidth, red, green, blue, alpha);
            }
            drawLine(pbatch, vertices[(vertexPairs * 2) - 2] + dx, vertices[(vertexPairs * 2) - 1] + dy,
                    vertices[0] + dx, vertices[1] + dy, lineWidth, red, green, blue, alpha);
        }
    }

    /**
     * The clone shares the source's texture and packing, so disposing either one with packing NONE
     * releases the texture both use. It is built with the no-argument constructor, so it gets a
     * new id but no filter change and no registration.
     */
    public static Bitmap cloneRegion(Bitmap bitmap, int regionX, int regionY,
                                     int regionWidth, int regionHeight) {
        Bitmap newBitmap = new Bitmap();

        newBitmap.path = bitmap.path;
        newBitmap.texture = bitmap.texture;

        // The source sprite is flipped vertically, so its getRegionY returns the bottom edge;
        // subtracting the height gives the top edge. Example: a region at y 100 with height 50
        // reports 150, and 150 − 50 + regionY = 100 + regionY.
        newBitmap.sprite = new Sprite(newBitmap.texture, bitmap.sprite.getRegionX()
                + regionX, bitmap.sprite.getRegionY()
                - bitmap.getHeight() + regionY, regionWidth,
                regionHeight);
        // Flipped to match the orientation the path constructor gives every bitmap.
        newBitmap.sprite.flip(false, true);

        newBitmap.packing = bitmap.packing;

        return newBitmap;
    }


    public Bitmap() {
        this.id = Bitmap.idCounter++;
    }

    public Bitmap(String path) {
        ResourceManager.addFont(this);
        path = path.replace("\\", "/");
        String oldPath = path.substring(0);
        // A path is tried as-is first, then with ".png" added; a ".tex" path is looked up by its
        // ".png" name and can yield null, which the next check reverts to the original path.
        if (assetMapping != null) {
            if (assetMapping.containsKey(path)) {
                path = assetMapping.get(path);
                DebugManager.logInfo("/*-/*-/*-/-" + oldPath + " found on location " + path + ".tex");
            } else if (assetMapping.containsKey(path + ".png")) {
                path = assetMapping.get(path + ".png");
            } else if (path.endsWith(".tex")) {
                path = assetMapping.get(path.replace(".tex", "") + ".png");
            }
        }
        if (path == null) {
            path = oldPath;
        }

        // Adds ".png" only when the path has neither accepted extension, so "a.tex" keeps its
        // extension.
        if (!(path.endsWith(".png") || path.endsWith(".tex"))) {
            path += ".png";
        }

        if (!(path.endsWith(".png") || path.endsWith(".tex"))) {
            path += ".png";
        }

        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        DebugManager.logWithLevel("Loading Bitmap..." + path, (short) 64);
        this.path = path;
        this.path.replace('/', '\\');

        boolean packedSprite = false;

        long start = System.nanoTime();
        if (this.sprite == null)
        {
            // Packages are searched first; only on a miss is a separate texture loaded from disk
            // and recorded in the asset manifest.
            AtlasRegion region = findRegion(path);
            if (region != null) {
                this.sprite = new Sprite(region);
                this.texture = this.sprite.getTexture();
                packedSprite = true;
            }
        }
        long end = System.nanoTime();
        if (timingEnabled) {
            loadTimeNanos = loadTimeNanos + (end - start);
        }

        if (!packedSprite)
        {
            // libGDX textures must be created on the render thread, so other threads post the load
            // there and sleep in 5 ms steps until the runnable sets textureReady. The caller is
            // blocked until then.
            if(Thread.currentThread().getId()!=GameApplication.mainThreadId){
                textureReady = false;
                final String pathCopy = path;
                Runnable r  = new Runnable() {
                    @Override
                    public void run() {
                        Bitmap.this.texture =AssetLoader.loadTexture(pathCopy);
                        textureReady = true;
                    }
                };
                Gdx.app.postRunnable(r);
                while(!textureReady) {
                    PlatformService.sleepThread(5);
                }
            }else{
                this.texture = AssetLoader.loadTexture(path);
            }
            // The sprite covers the whole texture, from (0,0) to its full width and height.
            this.sprite = new Sprite(this.texture, 0, 0, this.texture.getWidth(), this.texture
                    .getHeight());

            AssetManifestBuilder.recordAsset(path);
        }
        this.sprite.flip(false, true);

        // Any value other than 1 selects Linear, so 2 gives linear min and mag filtering.
        this.setFilter(2, 2);

        this.id = Bitmap.idCounter++;
        // Records the packing current at construction time; dispose() later uses it to decide
        // whether to release the texture.
        this.packing = currentPacking;

    }

    /**
     * Passes the DEFAULT and HUD atlases to savePages under the names "DEFAULT_ATLAS" and
     * "HUD_ATLAS"; missing atlases are skipped.
     */
    public static void disposePackingAtlases()
    {
        disposeAtlasNamed(atlasByPacking.get(Packing.DEFAULT),"DEFAULT_ATLAS");
        disposeAtlasNamed(atlasByPacking.get(Packing.HUD),"HUD_ATLAS");
    }

    public static void disposeAtlasNamed(AtlasExporter atlas, String name)
    {
        if(atlas != null) atlas.savePages(name);
    }

    /**
     * On a worker thread the dispose is posted to the render thread and the caller polls the
     * shared disposeDone flag every 1 ms; on the main thread it runs directly.
     */
    private static void disposeAtlas(AtlasExporter atlas)
    {
        if (atlas != null) {
            if ((Thread.currentThread().getId() != GameApplication.mainThreadId)) {
                disposeDone = false;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        DebugManager.logInfo("Disposing Atlas: " + atlas.getName());
                        atlas.dispose();
                        disposeDone=true;
                    }
                };
                Gdx.app.postRunnable(r);
                while (!disposeDone) {
                    PlatformService.sleepThread(1);
                }
            }else{
                DebugManager.logInfo("Disposing Atlas: " + atlas.getName());
                atlas.dispose();
            }
        }

    }

    /**
     * Truncates the sprite's float width toward zero; the size is that of the region, not the
     * whole texture.
     */
    public int getWidth() {
        return (int) this.sprite.getWidth();
    }

    public int getHeight() {
        return (int) this.sprite.getHeight();
    }

    /**
     * Only bitmaps created while the packing was NONE release their texture; any other packing
     * leaves the texture alone. Off the main thread the release is posted to the render thread,
     * and the caller waits for it.
     */
    public void dispose() {
        if (this.packing == Bitmap.Packing.NONE) {
            if ((Thread.currentThread().getId() != GameApplication.mainThreadId)) {
                disposeReady = false;
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        DebugManager.logInfo("Disposing: " + Bitmap.this.path+" packing: "+Bitmap.this.packing);
                        Bitmap.this.texture.dispose();
                        disposeReady = true;
                    }
                };
                Gdx.app.postRunnable(r);
                while (!disposeReady) {
                    PlatformService.sleepThread(1);
                }
            } else {
                DebugManager.logInfo("Disposing: " + this.path+" packing: "+this.packing);
                this.texture.dispose();
            }
        }
    }

    /**
     * A filter value of 1 selects Nearest and any other value selects Linear, for both min and
     * mag. The render-thread handoff reuses textureReady, so a call blocks until the filter is
     * applied.
     */
    public void setFilter(final int minFilter, final int magFilter) {
        if ((Thread.currentThread().getId() != GameApplication.mainThreadId)) {
            textureReady = false;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Bitmap.this.texture.setFilter(minFilter == 1 ? Texture.TextureFilter.Nearest
                                    : Texture.TextureFilter.Linear,
                            magFilter == 1 ? Texture.TextureFilter.Nearest
                                    : Texture.TextureFilter.Linear);
                    textureReady = true;
                }
            };
            Gdx.app.postRunnable(r);
            while (!textureReady) {
                PlatformService.sleepThread(1);
            }
        }else{
            this.texture.setFilter(minFilter == 1 ? Texture.TextureFilter.Nearest
                            : Texture.TextureFilter.Linear,
                    magFilter == 1 ? Texture.TextureFilter.Nearest
                            : Texture.TextureFilter.Linear);

        }
    }

    /**
     * A value of 1 selects Repeat and any other value selects ClampToEdge, on each axis
     * separately.
     */
    public void setWrap(final int xWrap, final int yWrap) {
        if ((Thread.currentThread().getId() != GameApplication.mainThreadId)) {
            textureReady = false;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Bitmap.this.texture.setWrap(xWrap == 1 ? Texture.TextureWrap.Repeat
                            : Texture.TextureWrap.ClampToEdge, yWrap == 1 ? Texture.TextureWrap.Repeat
                            : Texture.TextureWrap.ClampToEdge);
                    textureReady = true;
                }
            };
            Gdx.app.postRunnable(r);
            while (!textureReady) {
                PlatformService.sleepThread(1);
            }
        }else{
            this.texture.setWrap(xWrap == 1 ? Texture.TextureWrap.Repeat
                    : Texture.TextureWrap.ClampToEdge, yWrap == 1 ? Texture.TextureWrap.Repeat
                    : Texture.TextureWrap.ClampToEdge);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " : " + this.path;
    }

    /**
     * Reads only the first line of mapDataMapping.csv. Entries are separated by ";" and written as
     * "from->to", for example "a.png->b.png;c->d". Entries without "->" are logged and skipped. If
     * the file is missing, the mapping is replaced with an empty map; if the reader cannot be
     * opened, the previous mapping stays as it was.
     */
    public static void loadAssetMapping() {
        if (!KeyValueLoader.exists("mapDataMapping.csv")) {
            assetMapping = new MapWrapper(); //always initialize so we won't get null references
            DebugManager.logInfo("Asset Mapping file not found");
            return;
        }
        PlainTextReader loader = null;
        try {
            loader = new PlainTextReader("mapDataMapping.csv");
        } catch (Exception e) {
            DebugManager.logInfo("Asset Mapping file not found");
            e.printStackTrace();
            return;
        }
        String line;
        String[] mapping;
        try {
            // An empty file makes readLine return null, and the split then throws; the catch below
            // closes the reader and returns without changing the mapping.
            line = loader.readLine();
            mapping = line.split(";");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                loader.close();
            } catch (Exception closeException) {
                closeException.printStackTrace();
            }
            return;
        }
        if (assetMapping == null) {
            assetMapping = new MapWrapper(); //always initialize so we won't get null references
        }
        // Cleared before filling, so a reload replaces earlier entries; for repeated keys, the
        // later entry wins.
        assetMapping.clear();
        for (int i = 0; i < mapping.length; i++) {
            String[] parts = mapping[i].split("->");
            if (parts.length < 2) {
                DebugManager.logInfo("Stop");
            } else {
                DebugManager.logInfo("Added " + parts[0] + " -> " + parts[1]);
                assetMapping.put(parts[0].trim(), parts[1].trim());
            }

        }

        try {
            loader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Normalizes the name to a relative ".atlas" path, for example "/ui/hud.png" to
     * "ui/hud.atlas". A second load of the same key is ignored, and a missing file is only logged.
     * Off the main thread the atlas is loaded on the render thread while the caller waits on
     * packageLoadDone.
     */
    public static void loadPackage(String file) {
        if (packages == null) {
            packages = new MapWrapper();
        }
        if (file.endsWith(".png")) {
            file = file.replace(".png", "");
        }
        if (!file.endsWith(".atlas")) {
            file = file + ".atlas";
        }

        if (file.startsWith("/")) {
            file = file.substring(1);
        }

        if (packages.containsKey(file)) {
            DebugManager.logWithLevel("***Package already loaded " + file, (short) 2);
            return;
        }
        if (!KeyValueLoader.exists(file)) {
            DebugManager.logWithLevel("***Package does not exist***" + file, (short) 2);
            return;
        }

        DebugManager.logWithLevel("***Loading Package..." + file, (short) 1);
        if ((Thread.currentThread().getId() != GameApplication.mainThreadId)) {
            packageLoadDone = false;
            final String finalName = file;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    packages.put(finalName, AssetLoader.loadAtlas(finalName));
                    packageLoadDone = true;
                }
            };
            Gdx.app.postRunnable(r);
            while (!packageLoadDone) {
                PlatformService.sleepThread(1);
            }
        } else {
            packages.put(file, AssetLoader.loadAtlas(file));
        }
        // Runs after the atlas has been stored in either branch, and the same atlas is then
        // registered with ResourceManager.
        packages.get(file).getRegions();
        ResourceManager.addAtlas(packages.get(file));
    }

    /**
     * Uses the same normalization as loadPackage, so "ui/hud" and "/ui/hud.png" both name
     * "ui/hud.atlas". Removal happens before dispose, so the entry is gone even if dispose throws.
     */
    public static void unloadPackage(String file) {
        if (file.endsWith(".png")) {
            file = file.replace(".png", "");
        }
        if (!file.endsWith(".atlas")) {
            file = file + ".atlas";
        }
        if (file.startsWith("/")) {
            file = file.substring(1);
        }
        if (!packages.containsKey(file)) {
            DebugManager.logWithLevel("***Package not found: " + file, (short) 2);
            return;
        }

        try {
            packages.remove(file).dispose();
            DebugManager.logInfo("***Removed package");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unloadAllPackages() {
        if (packages != null) {
            // Takes a snapshot of the keys because unloadPackage removes entries from packages
            // while this loop runs.
            Object[] keyArray = packages.keys();
            for (int i = 0; i < keyArray.length; i++) {
                String key = (String) keyArray[i];
                loadedPackages.remove(key);
                unloadPackage(key);
            }
        }
    }

    /**
     * Uses the same name resolution as findRegion, without recording anything in the manifest.
     */
    public static boolean containsRegion(String pathName) {

        boolean isFound = false;
        if (packages != null) {
            pathName = pathName.replace('\\', '/').replace(".png", "");
            Object[] keyArray = packages.keys();
            for (int i = 0; i < keyArray.length; i++) {
                String key = (String) keyArray[i];
                TextureAtlas atlas = packages.get(key);
                // The region name is the path with the package key's directory part removed.
                // Example: key "ui/hud.atlas" and path "ui/button" give "button"; a key with no
                // "/" leaves the name unchanged.
                AtlasRegion atlasRegion = atlas.findRegion(pathName.replace(key.substring(0, key.lastIndexOf("/") + 1), ""));
                if (atlasRegion != null) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }

    /**
     * If the atlas's own image is already a region in a loaded package, every region is moved onto
     * that package's texture and offset by the parent region's position. Example: a parent at
     * (256,512) and a child region at (10,20,32,32) give (266,532,32,32).
     */
    public static TextureAtlas loadAtlas(String path)
    {
        TextureAtlas atlas = loadAtlasFile(path);
        if (containsRegion(path.replace(".atlas", "")))
        {
            AtlasRegion region = findRegion(path.replace(".atlas", ""));
            Array<AtlasRegion> regions = atlas.getRegions();
            for (int r = 0; r < regions.size; r++)
            {
                AtlasRegion atlasRegion = regions.get(r);
                int xx = region.getRegionX() + atlasRegion.getRegionX();
                int yy = region.getRegionY() + atlasRegion.getRegionY();
                int w = atlasRegion.getRegionWidth();
                int h = atlasRegion.getRegionHeight();
                atlasRegion.setTexture(region.getTexture());
                atlasRegion.setRegion(xx, yy, w, h);
            }
        }
        return atlas;
    }

    /**
     * Backslashes become "/" and ".png" is dropped before the lookup. The first package in key
     * order that holds the name wins, and both its .atlas and .png files are recorded in the asset
     * manifest. Returns null when nothing matches or no packages exist yet.
     */
    public static AtlasRegion findRegion(String pathName) {
        if (packages != null) {
            pathName = pathName.replace('\\', '/').replace(".png", "");
            Object[] keyArray = packages.keys();
            for (int i = 0; i < keyArray.length; i++) {

                String packageName =  pathName.replace(((String) keyArray[i]).substring(0, ((String) keyArray[i]).lastIndexOf("/") + 1), "");
                TextureAtlas atlas = packages.get((String) keyArray[i]);
                DebugManager.logWithLevel("searching:"+packageName, (short) 1);
                if (atlas.findRegion(packageName) != null) {
                    AssetManifestBuilder.recordAsset("" + keyArray[i]);
                    AssetManifestBuilder.recordAsset("" + ((String) keyArray[i]).replace(".atlas", ".png"));
                    DebugManager.logWithLevel("***Found in package: Bitmap: " + pathName + ", Package:" + keyArray[i], (short) 64);
                    return atlas.findRegion(packageName);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Always records the .atlas and .png files, and also the "2.png" page when that file exists
     * relative to the working directory. The result goes through the static loadedAtlas field, so
     * it is read back after the wait.
     */
    private static TextureAtlas loadAtlasFile(final String name) {
        loadedAtlas = null;
        if ((Thread.currentThread().getId() != GameApplication.mainThreadId)) {
            packageLoadDone = false;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    loadedAtlas = AssetLoader.loadAtlasFile(name, true);
                    packageLoadDone = true;
                }
            };
            Gdx.app.postRunnable(r);
            while (!packageLoadDone) {
                PlatformService.sleepThread(1);
            }
        } else {
            loadedAtlas = AssetLoader.loadAtlasFile(name, true);
        }
        AssetManifestBuilder.recordAsset(name);
        AssetManifestBuilder.recordAsset(name.replace(".atlas", ".png"));
        if (new File(name.replace(".atlas", "2.png")).exists()) {
            AssetManifestBuilder.recordAsset(name.replace(".atlas", "2.png"));
        }
        ResourceManager.addAtlas(loadedAtlas);
        return loadedAtlas;
    }


    /**
     * Turns on the magenta outline and path label that drawBitmap and drawMesh add to each bitmap
     * they draw.
     */
    public static void setDebugDraw(boolean enable) {
        debugOutline = enable;
    }

    /**
     * Draws the whole bitmap untinted and opaque, with no rotation and scale 1.
     */
    public static void drawBitmapAt(PolygonSpriteBatch pbatch, Bitmap bitmap, float x, float y) {
        drawBitmap(pbatch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, 0f, 0f, 0f, 1f, 1f);
    }

    public static void drawBitmapInt(PolygonSpriteBatch pbatch, Bitmap bitmap, int x, int y, int r, int g, int b, int alpha) {
        drawBitmap(pbatch, bitmap, x, y, -1, -1, -1, -1, r, g, b, alpha, 0f, 0f, 0f, 1f, 1f);
    }

    public static void drawBitmapScaled(PolygonSpriteBatch pbatch, Bitmap bitmap, float x, float y, float dx, float dy, float angleRad, float scaleX, float scaleY) {
        drawBitmap(pbatch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, 255, dx, dy, angleRad, scaleX, scaleY);
    }

    //Complete with rotation and scaling
    public static void drawBitmapRotated(PolygonSpriteBatch pbatch, Bitmap bitmap, float x, float y, float dx, float dy, float angleRad, float scaleX, float scaleY, float alpha) {
        // The float alpha is truncated to int, so 254.9 gives 254.
        drawBitmap(pbatch, bitmap, x, y, -1, -1, -1, -1, 255, 255, 255, (int)alpha, dx, dy, angleRad, scaleX, scaleY);
    }

    public static void drawBitmapCentered(PolygonSpriteBatch pbatch, float x, float y, Bitmap bitmap) {
        // Integer division rounds the half size down. Example: a width of 33 moves x left by 16.
        // The draw then pivots on the centre with no rotation.
        drawBitmapAlpha(pbatch, bitmap, x - (int) bitmap.getWidth() / 2, y - (int) bitmap.getHeight() / 2, 255);
    }

    public static void drawBitmapCenteredScaled(PolygonSpriteBatch pbatch, float x, float y, float scaleX, float scaleY, Bitmap bitmap) {
        // Both the position shift and the origin use the half size, so scaling grows or shrinks
        // the bitmap around its centre.
        drawBitmapScaled(pbatch,bitmap, x - bitmap.getWidth()/2, y  - (int)bitmap.getHeight()/2,  bitmap.getWidth()/2, bitmap.getHeight()/2, 0, scaleX, scaleY);
    }

    public static void drawSpriteFrame( PolygonSpriteBatch pbatch,PoolCleaner frame, float x, float y, float dx, float dy, float angleRad, float scaleX, float scaleY, Vector32 offSet) {
        // Shifts the draw by the frame's startIndex and endIndex scaled by scaleX and scaleY,
        // subtracts the offset, and truncates the result to int.
        drawBitmap(pbatch, frame.primary, (int) (x+frame.startIndex*scaleX - offSet.x), (int) (y+frame.endIndex*scaleY - offSet.y), -1, -1, -1, -1, 255, 255, 255, 255, dx, dy, angleRad, scaleX, scaleY);
    }

    public static void drawBitmapAlpha(PolygonSpriteBatch pbatch, Bitmap bitmap, float x, float y,int alpha) {
        // Sets the origin to the centre, which only matters once rotation or scale are applied.
        drawBitmapRotated(pbatch, bitmap, x, y, bitmap.getWidth()/2, bitmap.getHeight()/2, 0f, 1f, 1f,alpha);
    }

    public static void drawStringAt(PolygonSpriteBatch pbatch, String s,float x,float y, int r, int g, int b, int alpha){
        font.drawInts(s, pbatch, (int) x, (int) y, r, g, b, alpha);
    }

    public static void drawString(PolygonSpriteBatch pbatch, String s, float x, float y, int r, int g, int b, int alpha) {
        drawStringAt(pbatch, s, x, y, r, g, b, alpha);
    }

    public static void drawStringScaled(PolygonSpriteBatch pbatch, String s,float x,float y, int r, int g, int b, int alpha, float size){
        font.drawScaled(s, pbatch, x, y, r, g, b, alpha, size);
    }

    public static void drawStringFull(PolygonSpriteBatch pbatch, String s,float x,float y, int r, int g, int b, int alpha, float dx, float dy, float angle, float scale){
        font.drawRotated(s, pbatch, x, y, r, g, b, alpha, dx, dy, angle, scale);
    }

    /**
     * Unlike drawPolyline, this takes points as Vector32 objects, and the closing segment is drawn
     * only when drawLast is true. With drawLast false and n points, n − 1 segments are drawn.
     */
    public static void drawPolygon(PolygonSpriteBatch pbatch, Vector32[] vertices, int lineWidth, int vertexPairs,
                                   int red, int green, int blue, int alpha, float dx, float dy, boolean drawLast) {
        if (vertexPairs > 0) {
            for (int i = 0; i < vertexPairs - 1; i++) {
                drawLine(pbatch, vertices[i].x + dx, vertices[i].y + dy, vertices[i + 1].x + dx, vertices[i + 1].y + dy,
                        lineWidth, red, green, blue, alpha);
            }
            if (drawLast) {
                drawLine(pbatch, vertices[vertexPairs - 1].x + dx, vertices[vertexPairs - 1].y + dy, vertices[0].x + dx, vertices[0].y
                        + dy, lineWidth, red, green, blue, alpha);
            }
        }
    }

    public static void drawMarker(PolygonSpriteBatch pbatch, float x, float y) {
        // Draws a filled, opaque red 5×5 square with its top-left corner at the truncated
        // position.
        drawPixel(pbatch, (int) (x), (int) (y), 5, 5, 255, 0, 0, 255);
    }

    public static void drawMarkerOffset(PolygonSpriteBatch pbatch, float x, float y,Vector32 offset) {
        drawMarker(pbatch, x - offset.x, y - offset.y);
    }

    public static void drawMarkerAt(PolygonSpriteBatch pbatch, Vector32 director) {
        drawMarker(pbatch, director.x, director.y);
    }

    public static void drawMarkerBetween(PolygonSpriteBatch pbatch, Vector32 first, Vector32 second) {
        // Places the marker at first minus second; drawPoint uses this to turn a world point into
        // screen space.
        drawMarker(pbatch, first.x - second.x, first.y - second.y);
    }

    public static void drawPoint(PolygonSpriteBatch pbatch, Vector32 point, Vector32 offset) {
        drawMarkerBetween(pbatch, point, offset);
    }

    public static void drawSegment(PolygonSpriteBatch pbatch, float segmentX, float segmentY, float segmentWidth,
                                   float segmentHeight, Vector32 offset) {
        // Draws in opaque yellow with the fixed 4-pixel width from drawLineWithOffset.
        drawLineWithOffset(pbatch, segmentX, segmentY, segmentWidth, segmentHeight, offset, 255, 255, 0);
    }

}
