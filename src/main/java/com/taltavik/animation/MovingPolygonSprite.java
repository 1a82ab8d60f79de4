/*
 * Draws a set of textured polygon meshes from map data as a parallax layer. Each frame the meshes
 * are offset by the camera's distance from the sprite times a depth-derived factor, unless that
 * axis is locked. The constructor packs each vertex into five floats (x, y, packed colour, u, v)
 * and derives the factor from the depth value in position[2]. It also widens the bounds so that
 * culling keeps the layer alive while the camera sweeps across it. canUpdate, allowsInput and the
 * getBound methods apply the same shift to the stored bounds. onRelease resets those bounds from
 * the position, or grows them to cover the box set by onDataArray.
 */
package com.taltavik.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.PolygonMeshData;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.MapObjectData;

public class MovingPolygonSprite extends GameEntity {

    /**
     * One mesh per entry of entityData.vertices; refreshPolygons replaces the whole array, and
     * dispose sets it to null.
     */
    public PolygonMeshData[] polygons;
    boolean disposing = false;
    /**
     * Offsets from position in the order {left, top, right, bottom}: the constructor adds
     * position[0] to indices 0 and 2 and position[1] to indices 1 and 3.
     */
    public float[] baseBounds;
    /**
     * Written only by onDataArray, in the same index layout; onRelease merges it into the bounds
     * while boundsOverridden is true.
     */
    public float[] extendedBounds;
    float originalLeft;
    float originalRight;
    float originalBottom;
    float originalTop;
    public boolean moving;
    public boolean moveWithPlayer;
    /**
     * Parallax factor, -depth/1000 when moving and 0 otherwise; depth 300 gives -0.3, so the
     * sprite is drawn 0.3 of the camera offset in the opposite direction.
     */
    public float speed;
    public boolean lockX;
    public boolean lockY;
    public float diagonal;
    public boolean boundsOverridden;
    protected boolean visible;
    protected float cosAngle;
    protected float sinAngle;
    /**
     * Alpha on a 0 to 255 scale, recomputed on every draw.
     */
    protected int drawAlpha;
    private MovingPolygonSprite self = this;

    private final MapObjectData config;

    public MovingPolygonSprite(MapObjectData entityData) {
        super(entityData);
        config = entityData;

        // Holds the same array object as config.bounds, not a copy.
        baseBounds = config.bounds;
        extendedBounds = new float[4];
        boundLeft = originalLeft = entityData.position[0] + baseBounds[0];
        boundRight = originalRight = entityData.position[0] + baseBounds[2];
        // Index 1 feeds boundTop and index 3 boundBottom, so y grows from top to bottom in these
        // bounds.
        boundTop = originalBottom = entityData.position[1] + baseBounds[1];
        boundBottom = originalTop = entityData.position[1] + baseBounds[3];

        polygons = new PolygonMeshData[entityData.vertices.length];

        // Colour source precedence: the per-vertex grid first, then the per-polygon list, then the
        // single tint for everything.
        if (config.tintColorGrid != null) {
            applyVolume(entityData);
        } else if (config.tintColorList != null) {
            applySnapAndPath(entityData);
        } else {
            buildPlainVertices(entityData);
        }

        // The attribute value replaces the depth and is written back into entityData.position[2],
        // so speed and extendBounds below use it; a non-numeric value makes Float.parseFloat throw
        // NumberFormatException.
        if (config.attributes.hasAttribute("moveWithPlayer")) {
            moving = true;
            moveWithPlayer = true;
            entityData.position[2] = Float.parseFloat(entityData.attributes.getAttribute("moveWithPlayer"));
            position.z = entityData.position[2];
        } else {
            // A depth beyond ±20 moves by default, and a "move" attribute can override that either
            // way; depth 10 stays still unless move is "true".
            moving = Math.abs(entityData.position[2]) > 20;
            moving = Boolean.parseBoolean(entityData.attributes.getAttribute("move", moving + ""));
        }

        speed = moving ? -entityData.position[2] / 1000.0f : 0;

        // Both locks must be set before extendBounds, which reads them.
        lockX = Boolean.parseBoolean(entityData.attributes.getAttribute("lockX", "false"));
        lockY = Boolean.parseBoolean(entityData.attributes.getAttribute("lockY", "false"));

        // The widening factor |z|/(1000−|z|) rises steeply with depth: 500 gives 1 and 750 gives
        // 3.
        if (Math.abs(entityData.position[2]) <= 1000) {
            extendBounds(entityData);
        }

        diagonal = GeometryUtil.distance(baseBounds[0], baseBounds[1], baseBounds[2], baseBounds[3]);
        visible = true;

        cosAngle = GeometryUtil.sinDegrees(rotation);
        sinAngle = GeometryUtil.cosDegrees(rotation);
    }

