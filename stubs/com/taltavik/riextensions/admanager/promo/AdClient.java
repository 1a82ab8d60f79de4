// Stand-in for the promo/native-ad service client (not rebuilt here): its list has no promo
// entries, so it never becomes ready and no layer has an entry.
package com.taltavik.riextensions.admanager.promo;

import java.util.HashMap;

import org.json.JSONArray;

public class AdClient {
    public interface Listener {
    }

    public static boolean ready = false;
    public static AdEntry[] entries = new AdEntry[0];
    public static AdEntry current;
    public static int currentLayer = -1, previousLayer = -1;
    public static HashMap<String, JSONArray> eventActions = new HashMap<>();
    private static AdClient client;

    public static void register(AdClient adClient) {
        client = adClient;
    }

    /** Fetches the promo list: the stand-in has none. */
    public static void prepare() {
        entries = new AdEntry[0];
        ready = entries.length > 0;
    }

    /** The entry of the given layer (its index in the list), or none. */
    public static void setLayer(int layer) {
        previousLayer = layer;
        current = (layer >= 0 && layer < entries.length) ? entries[layer] : null;
    }

    /** Reports a tap on a promo to the ad service: the stand-in has no service to tell. */
    public static void trackClick(String animationName, String cacheKey, String elementName) {
    }
}
