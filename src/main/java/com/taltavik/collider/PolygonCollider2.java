/*
 * Builds a polygon collider from map-object data and answers collision queries against it. The
 * constructor keeps each vertex as a local offset from position2. It reads the property map to set
 * behaviour booleans and OR bits into collisionFlags, and it stores a world-space bound
 * (minX..maxY) that collision queries test before their exact edge and point tests. Movement
 * methods shift position2, anchor and the bound together, and applyRotation rebuilds vertices and
 * the bound from baseVertices. tempP1..tempP5 are shared scratch vectors, so collidesWith and
 * lineIntersects overwrite each other's values and must not be interleaved.
 */
package com.taltavik.collider;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.animation.RotatingObject;

public class PolygonCollider2 extends CollidableObject {

    /**
     * Each flag is a distinct power of two, so the int cast of Math.pow(2, n) equals 1 << n; for
     * example FLAG_PIPE is 16384. The flags combine with | in collisionFlags and are tested with
     * &.
     */
    public static final int FLAG_DEATH = (int) Math.pow(2, 0);
    public static final int FLAG_BOULDER = (int) Math.pow(2, 1);
    public static final int FLAG_HURT = (int) Math.pow(2, 2);
    public static final int FLAG_POLY = (int) Math.pow(2, 3);
    public static final int FLAG_IGNORE_ENEMY = (int) Math.pow(2, 4);
    public static final int FLAG_IGNORE_PLAYER = (int) Math.pow(2, 5);
    public static final int FLAG_IGNORE_SHADOW = (int) Math.pow(2, 6);
    public static final int FLAG_IGNORE_ENEMY_SIDE = (int) Math.pow(2, 7);
    public static final int FLAG_RESERVED_8 = (int) Math.pow(2, 8);
    public static final int FLAG_IGNORE_BULLETS = (int) Math.pow(2, 9);
    public static final int FLAG_HURT_NO_COLLISION = (int) Math.pow(2, 10);
    public static final int FLAG_IGNORE_ENEMY_BULLETS = (int) Math.pow(2, 11);
    public static final int FLAG_VINES = (int) Math.pow(2, 12);
    public static final int FLAG_QUICK_SAND = (int) Math.pow(2, 13);
    public static final int FLAG_PIPE = (int) Math.pow(2, 14);
    public static final int FLAG_RESTRICT = (int) Math.pow(2, 15);
    public static final int FLAG_IGNORE_PET = (int) Math.pow(2, 16);
    /**
     * Set by the first dispose call so that any later call returns at once.
     */
    boolean isDisposed = false;
    public boolean collidesWithFish;
    public boolean autoMove;
    public float autoMoveSpeed;
    /**
     * Hold the delta of the most recent move; moveInWorld and moveTo both write them.
     */
    public float lastDeltaY;
    public float lastDeltaX;
    public boolean killsPlayer;
    public boolean extraFlag;
    public boolean auxiliaryFlag;
    public boolean dontSlide;
    public boolean allowSlide;
    public boolean isCrush;
    public int damage;
    public float quickSandVelocityY;
    public boolean slope;
    public boolean isQuickSand;
    public boolean isSecretArea;
    public boolean isPipe;
    public boolean isSwitchActivator;
    public boolean dontRotatePlayer;

    public float offsetX;
    public float offsetY;
    /**
     * Built in the constructor by applyColliderType, applyTerrainType and applyIgnoreFlags in that
     * order. Each step only ORs bits in, so a later step never clears an earlier one.
     */
    public int collisionFlags;
    public boolean hasTooManySides;
    public RotatingObject group;
    // Set by RotatingObject.attachEnemy when this collider is attached to it.
    public boolean attachedToParent;
    public boolean moveWithParent;
    public boolean restrictX;
    public boolean restrictY;


    /**
     * Ids of spatial-grid cells that moveInWorld passes to getCell to remove this collider by
     * instanceID2 before it is reinserted. It must be non-null before moveInWorld runs, because
     * its length is read.
     */
    public int[] linkedIds;


    public boolean dontSpawn;

    public boolean isShock;
    public boolean ignoreTopAndSideCollision;
    public boolean ignoreTopCollision;
    public boolean isDeathCollider;
    public boolean isHurt;
    public boolean isHurtNoCollision;
    public boolean isPoly;
    public boolean ignoresEnemy;
    public boolean ignoresPlayer;
    public boolean ignoresBullets;
    public boolean isBoulder;
    public boolean skippable;
    public boolean ignoresEnemyBullets;
    public boolean isIceSlip;