    /**
     * The cast keeps only the low 16 bits, so index values outside −32768..32767 wrap around.
     */
    private static short[] toShortArray(int[] shorts) {
        short[] temp = new short[shorts.length];
        for (int i = 0; i < shorts.length; i++) {
            temp[i] = (short) shorts[i];
        }
        return temp;
    }


    @Override
    public void dispose() {
        // Returns early if dispose is re-entered while super.dispose runs; the flag is cleared
        // afterwards so a later call runs again.
        if (disposing) {
            return;
        }

        disposing = true;
        polygons = null;
        baseBounds = null;
        extendedBounds = null;
        super.dispose();
        disposing = false;
    }


    /**
     * Takes the colour of each vertex from tintColorGrid[i][v] as RGBA; j advances five floats per
     * vertex, so a 4-vertex polygon fills 20 floats.
     */
    private void applyVolume(MapObjectData entityData) {
        for (int i = 0; i < entityData.vertices.length; i++) {
            int VERTICES_LENGTH = entityData.vertices[i].length;

            float[] vertices = new float[VERTICES_LENGTH * 5];

            if (entityData.tintColorGrid != null) {  //mesh with per vertex colors
                for (int j = 0, v = 0; v < VERTICES_LENGTH; v++) {
                    vertices[j++] = entityData.vertices[i][v][0];
                    vertices[j++] = entityData.vertices[i][v][1];
                    // Color.toFloatBits packs the four channels into one float, the colour format
                    // the batch expects.
                    vertices[j++] = Color.toFloatBits(entityData.tintColorGrid[i][v][0], entityData.tintColorGrid[i][v][1], entityData.tintColorGrid[i][v][2], entityData.tintColorGrid[i][v][3]);
                    vertices[j++] = entityData.uvs[i][v][0];
                    vertices[j++] = entityData.uvs[i][v][1];
                }
            }
            polygons[i] = new PolygonMeshData(vertices, toShortArray(entityData.triangles[i]), entityData.textures[i]);
        }
    }

    /**
     * Uses the same five-float layout, but every vertex of polygon i gets the single colour
     * tintColorList[i].
     */
    private void applySnapAndPath(MapObjectData entityData) {
        for (int i = 0; i < entityData.vertices.length; i++) {
            int VERTICES_LENGTH = entityData.vertices[i].length;

            float[] vertices = new float[VERTICES_LENGTH * 5];

            if (entityData.tintColorList != null) { //one colour per polygon
                for (int j = 0, v = 0; v < VERTICES_LENGTH; v++) {
                    vertices[j++] = entityData.vertices[i][v][0];
                    vertices[j++] = entityData.vertices[i][v][1];
                    vertices[j++] = Color.toFloatBits(entityData.tintColorList[i][0], entityData.tintColorList[i][1], entityData.tintColorList[i][2], entityData.tintColorList[i][3]);
                    vertices[j++] = entityData.uvs[i][v][0];
                    vertices[j++] = entityData.uvs[i][v][1];
                }
            }
            polygons[i] = new PolygonMeshData(vertices, toShortArray(entityData.triangles[i]), entityData.textures[i]);
        }
    }

