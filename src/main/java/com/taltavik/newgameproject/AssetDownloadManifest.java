/*
 * Builds a per-level asset list and a download manifest from the level tree, and swaps in
 * placeholder assets when files are missing. reloadLevelData reads each level from the current
 * book's Tree.json into levelData, then rebuildLevelAssets fills each level's choicesAssets with
 * the assets of the levels its choices name. saveLevelData writes levelData back out and then
 * calls writeManifest, which turns those assets into file entries for the files that exist. The
 * resolve methods record the requested path under a caller-given index before falling back to a
 * default, so applyTextures, resolveMapSkeleton and resolveAudioPath can retry that path later.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.book.library.BookLibrary;
import com.taltavik.core.Bitmap;
import com.taltavik.core.GameStorage;
import com.taltavik.core.KeyValueLoader;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SetIterator;
import com.taltavik.entity.AssetLoader;
import com.taltavik.entity.PolygonMeshData;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetDownloadManifest {
    public static String pendingAsset;
    /**
     * Mirror of the "downloadedAsset" value in GameStorage; loadDownloadedAssets replaces this
     * list and trackDownloadedAsset appends to it and saves it.
     */
    public static ObjectList<String> downloadedAssets = new ObjectList();
    /**
     * Levels keyed by name; reloadLevelData and rebuildLevelAssets replace the whole map rather
     * than editing it in place.
     */
    public static MapWrapper<String, TreeLevelData> levelData = new MapWrapper();
    public static String defaultAssetName = "default";
    public static String placeholderImagePath = "donotdelete/pixel.png";
    public static String defaultSoundPath = "default/default.ogg";
    public static String defaultAudioPath = "default/default.ogg";
    /**
     * File entries for the level writeManifest is working on: addFileEntry appends here and
     * addManifestEntry attaches the array, so it must be reset before each level.
     */
    static JSONArray currentFileEntries = new JSONArray();
    static JSONArray manifestEntries = new JSONArray();
    private static boolean recordingEnabled = false;
    /**
     * Requested image or skeleton paths keyed by asset index; a later call with the same index
     * overwrites the earlier path.
     */
    private static MapWrapper<Integer, String> imagePathsByIndex = new MapWrapper<>();
    /**
     * Requested sound and music paths keyed by asset index, read back by resolveAudioPath.
     */
    private static MapWrapper<Integer, String> audioPathsByIndex = new MapWrapper<>();
    private static ObjectList<String> usedAssets = new ObjectList();
    private static ObjectList<String> recordedAssets = new ObjectList();
    private static int assetCounter = 0;

    public static void resetAssetTracking() {
        try {
            usedAssets = new ObjectList();
            recordedAssets = new ObjectList();
            assetCounter = 0;
            // Reloads the downloaded list from storage, so it matches what was last saved.
            loadDownloadedAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reloadLevelData() {
        try {
            levelData = new MapWrapper<>();
            // The load must come before the rebuild, because collectAssets looks up each choice by
            // name in the freshly loaded levelData.
            loadLevelData();
            rebuildLevelAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addManifestEntry(String levelName) {
        try {
            JSONObject newEntry = new JSONObject();
            newEntry.put("name", levelName);
            newEntry.put("autoDownload", "true");
            // The entry holds the shared array itself, so writeManifest gives each level a new
            // array rather than clearing this one.
            newEntry.put("files", currentFileEntries);
            manifestEntries.put(newEntry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeManifest() {
        try {
            SetIterator levelIterator = levelData.keyIterator();
            manifestEntries = new JSONArray();
            while (levelIterator.moveNext()) {
                TreeLevelData currentLevel = levelData.get((String) levelIterator.getCurrent());
                currentFileEntries = new JSONArray();
                for (int i = 0; i < currentLevel.choicesAssets.size(); i++) {
                    // An entry containing "animated" is a skeleton folder, so it expands to its
                    // atlas, png and skel files; other entries are single files.
                    if (currentLevel.choicesAssets.get(i).contains("animated")) {
                        addFileEntry(currentLevel.choicesAssets.get(i) + "/skeleton.atlas");
                        addFileEntry(currentLevel.choicesAssets.get(i) + "/skeleton.png");
                        addFileEntry(currentLevel.choicesAssets.get(i) + "/skeleton.skel");
                    } else {
                        addFileEntry(currentLevel.choicesAssets.get(i));
                    }
                }
                addManifestEntry(currentLevel.name);
            }
            // Written only after every level is added; an exception partway skips the save and
            // leaves the previous file in place.
            KeyValueLoader.saveFile("levelAssets/TreeBlocks2.json", manifestEntries.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void addFileEntry(String filePath) {
        try {
            // Up to two leading spaces are stripped, which covers the space the list's text form
            // may leave after each comma; an empty path throws at charAt and is only printed.
            if (filePath.charAt(0) == ' ') {
                filePath = filePath.substring(1, filePath.length());
            }
            if (filePath.charAt(0) == ' ') {
                filePath = filePath.substring(1, filePath.length());
            }
            FileHandle file = new FileHandle(filePath);
            // Files that do not exist on disk are left out of the manifest.
            if (file.exists()) {
                JSONObject fileEntry = new JSONObject();
                // Paths are stored with forward slashes. storagePath is the part before the last
                // '/', so "a/b/c.png" gives "a/b", and a path with no '/' gives "".
                fileEntry.put("path", file.path().replace("\\", "/"));
                fileEntry.put("url", "http://assets.example/Data/Stories/assets/" + file.path().replace("\\", "/"));
                fileEntry.put("version", "1");
                fileEntry.put("signature", computeMd5(file.file()));
                fileEntry.put("size", file.length());
                // Taking the max with 0 turns the -1 from lastIndexOf into 0, so a path with no
                // '/' gives an empty storagePath instead of throwing.
                fileEntry.put("storagePath", file.path().replace("\\", "/").substring(0, Math.max(0, file.path().replace("\\", "/").lastIndexOf("/"))));
                fileEntry.put("assetPath", file.path().replace("\\", "/"));
                fileEntry.put("uncompress", "");
                currentFileEntries.put(fileEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String computeMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16384];
            try (FileInputStream stream = new FileInputStream(file)) {
                while (true) {
                    int bytesRead = stream.read(buffer);
                    // read returns -1 at end of file, which ends the loop.
                    if (bytesRead <= 0) {
                        break;
                    }
                    digest.update(buffer, 0, bytesRead);
                }
            }
            // The signum 1 makes BigInteger treat the digest as positive. Leading zero bytes are
            // dropped from the hex, so a digest starting 0x0a yields 31 characters and the loop
            // pads it back to 32.
            String hex = new BigInteger(1, digest.digest()).toString(16);
            while (hex.length() < 32) {
                hex = "0" + hex;
            }
            return hex;
        } catch (Exception e) {
            e.printStackTrace();
            // Callers get null rather than an exception when the file cannot be read.
            return null;
        }
    }

    private static void loadLevelData() {
        try {
            // Each of Assets, ChoicesAssets and Choices is one newline-separated string; for
            // example "a.png\nb.png" becomes a two-element list. A level name that appears twice
            // keeps only the later level.
            JSONArray jsonArray = parseJsonArray(KeyValueLoader.readFile("maps/" + BookLibrary.getInstance().getCurrentEntry().getName() + "/Tree.json"));
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject levelJson = (JSONObject) jsonArray.get(i);
                    TreeLevelData levelData2 = new TreeLevelData();
                    levelData2.name = levelJson.getString("name");
                    levelData2.assetList = toAssetList(levelJson.getString("Assets").split("\n"));
                    levelData2.choicesAssets = toAssetList(levelJson.getString("ChoicesAssets").split("\n"));
                    levelData2.choices = toAssetList(levelJson.getString("Choices").split("\n"));
                    levelData.put(levelData2.name, levelData2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONArray parseJsonArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            e.printStackTrace();
            // A null result makes loadLevelData add no levels.
            return null;
        }
    }

    public static void rebuildLevelAssets() {
        try {
            MapWrapper<String, TreeLevelData> newLevelData = new MapWrapper<>();
            SetIterator levelIterator = levelData.keyIterator();
            while (levelIterator.moveNext()) {
                TreeLevelData currentLevel = levelData.get((String) levelIterator.getCurrent());
                if (currentLevel != null) {
                    // choicesAssets is worked out again from the choices, so any ChoicesAssets
                    // value read from the file is replaced. collectAssets reads the old levelData,
                    // which is still in place during this loop.
                    currentLevel.choicesAssets = collectAssets(currentLevel.choices);
                    newLevelData.put(currentLevel.name, currentLevel);
                }
            }
            // The new map holds the same level objects, so clearing the old map does not lose
            // them.
            levelData.clear();
            levelData = identityLevels(newLevelData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static MapWrapper<String, TreeLevelData> identityLevels(MapWrapper<String, TreeLevelData> source) {
        return source;
    }

    /**
     * For each choice that names a known level, appends that level's assetList; for example,
     * choices [B, C] with B assets [x, y] and C assets [z] give [x, y, z]. Duplicates are kept,
     * and choices with no matching level add nothing.
     */
    private static ObjectList<String> collectAssets(ObjectList<String> choices) {
        ObjectList<String> choicesAssets = new ObjectList();
        int i = 0;
        try {
            while (i < choices.size()) {
                if (levelData.get(choices.get(i)) != null) {
                    SetIterator it = levelData.keyIterator();
                    while (it.moveNext()) {
                        TreeLevelData target = levelData.get((String) it.getCurrent());
                        if (target.name.equals(choices.get(i))) {
                            choicesAssets.addAll((String[]) target.assetList.toArray());
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return choicesAssets;
    }

    public static void saveLevelData(MapWrapper<String, TreeLevelData> data) {
        try {
            JSONArray array = new JSONArray();
            SetIterator it = data.keyIterator();
            while (it.moveNext()) {
                JSONObject levelJson = new JSONObject();
                TreeLevelData levelData2 = data.get((String) it.getCurrent());
                levelJson.put("name", levelData2.name);
                // Drops the first and last character of the list's text form and turns each comma
                // into a newline, to match the newline split in loadLevelData.
                levelJson.put("Assets", levelData2.assetList.toString().substring(1, levelData2.assetList.toString().length() - 1).replace(",", "\n"));
                levelJson.put("Choices", levelData2.choices.toString().substring(1, levelData2.choices.toString().length() - 1).replace(",", "\n"));
                levelJson.put("ChoicesAssets", levelData2.choicesAssets.toString().substring(1, levelData2.choicesAssets.toString().length() - 1).replace(",", "\n"));
                array.put(levelJson);
            }
            // This file is written first, then the manifest is built from the same levelData.
            KeyValueLoader.saveFile("levelAssets/Tree.json", array.toString());
            writeManifest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the array in order; for example, splitting "x\ny" gives [x, y], and splitting an
     * empty string gives one empty entry.
     */
    public static ObjectList<String> toAssetList(String[] assetPaths) {
        ObjectList<String> assetList = new ObjectList();
        int i = 0;
        try {
            while (i < assetPaths.length) {
                assetList.add(assetPaths[i]);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetList;
    }

    public static void onLevelsLoaded() {
    }

    public static boolean isRealAsset(String assetPath) {
        try {
            // When recording is on, each path is added once; repeats are skipped.
            if (!(!recordingEnabled || recordedAssets.contains(assetPath))) {
                recordedAssets.add(assetPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The placeholder image and the default asset name count as not real, so callers can tell
        // when a fallback was used.
        return !assetPath.equals(placeholderImagePath) && !assetPath.equals(defaultAssetName);
    }

    public static Bitmap ensureImageOrDefault(Bitmap bitmap) {
        // Returns a new placeholder Bitmap when the source cannot be found; otherwise returns the
        // same bitmap.
        return !AssetLoader.resolveSource(bitmap.path) ? new Bitmap(placeholderImagePath) : bitmap;
    }

    public static String resolveSound(String soundPath, int assetIndex) {
        // The requested path is stored before the fallback, so resolveAudioPath can try it again
        // later.
        audioPathsByIndex.put(Integer.valueOf(assetIndex), soundPath);
        if (!AssetLoader.resolveSource(soundPath)) {
            // defaultSoundPath holds the same string as defaultAudioPath, so resolveAudioPath also
            // recognises sound fallbacks.
            soundPath = defaultSoundPath;
        }
        return soundPath;
    }

    public static String resolveMusic(String musicPath, int assetIndex) {
        audioPathsByIndex.put(Integer.valueOf(assetIndex), musicPath);
        if (!AssetLoader.resolveSource(musicPath)) {
            musicPath = defaultAudioPath;
        }
        return musicPath;
    }

    public static String resolveSkeleton(String skeletonName, String indicatorPath, int assetIndex) {
        // Stores the skeleton folder next to the indicator file; for example, indicator
        // "maps/book/scene.json" with name "hero" gives "maps/book/gameData/hero". indicatorPath
        // must contain '/', since lastIndexOf returns -1 otherwise and substring throws.
        imagePathsByIndex.put(Integer.valueOf(assetIndex), indicatorPath.substring(0, indicatorPath.lastIndexOf("/")) + "/gameData/" + skeletonName);
        String assetNameToUse = skeletonName;
        // The name is kept only when skeleton.png, skeleton.atlas and either skeleton.skel or
        // skeleton.json all resolve; otherwise defaultAssetName is returned.
        if (!(AssetLoader.resolveSource(indicatorPath.substring(0, indicatorPath.lastIndexOf("/")) + "/gameData/" + skeletonName + "/skeleton.png") && (AssetLoader.resolveSource(indicatorPath.substring(0, indicatorPath.lastIndexOf("/")) + "/gameData/" + skeletonName + "/skeleton.skel") || AssetLoader.resolveSource(indicatorPath.substring(0, indicatorPath.lastIndexOf("/")) + "/gameData/" + skeletonName + "/skeleton.json")) && AssetLoader.resolveSource(indicatorPath.substring(0, indicatorPath.lastIndexOf("/")) + "/gameData/" + skeletonName + "/skeleton.atlas"))) {
            assetNameToUse = defaultAssetName;
        }
        return assetNameToUse;
    }

    public static String resolveImage(String imagePath, int assetIndex) {
        // ".tex" paths are stored unchanged and other paths get ".png" appended, but the existence
        // check below always appends ".png". For example, "bg/room" stores and checks
        // "bg/room.png".
        if (imagePath.contains(".tex")) {
            imagePathsByIndex.put(Integer.valueOf(assetIndex), imagePath);
        } else {
            imagePathsByIndex.put(Integer.valueOf(assetIndex), imagePath + ".png");
        }
        if (!AssetLoader.resolveSource(imagePath + ".png")) {
            imagePath = placeholderImagePath;
        }
        return imagePath;
    }

    public static PolygonMeshData[] applyTextures(PolygonMeshData[] meshes, int imageIndex) {
        for (int i = 0; i < meshes.length; i++) {
            // Tries the recorded path first, then for ".tex" paths the same path with ".png" put
            // in place of ".tex"; if neither resolves, the mesh keeps its existing texture.
            if (AssetLoader.resolveSource(getPathByIndex(imageIndex))) {
                meshes[i].texture = new Bitmap(getPathByIndex(imageIndex));
            } else if (getPathByIndex(imageIndex).contains(".tex") && AssetLoader.resolveSource(getPathByIndex(imageIndex).replace(".tex", ".png"))) {
                meshes[i].texture = new Bitmap(getPathByIndex(imageIndex).replace(".tex", ".png"));
            }
        }
        return meshes;
    }

    public static String getPathByIndex(int index) {
        return imagePathsByIndex.get(Integer.valueOf(index));
    }

    public static String resolveMapSkeleton(String skeletonName, int imageIndex) {
        // Uses the folder recorded by resolveSkeleton when its skeleton.png resolves, otherwise a
        // fixed map's gameData folder.
        return AssetLoader.resolveSource(getPathByIndex(imageIndex) + "/skeleton.png") ? getPathByIndex(imageIndex) : "maps/loveGamble/gameData/" + skeletonName;
    }

    public static String resolveAudioPath(String path, int assetIndex) {
        // Only fallback paths are replaced: the path recorded for this index is used if it now
        // resolves, so an asset that arrives after the fallback can be picked up.
        if (path.contains(defaultAudioPath)) {
            path = audioPathsByIndex.get(Integer.valueOf(assetIndex));
            if (!AssetLoader.resolveSource(path)) {
                path = defaultAudioPath;
            }
        }
        return path;
    }

    public static void trackDownloadedAsset(String assetPath) {
        downloadedAssets.add(assetPath);
        // Each entry is written with a newline in front, so the stored text starts with "\n"; for
        // example, [a, b] is saved as "\na\nb".
        String result = "";
        for (int i = 0; i < downloadedAssets.size(); i++) {
            result = result + "\n" + downloadedAssets.get(i);
        }
        GameStorage.save("downloadedAsset", result);
    }

    private static void loadDownloadedAssets() {
        downloadedAssets = new ObjectList();
        String data = GameStorage.read("downloadedAsset", "");
        if (!data.equals("")) {
            // Because of the leading newline, splitting "\na\nb" gives ["", "a", "b"], so the list
            // gets an empty first entry.
            String[] assets = data.split("\n");
            for (int i = 0; i < assets.length; i++) {
                downloadedAssets.add(assets[i]);
            }
        }
    }

    public static boolean isDownloaded(String assetPath) {
        // Exact string match against the list; the same path added twice is stored twice.
        return downloadedAssets.contains(assetPath);
    }
}
