package com.taltavik.riextensions.utilities;

import com.taltavik.core.ObjectList;

/**
 * The list of asset bundle entries; its elements are read back by cast.
 */
public class AssetList extends ObjectList<Object> {
}
