/*
 * Static helpers for turning map text into arrays and maps, and for 2D geometry in degrees. The
 * string splitters build their parts in one shared list and copy them into a new array, and
 * parseAttributes names positional fields from four tables that initAttributeNames fills. Hull
 * walking copies an edge list, finds its two open ends and follows edges to put polygon points in
 * path order. The rest is standalone math: interpolation, rotation and scale about a centre,
 * point-in-polygon, segment intersection, winding and area.
 */
package com.taltavik.entity;

import com.taltavik.collider.PolygonCollider2;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;

public class GeometryUtil {

    /**
     * One shared list for every caller; getStringPool empties it on each call, so the splitters
     * copy its contents out before returning.
     */
    private static ObjectList<String> stringPool = new ObjectList<String>();
    private static MapWrapper<Object, Object> objectPool = new MapWrapper<Object, Object>();
    /**
     * Field-position to field-name tables, null until initAttributeNames runs; while null,
     * parseAttributes falls back to key/value parsing even for sets 1 to 4.
     */
    private static MapWrapper<Integer, String> attributeNamesSet1, attributeNamesSet2, attributeNamesSet3, attributeNamesSet4;

    /**
     * Must run before parseAttributes is asked for sets 1 to 4. Each table is keyed from 0 in
     * input order, so set 1 maps the fourth field (index 3) to "rotation" while set 2 maps it to
     * "bounds".
     */
    public static void initAttributeNames() {

        attributeNamesSet1 = new MapWrapper<Integer, String>();
        attributeNamesSet2 = new MapWrapper<Integer, String>();
        attributeNamesSet3 = new MapWrapper<Integer, String>();
        attributeNamesSet4 = new MapWrapper<Integer, String>();

        int index = 0;
        attributeNamesSet1.put(index++, "type");
        attributeNamesSet1.put(index++, "name");
        attributeNamesSet1.put(index++, "position");
        attributeNamesSet1.put(index++, "rotation");
        attributeNamesSet1.put(index++, "scale");
        attributeNamesSet1.put(index++, "bounds");
        attributeNamesSet1.put(index++, "attributes");

        index = 0;
        attributeNamesSet2.put(index++, "type");
        attributeNamesSet2.put(index++, "name");
        attributeNamesSet2.put(index++, "position");
        attributeNamesSet2.put(index++, "bounds");
        attributeNamesSet2.put(index++, "vertices");
        attributeNamesSet2.put(index++, "triangles");
        attributeNamesSet2.put(index++, "uvs");
        attributeNamesSet2.put(index++, "texture");
        attributeNamesSet2.put(index++, "attributes");

        index = 0;
        attributeNamesSet3.put(index++, "type");
        attributeNamesSet3.put(index++, "name");
        attributeNamesSet3.put(index++, "position");
        attributeNamesSet3.put(index++, "rotation");
        attributeNamesSet3.put(index++, "scale");
        attributeNamesSet3.put(index++, "texture");
        attributeNamesSet3.put(index++, "attributes");
        attributeNamesSet3.put(index++, "bounds");

        index = 0;
        attributeNamesSet4.put(index++, "type");
        attributeNamesSet4.put(index++, "name");
        attributeNamesSet4.put(index++, "position");
        attributeNamesSet4.put(index++, "bounds");
        attributeNamesSet4.put(index++, "vertices");
        attributeNamesSet4.put(index++, "edges");
        attributeNamesSet4.put(index++, "attributes");
    }

    /**
     * Hands back the same cleared instance each time, so a list from an earlier call is emptied by
     * the next one.
     */
    public static ObjectList<String> getStringPool() {
        stringPool.clear();
        return stringPool;
    }

    /**
     * Same sharing as the string pool: the map returned by buildMeshFromHull is cleared by the
     * next call to this method.
     */
    public static MapWrapper<Object, Object> getObjectPool() {
        objectPool.clear();
        return objectPool;
    }

    /**
     * The new array is longer by howMuch with the old elements at the front and null in the extra
     * slots; howMuch must not be negative, since a shorter target makes arraycopy throw.
     */
    public static Object[] growObjectArray(Object[] array, int howMuch) {
        Object[] o = new Object[array.length + howMuch];
        System.arraycopy(array, 0, o, 0, array.length);
        return o;
    }

