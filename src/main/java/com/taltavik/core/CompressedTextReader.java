/*
 * Reads text lines from an asset that holds a 15-byte header followed by data in the zlib format
 * that java.util.zip.Inflater reads by default. readLine calls fillBuffer until the decoded text
 * in pending contains a newline. fillBuffer inflates up to 64000 bytes at a time and holds back a
 * trailing incomplete UTF-8 sequence in carry, as chosen by completeLength, so a multibyte
 * character split across chunks is decoded whole. Once inflation is finished and only blank text
 * remains, pending becomes null and readLine returns null.
 */
package com.taltavik.core;

import com.taltavik.entity.AssetLoader;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressedTextReader extends TextReader {
    final int bufferSize = 64000;
    Inflater inflater = new Inflater();
    /**
     * Decoded text not yet returned; null once the data is exhausted.
     */
    String pending = "";
    private InputStream stream;
    private byte[] carry = new byte[0];

    public CompressedTextReader(String str) throws IOException {
        this.stream = AssetLoader.openStream(str);
        // skip the 15-byte header in front of the compressed data
        this.stream.read(new byte[15]);
    }

    @Override
    public String readLine() throws IOException, DataFormatException {
        while (this.pending != null && this.pending.indexOf('\n') == -1) {
            fillBuffer(this.stream);
        }
        if (this.pending == null) {
            return null;
        }
        // Each returned line keeps its newline, matching PlainTextReader.
        String line = this.pending.substring(0, this.pending.indexOf('\n'));
        this.pending = this.pending.substring(this.pending.indexOf('\n') + 1);
        return line != null ? line + "\n" : line;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
        this.inflater.end();
    }

    private void fillBuffer(InputStream inputStream) throws IOException, DataFormatException {
        if (!this.inflater.finished()) {
            if (this.inflater.needsInput()) {
                byte[] input = new byte[64000];
                int read = inputStream.read(input);
                if (read < 0) {
                    throw new EOFException("Unexpected end of compressed data");
                }
                this.inflater.setInput(input, 0, read);
            }
            byte[] output = new byte[64000 + this.carry.length];
            System.arraycopy(this.carry, 0, output, 0, this.carry.length);
            int len = this.carry.length + this.inflater.inflate(output, this.carry.length, 64000);
            int end = completeLength(output, len);
            this.carry = Arrays.copyOfRange(output, end, len);
            this.pending += new String(output, 0, end, "utf-8");
        } else if (this.pending.trim().equals("")) {
            this.pending = null;
        } else {
            this.pending += "\n";
        }
    }

    /**
     * Returns how many leading bytes end on a whole character. Example: len 10 with byte 9 a
     * three-byte lead (0xE2) gives 10 - 9 = 1 < 3, so 9 is returned and that byte moves to carry.
     */
    private static int completeLength(byte[] b, int len) {
        for (int i = len - 1; i >= 0 && i >= len - 3; i--) {
            int c = b[i] & 0xFF;
            if (c < 0x80) {
                return len;
            }
            if (c >= 0xC0) {
                int need = c >= 0xF0 ? 4 : c >= 0xE0 ? 3 : 2;
                return len - i < need ? i : len;
            }
        }
        return len;
    }
}
