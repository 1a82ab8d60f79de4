/*
 * Moves a game entity along a polyline of vertices loaded from string attributes, stepping vertex
 * indices by a direction of +1 or -1 and scaling velocity by a per-segment speed. The loading
 * constructor parses the points, offsets them into world coordinates and builds the speed table.
 * attachAll, attachToObjects or attachNamed then give each owner its own copy and call startAt,
 * which picks the starting segment and sets the owner's velocity. After that, computeMovement runs
 * each step, and when the next vertex is reached advanceIndex walks the indices under one of three
 * loop types. Copies share the vertices array but each gets its own speeds array.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SetIterator;

public class PathFollower
{
    /**
     * Replaced by startAt with a new vector holding the owner's starting velocity; until then it
     * is the reference copied from the template.
     */
    public Vector32 targetPoint;
    public GameEntity owner;
    /**
     * Index into vertices of the point being moved toward; prevIndex is the point just left, and
     * speeds[min(prevIndex, nextIndex)] is the speed of the segment between them.
     */
    public int nextIndex;
    /**
     * Direction of movement +1 or -1
     */
    public int direction = +1;
    /**
     * Current speed multiplier: moveLinear sets it from the segment speed, while applyLerp eases
     * it toward targetScale.
     */
    public float scale;
    /**
     * One multiplier per segment, indexed by the lower of the segment's two vertex indices; every
     * entry is 1 when no speed attribute is present.
     */
    public float[] speeds;
    private float offsetX;
    private float offsetY;
    /**
     * Bounding box in world units, formed from position plus the four bounds values in the order
     * left, bottom, right, top.
     */
    public float left;
    public float right;
    public float top;
    public float bottom;
    /**
     * Path points in world coordinates, each with at least x, y and z; the copy constructor shares
     * this array rather than copying it.
     */
    public float[][] vertices;
    public int prevIndex;
    /**
     * Recorded at the end of startAt so that restore can put the owner back on its starting
     * segment.
     */
    public int savedPrevIndex;
    public int savedNextIndex;
    /**
     * Set only by startAt when the owner has an isLooped property; it changes how startAt handles
     * the ends and makes draw add the closing segment.
     */
    private boolean looped;
    private boolean reversible;
    private Vector32 basePosition;
    /**
     * True when the isLerp key is present at all, whatever its value; it makes computeMovement use
     * moveLerp instead of moveLinear.
     */
    private boolean useLerp;
    /**
     * Fraction of the gap between scale and targetScale that applyLerp covers on each call; 0.05
     * when no lerpStep attribute is given.
     */
    private float lerpStep;
    private float targetScale;
    /**
     * Set by advanceIndex on a wrap, bounce or stop, so that the next arrival in moveLerp keeps
     * the targetScale chosen there instead of taking the new segment's speed.
     */
    private boolean skipNextLerp;
    /**
     * Direction that applyLerp multiplies by scale to get velocity; moveLerp replaces it at each
     * arrival and zeroes it when the path stops.
     */
    private Vector32 offset;
    public String name;
    float[] position;
    float[][] edges;
    public MapWrapper properties;
    /**
     * Parsed from the attributes string, split into entries on semicolons and into key and value
     * on equals signs; speed, belongsTo, isLerp and lerpStep are read from it.
     */
    public MapWrapper<String, String> attributes;
    /**
     * Guards dispose against re-entry while it runs.
     */
    boolean disposing = false;
    
    /**
     * Copy constructor used to clone loaded paths
     */
    public PathFollower(PathFollower pf)
    {
        // Only the template keeps attributes, properties, position and edges; a copy leaves them
        // unset, so only the template supports code that reads attributes.
        this.left = pf.left;
        this.right = pf.right;
        this.top = pf.top;
        this.bottom = pf.bottom;
        this.vertices = pf.vertices;
        
        // Speeds get their own array so that one copy's table can change without affecting the
        // template or other copies.
        this.speeds = new float[pf.speeds.length];
        System.arraycopy(pf.speeds, 0, this.speeds, 0, this.speeds.length);
        
        this.prevIndex = pf.prevIndex;
        this.nextIndex = pf.nextIndex;
        this.savedPrevIndex = pf.savedPrevIndex;
        this.savedNextIndex = pf.savedNextIndex;
        this.direction = pf.direction;
        this.looped = pf.looped;
        this.reversible = pf.reversible;
        // basePosition and targetPoint stay shared with the template only until startAt replaces
        // them with new vectors.
        this.basePosition = pf.basePosition;
        
        this.targetPoint = pf.targetPoint;
        this.owner = pf.owner;
        this.scale = pf.scale;
        this.offsetX = pf.offsetX;
        this.offsetY = pf.offsetY;
        
        this.useLerp = pf.useLerp;
        this.lerpStep = pf.lerpStep;
        this.name = pf.name;
    }
    
    /**
     * Constructor used when loading
     */
    public PathFollower(MapWrapper<String, String> attrs)
    {
        // Parsed first because both bounds and the vertex offsets below are relative to it; at
        // least three values are needed, since z is offset too.
        this.position = GeometryUtil.parseFloatArray(attrs.get("position"));
        
        // Each string is split on "),(" into one group per point or edge, and each group is then
        // parsed to a row of floats.
        float[][] verts = GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(attrs.get("vertices"), "),("));
        edges = GeometryUtil.parseFloatMatrix(GeometryUtil.splitString(attrs.get("edges"), "),("));
        MapWrapper<String, String> meta = GeometryUtil.parseKeyValues(GeometryUtil.splitString(attrs.get("attributes"), ";"), "=");
        
        // The mesh map supplies the points to use under verts and an int array under indices;
        // buildSpeeds matches those indices against the edge rows.
        MapWrapper<Object, Object> mesh = GeometryUtil.buildMeshFromHull(verts, edges);
        verts = (float[][]) mesh.get("verts");
        int[] contour = (int[]) mesh.get("indices");
        
        this.properties = attrs;
        float[] bounds = GeometryUtil.parseFloatArray(attrs.get("bounds"));
        
        // Example: position (10, 20) with bounds (-5, -5, 5, 5) gives left 5, bottom 15, right 15
        // and top 25.
        this.left = this.position[0] + bounds[0];
        this.bottom = this.position[1] + bounds[1];
        this.right = this.position[0] + bounds[2];
        this.top = this.position[1] + bounds[3];

        // Must be assigned before buildSpeeds, because parseSpeeds reads the speed key from this
        // map.
        this.attributes = meta;
        this.speeds = buildSpeeds(contour, this.edges);
        this.name = attrs.get("name");
        
        if (meta.containsKey("isLerp"))
            this.useLerp = true;
        
        this.lerpStep = Float.parseFloat(meta.getOrDefault("lerpStep", "0.05"));
        
        // The points come back from the mesh step relative to position and are moved into world
        // coordinates here, in place.
        for (int i = 0; i < verts.length; i++)
        {
            verts[i][0] += this.position[0];
            verts[i][1] += this.position[1];
            verts[i][2] += this.position[2];
        }
        
        this.vertices = verts;
    }
    
    /**
     * Gives each contour segment the speed of its matching edge: mapEdgesToIndices finds the edge
     * row for each segment, and that row number indexes the parsed speed list. Example: speed
     * "1,2" with edge refs {1, 0} gives {2, 1}. The speed list needs an entry for every referenced
     * edge row.
     */
    private float[] buildSpeeds(int[] indices, float[][] edgeIndices)
    {
        int[] edgeRefs = mapEdgesToIndices(indices, edgeIndices);
        float[] customSpeeds = parseSpeeds();
        float[] adjusted = new float[edgeRefs.length];
        
        if (customSpeeds != null)
        {
            for (int i = 0; i < adjusted.length; i++)
            {
                adjusted[i] = customSpeeds[edgeRefs[i]];
            }
        }
        else
        {
            for (int i = 0; i < adjusted.length; i++)
            {
                adjusted[i] = 1f;
            }
        }
        
        return adjusted;
    }
    
    private float[] parseSpeeds()
    {
        String speedString = this.attributes.get("speed");
        return speedString == null ? null : GeometryUtil.splitToFloats(speedString, ",");
    }
    
    /**
     * For each consecutive contour pair (contour[i], contour[i+1]), wrapping from the last entry
     * to the first, finds an edge row whose endpoints match in either order and stores its row
     * number at slot i modulo the edge count. If several rows match, the last one wins, and slots
     * with no match stay 0. Example: contour {0, 1, 2} with edges {(1,2), (0,1), (2,0)} gives {1,
     * 0, 2}.
     */
    private static int[] mapEdgesToIndices(int[] contour, float[][] edgeIndices)
    {
        int[] result = new int[edgeIndices.length];
        
        for (int i = 0; i < contour.length; i++)
        {
            for (int j = 0; j < edgeIndices.length; j++)
            {
                if (edgeIndices[j][0] == contour[i] && edgeIndices[j][1] == contour[(i + 1) % contour.length] || edgeIndices[j][1] == contour[i] && edgeIndices[j][0] == contour[(i + 1) % contour.length])
                {
                    result[i % result.length] = j;
                }
            }
        }
        
        return result;
    }
    
    /**
     * For every loaded path, looks up each comma-separated name in belongsTo in the global entity
     * map, and gives each entity that is found and has no ownerScene its own copy.
     */
    public static void attachAll(MapWrapper<String, PathFollower> pathMap)
    {
        SetIterator<String> iterator = pathMap.keyIterator();
        
        while (iterator.moveNext())
        {
            PathFollower pf = pathMap.get(iterator.getCurrent());
            
            for (String ownerName : pf.attributes.get("belongsTo").split(","))
            {
                GameEntity target = MapManager.entities.get(ownerName);
                if (target != null && target.ownerScene == null)
                    attach(pf, target);
            }
        }
    }
    
    /**
     * Works like attachAll, but attaches only when an entity in objects shares the target's
     * instanceIndex; each matching object attaches again, and the last copy replaces the earlier
     * ones on the target.
     */
    public static void attachToObjects(MapWrapper<String, PathFollower> pathMap, ObjectList<GameEntity> objects)
    {
        SetIterator<String> iterator = pathMap.keyIterator();
        
        while (iterator.moveNext())
        {
            PathFollower pf = pathMap.get(iterator.getCurrent());
            
            for (String ownerName : pf.attributes.get("belongsTo").split(","))
            {
                GameEntity target = MapManager.entities.get(ownerName);
                if (target != null && target.ownerScene == null)
                {
                    SetIterator<GameEntity> objIter = objects.iterator();
    
                    while (objIter.moveNext())
                    {
                        GameEntity candidate = objIter.getCurrent();
                        if (target.instanceIndex == candidate.instanceIndex)
                        {
                            attach(pf, target);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * startNearest works on the entity that is passed in, so setting instance.owner afterwards is
     * enough for the movement methods that use it later.
     */
    private static void attach(PathFollower pf, GameEntity owner)
    {
        PathFollower instance = new PathFollower(pf);
        owner.directionController = instance;
        instance.startNearest(owner);
        instance.owner = owner;
        owner.logPathCreated(instance);
    }
    
    private static void attachCopy(GameEntity entity, PathFollower previous, PathFollower pf, int line)
    {
        // Remember the first path the entity had before it gets replaced
        if (entity.initialPath == null)
            entity.initialPath = previous;
        
        // A fresh copy keeps this entity's index and direction state apart from the named
        // template.
        entity.directionController = new PathFollower(pf);
        entity.directionController.owner = entity;
        // line is the vertex index to start from; a negative value makes startAt pick the vertex
        // nearest the owner.
        entity.directionController.startAt(entity, line);
    }
    
    /**
     * Does nothing when there is no MapManager instance; otherwise the name is looked up in
     * pathsByName.
     */
    public static void attachNamed(GameEntity entity, String name, int line)
    {
        if (MapManager.getInstance() != null)
            attachCopy(entity, entity.directionController, MapManager.getInstance().pathsByName.get(name), line);
    }
    
    /**
     * Releases the vectors this path holds and also disposes the owner entity, so calling it ends
     * the owner as well; a call that re-enters while this runs does nothing.
     */
    public void dispose()
    {
        if (!disposing)
        {
            disposing = true;
            attributes = null;
            
            if(basePosition != null)
                basePosition.dispose();
            basePosition = null;
            if(targetPoint != null)
                targetPoint.dispose();
            targetPoint = null;
            if(owner != null)
                owner.dispose();
            owner = null;
            if( offset != null)
                offset.dispose();
            offset = null;
        
            disposing = false;
        }
    }
    
    public void start(GameEntity owner)
    {
        this.startNearest(owner);
    }
    
    /**
     * A start index of -1 makes startAt pick the vertex nearest the owner's position.
     */
    public void startNearest(GameEntity owner)
    {
        this.startAt(owner, -1);
    }
    
    /**
     * Picks the starting segment from index, or from the vertex nearest the owner when index is
     * negative, and turns the direction around at a non-looped end. It then saves the indices for
     * restore and points the owner's velocity at vertices[nextIndex], scaled by the segment speed.
     */
    public void startAt(GameEntity owner, int index)
    {
        if (owner.entityData.properties != null)
        {
            if (owner.entityData.properties.containsKey("direction"))
            {
                // The owner's direction property is passed through signOf before it replaces the
                // default of +1.
                direction = GeometryUtil.signOf(Float.parseFloat(owner.entityData.properties.get("direction")));
            }
            
            if (owner.entityData.properties.containsKey("isLooped"))
            {
                looped = true;
            }
        }
        
        if (index < 0)
        {
            prevIndex = GeometryUtil.nearestIndex(vertices, owner.position);
        }
        else
        {
            prevIndex = index;
        }
        
        nextIndex = prevIndex + direction;
        
        // Example with 4 vertices, starting at 0 with direction -1: nextIndex is -1, so a looped
        // path wraps to 3, and otherwise direction flips to +1 and nextIndex becomes 1.
        if (nextIndex < 0)
        {
            if (looped)
            {
                nextIndex = vertices.length - 1;
            }
            else
            {
                direction = -direction;
                nextIndex = prevIndex + direction;
            }
        }
        
        // Example with 4 vertices, starting at 3 with direction +1: a looped path gives (3 + 1) %
        // 4 = 0, and otherwise direction flips and nextIndex becomes 2.
        if (nextIndex >= vertices.length)
        {
            if (looped)
            {
                nextIndex = (prevIndex + direction) % vertices.length;
            }
            else
            {
                direction = -direction;
                nextIndex = prevIndex + direction;
            }
        }
        
        savedPrevIndex = prevIndex;
        savedNextIndex = nextIndex;
        owner.velocity = GeometryUtil.directionBetween(owner.position, new Vector32(vertices[nextIndex][0], vertices[nextIndex][1]));
        
        // With lerp and at least two speeds, velocity is left unscaled here and only targetScale
        // is set, to speeds[1]; applyLerp later eases scale toward it.
        if (useLerp && speeds.length >= 2)
        {
            targetScale = speeds[1];
        }
        else if (prevIndex > 0 && nextIndex > 0)
        {
            owner.velocity.x = speeds[Math.min(prevIndex, nextIndex)] * owner.velocity.x;
            owner.velocity.y = speeds[Math.min(prevIndex, nextIndex)] * owner.velocity.y;
        }
        else
        {
            owner.velocity.x = speeds[0] * owner.velocity.x;
            owner.velocity.y = speeds[0] * owner.velocity.y;
        }
        
        // offset, basePosition and targetPoint each get their own copy of the starting velocity;
        // moveLerp uses offset as its direction until the first vertex is reached.
        offset = new Vector32();
        offset.y = owner.velocity.y;
        offset.x = owner.velocity.x;
        basePosition = new Vector32();
        basePosition.y = owner.velocity.y;
        basePosition.x = owner.velocity.x;
        targetPoint = new Vector32();
        targetPoint.x = basePosition.x;
        targetPoint.y = basePosition.y;
    }
    
    /**
     * Runs once per step with the owner's position and velocity and returns the velocity for the
     * next step. loopType goes on to advanceIndex: 0 wraps around, 1 bounces at the ends, and 2
     * stops there.
     */
    public Vector32 computeMovement(Vector32 position, Vector32 velocity, float speed, int loopType)
    {
        return !useLerp ? moveLinear(position, velocity, speed, loopType) : moveLerp(position, velocity, speed, loopType);
    }
    
    /**
     * Compares squared values to avoid a square root: the vertex counts as reached within a
     * distance of speed * scale. Example: speed 2 and scale 1.5 give a radius of 3 and a threshold
     * of 9, so an offset of (2, 2), squared 8, counts as arrival.
     */
    private Vector32 moveLinear(Vector32 position, Vector32 velocity, float speed, int loopType)
    {
        float dx = (position.x - vertices[nextIndex][0]) * (position.x - vertices[nextIndex][0]);
        float dy = (position.y - vertices[nextIndex][1]) * (position.y - vertices[nextIndex][1]);
        scale = speeds[Math.min(prevIndex, nextIndex)];
        
        if (dx + dy <= speed * speed * scale * scale)
        {
            // Snapping onto the vertex keeps the overshoot from carrying into the next segment.
            owner.setPosition(vertices[nextIndex][0], vertices[nextIndex][1]);
            
            if (advanceIndex(loopType))
            {
                scale = speeds[Math.min(prevIndex, nextIndex)];
                velocity = GeometryUtil.directionFromCoords(position.x, position.y, vertices[nextIndex][0], vertices[nextIndex][1]);
                velocity.x = scale * velocity.x;
                velocity.y = scale * velocity.y;
                
                // With snapToEdge, the owner is also moved back by one step of the new velocity
                // times currentSpeed.
                if (owner.snapToEdge)
                {
                    owner.position.x -= velocity.x * owner.currentSpeed;
                    owner.position.y -= velocity.y * owner.currentSpeed;
                }
            }
            else
            {
                // advanceIndex reported a stop, so the velocity object is zeroed in place and the
                // owner halts at the end vertex.
                velocity.x = 0f;
                velocity.y = 0f;
            }
        }
        
        // Between vertices, the incoming velocity object is returned unchanged.
        return velocity;
    }
    
    /**
     * Uses the same arrival test as moveLinear but with the eased scale. On arrival it changes the
     * direction in offset and the target speed instead of the velocity directly, and applyLerp
     * runs on every call, so the speed keeps easing between vertices.
     */
    private Vector32 moveLerp(Vector32 position, Vector32 velocity, float speed, int loopType)
    {
        float dx = position.x - vertices[nextIndex][0];
        float dy = position.y - vertices[nextIndex][1];
        float dist = dx * dx + dy * dy;

        if (dist <= speed * speed * scale * scale)
        {
            owner.setPosition(vertices[nextIndex][0], vertices[nextIndex][1]);
            
            if (advanceIndex(loopType))
            {
                // After a wrap, bounce or stop, the targetScale that advanceIndex chose is kept
                // once, and the flag is cleared for the next arrival.
                if (!skipNextLerp)
                {
                    targetScale = speeds[Math.min(prevIndex, nextIndex)];
                }
                else
                {
                    skipNextLerp = false;
                }
                
                offset = GeometryUtil.directionFromCoords(position.x, position.y, vertices[nextIndex][0], vertices[nextIndex][1]);
            }
            else
            {
                offset.x = 0f;
                offset.y = 0f;
            }
            
            applyLerp(velocity);
        }
        else
        {
            applyLerp(velocity);
        }
        
        return velocity;
    }
    
    /**
     * Steps scale toward targetScale by lerpStep and rebuilds the velocity components from offset,
     * so the speed changes while the direction stays the same.
     */
    private void applyLerp(Vector32 velocity)
    {
        scale = GeometryUtil.lerp(scale, targetScale, lerpStep);
        velocity.x = scale * offset.x;
        velocity.y = scale * offset.y;
    }
    
    /**
     * Moves to the next segment once a vertex is reached, and returns false only when loop type 2
     * meets an end. Each end case sets targetScale to speeds[length - 2] and sets skipNextLerp;
     * every case except type 2 with stopOnEdge also calls owner.resetChildren.
     */
    private boolean advanceIndex(int loopType)
    {
        boolean stopped = false;
        
        switch (loopType)
        {
            // Java's % keeps the sign of its left operand, so a result of -1 is mapped to the last
            // vertex. Exactly one of the two checks fires on a wrap; for example, with 4 vertices
            // moving +1 from 3, next = 0 and prev = -1, which becomes 3.
            case 0:
                nextIndex = (nextIndex + direction) % vertices.length;
                if (nextIndex < 0)
                {
                    nextIndex = vertices.length - 1;
                    owner.resetChildren();
                    skipNextLerp = true;
                    targetScale = speeds[vertices.length - 2];
                }
                
                prevIndex = (nextIndex - direction) % vertices.length;
                if (prevIndex < 0)
                {
                    prevIndex = vertices.length - 1;
                    owner.resetChildren();
                    skipNextLerp = true;
                    targetScale = speeds[vertices.length - 2];
                }
                break;
            
            // Example with 4 vertices, prev 2, next 3 and direction +1: next becomes 4, so
            // direction flips to -1, the indices swap to next 2 and prev 4, and prev is then
            // recomputed as (2 + 1) % 4 = 3.
            case 1:
                nextIndex += direction;
                
                if (nextIndex >= vertices.length || nextIndex < 0)
                {
                    direction = -direction;
                    int temp = nextIndex;
                    nextIndex = prevIndex;
                    prevIndex = temp;
                    owner.resetChildren();
                    targetScale = speeds[vertices.length - 2];
                    skipNextLerp = true;
                }
                
                prevIndex = (nextIndex - direction) % vertices.length;
                break;
            
            case 2:
                // Without stopOnEdge the indices advance and are clamped at an end, to 0 or to
                // length - 2, with both indices equal; with stopOnEdge nothing moves at an end,
                // and otherwise only nextIndex advances.
                if (!owner.stopOnEdge)
                {
                    nextIndex += direction;
                    prevIndex = nextIndex - direction;
                    
                    if (nextIndex < 0)
                    {
                        prevIndex = nextIndex = 0;
                        owner.resetChildren();
                        targetScale = speeds[vertices.length - 2];
                        skipNextLerp = true;
                        stopped = true;
                    }
                    else if (nextIndex >= vertices.length)
                    {
                        prevIndex = nextIndex = vertices.length - 2;
                        owner.resetChildren();
                        targetScale = speeds[vertices.length - 2];
                        skipNextLerp = true;
                        stopped = true;
                    }
                }
                else
                {
                    int next = nextIndex + direction;
                    
                    if (next < 0)
                    {
                        targetScale = speeds[vertices.length - 2];
                        skipNextLerp = true;
                        stopped = true;
                    }
                    else if (next >= vertices.length)
                    {
                        targetScale = speeds[vertices.length - 2];
                        skipNextLerp = true;
                        stopped = true;
                    }
                    else
                    {
                        nextIndex += direction;
                    }
                }
        }
        
        return !stopped;
    }
    
    /**
     * Draws only when DebugManager.collisionsAndPaths is set, shifting points by offset. A looped
     * path also draws the segment from the last vertex back to the first. Two of the drawing
     * values are 100 + 10 * segment speed, so speed 2 gives 120.
     */
    public void draw(PolygonSpriteBatch spriteBatch, Vector32 offset)
    {
        if (!DebugManager.collisionsAndPaths)
            return;
        
        if (looped)
        {
            for (int i = 0; i < vertices.length; i++)
            {
                Bitmap.drawLine(spriteBatch, vertices[i][0] - offset.x, vertices[i][1] - offset.y,
                        vertices[(i + 1) % vertices.length][0] - offset.x, vertices[(i + 1) % vertices.length][1] - offset.y,
                        3, (int) (100f + 10f * speeds[Math.min(i, (i + 1) % vertices.length)]), (int) (100f + 10f * speeds[Math.min(i, (i + 1) % vertices.length)]), 0, 255);
            }
        }
        else
        {
            for (int i = 0; i < vertices.length - 1; i++)
            {
                Bitmap.drawLine(spriteBatch, vertices[i][0] - offset.x, vertices[i][1] - offset.y,
                        vertices[(i + 1) % vertices.length][0] - offset.x, vertices[(i + 1) % vertices.length][1] - offset.y,
                        3, (int) (100f + 10f * speeds[Math.min(i, (i + 1) % vertices.length)]), (int) (100f + 10f * speeds[Math.min(i, (i + 1) % vertices.length)]), 0, 255);
            }
        }
    }
    
    /**
     * Flips direction and swaps the indices, so the owner heads back toward the vertex it came
     * from. It returns a new velocity along prev to next, scaled by that segment's speed, which
     * the caller must assign. When the indices are equal, as after the case 2 clamp, prev becomes
     * the last vertex instead.
     */
    public Vector32 reverse()
    {
        int temp = nextIndex;
        direction = -direction;
        
        if (nextIndex == prevIndex)
        {
            prevIndex = vertices.length - 1;
        }
        else
        {
            nextIndex = prevIndex;
            prevIndex = temp;
        }
        
        Vector32 velocity = GeometryUtil.directionBetween(new Vector32(vertices[prevIndex][0], vertices[prevIndex][1]), new Vector32(vertices[nextIndex][0], vertices[nextIndex][1]));
        velocity.x = speeds[Math.min(prevIndex, nextIndex)] * velocity.x;
        velocity.y = speeds[Math.min(prevIndex, nextIndex)] * velocity.y;
        return velocity;
    }
    
    /**
     * With stopOnEdge and a changed direction, nextIndex steps one vertex in the new direction
     * with wraparound and prev is recomputed from it. Otherwise the indices swap as in reverse,
     * even when the direction is unchanged. Either way, updateOwnerPoint then rebuilds the owner's
     * velocity.
     */
    public void setDirection(int direction)
    {
        if (owner.stopOnEdge)
        {
            if (this.direction != direction)
            {
                this.direction = direction;
                nextIndex = (nextIndex + this.direction) % vertices.length;
                
                if (nextIndex < 0)
                {
                    nextIndex = vertices.length - 1;
                    targetScale = speeds[vertices.length - 2];
                }
                
                prevIndex = (nextIndex - this.direction) % vertices.length;
                
                if (prevIndex < 0)
                {
                    prevIndex = vertices.length - 1;
                    targetScale = speeds[vertices.length - 2];
                }
            }
        }
        else
        {
            int temp = nextIndex;
            this.direction = direction;
            if (nextIndex == prevIndex)
            {
                prevIndex = vertices.length - 1;
            }
            else
            {
                nextIndex = prevIndex;
                prevIndex = temp;
            }
        }
        
        updateOwnerPoint();
    }
    
    /**
     * Reverses only when the current segment runs against the requested direction along x or y;
     * for example, "left" reverses a segment whose next vertex has a larger x than prev. Matching
     * ignores case, and any other word does nothing.
     */
    public void steer(String direction)
    {
        if (direction.equalsIgnoreCase("left"))
        {
            if (vertices[nextIndex][0] > vertices[prevIndex][0])
                owner.velocity = reverse();
        }
        else if (direction.equalsIgnoreCase("right"))
        {
            if (vertices[nextIndex][0] < vertices[prevIndex][0])
                owner.velocity = reverse();
        }
        else if (direction.equalsIgnoreCase("up"))
        {
            if (vertices[nextIndex][1] > vertices[prevIndex][1])
                owner.velocity = reverse();
        }
        else if (direction.equalsIgnoreCase("down"))
        {
            if (vertices[nextIndex][1] < vertices[prevIndex][1])
                owner.velocity = reverse();
        }
    }
    
    /**
     * Puts the owner back on the vertex where startAt began and restores both saved indices before
     * its velocity is recomputed.
     */
    public void restore()
    {
        owner.position.x = vertices[savedPrevIndex][0];
        owner.position.y = vertices[savedPrevIndex][1];
        prevIndex = savedPrevIndex;
        nextIndex = savedNextIndex;
        updateOwnerPoint();
    }
    
    /**
     * Points the owner's velocity from its current position at vertices[nextIndex], scaled by the
     * current segment's speed, which is speeds[0] whenever either index is 0.
     */
    public void updateOwnerPoint()
    {
        owner.velocity = GeometryUtil.directionBetween(owner.position, new Vector32(vertices[nextIndex][0], vertices[nextIndex][1]));
        
        if (prevIndex > 0 && nextIndex > 0)
        {
            owner.velocity.x = speeds[Math.min(prevIndex, nextIndex)] * owner.velocity.x;
            owner.velocity.y = speeds[Math.min(prevIndex, nextIndex)] * owner.velocity.y;
        }
        else
        {
            owner.velocity.x = speeds[0] * owner.velocity.x;
            owner.velocity.y = speeds[0] * owner.velocity.y;
        }
    }
    
    @Override
    public String toString()
    {
        return this.name + " belonging to " + this.owner;
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        // Prints a line when the garbage collector finalizes this path.
        super.finalize();
        System.out.println("GC PATH :" + this);
    }
}