    /**
     * Same growth as growObjectArray, with the extra slots set to 0.
     */
    public static int[] growIntArray(int[] array, int howMuch) {
        int[] o = new int[array.length + howMuch];
        System.arraycopy(array, 0, o, 0, array.length);
        return o;
    }

    //==== MATH ====//

    /**
     * Linear Interpolation between two values
     */
    public static float lerp(float startValue, float endValue, float interpolant) {
        // Example: lerp(10, 20, 0.25) gives 12.5. The interpolant is not clamped, so 1.5 gives 25.
        return startValue + ((endValue - startValue) * interpolant);
    }

    /**
     * Interpolation between two angles that wrap around 360 degrees
     */
    public static float lerpAngle(float a, float b, float interpolant) {
        // Shortest signed difference, for inputs in 0..360. Example a=350, b=10: (10-350+540)%360
        // = 200, minus 180 gives 20. With interpolant 0.5 the result is (10+350+360)%360 = 0, so
        // it wraps through 0 rather than sweeping back 340 degrees.
        float difference = ((b - a + 360 + 180) % 360) - 180;
        return (difference * interpolant + a + 360) % 360;
    }

    /**
     * Linear Interpolation between to value with checking
     * and snapping value rounded to zero when small enough
     */
    public static float snapSmallToZero(float a, float interpolant) {
        // Moves a toward 0 by the interpolant fraction, then zeroes anything under 0.3 in size.
        // Example: a=1, interpolant 0.75 gives 0.25, which becomes 0; a=2, interpolant 0.5 stays
        // 1.
        float result = lerp(a, 0, interpolant);
        float threshold = 0.3f;

        if (Math.abs(result) < threshold)
            result = 0;

        return result;
    }

    /**
     * Clamps one value between a max and min
     */
    public static float clamp(float min, float max, float value) {
        // Argument order is min, max, then value. The min test runs first, so if min exceeds max a
        // value below min still returns min.
        if (value < min)
            return min;
        else if (value > max)
            return max;
        else return value;
    }

    public static float sinDegrees(float degrees) {
        return (float) Math.sin(Math.toRadians(degrees));
    }

    public static float cosDegrees(float degrees) {
        return (float) Math.cos(Math.toRadians(degrees));
    }