    /**
     * Every vertex of every polygon gets the one colour in entityData.tintColor.
     */
    private void buildPlainVertices(MapObjectData entityData) {
        for (int i = 0; i < entityData.vertices.length; i++) {
            int VERTICES_LENGTH = entityData.vertices[i].length;
            float[] vertices = new float[VERTICES_LENGTH * 5];
            //one colour shared by all polygons
            for (int j = 0, v = 0; v < VERTICES_LENGTH; v++) {
                vertices[j++] = entityData.vertices[i][v][0];
                vertices[j++] = entityData.vertices[i][v][1];
                vertices[j++] = Color.toFloatBits(entityData.tintColor[0], entityData.tintColor[1], entityData.tintColor[2], entityData.tintColor[3]);
                vertices[j++] = entityData.uvs[i][v][0];
                vertices[j++] = entityData.uvs[i][v][1];
            }
            polygons[i] = new PolygonMeshData(vertices, toShortArray(entityData.triangles[i]), entityData.textures[i]);
        }
    }

    /**
     * Each side moves outward by (0.9·screenWidth ∓ baseBound·sign(speed))·|z|/(1000−|z|). For
     * example, screenWidth 1000, z 500, speed −0.5 and baseBounds[0] −50 give (900 − 50)·1, so
     * boundLeft drops by 850. The y axis uses the same screenWidth-based span.
     */
    private void extendBounds(MapObjectData entityData) {
        if ((!lockX)) {
            boundLeft = boundLeft - (((GameManager.screenWidth * 1.8f / 2) - (baseBounds[0] * Math.signum(speed))) * (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))));
            boundRight = boundRight + (((GameManager.screenWidth * 1.8f / 2) + (baseBounds[2] * Math.signum(speed))) * (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))));
        }
        if ((!lockY)) {
            boundTop = boundTop - (((GameManager.screenWidth * 1.8f / 2) - (baseBounds[1] * Math.signum(speed))) * (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))));
            boundBottom = boundBottom + (((GameManager.screenWidth * 1.8f / 2) + (baseBounds[3] * Math.signum(speed))) * (Math.abs(entityData.position[2]) / (1000 - Math.abs(entityData.position[2]))));
        }
    }

    @Override
    protected void applyKeepAlive() {
        // keepAlive defaults to true, and only a keepAlive entity is registered with MapManager.
        keepAlive = Boolean.parseBoolean(entityData.attributes.getAttribute("keepAlive", "true"));
        if (keepAlive) {
            MapManager.getInstance().registerEntityKey(this);
        }
    }

    @Override
    public void onChildAdded(int parentID, GameEntity child) {

    }

    @Override
    public void onEnter() {
    }

    @Override
    public void onSpecialUpdate() {
    }

    @Override
    public void drawSprite(PolygonSpriteBatch spriteBatch, Vector32 offset) {
        if (visible) {
            // The camera is 200 units right of the sprite and speed is −0.5, so dx is −100 and the
            // mesh is drawn 100 units to the left.
            float dx = (CameraManager.getCenterX() - position.x) * (lockX ? 0 : speed);
            float dy = (CameraManager.getCenterY() - position.y) * (lockY ? 0 : speed);
            // The debug flag replaces the colour's alpha with a fixed 100 out of 255.
            if (DebugManager.decorationTransparent) {
                drawAlpha = 100;
            } else {
                drawAlpha = (int) (color.a * 255.0f);
            }
            for (PolygonMeshData polygon : polygons) {
                // A mesh whose texture is not yet a real asset is skipped this frame and
                // refreshPolygons is called instead. The for-each loop keeps walking the array it
                // started with, even after the field is replaced.
                if (AssetDownloadManifest.isRealAsset(polygon.texture.path)) {
                    Bitmap.drawMesh(spriteBatch, polygon.vertices, position.x - offset.x + dx, position.y - offset.y + dy, position.z, rotation, getSpeedMultiplier(), getSpeedMultiplierY(), polygon.indices, polygon.texture, (int) (color.r * 255.0f), (int) (color.g * 255.0f), (int) (color.b * 255.0f), drawAlpha, cosAngle, sinAngle);
                } else {
                    refreshPolygons();
                }
            }
            drawDebugBounds(spriteBatch, offset);
        }
    }

    private void refreshPolygons() {
        // Replaces the mesh array with what applyTextures returns for this instanceIndex.
        self.polygons = AssetDownloadManifest.applyTextures(self.polygons, self.instanceIndex);
    }

    @Override
    public boolean canUpdate(BoundingBox entityRect) {
        boolean result = true;
        if (isGUIEntity) {
            if (MapManager.origin != null) {
                if (boundLeft - MapManager.origin.x < GameManager.screenWidth && boundRight - MapManager.origin.x > 0 && boundTop - MapManager.origin.y < GameManager.screenHeight && boundBottom - MapManager.origin.y > 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        float spriteShiftX = speed * (entityRect.getCenterX() - position.x);
        float spriteShiftY = speed * (entityRect.getCenterY() - position.y);

        float bx1 = boundLeft + (lockX ? 0.0f : spriteShiftX);
        float bx2 = boundRight + (lockX ? 0.0f : spriteShiftX);
        float by1 = boundTop + (lockY ? 0.0f : spriteShiftY);
        float by2 = boundBottom + (lockY ? 0.0f : spriteShiftY);

        // The inequalities are strict, so bounds that only touch an edge of the rect do not count
        // as overlapping.
        if (bx1 < entityRect.maxX && bx2 > entityRect.minX && by1 < entityRect.maxY && by2 > entityRect.minY) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void moveBy(float x, float y, float z) {
        super.moveBy(x, y, z);
        // The cached angle values are recomputed from rotation after super.moveBy; both the
        // current and the original bounds move with the sprite.
        cosAngle = GeometryUtil.sinDegrees(rotation);
        sinAngle = GeometryUtil.cosDegrees(rotation);
        boundLeft += x;
        boundRight += x;
        boundTop += y;
        boundBottom += y;

        originalLeft += x;
        originalRight += x;
        originalBottom += y;
        originalTop += y;
    }

    @Override
    public void onStart() {
        // Starting resets the bounds in the same way as a release.
        onRelease();
    }

    @Override
    public boolean allowsInput(BoundingBox entityRect) {
        boolean result = true;
        if (isGUIEntity) {
            if (boundLeft - MapManager.origin.x < GameManager.screenWidth && boundRight - MapManager.origin.x > 0 && boundTop - MapManager.origin.y < GameManager.screenHeight && boundBottom - MapManager.origin.y > 0) {
                return true;
            } else {
                return false;
            }

        }
        float bx1, bx2, by1, by2;
        // A rect with zOrder 1001 is tested against the camera centre rather than its own centre;
        // any other rect goes through canUpdate.
        if (entityRect.zOrder == 1001) {
            float spriteShiftX = speed * (CameraManager.getCenterX() - position.x);
            float spriteShiftY = speed * (CameraManager.getCenterY() - position.y);
            bx1 = boundLeft + (lockX ? 0.0f : spriteShiftX);
            bx2 = boundRight + (lockX ? 0.0f : spriteShiftX);
            by1 = boundTop + (lockY ? 0.0f : spriteShiftY);
            by2 = boundBottom + (lockY ? 0.0f : spriteShiftY);

            if (bx1 < entityRect.maxX && bx2 > entityRect.minX && by1 < entityRect.maxY && by2 > entityRect.minY) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = canUpdate(entityRect);
        }
        return result;
    }

    @Override
    public void onComplete(int trackIndex) {
    }

    @Override
    public void onEvent(int trackIndex, float time, String event) {
    }

    @Override
    public PolygonMeshData[] getAttachments() {
        return polygons;
    }

    @Override
    public void onPostUpdate() {
        // The cinematic's playback is adjusted only for a moveWithPlayer sprite whose cinematic is
        // ping-pong with a nonzero speed. Example: a bounds width of 400 and endTime 2 give a
        // cameraSpeed of 200. A shift of 50 gives seed 0.75, so direction is 1 and speed is 0.75.
        // A shift of 300 gives seed −0.5, so direction is −1 and speed is 0.5. No shift gives
        // speed 1 and direction 1.
        if (activeCinematic != null && activeCinematic.direction != 0) {  // only while a cinematic drives this sprite
            onRelease();
            //match the cinematic's playback to the camera movement
            if(moveWithPlayer && activeCinematic != null && activeCinematic.pingPong && activeCinematic.speed != 0) {
                MapManager mapManager = MapManager.getInstance();
                final float shiftForMove = mapManager.cameraPosition.x - mapManager.cameraTarget.x;
                final float cameraSpeed = (baseBounds[2] - baseBounds[0]) / activeCinematic.endTime;
                final float seed = (cameraSpeed - shiftForMove) / cameraSpeed;
                if(Math.abs(shiftForMove) > 0) {
                    if (seed < 0) {
                        activeCinematic.direction = -1;
                    } else {
                        activeCinematic.direction = 1;
                    }
                    activeCinematic.speed = Math.abs(seed);
                } else {
                    activeCinematic.speed = 1;
                    activeCinematic.direction = 1;
                }
            }
        }
    }

    @Override
    public void onRelease() {
        // When overridden, the bounds can only grow to cover extendedBounds and never shrink.
        // Otherwise they reset to position plus baseBounds, which drops the extendBounds widening.
        if (boundsOverridden) {
            boundLeft = Math.min(extendedBounds[0], boundLeft);
            boundRight = Math.max(extendedBounds[2], boundRight);
            boundTop = Math.min(extendedBounds[1], boundTop);
            boundBottom = Math.max(extendedBounds[3], boundBottom);
        } else {
            boundLeft = position.x + baseBounds[0];
            boundRight = position.x + baseBounds[2];
            boundTop = position.y + baseBounds[1];
            boundBottom = position.y + baseBounds[3];
        }
    }

    @Override
    public void dispatchCinematicEvent(String eventName, String[] params, Cinematic activeCinematic) {
        // params[1] carries the value. "visible" is compared ignoring case, and "setAlpha" is
        // parsed as a float, which throws on non-numeric text.
        if (eventName.equalsIgnoreCase("visible")) {
            visible = params[1].equalsIgnoreCase("true");
        }
        if (eventName.equalsIgnoreCase("setAlpha")) {
            color.a = Float.parseFloat(params[1]);
        }
    }

    @Override
    protected void onUnhandledStringEvent(SwitchActor context, String event, String arg) {
        // This is the switch-event path to the same visibility toggle; only "visible" is acted on
        // here.
        if (event.equalsIgnoreCase("visible")) {
            visible = arg.equalsIgnoreCase("true");
        }
    }

    @Override
    protected void onUnhandledFloatEvent(SwitchActor context, String event, float arg) {
        // The switch-event path for alpha takes the float directly, with no parsing.
        if(event.equalsIgnoreCase("setAlpha")){
            color.a = arg;
        }
    }

    @Override
    public float getBoundLeft() {
        // The getBound methods apply the same parallax shift as canUpdate, but relative to the
        // centre of MapManager.updateRect.
        return boundLeft + (lockX ? 0 : speed * (MapManager.updateRect.getCenterX() - position.x));
    }

    @Override
    public float getBoundRight() {
        return boundRight + (lockX ? 0 : speed * (MapManager.updateRect.getCenterX() - position.x));
    }

    @Override
    public float getBoundTop() {
        return boundTop + (lockY ? 0 : speed * (MapManager.updateRect.getCenterY() - position.y));
    }

    @Override
    public float getBoundBottom() {
        return boundBottom + (lockY ? 0 : speed * (MapManager.updateRect.getCenterY() - position.y));
    }

    @Override
    public void onDataArray(float[] popData) {
        // popData uses the {left, top, right, bottom} layout, and each stored edge is the outer of
        // popData and position+baseBounds. The bounds themselves change only at the next
        // onRelease.
        extendedBounds[0] = Math.min(popData[0], position.x + baseBounds[0]);
        extendedBounds[2] = Math.max(popData[2], position.x + baseBounds[2]);
        extendedBounds[1] = Math.min(popData[1], position.y + baseBounds[1]);
        extendedBounds[3] = Math.max(popData[3], position.y + baseBounds[3]);
        boundsOverridden = true;
    }

    @Override
    public void onDemandLoad() {
        // With 3 polygons and 2 textures, polygons 1 and 2 both get textures[1]; an empty textures
        // array gives index −1 and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < polygons.length; i++) {
            // Each polygon takes its own texture, as in the constructor; a single name is shared.
            polygons[i].texture = entityData.textures[Math.min(i, entityData.textures.length - 1)];
        }

    }
}
