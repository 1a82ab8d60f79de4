/*
 * Represents one file of a package, read from JSON: its URL, target folder, expected MD5 values
 * and whether it is a zip to unpack. checkExisting() resolves the local path under
 * AssetBundleManager.filesDir and marks the file downloaded when an unpacked copy, the raw file or
 * a bundled app asset already satisfies it. After a download, isChecksumValid() checks the file
 * against signature, unzip() extracts it into extractDir, and isUncompressedValid() hashes the
 * extracted tree through collectHashes() and hashFile() and compares it with uncompress.
 * finalizeFile() marks the file done and drops the _temp marker used while downloading.
 */
package com.taltavik.riextensions.assetbundle;

import android.content.Context;

import com.taltavik.riextensions.ExtensionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class DownloadFile {
    /**
     * Shared by all instances; the downloader sets it to the URL of the last file passing every
     * check and clears it when a check fails.
     */
    public static String lastDownloadedUrl;
    public boolean downloaded = false;
    public boolean complete = false;
    /**
     * With the default of 1, a package's summed totalSize stays above zero whenever it has files.
     */
    public long size = 1;

    /**
     * uncompress holds the expected combined hash of the extracted files, and fileName is
     * assetPath's last segment, matched against bundled assets.
     */
    public String url, assetPath = "", storagePath = "", fileName, uncompress, signature = "";
    public int version;

    public boolean shouldUncompress;
    public File localFile;
    public File extractDir;
    private JSONObject json;

    public DownloadFile(JSONObject json) {
        this.json = json;
        parseJson();
    }

    private void parseJson() {
        try {
            if (json != null) {
                if (json.has("url"))
                    this.url = json.getString("url");
                if (json.has("version")) {
                    this.version = json.getInt("version");
                }
                if (json.has("storagePath")) {
                    this.storagePath = json.getString("storagePath");
                }

                if (json.has("uncompress")) {
                    this.uncompress = json.getString("uncompress");
                    // An empty uncompress means nothing to extract, so the file is complete at
                    // once; if the key is absent, both flags stay false.
                    if (uncompress == null || uncompress.equalsIgnoreCase("")) {
                        shouldUncompress = false;
                        complete = true;
                    } else {
                        shouldUncompress = true;
                    }
                }
                if (json.has("signature")) {
                    this.signature = json.getString("signature");
                }
                if (json.has("size")) {
                    this.size = json.getLong("size");
                }
                if (json.has("assetPath")) {
                    this.assetPath = json.getString("assetPath");
                    if (assetPath != null) {
                        // An assetPath of a/b/c.png gives c.png; with no slash lastIndexOf returns
                        // -1 and the whole path is kept.
                        this.fileName = assetPath.substring(assetPath.lastIndexOf("/") + 1);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkExisting() {

        // The folder is created here so a later download can write into it.
        localFile = new File(AssetBundleManager.filesDir, this.storagePath);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        // The saved name is the URL's last segment, so a URL ending /packs/art.zip is stored as
        // art.zip in the storage folder.
        String fileName = this.url.substring(this.url.lastIndexOf("/") + 1);

        if (shouldUncompress) {
            this.extractDir = localFile;
        }
        localFile = new File(localFile, fileName);

        // Three independent checks follow, any of which marks the file downloaded: the extracted
        // content, the raw file, and a copy shipped in the app's assets.
        if (shouldUncompress && !this.assetPath.equals("")) {
            File asset = new File(AssetBundleManager.filesDir, this.assetPath);
            if (asset.exists() && isUncompressedValid(asset)) {
                finalizeFile();
            }
        }

        if (localFile.exists() && isChecksumValid()) {
            finalizeFile();
        }

        try {
            if (!this.storagePath.equals("")) {
                // Lists the app's bundled assets under the same storagePath; if fileName is among
                // them, nothing needs downloading.
                String[] files = ((Context) ExtensionManager.context).getAssets().list(this.storagePath);
                List<String> filesList = Arrays.asList(files);
                if (filesList.contains(this.fileName)) {
                    finalizeFile();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Hashes localFile with MD5 in 16 KB chunks and compares the hex text with signature, ignoring
     * case; a missing or unreadable file throws inside the try and leaves the result false.
     */
    public boolean isChecksumValid() {
        // Without a signature there is nothing to verify
        boolean checksumValid = true;
        if (!this.signature.equals("")) {
            checksumValid = false;
            if (localFile != null) {

                FileInputStream fis = null;
                try {
                    byte[] buffer = new byte[16384];
                    int len;
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    fis = new FileInputStream(localFile);

                    while ((len = fis.read(buffer)) > 0) {
                        digest.update(buffer, 0, len);
                    }
                    byte[] messageDigest = digest.digest();

                    // Signum 1 reads the digest as non-negative, and toString(16) drops leading
                    // zeros, so a digest starting with byte 0x0a yields only 31 digits.
                    BigInteger number = new BigInteger(1, messageDigest);
                    String computedSignature = number.toString(16);

                    // Now we need to zero pad it if you actually want the full 32 chars.

                    while (computedSignature.length() < 32) {
                        computedSignature = "0" + computedSignature;
                    }

                    if (computedSignature.equalsIgnoreCase(this.signature))
                        checksumValid = true;

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {
                    if (fis != null) {

                        try {

                            fis.close();

                        } catch (IOException ex) {

                            ex.printStackTrace();

                        }

                    }

                }
            }
        }

        return checksumValid;
    }

    /**
     * Hashes every file under the given path, joins the hex digests, sorts the characters of the
     * joined string, and compares its MD5 with uncompress ignoring case.
     */
    public boolean isUncompressedValid(File localFile) {
        // Without an asset path or an uncompress hash there is nothing to verify
        boolean checksumValid = true;
        if ((!this.assetPath.equals("") && !this.uncompress.equals(""))) {
            checksumValid = false;

            if (localFile != null) {
                try {
                    String combinedHash = "";
                    ArrayList<String> hashes = new ArrayList<String>();
                    collectHashes(localFile, hashes);
                    for (int i = 0; i < hashes.size(); i++) {
                        combinedHash += hashes.get(i);
                    }

                    char[] ca = combinedHash.toCharArray();
                    // Sorting removes any dependence on the order in which directories list their
                    // files, so the same set of file hashes always gives the same string.
                    Arrays.sort(ca);
                    combinedHash = new String(ca);

                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    byte[] messageDigest = digest.digest(combinedHash.getBytes());

                    BigInteger number = new BigInteger(1, messageDigest);
                    String computedSignature = number.toString(16);

                    // Now we need to zero pad it if you actually want the full 32 chars.

                    while (computedSignature.length() < 32) {
                        computedSignature = "0" + computedSignature;
                    }

                    if (computedSignature.equalsIgnoreCase(this.uncompress))
                        checksumValid = true;

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

        }

        return checksumValid;
    }

    /**
     * Walks the tree depth first, adding one hash per regular file; a plain file, for which
     * listFiles returns null, is hashed directly, and empty directories add nothing.
     */
    public void collectHashes(File localFile, ArrayList<String> hashes) {
        if (localFile == null || !localFile.exists() || localFile.listFiles() == null) {
            hashFile(localFile, hashes);
            return;
        }
        for (File eachFile : localFile.listFiles()) {
            if (eachFile.isDirectory()) {
                collectHashes(eachFile, hashes);
            } else
                hashFile(eachFile, hashes);
        }

    }

    /**
     * Adds the 32-digit lowercase hex MD5 of one file's content; if the file cannot be opened or
     * read, the error is printed and nothing is added.
     */
    public void hashFile(File eachFile, ArrayList<String> hashes) {
        FileInputStream fis = null;
        try {


            MessageDigest digest = MessageDigest.getInstance("MD5");

            byte[] data = new byte[1024];


            fis = new FileInputStream(eachFile);

            int len;
            while ((len = fis.read(data)) > 0)
                digest.update(data, 0, len);

            byte[] messageDigest = digest.digest();

            BigInteger number = new BigInteger(1, messageDigest);
            String computedSignature = number.toString(16);

            // Now we need to zero pad it if you actually want the full 32 chars.

            while (computedSignature.length() < 32) {
                computedSignature = "0" + computedSignature;
            }

            hashes.add(computedSignature);
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            if (fis != null) {

                try {

                    fis.close();

                } catch (IOException ex) {

                    ex.printStackTrace();

                }

            }

        }


    }

    /**
     * Extracts localFile into extractDir entry by entry and, only if every entry succeeded, sets
     * complete and deletes the zip. Non-zip files return true untouched. An entry resolving
     * outside extractDir, or whose folder cannot be created, stops extraction with false, and
     * entries already written stay on disk.
     */
    public boolean unzip() {
        boolean success = true;
        ZipInputStream zis = null;


        try {

            if (shouldUncompress) {
                zis = new ZipInputStream(
                        new BufferedInputStream(new FileInputStream(localFile)));
                ZipEntry theEntry;
                String theEntryPath;
                File entryFile;
                File tempFile;
                int len;
                byte[] buffer = new byte[1024];

                while ((theEntry = zis.getNextEntry()) != null) {
                    theEntryPath = theEntry.getName();
                    entryFile = new File(this.extractDir, theEntryPath);
                    // Canonical paths resolve .. segments, so an entry named ../x lands outside
                    // extractDir and stops extraction.
                    if (!isWithinDirectory(this.extractDir, entryFile)) {
                        success = false;
                        break;
                    }
                    if (theEntry.isDirectory()) {
                        tempFile = entryFile;
                    } else {
                        tempFile = entryFile.getParentFile();
                    }
                    if (!(tempFile.isDirectory() || tempFile.mkdirs())) {
                        success = false;
                        break;
                    }

                    if (!theEntry.isDirectory()) {
                        final FileOutputStream writer = new FileOutputStream(entryFile);
                        try {
                            // read returns -1 at the end of the current entry, not the whole
                            // archive, so this loop writes exactly one entry.
                            while ((len = zis.read(buffer)) != -1) {
                                writer.write(buffer, 0, len);
                            }
                        } finally {
                            writer.close();
                        }
                    }
                }

                if (success) {
                    this.complete = true;
                    localFile.delete();
                }


            }

        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            if (zis != null)
                try {
                    zis.closeEntry();
                    zis.close();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
        }

        return success;
    }

    /**
     * Appending the separator keeps a sibling such as /data/pack2 from matching the base
     * /data/pack.
     */
    private static boolean isWithinDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * Marks the file downloaded and removes every _temp from its path, so art.zip_temp becomes
     * art.zip; if the rename fails, localFile keeps the _temp path.
     */
    public void finalizeFile() {
        this.downloaded = true;
        if (localFile.getName().contains("_temp")) {
            File finalLocalFile = new File(localFile.getPath().replace("_temp", ""));
            if (localFile.renameTo(finalLocalFile)) {
                localFile = finalLocalFile;
            }

        }
    }
}
