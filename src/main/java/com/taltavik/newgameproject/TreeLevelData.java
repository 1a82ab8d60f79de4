/*
 * Holds one level of the story tree: its name, its assets, the level names it can lead to, and the
 * assets of those levels.
 */
package com.taltavik.newgameproject;

import com.taltavik.core.ObjectList;

public class TreeLevelData {
    public String name = "";
    public boolean isVisited = false;
    public ObjectList<String> assetList = new ObjectList<>();
    public ObjectList<String> choices = new ObjectList<>();
    public ObjectList<String> requirements = new ObjectList<>();
    public ObjectList<String> choicesAssets = new ObjectList<>();
}