    public float slideSpeed;
    public float iceSlipSpeed;
    public float climbSpeed;
    public float slidingAngle;
    public boolean isVines;
    public MapWrapper<String, String> extraProperties;
    private boolean ignoresPet;
    /**
     * Only written by setRawPoints and only read by getMatrices; dispose drops it.
     */
    private float[][] rawPoints;
    private float alpha;
    private GameEntity belongsToObject;
    private SwitchActor belongsToTrigger;
    private int pipeState;
    private GameObject target;
    /**
     * Scratch points reused by the collision tests to avoid allocating per edge. lineIntersects
     * also writes tempP1 and tempP2.
     */
    private Vector32 tempP1 = new Vector32();
    private Vector32 tempP2 = new Vector32();
    private Vector32 tempP3 = new Vector32();
    private Vector32 tempP4 = new Vector32();
    private Vector32 tempP5 = new Vector32();

    /**
     * Last angle handled by applyRotation, which does nothing when asked for this same angle. It
     * starts from the inherited rotation here and is set again at the end of the constructor.
     */
    float rotation4 = rotation;

    private float[][] originalPoints;
    /**
     * World offset added to every vertex in all queries. The constructor stores the caller's array
     * itself, so the caller and this collider share it, whereas position is a new Vector32.
     */
    public float[] position2;
    /**
     * Moves by the same deltas as position2 but is not rotated; rotateAround rotates this point
     * about a pivot to find the new position2.
     */
    private Vector32 anchor;
    /**
     * vertices holds the current, possibly rotated, local offsets, and baseVertices holds the
     * offsets that applyRotation rotates from.
     */
    public Vector32[] vertices;
    private Vector32[] baseVertices;
    public MapWrapper<String, String> properties;
    /**
     * World-space bound. minY is the top edge: getBoundTop returns it and lineCrossesBounds names
     * it bTop.
     */
    public float minX, maxX, minY, maxY;
    private MapWrapper<String, Fixture> fixtures;
    public Vector32 origin;
    float cosAngle;
    float sinAngle;
    /**
     * World points that moveTo shifts and that applyRotation rotates about position2 and then
     * clears.
     */
    private ObjectList<Vector32> attachedPoints = new ObjectList<>();
    private float priority;

    /**
     * Order matters here: the vertex arrays must exist before initVertices fills them, and
     * properties must be set before the apply* methods read it. customCollider = this lets another
     * collider's collidesWith reach this shape through object.customCollider.
     */
    public PolygonCollider2(String name, float[] position, float[][] points, float minX, float maxX, float minY, float maxY, MapWrapper<String, String> info) {

        // The static counter gives each instance its own id, which moveInWorld uses as the key
        // when removing this collider from grid cells.
        this.instanceID2 = NextInstanceID2;
        NextInstanceID2++;
        this.originalPoints = points;
        attachmentName = name;
        position2 = position;
        this.position = new Vector32(position[0], position[1]);
        anchor = new Vector32(position[0], position[1]);
        vertices = new Vector32[originalPoints.length];
        baseVertices = new Vector32[originalPoints.length];
        properties = info;
        // initVertices gives the two arrays separate Vector32 objects, so rotating vertices leaves
        // baseVertices unchanged.
        initVertices(originalPoints);
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        customCollider = this;

        fixtures = new MapWrapper<>();
        // Later steps add to earlier ones. For example, a polyCollider (FLAG_POLY 8) with vines
        // terrain also gets FLAG_VINES 4096 and FLAG_IGNORE_ENEMY 16, for collisionFlags 4120.
        loadBooleanProperties();
        applyColliderType();
        applyTerrainType();
        applyIgnoreFlags();
        // origin and position end up as the same Vector32 object.
        this.origin = this.position;
        this.rotation4 = rotation;

    }

    /**
     * Resolves each collider's "belongsTo" property through MapManager.entities, so it must run
     * after that map is filled. An entity with typeId 9991 is cast to RotatingObject and takes the
     * collider through attachEnemy. An entity with typeId 9992 is stored as this collider's
     * SwitchActor. A missing or unknown name gives null, which is logged and skipped.
     */
    public static void linkColliders(ObjectList<PolygonCollider2> colliders) {
        for (int i = 0; i < colliders.size(); i++) {
            PolygonCollider2 polygonCollider = colliders.get(i);
            String objectName = polygonCollider.properties.get("belongsTo");
            GameEntity entity = MapManager.entities.get(objectName);
            DebugManager.logWithLevel("Collider: " + polygonCollider.attachmentName.toUpperCase() + " belongsTo: " + entity, (short) 1);
            if (entity != null && entity.typeId == 9991) {
                ((RotatingObject) entity).attachEnemy(polygonCollider);
            } else if (entity != null && entity.typeId == 9992) {
                polygonCollider.belongsToTrigger = (SwitchActor) entity;
            }
        }
    }