    /**
     * Takes x first and hands atan2 (y, x), giving degrees in -180..180 from the +x axis; (0, 1)
     * gives 90.
     */
    public static float atan2Degrees(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Whole turns are subtracted or added through int truncation. Examples: 725 becomes 5, -30
     * becomes -30 + 1*360 = 330, and -360 becomes 360, which the check below turns into 0 so the
     * result stays in 0..360 exclusive.
     */
    public static float normalizeAngle(float angle) {
        float newAngle = angle;

        if (newAngle >= 360)
            newAngle -= (int) (newAngle / 360) * 360;

        if (newAngle < 0) {
            newAngle += (int) ((-newAngle / 360) + 1) * 360;

            if (newAngle == 360) newAngle = 0;
        }

        return newAngle;
    }

    /**
     * Crossing-number test on the polygon shifted by deltaX, deltaY: each edge that spans the
     * horizontal line through y and meets it to the right of x flips the result, so an odd count
     * means inside. The half-open span test skips horizontal edges, which also keeps the division
     * off a zero height.
     */
    public static boolean isPointInPolygon(float x, float y, Vector32[] verts, float deltaX, float deltaY) {
        int nVerts = verts.length;
        boolean c = false;
        int j = nVerts - 1;

        for (int i = 0; i < nVerts; j = i++) {
            float yiNew = verts[i].y + deltaY, yjNew = verts[j].y + deltaY;
            float xiNew = verts[i].x + deltaX, xjNew = verts[j].x + deltaX;


            if (((yiNew <= y && y < yjNew) ||
                    (yjNew <= y && y < yiNew)) &&
                    x < (xjNew - xiNew) * (y - yiNew) / (yjNew - yiNew) + xiNew) {
                // A plain toggle, the same as c = !c.
                if (!c) {
                    c = true;
                } else {
                    c = false;
                }
            }
        }
        return c;
    }

    /**
     * Rotation about the centre by angle degrees; with y pointing up it turns clockwise. Example:
     * vertex (1, 0) about the origin at 90 degrees gives x = 0 here and y = -1 from rotatedY.
     */
    public static float rotatedX(float rotCenterX, float rotCenterY, float vertX, float vertY, float angle) {
        return (vertX - rotCenterX) * cosDegrees(angle) + rotCenterX +
                (vertY - rotCenterY) * sinDegrees(angle);
    }

    public static float rotatedY(float rotCenterX, float rotCenterY, float vertX, float vertY, float angle) {
        return rotCenterY - (vertX - rotCenterX) * sinDegrees(angle) +
                (vertY - rotCenterY) * cosDegrees(angle);
    }

    /**
     * Same rotation as rotatedX but with sine and cosine passed in, so a caller moving many points
     * computes the trig once; no scale factor is applied.
     */
    public static float scaledRotatedX(float rotCenterX, float rotCenterY, float vertX, float vertY, float sin_angle, float cos_angle) {
        return (vertX - rotCenterX) * cos_angle + rotCenterX +
                (vertY - rotCenterY) * sin_angle;
    }

    public static float scaledRotatedY(float rotCenterX, float rotCenterY, float vertX, float vertY, float sin_angle, float cos_angle) {
        return rotCenterY - (vertX - rotCenterX) * sin_angle +
                (vertY - rotCenterY) * cos_angle;
    }

    /**
     * Scales the offset from the centre by scaleX and scaleY, then rotates it as rotatedX does.
     * Example: vertex (2, 0) about the origin with scaleX 2 at 0 degrees gives x = 4.
     */
    public static float transformX(float rotCenterX, float rotCenterY, float vertX, float vertY, float angle, float scaleX, float scaleY) {
        return (vertX - rotCenterX) * scaleX * cosDegrees(angle) + rotCenterX +
                (vertY - rotCenterY) * scaleY * sinDegrees(angle);
    }
    public static float transformY(float rotCenterX, float rotCenterY, float vertX, float vertY, float angle, float scaleX, float scaleY) {
        return rotCenterY - (vertX - rotCenterX) * scaleX * sinDegrees(angle) +
                (vertY - rotCenterY) * scaleY * cosDegrees(angle);
    }

    /**
     * Same as transformX and transformY with sine and cosine supplied by the caller.
     */
    public static float transformXAxes(float rotCenterX, float rotCenterY, float vertX, float vertY, float sin_angle, float cos_angle, float scaleX, float scaleY) {
        return (vertX - rotCenterX) * scaleX * cos_angle + rotCenterX +
                (vertY - rotCenterY) * scaleY * sin_angle;
    }

    public static float transformYAxes(float rotCenterX, float rotCenterY, float vertX, float vertY, float sin_angle, float cos_angle, float scaleX, float scaleY) {
        return rotCenterY - (vertX - rotCenterX) * scaleX * sin_angle +
                (vertY - rotCenterY) * scaleY * cos_angle;
    }

    /**
     * Negated direction in degrees from point 1 to point 2: (0,0) to (0,1) gives -90, which is the
     * clockwise convention rotatedX and rotatedY use.
     */
    public static double angleOfVector(float x1, float y1, float x2, float y2) {
        float angle;
        angle = atan2Degrees(x2 - x1, y2 - y1);
        return -angle;
    }

    /**
     * Cuts at each first delimiter in turn, keeping empty fields: "a,,b" gives ["a", "", "b"] and
     * a trailing delimiter adds a final "". The shared pool is cleared first and copied into a new
     * array, so the result outlives later calls.
     */
    public static String[] splitString(String string, String delimiter) {
        ObjectList<String> sl = getStringPool();
        while (string.indexOf(delimiter) != -1) {
            sl.add(string.substring(0, string.indexOf(delimiter)));
            string = string.substring(string.indexOf(delimiter) + delimiter.length());
        }
        sl.add(string);

        int size = sl.size();
        String[] sa = new String[size];
        for (int i = 0; i < size; i++)
            sa[i] = sl.get(i);
        return sa;
    }

    /*split the string and convert it into array of floats*/
    public static float[] splitToFloats(String string, String delimiter) {
        ObjectList<String> stringList = getStringPool();
        while (string.indexOf(delimiter) != -1) {
            stringList.add(string.substring(0, string.indexOf(delimiter)));
            string = string.substring(string.indexOf(delimiter) + delimiter.length());
        }
        stringList.add(string);

        int size = stringList.size();
        float[] floatArray = new float[size];

        for (int i = 0; i < size; i++) {
            // Float.parseFloat ignores surrounding spaces, so "1, 2" parses, but an empty field
            // such as the end of "1,2," throws NumberFormatException.
            floatArray[i] = Float.parseFloat(stringList.get(i));
        }
        return floatArray;
    }

    /**
     * Removes every bracket or parenthesis anywhere in the text before splitting on commas: "(1.5,
     * [2])" gives [1.5, 2.0].
     */
    public static float[] parseFloatArray(String str) {
        str = str.replace("(", "");
        str = str.replace(")", "");
        str = str.replace("[", "");
        str = str.replace("]", "");

        float[] token = GeometryUtil.splitToFloats(str, ",");
        return token;
    }

    /**
     * Each row is parsed on its own, so rows may differ in length.
     */
    public static float[][] parseFloatMatrix(String[] data) {
        float[][] floatMatrix = new float[data.length][];

        for (int i = 0, dataLength = floatMatrix.length; i < dataLength; i++) {
            floatMatrix[i] = GeometryUtil.parseFloatArray(data[i]);
        }

        return floatMatrix;
    }

    /**
     * Only entries that split into exactly two parts are kept, trimmed; "k:a:b" with delimiter ":"
     * yields three parts and is dropped.
     */
    public static MapWrapper<String, String> parseKeyValues(String[] inputData, String delimiter) {
        MapWrapper<String, String> keyValues = new MapWrapper<String, String>();
        for (String data : inputData) {
            String[] dataString = splitString(data, delimiter);
            if (dataString.length == 2)
                keyValues.put(dataString[0].trim(), dataString[1].trim());
        }
        return keyValues;
    }

    /**
     * For sets 1 to 4, field i is named by position and its value is the trimmed text after the
     * first colon; a field with no colon keeps its whole text, since indexOf gives -1 and the
     * substring starts at 0. Any other set number parses "key delimiter value" pairs the way
     * parseKeyValues does.
     */
    public static MapWrapper<String, String> parseAttributes(String[] inputData, String delimiter, int set) {
        MapWrapper<String, String> keyValues = new MapWrapper<String, String>();

        MapWrapper<Integer, String> attributeSet = null;
        if (set == 1) {
            attributeSet = attributeNamesSet1;
        } else if (set == 2) {
            attributeSet = attributeNamesSet2;
        } else if (set == 3) {
            attributeSet = attributeNamesSet3;
        } else if (set == 4) {
            attributeSet = attributeNamesSet4;
        }

        if (attributeSet != null) {
            for (int i = 0; i < inputData.length; i++) {
                String value = inputData[i];
                keyValues.put(attributeSet.get(i), value.substring(value.indexOf(":") + 1).trim());
            }
        } else {
            for (String data : inputData) {
                String[] dataString = splitString(data, delimiter);
                if (dataString.length == 2)
                    keyValues.put(dataString[0].trim(), dataString[1].trim());
            }
        }
        return keyValues;
    }

    public static int[] parseIntArray(String[] data) {
        int[] array = new int[data.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = Integer.parseInt(data[i]);
        }

        return array;
    }

    /**
     * Treats each hull row as an edge holding two vertex indices as floats and walks that open
     * path to reorder the polygon's points. It starts at the end vertex with the smaller x,
     * records each point and its original index, and stops early if no unused edge remains,
     * leaving the remaining verts rows at {0, 0} and indices at 0. The verts rows are the
     * polygon's own arrays, and the result lives in the shared object pool.
     */
    public static MapWrapper<Object, Object> buildMeshFromHull(float[][] polygon, float[][] hull) {
        int[] indices = new int[polygon.length];
        float[][] verts = new float[polygon.length][2];
        float[][] verticesList = new float[hull.length][2];
        // The walk marks used edges in place, so it works on a copy and leaves the caller's hull
        // unchanged.
        for (int i = 0; i < hull.length; i++) {
            verticesList[i][0] = hull[i][0];
            verticesList [i][1] = hull[i][1];
        }

        int[] endVertices = findHullEndpoints(verticesList);

        int firstVertex = endVertices[1];
        // The endpoint with the smaller polygon x starts the walk; on a tie the second endpoint
        // found is used.
        if (polygon[endVertices[0]][0] < polygon[endVertices[1]][0]) {
            firstVertex = endVertices[0];
        }

        int currentVertex = firstVertex;
        for (int i = 0; i < polygon.length; i++) {
            verts[i] = polygon[currentVertex];
            indices[i] = currentVertex;
            float[] nextEdge = findEdgeWithIndex(verticesList, currentVertex);

            if (nextEdge == null)
                break;

            // Steps to the far end of the edge just found.
            if (nextEdge[0] == currentVertex)
                currentVertex = (int) nextEdge[1];
            else
                currentVertex = (int) nextEdge[0];

            // Marks the edge as used so findEdgeWithIndex skips it and the walk cannot turn back
            // along it.
            nextEdge[0] = -99;
        }

        MapWrapper<Object, Object> meshWrapper = getObjectPool();
        meshWrapper.put("verts", verts);
        meshWrapper.put("indices", indices);
        return meshWrapper;
    }

    /**
     * The same edge walk as buildMeshFromHull, returning only the reordered points, with rows left
     * at {0, 0} if it stops early.
     */
    public static float[][] convexHullVertices(float[][] polygon, float[][] hull) {
        float[][] verts = new float[polygon.length][2];
        float[][] verticesList = new float[hull.length][2];
        for (int i = 0; i < hull.length; i++) {
            verticesList[i][0] = hull[i][0];
            verticesList [i][1] = hull[i][1];
        }

        int[] endVertices = findHullEndpoints(verticesList);

        int firstVertex = endVertices[1];
        if (polygon[endVertices[0]][0] < polygon[endVertices[1]][0]) {
            firstVertex = endVertices[0];
        }

        int currentVertex = firstVertex;
        for (int i = 0; i < polygon.length; i++) {
            verts[i] = polygon[currentVertex];
            float[] nextEdge = findEdgeWithIndex(verticesList, currentVertex);

            if (nextEdge == null)
                break;

            if (nextEdge[0] == currentVertex)
                currentVertex = (int) nextEdge[1];
            else
                currentVertex = (int) nextEdge[0];

            nextEdge[0] = -99;
        }
        return verts;
    }

    /**
     * Returns the first edge not marked with -99 that touches the given vertex, or null when none
     * is left, which ends a walk.
     */
    private static float[] findEdgeWithIndex(float[][] verticesList, int index) {
        float[] foundEdge = null;

        for (float[] edge : verticesList) {
            if ((int) edge[0] != -99 && (edge[0] == index || edge[1] == index)) {
                foundEdge = edge;
                break;
            }
        }

        return foundEdge;
    }

    /**
     * Returns the first two vertex indices that touch exactly one edge, the open ends of the path.
     * The scan runs up to the edge count inclusive because n edges in an open path join n+1
     * vertices. Example: edges (0,1),(1,2) give counts 1, 2, 1 and the result [0, 2]. For a closed
     * loop no vertex counts 1 and both entries stay 0.
     */
    private static int[] findHullEndpoints(float[][] verticesList) {
        int foundEndpoints = 0;
        int[] endVertices = new int[2];

        int vertexIndex = 0;
        do {
            int count = 0;
            for (float[] edge : verticesList) {
                if (edge[0] == vertexIndex || edge[1] == vertexIndex) {
                    count++;

                    // Two edges already rule the vertex out as an end, so counting stops there.
                    if (count > 1) {
                        break;
                    }
                }
            }

            if (count == 1) {
                endVertices[foundEndpoints] = vertexIndex;
                foundEndpoints++;
                if (foundEndpoints == 2)
                    break;
            }

            vertexIndex++;
        } while (vertexIndex <= verticesList.length);

        return endVertices;
    }


    public static float distance(Vector32 a, Vector32 b) {
        return distance(a.x, a.y, b.x, b.y);
    }


    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Skips the square root, for comparing distances only; the order of results matches distance.
     */
    public static float distanceSquared(float originX, float originY, float targetX, float targetY) {
        return (originX - targetX) * (originX - targetX) + (originY - targetY) * (originY - targetY);
    }

    public static float distanceSquared(Vector32 a, Vector32 b) {
        return distanceSquared(a.x, a.y, b.x, b.y);
    }


    /**
     * The first element wins a tie because the test is strict: for [1, 4, 6] and 5 it returns 4.
     * An empty array throws on array[0].
     */
    public static float nearestValue(float[] array, float value) {
        int nearestIndex = 0;
        float distance = Math.abs(value - array[0]);

        for (int i = 1; i < array.length; i++) {
            float d = Math.abs(value - array[i]);
            if (d < distance) {
                nearestIndex = i;
                distance = d;
            }
        }

        return array[nearestIndex];
    }

    /**
     * Moves by step toward the target and clamps on overshoot. Example: 0 toward 1 by 0.3 gives
     * 0.3, while 0.9 toward 1 by 0.3 would reach 1.2 and returns 1.
     */
    public static float moveTowards(float value, float targetValue, float step) {
        if (value == targetValue) {
            return value;
        } else {
            float dir = (targetValue - value); // must be positive or negative
            if (dir < 0) {
                dir = -1f;
            } else {
                dir = 1f;
            }
            value = value + step * dir; // may go past target
            if ((dir == 1 && value >= targetValue)
                    || (dir == -1 && value <= targetValue)) {
                value = targetValue; // prevent oscillation
            }
            return value;
        }
    }

    /**
     * Zero counts as positive here and returns 1; signOrZero below returns 0 for it.
     */
    public static int signOf(float x) {
        if (x < 0)
            return -1;
        else
            return 1;
    }

    public static int signOrZero(float x) {
        if (x < 0)
            return -1;
        else if (x > 0)
            return 1;
        else
            return 0;
    }

    /**
     * Rotates the two unit axes once, giving (cos, -sin) for x and (sin, cos) for y, then builds
     * each output point from its offset to the centre, the same clockwise turn as rotatedX and
     * rotatedY. Output must hold at least as many Vector32 objects as the input; it may be the
     * input array, since each point is read before it is written.
     */
    public static void rotatePointsAround(Vector32 center, Vector32[] inputPoints, float angle, Vector32[] output) {
        float sin_angle = sinDegrees(angle);
        float cos_angle = cosDegrees(angle);

        float ax = scaledRotatedX(0, 0, 1, 0, sin_angle, cos_angle);
        float ay = scaledRotatedY(0, 0, 1, 0, sin_angle, cos_angle);

        float bx = scaledRotatedX(0, 0, 0, 1, sin_angle, cos_angle);
        float by = scaledRotatedY(0, 0, 0, 1, sin_angle, cos_angle);

        for (int i = 0; i < inputPoints.length; i++) {
            float x = inputPoints[i].x - center.x;
            float y = inputPoints[i].y - center.y;
            output[i].x = (ax * x) + (bx * y) + center.x;
            output[i].y = (ay * x) + (by * y) + center.y;
        }
    }

    public static void rotatePoints(Vector32[] inputPoints, float angle, Vector32[] output) {
        rotatePointsAround(Vector32.ZERO, inputPoints, angle, output);
    }

    /**
     * Returns a new unit vector; equal points give a zero length and NaN components.
     */
    public static Vector32 directionBetween(Vector32 a, Vector32 b) {
        Vector32 direction = new Vector32();
        direction.x = b.x - a.x;
        direction.y = b.y - a.y;

        float magnitude = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.x = direction.x / magnitude;
        direction.y = direction.y / magnitude;

        return direction;
    }

    /**
     * Same as directionBetween from raw coordinates, with NaN components when the points coincide.
     */
    public static Vector32 directionFromCoords(float x1, float y1, float x2, float y2) {
        Vector32 direction = new Vector32();
        direction.x = x2 - x1;
        direction.y = y2 - y1;

        float magnitude = (float) Math.sqrt(direction.x * direction.x + direction.y * direction.y);
        direction.x = direction.x / magnitude;
        direction.y = direction.y / magnitude;

        return direction;
    }

    /**
     * Compares squared distances to each row's first two values; the first row wins a tie, and an
     * empty list returns 0.
     */
    public static int nearestIndex(float[][] verticesList, Vector32 point) {

        int nearestIndex = 0;
        for (int i = 0; i < verticesList.length; i++) {
            Vector32 p1 = new Vector32(verticesList[i][0], verticesList[i][1]);
            Vector32 p2 = new Vector32(verticesList[nearestIndex][0], verticesList[nearestIndex][1]);

            float d1 = distanceSquared(point, p1);
            float d2 = distanceSquared(point, p2);

            if (d1 < d2) {
                nearestIndex = i;
            }
        }

        return nearestIndex;
    }

    /**
     * Checks only that r lies in the bounding box of p and q, which means r is on the segment only
     * when the three are collinear; segmentsIntersect calls it only after orientation returns 0.
     */
    public static boolean isOnSegmentBox(Vector32 p, Vector32 q, Vector32 r) {
        if (r.x <= Math.max(p.x, q.x) && r.x >= Math.min(p.x, q.x) &&
                r.y <= Math.max(p.y, q.y) && r.y >= Math.min(p.y, q.y))
            return true;

        return false;
    }


    /**
     * Sign of the cross product of pq and qr: with y pointing up, 1 means a clockwise turn and 2
     * counter-clockwise. Example: p(0,0), q(1,0), r(1,-1) gives val 1, so 1.
     */
    public static int orientation(Vector32 p, Vector32 q, Vector32 r) {
        float val = (q.y - p.y) * (r.x - q.x) -
                (q.x - p.x) * (r.y - q.y);

        if (val == 0) return 0;  // colinear

        return (val > 0) ? 1 : 2; // clock or counterclock wise
    }

    public static boolean segmentsIntersect(Vector32 p1, Vector32 q1, Vector32 p2, Vector32 q2) {

        // The segments cross when each one's ends lie on opposite sides of the other; the
        // collinear touching cases follow.
        int o1 = orientation(p1, q1, p2);
        int o2 = orientation(p1, q1, q2);
        int o3 = orientation(p2, q2, p1);
        int o4 = orientation(p2, q2, q1);

        // General case
        if (o1 != o2 && o3 != o4)
            return true;

        // p1, q1 and p2 are colinear and p2 lies on segment p1q1
        if (o1 == 0 && isOnSegmentBox(p1, q1, p2)) return true;

        // p1, q1 and p2 are colinear and q2 lies on segment p1q1
        if (o2 == 0 && isOnSegmentBox(p1, q1, q2)) return true;

        // p2, q2 and p1 are colinear and p1 lies on segment p2q2
        if (o3 == 0 && isOnSegmentBox(p2, q2, p1)) return true;

        // p2, q2 and q1 are colinear and q1 lies on segment p2q2
        if (o4 == 0 && isOnSegmentBox(p2, q2, q1)) return true;

        return false; // Doesn't fall in any of the above cases
    }

    /**
     * Samples gridCount+1 evenly spaced vertical and horizontal lines across the polygon's min/max
     * extent and fails if any line crosses more than four edges. Example: a width of 10 and
     * gridCount 5 tests x at minX + 0, 2, up to 10.
     */
    public static boolean canFitGrid(PolygonCollider2 mainPolygon, int gridCount) {
        float boundsWidth = mainPolygon.maxX - mainPolygon.minX;
        float boundsHeight = mainPolygon.maxY - mainPolygon.minY;

        float incrementX = boundsWidth / gridCount;
        float incrementY = boundsHeight / gridCount;

        for (int i = 0; i <= gridCount; i++) {
            int xCrossings = countCrossingsX(mainPolygon, mainPolygon.minX + incrementX * i);
            int yCrossings = countCrossingsY(mainPolygon, mainPolygon.minY + incrementY * i);

            // The limit is 2 * 2 = 4 crossings per line.
            if (xCrossings > 2 * 2 || yCrossings > 2 * 2)
                return false;
        }

        return true;
    }

    /**
     * Counts edges, including the closing edge through the modulo, whose ends lie strictly on
     * opposite sides of y after adding position2[1]; an end exactly on the line does not count.
     */
    private static int countCrossingsY(PolygonCollider2 mainPolygon, float y) {
        int count = 0;

        for (int i = 0; i < mainPolygon.vertices.length; i++) {
            Vector32 a = mainPolygon.vertices[i];
            Vector32 b = mainPolygon.vertices[(i + 1) % mainPolygon.vertices.length];

            if ((a.y + mainPolygon.position2[1] < y && b.y + mainPolygon.position2[1] > y) ||
                    (a.y + mainPolygon.position2[1] > y && b.y + mainPolygon.position2[1] < y)) {
                count++;
            }
        }

        return count;
    }

    /**
     * The x-axis twin of countCrossingsY, offsetting by position2[0].
     */
    private static int countCrossingsX(PolygonCollider2 mainPolygon, float x) {
        int count = 0;

        for (int i = 0; i < mainPolygon.vertices.length; i++) {
            Vector32 a = mainPolygon.vertices[i];
            Vector32 b = mainPolygon.vertices[(i + 1) % mainPolygon.vertices.length];

            if ((a.x + mainPolygon.position2[0] < x && b.x + mainPolygon.position2[0] > x) ||
                    (a.x + mainPolygon.position2[0] > x && b.x + mainPolygon.position2[0] < x)) {
                count++;
            }
        }

        return count;
    }


    /**
     * Sums the sign of the turn at each run of three consecutive points and reports the majority:
     * mostly counter-clockwise with y up returns -1, mostly clockwise returns 1, a tie or
     * all-collinear returns 0, and so do fewer than three points. Example: square
     * (0,0),(1,0),(1,1),(0,1) turns +1 four times, so -1.
     */
    public static int polygonWinding(float[][] p) {
        int n = p.length;
        if (n < 3) return 0;

        int windingSum = 0;
        for (int i = 0; i < n; i++) {
            int j = (i + 1) % n;
            int k = (i + 2) % n;

            double z = (p[j][0] - p[i][0]) * (p[k][1] - p[j][1]);
            z -= (p[j][1] - p[i][1]) * (p[k][0] - p[j][0]);

            if (z < 0)
                windingSum--;
            else if (z > 0)
                windingSum++;
        }

        if (windingSum > 0) {
            return -1;
        } else if (windingSum < 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Shoelace area, made positive so winding does not matter; x and y must have the same length.
     * Example: unit square x=[0,1,1,0], y=[0,0,1,1] sums to -2, halved to -1, giving 1.
     */
    public static float polygonArea(float[] x, float[] y) {
        float area = 0;
        int j = x.length - 1;
        for (int i = 0; i < x.length; i++) {
            area += (x[j] + x[i]) * (y[j] - y[i]);
            j = i;
        }
        return Math.abs(area / 2);
    }

    /**
     * Adds the areas of triangles named by index triples in an interleaved vertex array, where
     * vertex k's x is at k*stride+positionOffset and y follows it. Example: stride 5 and offset 0
     * put vertex 2 at positions 10 and 11. The index count must be a multiple of 3.
     */
    public static float meshArea(float[] vertices, int stride, short[] triangleIndices, int positionOffset) {
        float area = 0;
        for (int i = 0; i < triangleIndices.length; i += 3) {
            area += polygonArea(
                    new float[]{
                            vertices[triangleIndices[i] * stride + positionOffset],
                            vertices[triangleIndices[i + 1] * stride + positionOffset],
                            vertices[triangleIndices[i + 2] * stride + positionOffset]
                    },
                    new float[]{
                            vertices[triangleIndices[i] * stride + positionOffset + 1],
                            vertices[triangleIndices[i + 1] * stride + positionOffset + 1],
                            vertices[triangleIndices[i + 2] * stride + positionOffset + 1]
                    });

        }
        return area;
    }

    /**
     * Smallest gap between two angles, in 0..180: 350 and 10 give 340, folded to 20.
     */
    public static float angleDifference(float angle1, float angle2) {
        float angle = Math.abs(angle2 - angle1) % 360;
        if (angle > 180) {
            angle = 360 - angle;
        }

        return angle;
    }

    /**
     * Case-insensitive substring test by upper-casing both strings.
     */
    public static boolean containsIgnoreCase(String a, String b) {
        return a.toUpperCase().contains(b.toUpperCase());
    }

    /**
     * Pairs keys and values by their position in the keys() and values() arrays, which must line
     * up entry for entry.
     */
    public static void copyAllEntries(MapWrapper<String, String> source, MapWrapper<String, String> target) {
        Object[] keys = source.keys();
        Object[] values = source.values();

        for (int i = 0, n = keys.length; i < n; i++)
            target.put((String) keys[i], (String) values[i]);
    }
}
