/*
 * Writes each texture page of a libGDX TextureAtlas to numbered PNG files, and frees the atlas and
 * its PixmapPacker together. savePages must run before dispose, because dispose nulls both fields.
 */
package com.taltavik.core;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectSet;

public class AtlasExporter {
    private PixmapPacker packer;
    private TextureAtlas atlas;

    public String getName() {
        return name;
    }

    private String name;

    public void savePages(String folder) {
        // The order of the atlas's texture set decides which page gets which number.
        ObjectSet.ObjectSetIterator pages = atlas.getTextures().iterator();
        int i = 0;
        while (pages.hasNext) {
            // The file name is the folder string plus the page index, so "out/" gives out/0.png
            // and out/1.png. A folder without a trailing separator becomes a file-name prefix
            // instead.
            FileHandle imageFile = new FileHandle(folder + i + ".png");
            Texture curPage = (Texture) pages.next();
            // The texture data must be prepared before consumePixmap can return the page's pixels.
            if (!curPage.getTextureData().isPrepared()) {
                curPage.getTextureData().prepare();
            }
            PixmapIO.writePNG(imageFile, curPage.getTextureData().consumePixmap());
            i++;
        }
    }

    public void dispose() {
        atlas.dispose();
        packer.dispose();
        atlas = null;
        packer = null;
    }
}
