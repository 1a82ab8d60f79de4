/*
 * Builds JSON manifest entries for asset files and appends them to remoteEntries. Each entry gives
 * the forward-slash path, a download URL under a fixed base, an MD5 signature, the byte size and
 * the folder part of the path. recordAsset forwards to addManifestEntry only while isEnabled is
 * true, passing rootFolder as the second argument. computeMd5 streams the file to produce the
 * signature.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.files.FileHandle;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to generate the Asset Manifest
 */
public class AssetManifestBuilder {


    public static ArrayList<String> assetPaths = new ArrayList<String>();
    public static String rootFolder = "asset";
    static JSONArray localEntries = new JSONArray();
    static JSONArray remoteEntries = new JSONArray();
    /**
     * Paths already written to remoteEntries, so a repeat call for the same path adds nothing.
     */
    static ArrayList<String> recordedPaths=new ArrayList<>();
    private static boolean isLoaded = false;
    private static boolean isEnabled = false;


    public static void recordAsset(String path) {
        if (isEnabled) {
            addManifestEntry(path, rootFolder);
        }
    }

    private static void addManifestEntry(String path, String prev) {
        try {
            // For either of these two values of prev the method returns before touching the file,
            // so no entry is made.
            if (prev.equals("asset") || prev.equals("World-10_Level-10__")) {
                return;
            }
            FileHandle f = new FileHandle(path);

            // && binds tighter than ||, so the name must start with "au" or with "I". It must also
            // pass exists() and be in neither list.
            if ((f.path().charAt(0) == 'a' && f.path().charAt(1) == 'u' || f.path().charAt( 0) == 'I') && f.exists() && !recordedPaths.contains(path) && !assetPaths.contains(path)) {
                JSONObject asset = new JSONObject();
                // The normalized path is reused for url, storagePath and assetPath, so all three
                // agree.
                asset.put("path", f.path().replace("\\", "/"));
                asset.put("url", "http://cdn.example/Data/JA3060/assets/" + f.path().replace("\\", "/"));
                asset.put("version", "1");
                asset.put("signature", computeMd5(f.file()));
                asset.put("size", f.length());
                // storagePath is everything before the last "/", or "" when the path has no "/".
                asset.put("storagePath", f.path().replace("\\", "/").substring(0, Math.max(0, f.path().replace("\\", "/").lastIndexOf("/"))));
                asset.put("assetPath", f.path().replace("\\", "/"));
                asset.put("uncompress", "");
                remoteEntries.put(asset);
                recordedPaths.add(path);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes the file in 16 KB reads and returns 32 lowercase hex digits; if opening, reading or
     * hashing fails, it prints the error and returns null.
     */
    public static String computeMd5(File i) {
        try
        {
            String hashtext;
            MessageDigest msdDigest = MessageDigest.getInstance("MD5");
            int read;
            byte[] buffer = new byte[16384];

            try (FileInputStream inputStream = new FileInputStream( i )) {
                while ((read = inputStream.read(buffer)) > 0)
                {
                    msdDigest.update(buffer, 0, read);
                }
            }

            byte[] md5 = msdDigest.digest();
            // Signum 1 reads the digest as a non-negative number, so no minus sign appears, but
            // leading zero digits are lost: a digest whose first byte is 0x0A gives 31 digits, and
            // the loop adds one 0.
            BigInteger bigInt = new BigInteger(1, md5);
            hashtext = bigInt.toString(16);
            // Zero-pad to the full 32 hex digits.
            while(hashtext.length() < 32 ){
                hashtext = "0"+hashtext;
            }
            return hashtext;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

}
