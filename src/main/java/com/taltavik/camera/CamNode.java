/*
 * Holds one camera configuration: position, zoom, scroll locks and modes, smoothing, offsets, hard
 * scroll limits and area flags such as bonus, boss, timer and music. The property constructor
 * reads a map node's string properties and marks each setting the node leaves out with -999, or
 * with 0 for the scroll locks. copyFrom then merges such a partial node into a live configuration
 * and overwrites only the values that were set. The copy constructor clones a full configuration
 * and falls back to fixed defaults when the source is missing. drawDebug and toString render the
 * current values for inspection.
 */
package com.taltavik.camera;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugLogger2;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.credits.GameScreen;

public class CamNode {
    /**
     * Camera node this configuration belongs to; dispose disposes it too, and copyFrom takes the
     * source's owner as it is.
     */
    public CameraNode owner;
    /**
     * -999 means unset; drawDebug skips it then, but copyFrom carries it over even when unset.
     */
    public int killPlayerWhenOutOfScreen = -999;
    /**
     * Set while dispose runs, so a nested call back into dispose (for example through owner)
     * returns at once.
     */
    boolean disposing = false;
    public Vector32 camPosition;
    /**
     * Stored inverted: a configured scale of 2 is kept as 0.5; -999 when unset.
     */
    public float camScale;
    /**
     * Stored inverted like camScale; when unset, copyFrom replaces it with the resulting camScale.
     */
    public float scaleMax;
    public boolean isTrapPlayerX, isTrapPlayerY;
    public byte lockScrollX, lockScrollY; //0: unset (do not override), -1: false, +1: true
    /**
     * Index into CameraNode.SCROLL_MODES, or -999 when unset.
     */
    public int scrollFunctionIndex;
    public float lerp;
    public float camOffsetX;
    public float camOffsetY;
    /**
     * Delay in frames at 60 per second; the property constructor only reads it when a scroll lock
     * is on.
     */
    public int lockDelayFrames;
    public int maxActivation;
    public boolean isBonusArea;
    public boolean isBossArea;
    public boolean continueMusic;
    public float offsetYBottom, offsetYTop;
    /**
     * Scroll bounds; -999 marks a side the node does not set.
     */
    public float hardLimitLeft, hardLimitRight, hardLimitTop, hardLimitBottom;
    public boolean ignoreLimits;
    /**
     * Countdown created when the node has a timer property; null otherwise.
     */
    public StopwatchTimer timer;
    public boolean keepAlive;

    /**
     * Returns a copy of the CamNode passed in
     *
     * @param o the CamNode to be copied
     */
    public CamNode(CamNode o) {
        // A null source throws NullPointerException at the first field access and lands in the
        // catch branch, which needs GameScreen.activeLevel to be set. Owner, timer, ignoreLimits
        // and keepAlive are not copied.
        try {
            // A new Vector32 is built, so the two nodes never hold the same position instance.
            camPosition = new Vector32(o.camPosition);
            camScale = o.camScale;
            scaleMax = o.scaleMax;
            isTrapPlayerX = o.isTrapPlayerX;
            isTrapPlayerY = o.isTrapPlayerY;
            lockScrollX = o.lockScrollX;
            lockScrollY = o.lockScrollY;
            scrollFunctionIndex = o.scrollFunctionIndex;
            lerp = o.lerp;
            camOffsetX = o.camOffsetX;
            camOffsetY = o.camOffsetY;
            lockDelayFrames = o.lockDelayFrames;
            maxActivation = o.maxActivation;
            isBonusArea = o.isBonusArea;
            isBossArea = o.isBossArea;
            continueMusic = o.continueMusic;
            killPlayerWhenOutOfScreen = o.killPlayerWhenOutOfScreen;
            offsetYBottom = o.offsetYBottom;
            offsetYTop = o.offsetYTop;
            hardLimitLeft = o.hardLimitLeft;
            hardLimitRight = o.hardLimitRight;
            hardLimitTop = o.hardLimitTop;
            hardLimitBottom = o.hardLimitBottom;
        } catch (NullPointerException npx) {
            DebugManager.logInfo("SETTING CAMNODE DEFAULT VALUES BECAUSE OF NULLPOINTER EXCEPTION");
            camPosition = new Vector32(GameScreen.activeLevel.position);
            camScale = 1f;
            scaleMax = 1f;
            isTrapPlayerX = false;
            isTrapPlayerY = false;
            // The locks take -1 (off) rather than the unset 0, and scale, lerp and offsets take
            // real values; maxActivation and killPlayerWhenOutOfScreen stay at -999.
            lockScrollX = -1;
            lockScrollY = -1;
            scrollFunctionIndex = 1;
            lerp = 0.1f;
            camOffsetX = 0.5f;
            camOffsetY = 0.7f;
            // Both vertical offsets follow camOffsetY, here 0.7.
            offsetYBottom = offsetYTop = camOffsetY;
            isBonusArea = false;
            isBossArea = false;
            continueMusic = false;
            lockDelayFrames = 0;
            maxActivation = -999;
            killPlayerWhenOutOfScreen = -999;
            // Limits fall back to the whole map's bounds.
            setDefaultLimits();
        }
    }