    @Override
    public void dispose() {
        // Guard so a second dispose does not dispose the linked objects twice.
        if (isDisposed) {
            return;
        }
        isDisposed = true;
        // After this point vertices, position2 and properties are null, so queries or moves on a
        // disposed collider throw NullPointerException.
        rawPoints = null;
        position2 = null;
        vertices = null;
        properties = null;
        // Disposing the collider also disposes the owning entity, trigger, group and target it
        // references. Each is null-checked first, because most are set only for some collider
        // types.
        if (belongsToObject != null) {
            belongsToObject.dispose();
        }
        belongsToObject = null;
        if (belongsToTrigger != null) {
            belongsToTrigger.dispose();
        }
        belongsToTrigger = null;
        if (group != null) {
            group.dispose();
        }
        group = null;
        if (tempP1 != null) {
            tempP1.dispose();
        }
        tempP1 = null;
        if (tempP2 != null) {
            tempP2.dispose();
        }
        tempP2 = null;
        if (tempP3 != null) {
            tempP3.dispose();
        }
        tempP3 = null;
        if (tempP4 != null) {
            tempP4.dispose();
        }
        tempP4 = null;
        if (tempP5 != null) {
            tempP5.dispose();
        }
        tempP5 = null;
        fixtures = null;
        baseVertices = null;
        if (anchor != null) {
            anchor.dispose();
        }
        anchor = null;
        if (target != null) {
            target.dispose();
        }
        target = null;
        // Each attached point is disposed, then the list is emptied and dropped.
        if (attachedPoints != null) {
            for (int i = 0; i < attachedPoints.size(); i++) {
                if (attachedPoints.get(i) != null) {
                    attachedPoints.get(i).dispose();
                }
            }
            attachedPoints.clear();
        }
        attachedPoints = null;
    }

    /**
     * Each flag is true whenever its key is present, whatever its value; for example
     * "slope"="false" still sets slope to true.
     */
    private void loadBooleanProperties() {
        ignoreTopAndSideCollision = properties.containsKey("ignoreTopAndSideCollision");
        ignoreTopCollision = properties.containsKey("ignoreTopCollision");
        skippable = properties.containsKey("skippable");
        dontSpawn = properties.containsKey("dontSpawn");
        dontSlide = properties.containsKey("dontSlide");
        allowSlide = properties.containsKey("allowSlide");
        dontRotatePlayer = properties.containsKey("dontRotatePlayer");
        collidesWithFish = properties.containsKey("collideFish");
        slope = properties.containsKey("slope");

    }

    /**
     * Selects the behaviour from "colliderType". A missing key yields "", which reaches the
     * default branch, and that branch infers the type from attachmentName instead.
     * NumberFormatException from any parse here propagates out of the constructor.
     */
    private void applyColliderType() {
        String type = properties.getOrDefault("colliderType", "");

        switch (type) {
            case "secretAreaCollider":
                isSecretArea = true;
                // The default is the string form of 0.5f; a non-numeric setAlpha value throws.
                alpha = Float.parseFloat(properties.getOrDefault("setAlpha", "" + 0.5f));
                belongsToObject = MapManager.entities.get(properties.get("belongsTo"));
                break;
            case "switchActivatorCollider":
                isSwitchActivator = true;
                break;
            // Each shock variant sets isShock and then falls through, with no break, into its base
            // case. So "shockDeathCollider" gets every deathCollider setting plus isShock.
            case "shockDeathCollider":
                isShock = true;
            case "deathCollider":
                isDeathCollider = true;
                killsPlayer = true;
                collisionFlags |= FLAG_DEATH;
                break;

            case "polyCollider":
                isPoly = true;
                collisionFlags |= FLAG_POLY;
                break;

            case "shockHurtNoCollisionCollider":
                isShock = true;
            case "hurtNoCollisionCollider":
                isHurtNoCollision = true;
                collisionFlags |= FLAG_HURT_NO_COLLISION;
                // Damage defaults to 1; a non-integer value throws NumberFormatException.
                damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
                break;

            case "shockHurtCollider":
                isShock = true;
            case "hurtCollider":
                isHurt = true;
                collisionFlags |= FLAG_HURT;
                damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
                break;
            case "boulderCollider":
                isBoulder = true;
                collisionFlags |= FLAG_BOULDER;
                break;
            case "pipeCollider":
                pipeState = 1;
                isPipe = true;
                collisionFlags |= FLAG_PIPE;
                break;
            case "crushCollider":
                isCrush = true;
                break;
            // Name-based fallback, matched case-insensitively and checked in order, so only the
            // first matching branch applies. For example, attachmentName
            // "Lava_DeathCollider_shock" gets the death flags and isShock. A name that matches
            // nothing leaves the collider with no type flags.
            default:
                if (GeometryUtil.containsIgnoreCase(attachmentName, "deathCollider")) {
                    isDeathCollider = true;
                    killsPlayer = true;
                    collisionFlags |= FLAG_DEATH;
                    if (GeometryUtil.containsIgnoreCase(attachmentName, "shock")) {
                        isShock = true;
                    }
                } else if (GeometryUtil.containsIgnoreCase(attachmentName, "polyCollider")) {
                    isPoly = true;
                    collisionFlags |= FLAG_POLY;
                } else if (GeometryUtil.containsIgnoreCase(attachmentName, "hurtNoCollisionCollider")) {
                    isHurtNoCollision = true;
                    collisionFlags |= FLAG_HURT_NO_COLLISION;
                    damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
                    if (GeometryUtil.containsIgnoreCase(attachmentName, "shock")) {
                        isShock = true;
                    }
                } else if (GeometryUtil.containsIgnoreCase(attachmentName, "hurtCollider")) {
                    isHurt = true;
                    collisionFlags |= FLAG_HURT;
                    damage = Integer.parseInt(properties.getOrDefault("damage", "1"));
                    if (GeometryUtil.containsIgnoreCase(attachmentName, "shock")) {
                        isShock = true;
                    }
                } else if (GeometryUtil.containsIgnoreCase(attachmentName, "boulderCollider")) {
                    isBoulder = true;
                    collisionFlags |= FLAG_BOULDER;
                } else if (GeometryUtil.containsIgnoreCase(attachmentName, "RI_PIPE")) {
                    pipeState = 1;
                    isPipe = true;
                    collisionFlags |= FLAG_PIPE;
                }
                break;
        }
    }

