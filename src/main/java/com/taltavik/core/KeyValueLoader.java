package com.taltavik.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.config.DebugManager;
import com.taltavik.entity.GeometryUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KeyValueLoader {
    private static MapWrapper<String, MapWrapper<String, String>> cache;
    
    /**
     * Loads a table of "key;value" lines from path.
     *
     * @param path file path to load
     * @return table containing all KV pairs contained in path
     */

    public static MapWrapper<String, String> loadTable(String path) {
        // Text before the first "*****" holds "key;value" lines. A second section is stored under
        // "stateMachine" and a third under "animationMixingString".
        MapWrapper<String, String> m = null;
        if (cache != null && cache.get(path) != null) {
            m = cache.get(path);
        } else {
            m = new MapWrapper<String, String>();

            String input = "";
            try {
                input = readFile(path);
            } catch (IOException e) {
                DebugManager.logInfo("Crash on searching for " + path);
                e.printStackTrace();
            }

            // Removing \r lets CRLF files split on \n the same way LF files do.
            input = input.replace("\r", "").trim();
            String[] parts = GeometryUtil.splitString(input, "*****");
            input = parts[0];

            // Deliberate fall-through: three sections set both keys, two set only stateMachine,
            // and four or more set neither. Lines with the same key are put later and overwrite
            // these.
            switch (parts.length) {
                case 3:
                    m.put("animationMixingString", parts[2]);
                case 2:
                    m.put("stateMachine", parts[1]);
                default:
                    break;
            }

            String[] ajoints = GeometryUtil.splitString(input, "\n");
            for (String line : ajoints) {
                if (line.startsWith("//")) {
                    continue;
                }
                // Only the first two fields count: "a;b;c" stores a → b, and a line without ';' is
                // dropped. A trailing // note is cut from the value, so "speed; 5 // fast" stores
                // "5" and values cannot contain //.
                String[] splitLine = line.split(";");
                if (splitLine.length > 1) {
                    String key = splitLine[0].trim();
                    String val = splitLine[1].trim();
                    if (val.contains("//")) {
                        val = val.split("//")[0].trim();
                    }
                    m.put(key, val);
                }
            }
        }
        return m;
    }

    /**
     * Loads a text file as a string
     *
     * @param path file path to be loaded
     * @return string contents of the file
     * @throws IOException when the file cannot be read
     */
    
    public static String readFile(String path) throws IOException {
        // Backslashes become slashes and one leading slash is removed. The Gdx.files.internal handle is used
        // when its exists() is true; otherwise Gdx.files.local is used.
        path = path.replace("\\", "/");
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        DebugManager.logWithLevel("Loading..." + path, (short) 64);
        FileHandle e = Gdx.files.internal(path);
        FileHandle file = (e.exists()) ? e:Gdx.files.local(path);
        InputStream is = file.read();
        byte[] buffer;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((buffer = readChunk(is)) != null) {
                output.write(buffer, 0, buffer.length);
            }
        } finally {
            is.close();
        }
        return new String(output.toByteArray());
    }


    /**
     * Writes the text data to file
     *
     * @param path  file path to which the data is to be written
     * @param value data to be written to the file
     */

    public static void saveFile(String path, String value) {
        FileHandle file = Gdx.files.local(path);
        file.writeString(value, false);
    }

    /**
     * Checks if a file exists in either of the two file locations.
     *
     * @param path file path to look up
     * @return true if the file exists, false otherwise
     */
    public static boolean exists(String path) {
        // Only a leading slash is removed here; backslashes are not converted as they are in
        // readFile.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return Gdx.files.internal(path).exists() || Gdx.files.local(path).exists();
    }

    private static byte[] readChunk(InputStream file) throws IOException {
        byte[] buffer = new byte[1000];
        int read = file.read(buffer, 0, buffer.length);
        // A read of 0 bytes ends the file just as -1 does. The returned array is trimmed to the
        // bytes actually read.
        if (read == 0 || read == -1) {
            return null;
        }
        byte[] newArray = new byte[read];
        System.arraycopy(buffer, 0, newArray, 0, read);
        return newArray;
    }
}