    /**
     * Create a CamNode from the properties of a map node
     *
     * @param node       the source node, used for its name in error messages
     * @param properties the properties from which required values are to be derived
     * @param viewSize   the position the hard limits are measured from
     */
    public CamNode(MapWrapper<String, String> node, MapWrapper<String, String> properties, Vector32 viewSize) {

        // Each optional property falls back to -999 (0 for scroll locks) so copyFrom can tell it
        // was absent; malformed numbers make Float.parseFloat or Integer.parseInt throw
        // NumberFormatException.
        if (properties.containsKey("scaleMax")) {
            scaleMax = Float.parseFloat(properties.get("scaleMax"));
            // A value below 1 is only logged; construction continues and the value is still
            // inverted, so 0.5 becomes 2.
            if (scaleMax < 1)
                DebugLogger2.error("Scale max cannot be less than 1 for " + node.get("name"));

            // Example: scaleMax 2 is stored as 0.5, the same inverted form camScale uses.
            scaleMax = 1f / scaleMax;
        } else {
            scaleMax = -999;
        }

        if (properties.containsKey("lockScrollX")) {
            // Any value other than exactly "true" counts as false (-1).
            lockScrollX = properties.get("lockScrollX").equals("true") ? (byte) 1 : (byte) -1;
        } else {
            lockScrollX = 0;
        }

        if (properties.containsKey("lockScrollY")) {
            lockScrollY = properties.get("lockScrollY").equals("true") ? (byte) 1 : (byte) -1;
        } else {
            lockScrollY = 0;
        }


        // When absent the trap flags stay false; X needs exactly "true" while Y accepts any case.
        if (properties.containsKey("isTrapPlayerX")) {
            isTrapPlayerX = properties.get("isTrapPlayerX").equals("true");
        }

        if (properties.containsKey("isTrapPlayerY")) {
            isTrapPlayerY = properties.get("isTrapPlayerY").equalsIgnoreCase("true");
        }

        String scrollFX = properties.get("scrollFunction");
        scrollFunctionIndex = -999;
        if (scrollFX != null) {
            // Case-insensitive linear search; the first matching mode wins.
            for (int i = 0; i < CameraNode.SCROLL_MODES.length; i++) {
                if (scrollFX.equalsIgnoreCase(CameraNode.SCROLL_MODES[i])) {
                    scrollFunctionIndex = i;
                    break;
                }
            }
            // An unknown name is logged and stays -999, so copyFrom leaves the live scroll
            // function alone.
            if (scrollFunctionIndex == -999) {
                DebugLogger2.error("Unrecognized scrollFunction " + scrollFX + " for " + node.get("name"));
            }
        }


        if (properties.containsKey("lerp")) {
            lerp = Float.parseFloat(properties.get("lerp"));
        } else {
            lerp = -999;
        }

        // getOrDefault with "-999" makes an absent offset parse to the unset marker.
        camOffsetX = Float.parseFloat(properties.getOrDefault("offsetX", "-999"));
        camOffsetY = Float.parseFloat(properties.getOrDefault("offsetY", "-999"));
        offsetYTop = Float.parseFloat(properties.getOrDefault("offsetY_top", "-999"));
        offsetYBottom = Float.parseFloat(properties.getOrDefault("offsetY_bottom", "-999"));


        ignoreLimits = Boolean.parseBoolean(properties.getOrDefault("ignoreLimits", "false"));

        // With ignoreLimits the map bounds replace any hardLimit_* properties.
        if (ignoreLimits)
            setDefaultLimits();
        else {

            hardLimitTop = Float.parseFloat(properties.getOrDefault("hardLimit_top", "-999"));
            hardLimitLeft = Float.parseFloat(properties.getOrDefault("hardLimit_left", "-999"));
            hardLimitBottom = Float.parseFloat(properties.getOrDefault("hardLimit_bottom", "-999"));
            hardLimitRight = Float.parseFloat(properties.getOrDefault("hardLimit_right", "-999"));

            // Limits are distances from viewSize: top and left subtract, bottom and right add.
            // With viewSize (1000, 500), hardLimit_top 200 gives 300 and hardLimit_bottom 200
            // gives 700. A limit written as -999 stays unset.
            if (hardLimitTop != -999f)
                hardLimitTop = viewSize.y - hardLimitTop;

            if (hardLimitBottom != -999f)
                hardLimitBottom = viewSize.y + hardLimitBottom;

            if (hardLimitRight != -999f)
                hardLimitRight = viewSize.x + hardLimitRight;
            if (hardLimitLeft != -999f)
                hardLimitLeft = viewSize.x - hardLimitLeft;
        }
        if (properties.containsKey("scale")) {
            // Inverted like scaleMax: scale 2 gives 0.5, and scale 0 gives float infinity.
            camScale = 1 / Float.parseFloat(properties.get("scale"));
        } else {
            camScale = -999;
        }

        if (properties.containsKey("maxActivation")) {
            // Parsed as a float then truncated, so "2.7" gives 2.
            maxActivation = (int) Float.parseFloat(properties.get("maxActivation"));
        } else {
            maxActivation = -999;
        }

        // lockDelay is in seconds and converted at 60 frames per second, so 0.5 gives 30 frames;
        // without an active lock the delay is always 0.
        if (lockScrollX == 1 || lockScrollY == 1) {
            if (properties.containsKey("lockDelay"))
                lockDelayFrames = (int) (Float.parseFloat(properties.get("lockDelay")) * 60f);
            else
                lockDelayFrames = 0;
        } else
            lockDelayFrames = 0;


        if (properties.containsKey("killPlayerWhenOutOfScreen")) {
            killPlayerWhenOutOfScreen = Integer.parseInt(properties.get("killPlayerWhenOutOfScreen"));
        } else {
            killPlayerWhenOutOfScreen = -999;
        }

        // These flags depend only on the key being present, so a value of "false" still sets them.
        isBonusArea = properties.containsKey("isBonusArea");

        isBossArea = properties.containsKey("isBossArea");

        continueMusic = properties.containsKey("continueMusic");

        if (properties.containsKey("timer")) {
            // Parsed as an int and handed to CountdownTimer unchanged.
            int val = Integer.parseInt(properties.get("timer"));
            timer = new CountdownTimer(val);
        } else {
            timer = null;
        }

        keepAlive = properties.containsKey("keepAlive");
    }

