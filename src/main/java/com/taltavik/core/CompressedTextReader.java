package com.taltavik.core;

import com.taltavik.entity.AssetLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class CompressedTextReader extends TextReader {
    final int bufferSize = 64000;
    Inflater inflater = new Inflater();
    String pending = "";
    private InputStream stream;

    /**
     * The first 15 bytes of the stream are discarded before inflating.
     */
    public CompressedTextReader(String str) throws IOException {
        this.stream = AssetLoader.openStream(str);
        // skip the 15-byte header in front of the compressed data
        this.stream.read(new byte[15]);
    }

    @Override
    public String readLine() throws IOException, DataFormatException {
        // Inflates more data until a full line is buffered or the input is used up.
        while (this.pending != null && this.pending.indexOf('\n') == -1) {
            fillBuffer(this.stream);
        }
        if (this.pending == null) {
            return null;
        }
        String line = this.pending.substring(0, this.pending.indexOf('\n'));
        this.pending = this.pending.substring(this.pending.indexOf('\n') + 1);
        // The line keeps a trailing newline. Null after the end of the data.
        return line != null ? line + "\n" : line;
    }

    @Override
    public void close() throws IOException {
        this.stream.close();
    }

    /**
     * Each call feeds up to 64000 input bytes and appends up to 64000 inflated bytes, decoded as
     * UTF-8.
     */
    private void fillBuffer(InputStream inputStream) throws IOException, DataFormatException {
        if (!this.inflater.finished()) {
            if (this.inflater.needsInput()) {
                byte[] input = new byte[64000];
                inputStream.read(input);
                this.inflater.setInput(input);
            }
            byte[] output = new byte[64000];
            this.pending += new String(output, 0, this.inflater.inflate(output), "utf-8");
        } else if (this.pending.trim().equals("")) {
            this.pending = null;
        }
    }
}