    /**
     * terrainType is compared case-insensitively, and at most one branch runs. Sliding sets no
     * flag bit; drawSprite detects it through slideSpeed != 0, whose default is 6.
     */
    private void applyTerrainType() {
        String terrain = properties.getOrDefault("terrainType", "");
        if ("sliding".equalsIgnoreCase(terrain)) {
            DebugManager.logInfo("terrain type sliding");
            slideSpeed = Float.parseFloat(properties.getOrDefault("slideSpeed", "6"));
            climbSpeed = Float.parseFloat(properties.getOrDefault("climbSpeed", "1"));
            slidingAngle = Float.parseFloat(properties.getOrDefault("slidingAngle", "0"));
        } else if ("vines".equalsIgnoreCase(terrain)) {
            DebugManager.logInfo("terrain type vines");
            isVines = true;
            autoMove = Boolean.parseBoolean(properties.getOrDefault("autoMove", "false"));
            autoMoveSpeed = Float.parseFloat(properties.getOrDefault("autoMoveSpeed", "-15"));
            // Vines terrain also sets ignoresEnemy and its bit, as the "ignoreEnemy" key would.
            collisionFlags = collisionFlags | (FLAG_VINES | FLAG_IGNORE_ENEMY);
            ignoresEnemy = true;
        } else if ("iceSlip".equalsIgnoreCase(terrain)) {
            DebugManager.logInfo("terrain type Slippery ice");
            isIceSlip = true;
            iceSlipSpeed = Float.parseFloat(properties.getOrDefault("iceSlipSpeed", "0.03"));
        } else if ("quickSand".equalsIgnoreCase(terrain)) {
            DebugManager.logInfo("terrain type QuickSand");
            quickSandVelocityY = Float.parseFloat(properties.getOrDefault("velocityY", "2"));
            collisionFlags |= FLAG_QUICK_SAND;
            isQuickSand = true;
        }
    }

    /**
     * Presence of each key is enough, as in loadBooleanProperties. restrictX and restrictY share
     * FLAG_RESTRICT, so the bit alone cannot tell which axis was restricted; the two booleans can.
     * ignoreEnemySide has only its bit.
     */
    private void applyIgnoreFlags() {
        if (properties.containsKey("ignoreEnemy")) {
            ignoresEnemy = true;
            collisionFlags |= FLAG_IGNORE_ENEMY;
        }
        if (properties.containsKey("ignorePlayer")) {
            ignoresPlayer = true;
            collisionFlags |= FLAG_IGNORE_PLAYER;
        }
        if (properties.containsKey("ignorePet")) {
            ignoresPet = true;
            collisionFlags |= FLAG_IGNORE_PET;
        }
        if (properties.containsKey("ignoreBullets")) {
            ignoresBullets = true;
            collisionFlags |= FLAG_IGNORE_BULLETS;
        }
        if (properties.containsKey("ignoreShadow")) {
            killsPlayer = true;
            collisionFlags |= FLAG_IGNORE_SHADOW;
        }
        if (properties.containsKey("ignoreEnemySide")) {
            collisionFlags |= FLAG_IGNORE_ENEMY_SIDE;
        }
        if (properties.containsKey("ignoreEnemyBullets")) {
            ignoresEnemyBullets = true;
            collisionFlags |= FLAG_IGNORE_ENEMY_BULLETS;
        }
        if (properties.containsKey("restrictX")) {
            restrictX = true;
            collisionFlags |= FLAG_RESTRICT;
        }
        if (properties.containsKey("restrictY")) {
            restrictY = true;
            collisionFlags |= FLAG_RESTRICT;
        }
        // Priority defaults to 0; a non-numeric value throws.
        setPriority(Float.parseFloat(properties.getOrDefault("priority", "0")));
    }