    public void dispose() {
        // The flag stops re-entry while owner and timer are disposed and is cleared at the end;
        // the fields are null by then, so a later call only runs the null checks.
        if (!disposing) {
            disposing = true;
            if (camPosition != null) {
                camPosition.dispose();
            }
            camPosition = null;
            if (owner != null) {
                owner.dispose();
            }
            owner = null;
            if (timer != null) {
                timer.dispose();
            }
            timer = null;
            disposing = false;
        }
    }

    /**
     * Uses the map bounds as the hard limits
     */
    void setDefaultLimits() {
        // Top takes the smaller y and bottom the larger, the same orientation as the constructor,
        // where bottom is viewSize.y plus the offset.
        BoundingBox bounds = MapManager.getInstance().getMapBoundsBox();
        hardLimitTop = bounds.getMinY();
        hardLimitLeft = bounds.getMinX();
        hardLimitBottom = bounds.getMaxY();
        hardLimitRight = bounds.getMaxX();
    }

    /**
     * Merges a partial configuration into this live one: values marked -999 (or 0 for scroll
     * locks) keep the current setting, everything else overwrites it.
     */
    public void copyFrom(CamNode newConfig) {
        if (newConfig == null)
            DebugLogger2.error("newConfig is null");

        // Coordinates are written into this node's existing camPosition, so anything holding that
        // vector sees the move; this node's camPosition must not be null.
        if (newConfig.camPosition != null) {
            camPosition.x = newConfig.camPosition.x;
            camPosition.y = newConfig.camPosition.y;
            camPosition.z = newConfig.camPosition.z;
        }

        if (newConfig.hardLimitTop != -999)
            hardLimitTop = newConfig.hardLimitTop;
        if (newConfig.hardLimitBottom != -999)
            hardLimitBottom = newConfig.hardLimitBottom;
        if (newConfig.hardLimitRight != -999)
            hardLimitRight = newConfig.hardLimitRight;
        if (newConfig.hardLimitLeft != -999)
            hardLimitLeft = newConfig.hardLimitLeft;

        if (newConfig.offsetYTop != -999)
            offsetYTop = newConfig.offsetYTop;

        if (newConfig.offsetYBottom != -999)
            offsetYBottom = newConfig.offsetYBottom;

        if (newConfig.camScale != -999)
            camScale = newConfig.camScale;

        // Runs after camScale is merged, so an unset scaleMax follows the new scale: current
        // camScale 1, incoming camScale 0.5 and scaleMax -999 give scaleMax 0.5.
        if (newConfig.scaleMax == -999)
            scaleMax = camScale;
        else
            scaleMax = newConfig.scaleMax;

        if (newConfig.lockScrollX != 0)
            lockScrollX = newConfig.lockScrollX;

        if (newConfig.lockScrollY != 0)
            lockScrollY = newConfig.lockScrollY;

        if (newConfig.scrollFunctionIndex != -999)
            scrollFunctionIndex = newConfig.scrollFunctionIndex;

        if (newConfig.lerp != -999)
            lerp = newConfig.lerp;

        if (newConfig.camOffsetX != -999)
            camOffsetX = newConfig.camOffsetX;

        if (newConfig.camOffsetY != -999)
            camOffsetY = newConfig.camOffsetY;

        // From here on values are taken as they are, with no unset check, so an incoming -999
        // replaces the current maxActivation or killPlayerWhenOutOfScreen.
        isTrapPlayerX = newConfig.isTrapPlayerX;
        isTrapPlayerY = newConfig.isTrapPlayerY;

        lockDelayFrames = newConfig.lockDelayFrames;
        maxActivation = newConfig.maxActivation;

        killPlayerWhenOutOfScreen = newConfig.killPlayerWhenOutOfScreen;

        isBonusArea = newConfig.isBonusArea;

        isBossArea = newConfig.isBossArea;
        continueMusic = newConfig.continueMusic;

        // timer, ignoreLimits and keepAlive are not merged.
        owner = newConfig.owner;
    }

