/*
 * Common line source for plain and compressed assets; readLine returns null at the end.
 */
package com.taltavik.core;

import java.io.IOException;
import java.util.zip.DataFormatException;

public abstract class TextReader {
    public abstract void close() throws IOException;

    public abstract String readLine() throws IOException, DataFormatException;
}
