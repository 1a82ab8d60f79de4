/*
 * Keeps static lists of fonts, atlases and pixmaps so they can all be released in one call. The
 * add methods record only while enabled is true and create their list on first use. disposeAll
 * releases pixmaps, then atlases, then fonts. It catches and prints each item's failure so the
 * rest are still disposed, clears each list, and finally unloads all Bitmap packages.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.core.Bitmap;
import com.taltavik.core.ObjectList;

@SuppressWarnings({"unused"})
public class ResourceManager {

    // This defaults to false, so it must be set before loading or nothing is recorded for
    // disposeAll.
    public static boolean enabled = false;

    private static ObjectList<Bitmap> fonts;
    private static ObjectList<TextureAtlas> atlases;
    public static ObjectList<Pixmap> pixmaps;

    public static ObjectList<Bitmap> getFonts() {
        return fonts;
    }

    public static void addFont(Bitmap bitmap) {
        if (!enabled) {
            return;
        }

        if (fonts == null)
            fonts = new ObjectList<Bitmap>();

        fonts.add(bitmap);
    }

    public static void addAtlas(TextureAtlas textureAtlas) {
        if (!enabled) {
            return;
        }

        if (atlases == null)
            atlases = new ObjectList<TextureAtlas>();

        atlases.add(textureAtlas);
    }

    public static void disposeAll() {


        if (pixmaps != null) {
            for (int ii = 0; ii < pixmaps.size(); ii++) {
                try {
                    pixmaps.get(ii).dispose();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            pixmaps.clear();
        }

        if (atlases != null) {
            for (int ii = 0; ii < atlases.size(); ii++) {
                try {
                    atlases.get(ii).dispose();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            atlases.clear();
        }

        if (fonts != null) {
            for (int ii = 0; ii < fonts.size(); ii++) {
                try {
                    fonts.get(ii).dispose();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            fonts.clear();
        }

        // This runs even when none of the lists was ever created.
        Bitmap.unloadAllPackages();
    }


}
