/*
 * Every loader first reuses the shared one-entry cache when it records a local hit for the same
 * path. Otherwise it calls resolveSource, which refreshes the cache. When the file is not local,
 * the loader falls back to the internal location, or to a constructor that takes a path string.
 * Only local hits can skip the lookup. An internal hit still goes through resolveSource on every
 * call.
 */
package com.taltavik.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.newgameproject.AssetDownloadManifest;

import java.io.InputStream;
import java.io.Reader;

/**
 * Loads textures, atlases, file handles and streams, preferring the first file location
 * when the file exists there and falling back to the second one otherwise.
 */
@SuppressWarnings({"unused"})
public class AssetLoader
{
    // These two fields are written only by resolveSource. They describe the last path it found and
    // whether that path was in local storage.
    private static String lastPath;
    private static boolean lastFromExternal;

    // Local storage is checked before internal storage. When the path exists in neither, the
    // method returns false and leaves the cache pointing at the previous path.
    public static boolean resolveSource(String filePath)
    {
        Gdx.files.local(filePath).list();
        if (Gdx.files.local(filePath).exists())
        {
            lastFromExternal = true;
            lastPath = filePath;
            return true;
        }
        if (Gdx.files.internal(filePath).exists())
        {
            lastFromExternal = false;
            lastPath = filePath;
            return true;
        }
        return false;
    }

    public static TextureAtlas loadAtlas(String filePath)
    {
        if (lastPath != null && lastPath.equals(filePath) && lastFromExternal)
            return new TextureAtlas(Gdx.files.local(filePath));

        if (resolveSource(filePath) && lastFromExternal)
            return new TextureAtlas(Gdx.files.local(filePath));

        // The String constructor of TextureAtlas loads the pack file as an internal file.
        return new TextureAtlas(filePath);
    }

    // This method checks only local existence and neither reads nor updates the shared cache.
    public static TextureAtlas loadAtlasFile(String filePath, boolean preferExternal)
    {
        return Gdx.files.local(filePath).exists()
                ? new TextureAtlas(Gdx.files.local(filePath))
                : new TextureAtlas(filePath);
    }

    public static Texture loadTexture(String filePath)
    {
        if (lastPath != null && lastPath.equals(filePath) && lastFromExternal)
            return createTexture(Gdx.files.local(filePath));

        if (resolveSource(filePath) && lastFromExternal)
            return createTexture(Gdx.files.local(filePath));

        // Control reaches here when the path is internal or missing. If it is missing, every
        // ".png" in the path is swapped for ".tex" or the reverse. For example, "ui/a.png" becomes
        // "ui/a.tex", and if that path resolves, loading restarts on it.
        if (!resolveSource(filePath))
        {
            if (filePath.contains(".png"))
                filePath = filePath.replace(".png", ".tex");
            else if (filePath.contains(".tex"))
                filePath = filePath.replace(".tex", ".png");

            if (resolveSource(filePath))
                return loadTexture(filePath);
        }

        return loadTextureSafe(filePath);
    }

    private static Texture createTexture(FileHandle fileHandle)
    {
        return new Texture(fileHandle);
    }

    // The String constructor of Texture reads an internal file. Any failure prints the stack trace
    // and returns the placeholder image instead.
    private static Texture loadTextureSafe(String filePath)
    {
        try
        {
            return new Texture(filePath);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return new Texture(AssetDownloadManifest.placeholderImagePath);
        }
    }

    public static FileHandle getFileHandle(String filePath)
    {
        if (lastPath != null && lastPath.equals(filePath) && lastFromExternal)
            return Gdx.files.local(filePath);

        if (resolveSource(filePath) && lastFromExternal)
            return Gdx.files.local(filePath);

        // A path found in neither location still yields an internal handle. The failure only shows
        // when the handle is read.
        return Gdx.files.internal(filePath);
    }

    public static InputStream openStream(String filePath)
    {
        if (lastPath != null && lastPath.equals(filePath) && lastFromExternal)
            return Gdx.files.local(filePath).read();

        if (resolveSource(filePath) && lastFromExternal)
            return Gdx.files.local(filePath).read();

        return Gdx.files.internal(filePath).read();
    }

    public static Reader openReader(String filePath)
    {
        if (lastPath != null && lastPath.equals(filePath) && lastFromExternal)
            return Gdx.files.local(filePath).reader();

        if (resolveSource(filePath) && lastFromExternal)
            return Gdx.files.local(filePath).reader();

        return Gdx.files.internal(filePath).reader();
    }
}