    public void drawDebug(PolygonSpriteBatch point, Vector32 camera, Vector32 position) {
        // Defaults to opaque red text.
        drawDebug(point, camera, position, 255, 0, 0, 255);
    }

    public void drawDebug(PolygonSpriteBatch point, Vector32 camera, Vector32 position, int r, int g, int b, int a) {
        // Each printed line moves 12.5 units (25 at half scale); the counter only advances for
        // lines actually drawn, so skipped unset values leave no gaps.
        float yAdvance = (25 * 0.5f);
        int yOffCounter = 0;

        if (camPosition != null) {
            Bitmap.drawStringScaled(point, "camPosition: " + camPosition, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (camScale != -999f) {
            // Scales are inverted back for display, so a stored 0.5 prints as 2.
            Bitmap.drawStringScaled(point, "camScale: " + (1f / camScale), position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (scaleMax != -999f) {
            Bitmap.drawStringScaled(point, "scaleMax: " + (1f / scaleMax), position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        Bitmap.drawStringScaled(point, "isTrapPlayerX: " + isTrapPlayerX, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        Bitmap.drawStringScaled(point, "isTrapPlayerY: " + isTrapPlayerY, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);

        if (lockScrollX != 0) {
            Bitmap.drawStringScaled(point, "lockX: " + (lockScrollX == 1 ? "TRUE" : "FALSE"), position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (lockScrollY != 0) {
            Bitmap.drawStringScaled(point, "lockY: " + (lockScrollY == 1 ? "TRUE" : "FALSE"), position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (scrollFunctionIndex != -999) {
            // Relies on scrollFunctionIndex being a valid index whenever it is not -999.
            Bitmap.drawStringScaled(point, "scrollFunction: " + CameraNode.SCROLL_MODES[scrollFunctionIndex], position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (lerp != -999) {
            Bitmap.drawStringScaled(point, "lerp: " + lerp, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (camOffsetX != -999) {
            Bitmap.drawStringScaled(point, "camOffsetX: " + camOffsetX, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (camOffsetY != -999) {
            Bitmap.drawStringScaled(point, "camOffsetY: " + camOffsetY, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (maxActivation != -999) {
            Bitmap.drawStringScaled(point, "maxActivation: " + maxActivation, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }

        if (killPlayerWhenOutOfScreen != -999) {
            Bitmap.drawStringScaled(point, "killPlayerWhenOutOfScreen: " + killPlayerWhenOutOfScreen, position.x - camera.x, position.y - camera.y + (yAdvance * (yOffCounter++)), r, g, b, a, 0.5f);
        }
    }


    /**
     * Prints raw stored values: inverted scales, lock bytes and the mode index rather than its
     * name.
     */
    @Override
    public String toString() {
        return
                "camPosition:" + camPosition +
                        "\ncamScale:" + camScale +
                        "\nscaleMax:" + scaleMax +
                        "\nisTrapPlayerX:" + isTrapPlayerX +
                        "\nisTrapPlayerY:" + isTrapPlayerY +
                        "\nlockX:" + (lockScrollX) +
                        "\nlockY:" + (lockScrollY) +
                        "\nscrollFunction:" + (scrollFunctionIndex) +
                        "\nlerp:" + lerp +
                        "\ncamOffsetX:" + camOffsetX +
                        "\ncamOffsetY:" + camOffsetY;
    }
}
