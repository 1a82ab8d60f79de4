/*
 * Base for debug canvases that carry an active flag. enable and disable are final, so the flag
 * always changes before the subclass hook runs. toggle goes through them to keep that order.
 */
package com.taltavik.config;

import com.taltavik.entity.Canvas;

public abstract class DebugModule extends Canvas {

    public boolean active = false;

    public final void enable(String _name){
        active = true;
        onEnable(_name);
    }

    public final void disable(String _name){
        active = false;
        onDisable(_name);
    }

    public abstract void onEnable(String _name);
    public abstract void onDisable(String _name);

    public void toggle(String _name){
        if(active){
            disable(_name);
        }else{
            enable(_name);
        }
    }
}