    /**
     * Expects points to have vertices.length rows with at least an x and a y each.
     */
    private void initVertices(float[][] points) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Vector32(points[i][0], points[i][1]);
            baseVertices[i] = new Vector32(points[i][0], points[i][1]);
        }
    }

    /**
     * The bound test is strict, so a point exactly on an edge of the bound is rejected before the
     * polygon test runs. For example, with minX 0, x = 0 returns false.
     */
    public boolean containsPoint(float x, float y) {
        if (!(x > minX && x < maxX && y > minY && y < maxY)) {
            return false;
        }
        return GeometryUtil.isPointInPolygon(x, y, vertices, position2[0], position2[1]);
    }

    /**
     * Walks each edge i to i+1, wrapping the last vertex to the first, in world space, and stops
     * at the first crossing. Each edge allocates two new Vector32 objects.
     */
    public boolean intersectsSegment(Vector32 start, Vector32 end) {
        boolean intersects = false;
        int i = 0;
        while (i < vertices.length && !intersects) {
            Vector32 a = new Vector32(vertices[i].x + position2[0], vertices[i].y + position2[1]);
            Vector32 b = new Vector32(vertices[(i + 1) % vertices.length].x + position2[0], vertices[(i + 1) % vertices.length].y + position2[1]);
            if (GeometryUtil.segmentsIntersect(start, end, a, b)) {
                intersects = true;
            }

            i++;
        }
        return intersects;
    }

    /**
     * Returns the world y of every polygon edge crossing the vertical line x = r, up to eight of
     * them, in edge order. Unused slots stay Float.MAX_VALUE, so a caller stops at the first such
     * slot. The comparisons are strict, so vertical edges and edges whose endpoint lies exactly on
     * r are skipped, which also keeps v2.x - v1.x from being zero.
     */
    public float[] findIntersectionsX(float r) {
        int verticesLength = vertices.length;
        float intersections[] = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        int intersectionsCount = 0;
        for (int i = 0; i < verticesLength && intersectionsCount < intersections.length; i++) {
            Vector32 v1 = vertices[i];
            Vector32 v2 = vertices[(i + 1) % vertices.length];
            if ((v1.x + position2[0] < r && v2.x + position2[0] > r) || (v1.x + position2[0] > r && v2.x + position2[0] < r)) {
                // Worked example: edge (0,0) to (10,20) with position2 (100,50) and r = 105 gives
                // xIntersection 5, slope 2, yIntersection 10, and a stored y of 0 + 10 + 50 = 60.
                float xIntersection = r - v1.x - position2[0];
                float yIntersection = (v2.y - v1.y) / (v2.x - v1.x) * xIntersection;
                intersections[intersectionsCount] = v1.y + yIntersection + position2[1];
                intersectionsCount++;
            }
        }
        // Reaching eight means any further crossings were dropped.
        if (intersectionsCount == intersections.length) {
            DebugManager.logWithLevel(attachmentName + ": CANT FIND MORE THAN " + intersections.length + " INTERSECTION POINTS!!!!! " + r, (short) 2);
        }
        return intersections;
    }

    @Override
    public void onEnter() {
        if (target != null) {
            moveTo(target.position.x, target.position.y);
            rotateAround(target.position, target.rotation);
        }
    }

    /**
     * Debug outline colour comes from the first matching branch, so a death collider that also
     * ignores enemies is drawn green. A marker is drawn at the anchor.
     */
    @Override
    public void drawSprite(PolygonSpriteBatch polygonSpriteBatch, Vector32 parallax) {
        if (DebugManager.collisionsAndPaths) {
            if (ignoresEnemy) {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 0, 255, 0, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            } else if (ignoresPlayer) {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 0, 0, 255, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            } else if (isDeathCollider) {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 0, 0, 0, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            } else if (ignoresBullets) {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 0, 100, 100, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            } else if (slideSpeed != 0) {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 255, 255, 0, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            } else if (isHurt) {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 250, 24, 150, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            } else if (isHurtNoCollision) {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 250, 70, 160, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            } else {
                Bitmap.drawPolygon(polygonSpriteBatch, vertices, 2, vertices.length, 255, 0, 0, 255, position2[0] - parallax.x, position2[1] - parallax.y, true);
            }
            Bitmap.drawMarkerOffset(polygonSpriteBatch, anchor.x, anchor.y, parallax);
        }
        if (DebugManager.topLevelDebug) {
            if (hasTooManySides) {
                Bitmap.drawString(polygonSpriteBatch, "This Collider has too many sides", position2[0] - parallax.x, position2[1] - parallax.y + 30, 255, 0, 0, 255);
            }
        }
        for (int i = 0; i < attachedPoints.size(); i++) {
            Vector32 evaluatedVertex = attachedPoints.get(i);
            Bitmap.drawMarker(polygonSpriteBatch, tempP5.x - parallax.x, tempP5.y - parallax.y);
        }
    }

    /**
     * Same as moveInWorld, using the MapManager singleton.
     */
    public void translate(float dx, float dy) {
        moveInWorld(dx, dy, MapManager.getInstance());
    }

    /**
     * Removes this collider from every linked grid cell before shifting, then reinserts it with
     * the new bound, so no cell keeps a stale entry. The vertices are offsets and need no change.
     */
    public void moveInWorld(float dx, float dy, MapManager levelLoader) {
        for (int i = 0; i < linkedIds.length; i++) {
            levelLoader.spatialGrid.getCell(linkedIds[i]).getEntityMap().remove(Integer.valueOf(instanceID2));
        }
        position2[0] += dx;
        position2[1] += dy;
        anchor.x += dx;
        anchor.y += dy;
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
        lastDeltaX = dx;
        lastDeltaY = dy;
        levelLoader.spatialGrid.insertEntity(this);
    }

    /**
     * Derives the delta from the old position; for example moving from (10,20) to (15,18) gives dx
     * 5 and dy -2. This does not touch the spatial grid; onVelocity follows it with
     * applyCinematicEffects, which reinserts the collider.
     */
    public void moveTo(float x, float y) {
        float oldX = position2[0];
        float oldY = position2[1];
        position2[0] = x;
        position2[1] = y;
        float dx = position2[0] - oldX;
        float dy = position2[1] - oldY;
        anchor.x += dx;
        anchor.y += dy;
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;

        for (int i = 0; i < attachedPoints.size(); i++) {
            Vector32 evaluatedVertex = attachedPoints.get(i);
            evaluatedVertex.x += dx;
            evaluatedVertex.y += dy;
        }

        lastDeltaX = dx;
        lastDeltaY = dy;
    }

    public boolean isPointInside(float x, float y) {
        return containsPoint(x, y);
    }

    /**
     * Dispatches on the collider the other object carries, checked in this order: skeleton bounds,
     * custom polygon, box, spine group. An object with none of these gets false.
     */
    @Override
    public boolean collidesWith(CollidableObject object) {
        boolean hit = false;

        // Spine bounding polygons are flat x,y arrays. Vertex j pairs with j+2, wrapping modulo
        // the FloatArray size rather than items.length, because the backing array can be longer
        // than size.
        if (object.skeletonCollider != null) {
            Array<FloatArray> spineBB = object.skeletonCollider.bounds.getPolygons();
            int verticesLength = vertices.length;

            for (int i = 0; i < spineBB.size; i++) {
                float[] bbVertices = spineBB.get(i).items;
                for (int index = 0; index < verticesLength; index++) {
                    tempP1.x = vertices[index].x + position2[0];
                    tempP1.y = vertices[index].y + position2[1];
                    tempP2.x = vertices[(index + 1) % verticesLength].x + position2[0];
                    tempP2.y = vertices[(index + 1) % verticesLength].y + position2[1];
                    for (int j = 0; j < spineBB.get(i).size; j += 2) {
                        tempP3.x = bbVertices[j];
                        tempP3.y = bbVertices[j + 1];
                        tempP4.x = bbVertices[(j + 2) % spineBB.get(i).size];
                        tempP4.y = bbVertices[(j + 3) % spineBB.get(i).size];
                        if (GeometryUtil.segmentsIntersect(tempP1, tempP2, tempP3, tempP4)) {
                            return true;
                        }
                    }
                }
            }
            // Catches a bounding polygon that lies inside this shape without any edges crossing.
            for (int i = 0; i < spineBB.size; i++) {
                float[] bbVertices = spineBB.get(i).items;
                for (int j = 0; j < spineBB.get(i).size; j += 2) {
                    if (isPointInside(bbVertices[j], bbVertices[j + 1])) {
                        return true;
                    }
                }
            }

        } else if (object.customCollider != null) {
            // After the bound check, edges are tested pairwise. Then each shape's vertices are
            // tested inside the other, which covers either polygon fully containing the other.
            if (boundingBoxOverlaps(object.customCollider)) {
                PolygonCollider2 otherShape = object.customCollider;
                int verticesLength = vertices.length;
                int spineBBLength = otherShape.vertices.length;
                for (int i = 0; i < verticesLength; i++) {
                    tempP1.x = vertices[i].x + position2[0];
                    tempP1.y = vertices[i].y + position2[1];
                    tempP2.x = vertices[(i + 1) % verticesLength].x + position2[0];
                    tempP2.y = vertices[(i + 1) % verticesLength].y + position2[1];
                    for (int j = 0; j < spineBBLength; j++) {
                        tempP3.x = otherShape.vertices[j].x + otherShape.position2[0];
                        tempP3.y = otherShape.vertices[j].y + otherShape.position2[1];
                        tempP4.x = otherShape.vertices[(j + 1) % spineBBLength].x + otherShape.position2[0];
                        tempP4.y = otherShape.vertices[(j + 1) % spineBBLength].y + otherShape.position2[1];
                        if (GeometryUtil.segmentsIntersect(tempP1, tempP2, tempP3, tempP4)) {
                            return true;
                        }
                    }
                }
                for (int i = 0; i < spineBBLength; i++) {
                    if (isPointInside(otherShape.vertices[i].x + otherShape.position2[0], otherShape.vertices[i].y + otherShape.position2[1])) {
                        return true;
                    }
                }
                for (int i = 0; i < verticesLength; i++) {
                    if (otherShape.isPointInside(vertices[i].x + position2[0], vertices[i].y + position2[1])) {
                        return true;
                    }
                }
            }
        } else if (object.boxCollider != null) {
            BoxCollider boxShape = object.boxCollider;
            // Inclusive bound test, unlike boundingBoxOverlaps; a box touching the bound edge goes
            // on to the edge tests.
            if (!(boxShape.minX <= maxX && boxShape.maxX >= minX && boxShape.minY <= maxY && boxShape.maxY >= minY)) {
                return false;
            }
            // The four box corners, taken in order around the box.
            tempP1.set(boxShape.minX, boxShape.minY);
            tempP2.set(boxShape.maxX, boxShape.minY);
            tempP3.set(boxShape.maxX, boxShape.maxY);
            tempP4.set(boxShape.minX, boxShape.maxY);

            // lineIntersects overwrites tempP1/tempP2, so the closing edge uses the box corner directly
            if (lineIntersects(tempP1.x, tempP1.y, tempP2.x, tempP2.y)) {
                return true;
            } else if (lineIntersects(tempP2.x, tempP2.y, tempP3.x, tempP3.y)) {
                return true;
            } else if (lineIntersects(tempP3.x, tempP3.y, tempP4.x, tempP4.y)) {
                return true;
            } else if (lineIntersects(tempP4.x, tempP4.y, boxShape.minX, boxShape.minY)) {
                return true;
            } else if (isPointInside(boxShape.minX, boxShape.maxY)) {
                return true;
            } else if (isPointInside(boxShape.minX, boxShape.minY)) {
                return true;
            } else if (isPointInside(boxShape.maxX, boxShape.maxY)) {
                return true;
            } else {
                return isPointInside(boxShape.maxX, boxShape.minY);
            }
        } else if (object.spineGroup != null) {
            // Delegates to the other object, passing this collider.
            return object.collidesWith(this);
        }
        return hit;
    }

    /**
     * Strict comparisons: bounds that only touch do not overlap.
     */
    private boolean boundingBoxOverlaps(PolygonCollider2 otherCollider) {
        return (minX < otherCollider.maxX && maxX > otherCollider.minX && minY < otherCollider.maxY && maxY > otherCollider.minY);
    }

    /**
     * Runs the cheap bound test first, and only then the per-edge polygon test.
     */
    public boolean lineIntersects(float x1, float y1, float x2, float y2) {
        boolean intersects = false;
        if (lineCrossesBounds(x1, y1, x2, y2)) {
            tempP1.set(x1, y1);
            tempP2.set(x2, y2);
            intersects = intersectsSegment(tempP1, tempP2);
        }
        return intersects;
    }

    /**
     * Rejects a segment whose endpoints both lie beyond the same side of the bound. Otherwise it
     * checks where the line through them meets each of the four bound edges. For example, with a
     * bound of 0..10 on both axes, the segment (-5,5) to (5,5) has slope 0 and meets the left edge
     * at y = 5, which is inside, so it returns true.
     */
    public boolean lineCrossesBounds(float x1, float y1, float x2, float y2) {
        float bLeft = minX;
        float bRight = maxX;
        float bTop = minY;
        float bBottom = maxY;
        boolean hit = true;
        if (!(x1 <= bLeft && x2 <= bLeft || y1 <= bTop && y2 <= bTop || x1 >= bRight && x2 >= bRight || y1 >= bBottom && y2 >= bBottom)) {
            float mValue = (y2 - y1) / (x2 - x1);

            float yValue = ((bLeft - x1) * mValue + y1);
            if (yValue > bTop && yValue < bBottom) {
                return hit;
            }

            yValue = ((bRight - x1) * mValue + y1);
            if (yValue > bTop && yValue < bBottom) {
                return hit;
            }

            float xValue = ((bBottom - y1) / mValue + x1);
            if (xValue > bLeft && xValue < bRight) {
                return hit;
            }

            xValue = ((bTop - y1) / mValue + x1);
            if (xValue > bLeft && xValue < bRight) {
                return hit;
            }
        }
        return false;
    }

    @Override
    public float computeVolumeFromY() {
        // Width of the bound.
        return (maxX - minX);
    }

    @Override
    public float computeVolumeFromX() {
        // Height of the bound.
        return (maxY - minY);
    }

    @Override
    public float relinkParent() {
        // Returns the bound's top, minY.
        return minY;
    }

    @Override
    public float findParentByName() {
        // Returns the bound's bottom, maxY.
        return maxY;
    }

    @Override
    public float notifyListenersRemoved() {
        // Returns the bound's right edge, maxX.
        return maxX;
    }

    @Override
    public float notifyListenersUpdated() {
        // Returns the bound's left edge, minX.
        return minX;
    }

    /**
     * Rotates the unrotated anchor about origin by angle in degrees to get the new position2, then
     * turns the vertices. Because anchor itself is left unchanged, each call works from the same
     * pivot-relative point rather than accumulating rotation.
     */
    public void rotateAround(Vector32 origin, float angle) {
        float newX = GeometryUtil.rotatedX(origin.x, origin.y, anchor.x, anchor.y, angle);
        float newY = GeometryUtil.rotatedY(origin.x, origin.y, anchor.x, anchor.y, angle);
        position2[0] = newX;
        position2[1] = newY;

        applyRotation(angle);
    }

    /**
     * Always rotates from baseVertices, so rotations do not compound; asking for 90 and then 180
     * yields 180 from the base shape, not 270.
     */
    public void applyRotation(float angle) {
        if (angle != rotation4) {
            GeometryUtil.rotatePoints(baseVertices, angle, vertices);
            rotation4 = angle;
            cosAngle = GeometryUtil.sinDegrees(angle);
            sinAngle = GeometryUtil.cosDegrees(angle);
            // Attached points are rotated about position2 and then dropped from the list.
            for (int i = 0; i < attachedPoints.size(); i++) {
                Vector32 p = attachedPoints.get(i);
                float newX = GeometryUtil.scaledRotatedX(position2[0], position2[1], p.x, p.y, cosAngle, sinAngle);
                float newY = GeometryUtil.scaledRotatedY(position2[0], position2[1], p.x, p.y, cosAngle, sinAngle);
                p.x = newX;
                p.y = newY;
            }
            attachedPoints.clear();
            // Rebuilds the bound from the rotated offsets plus position2; this needs at least one
            // vertex.
            float xMin = vertices[0].x;
            float xMax = xMin;
            float yMin = vertices[0].y;
            float yMax = yMin;
            for (int i = 1; i < vertices.length; i++) {
                xMin = Math.min(xMin, vertices[i].x);
                xMax = Math.max(xMax, vertices[i].x);
                yMin = Math.min(yMin, vertices[i].y);
                yMax = Math.max(yMax, vertices[i].y);
            }
            minX = position2[0] + xMin;
            maxX = position2[0] + xMax;
            minY = position2[1] + yMin;
            maxY = position2[1] + yMax;
        }
    }

    @Override
    public String toString() {
        return attachmentName;
    }

    /**
     * Rebuilds the bound from the current vertices plus position2, then inserts the collider into
     * the spatial grid when a MapManager instance exists.
     */
    public void applyCinematicEffects() {
        minX = vertices[0].x;
        maxX = vertices[0].x;
        minY = vertices[0].y;
        maxY = vertices[0].y;

        for (int i = 0; i < vertices.length; i++) {
            if (minX > vertices[i].x) {
                minX = (vertices[i].x);
            } else if (maxX < vertices[i].x) {
                maxX = (vertices[i].x);
            }
            if (minY > vertices[i].y) {
                minY = (vertices[i].y);
            } else if (maxY < vertices[i].y) {
                maxY = (vertices[i].y);
            }
        }
        minX += position2[0];
        maxX += position2[0];
        minY += position2[1];
        maxY += position2[1];

        if (MapManager.getInstance() != null) {
            MapManager.getInstance().spatialGrid.insertEntity(this);
        }
    }

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }

    /**
     * Moves to the given point, propagates the move, then rebuilds the bound and reinserts the
     * collider in the grid.
     */
    @Override
    public void onVelocity(float x, float y) {
        moveTo(x, y);
        propagateMovement();
        applyCinematicEffects();
    }

    @Override
    public void onRotate(float x) {
        applyRotation(x);
    }

    @Override
    public Vector32[] getPoints() {
        return vertices;
    }

    @Override
    public float[][] getMatrices() {
        return rawPoints;
    }

    /**
     * Stores the array reference that getMatrices returns.
     */
    public void setRawPoints(float[][] rawPoints) {
        this.rawPoints = rawPoints;
    }

    /**
     * Sets one vertex from a point rotated and scaled about position2 and copies it into
     * baseVertices, so later rotations start from the new shape. Then it rebuilds the bound.
     */
    @Override
    public void onShapeChanged(int index, float x, float y, float cosAngle, float sinAngle) {
        vertices[index].x = GeometryUtil.scaledRotatedX(position2[0], position2[1], x, y, cosAngle, sinAngle);
        vertices[index].y = GeometryUtil.scaledRotatedY(position2[0], position2[1], x, y, cosAngle, sinAngle);
        baseVertices[index].x = vertices[index].x;
        baseVertices[index].y = vertices[index].y;
        applyCinematicEffects();
    }

    @Override
    public float getBoundLeft() {
        return minX;
    }

    @Override
    public float getBoundRight() {
        return maxX;
    }

    @Override
    public float getBoundTop() {
        return minY;
    }

    @Override
    public float getBoundBottom() {
        return maxY;
    }
}
