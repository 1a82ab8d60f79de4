/*
 * Reads an asset line by line through a BufferedReader, re-appending the newline that readLine
 * strips so lines match CompressedTextReader's.
 */
package com.taltavik.core;

import com.taltavik.entity.AssetLoader;

import java.io.BufferedReader;
import java.io.IOException;

public class PlainTextReader extends TextReader {
    private BufferedReader reader;

    public PlainTextReader(String path) {
        this.reader = new BufferedReader(AssetLoader.openReader(path));
    }

    @Override
    public String readLine() throws IOException {
        String line = this.reader.readLine();
        // Null marks the end of input.
        return line != null ? line + "\n" : line;
    }

    @Override
    public void close() throws IOException {
        this.reader.close();
    }
}
