/*
 * Camera node tagged with an integer area read from its attributes; dispose ignores nested calls,
 * and retargeting restarts the lock timer.
 */
package com.taltavik.camera;

import com.taltavik.core.MapWrapper;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.MapObjectData;

public class AreaNode extends CameraNode {
    boolean updating = false;

    public int area;
    public AreaNode(String name, Vector32 position, MapWrapper<String, String> _properties, MapWrapper<String, String> attr, MapObjectData level) {
        super(name, position, _properties, attr, level);

        // A missing or non-integer area attribute makes parseInt throw NumberFormatException, so
        // construction fails.
        area = Integer.parseInt(attr.get("area"));
    }

    @Override
    public void dispose() {
        // A dispose call arriving from within super.dispose() finds the flag set and does nothing.
        if (!updating){
            updating = true;
            super.dispose();
            updating = false;
        }

    }

    @Override
    public void setTargetRect(BoundingBox bounds) {
        super.setTargetRect(bounds);
        lockTimer = 0f;
    }

}
