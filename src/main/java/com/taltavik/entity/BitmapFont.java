/*
 * Loads a bitmap font from a sprite-sheet description and its page image, then measures, wraps and
 * draws strings glyph by glyph. The constructor turns each sprite entry into a PoseBuffer keyed by
 * the one-character string it draws. That PoseBuffer holds a cloned region of the page, its
 * horizontal advance in index and its vertical offset in count. measure, wrap and the draw methods
 * all read this map. A character with no entry advances by missingWidth everywhere.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.KeyValueLoader;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.SetIterator;

import java.io.IOException;

public class BitmapFont {

    /**
     * Tab spacing in pixels: drawInts snaps to its multiples, while the scaled and rotated draws
     * step by it once per tab.
     */
    public final int tabWidth = 50;
    public MapWrapper<String, PoseBuffer> glyphs = new MapWrapper<String, PoseBuffer>();
    Bitmap pageImage;
    /**
     * Width of the "1" glyph, used as the advance for any character with no entry, including
     * whitespace names skipped at load.
     */
    public int missingWidth;
    public int lineHeight;
    /**
     * Vertical offset of "B"; the draws subtract it so each glyph's own offset is taken relative
     * to this line.
     */
    public int baseline;

    // Splits the text into lines no wider than width, breaking at the divider character.
    public static String[] wrap(String myString, int width, BitmapFont font, char divider, float scale) {
        if (myString == null) {
            return null;
        }
        ObjectList strArr = GeometryUtil.getStringPool();
        // Each hard line is wrapped on its own; a blank line only ever yields an empty pattern, so
        // it is dropped.
        String[] tmp = myString.split("\n");
        for (int k = 0; k < tmp.length; k++) {
            String s = tmp[k];
            int start = 0;
            int last = -1;
            boolean pending = true;
            while (pending) {
                int end;
                while (true) {
                    // Once last reaches the final index, the rest of the line has been accepted,
                    // so this pass is the line's last.
                    if (last == s.length() - 1) {
                        end = last;
                        pending = false;
                        break;
                    }
                    end = s.indexOf(divider, last + 1);
                    if (end == -1) {
                        end = s.length() - 1;
                    }
                    // Only the text before the divider is measured, so the divider itself does not
                    // count towards the width.
                    int lineSize = (int) (font.measure(s.substring(start, end)) * scale);
                    if (lineSize > width) {
                        break;
                    }
                    last = end;
                }
                // Example with divider ' ' and room for "aa bb" only: "aa bb cc" accepts last=5
                // and overflows at end=7. It emits "aa bb", then start=6 and last=7 emit "cc" on
                // the next pass.
                String pattern = s.substring(start, last + 1);
                // A pattern is empty when the first segment of a pass already overflows. last
                // still moves past that segment, so the next pass emits it alone on its own line
                // even though it exceeds width.
                if (!pattern.isEmpty()) {
                    strArr.add(pattern.trim());
                }
                start = last + 1;
                last = end;
            }
        }
        return (String[]) strArr.toArray();
    }

    /**
     * Reads path.sprites and path.png. A first scan counts the "<spr" tags. The loop then reads
     * name, x, y, w, h, fx and fy, each searched after the previous value, so entries must list
     * them in that order. The sheet needs "1" and "B" entries, because the metrics at the end
     * dereference them.
     */
    public BitmapFont(String path) throws IOException {
        String text = KeyValueLoader.readFile(path + ".sprites");
        int lastFound = 0;
        int count = 0;
        int end = 0;
        while (true) {
            lastFound++;
            lastFound = text.indexOf("<spr", lastFound);
            if (lastFound == -1) {
                break;
            }
            count++;
        }
        pageImage = new Bitmap(path + ".png");
        for (int i = 0; i < count; i++) {
            lastFound = text.indexOf("<spr name=\"", end) + 11;
            end = text.indexOf("x=", lastFound);
            end = text.lastIndexOf(34, end);
            String name = text.substring(lastFound, end);
            // An empty name stands for the double-quote glyph. Names of only whitespace are
            // skipped, so a space has no entry and advances by missingWidth.
            if (name.equals("")) {
                name = "\"";
            } else if (name.trim().equals("")) {
                continue;
            }
            lastFound = text.indexOf("x=\"", lastFound) + 3;
            end = text.indexOf("\"", lastFound);
            int sx = Integer.parseInt(text.substring(lastFound, end));
            lastFound = text.indexOf("y=\"", end) + 3;
            end = text.indexOf("\"", lastFound);
            int sy = Integer.parseInt(text.substring(lastFound, end));
            lastFound = text.indexOf("w=\"", end) + 3;
            end = text.indexOf("\"", lastFound);
            int w = Integer.parseInt(text.substring(lastFound, end));
            lastFound = text.indexOf("h=\"", end) + 3;
            end = text.indexOf("\"", lastFound);
            int h = Integer.parseInt(text.substring(lastFound, end));
            lastFound = text.indexOf("fx=\"", end) + 4;
            end = text.indexOf("\"", lastFound);
            int x = Integer.parseInt(text.substring(lastFound, end));
            lastFound = text.indexOf("fy=\"", end) + 4;
            end = text.indexOf("\"", lastFound);
            int y = Integer.parseInt(text.substring(lastFound, end));
            // Zero-sized entries are not stored and so behave as missing characters.
            if (w != 0 && h != 0) {
                PoseBuffer glyph = new PoseBuffer();
                glyph.renderer = Bitmap.cloneRegion(pageImage, sx, sy, w, h);
                glyph.renderer.path += " > " + name;
                glyph.index = x;
                glyph.count = y;
                glyphs.put(name, glyph);
            }
        }
        missingWidth = glyphs.get("1").renderer.getWidth();
        lineHeight = glyphs.get("B").renderer.getHeight();
        baseline = glyphs.get("B").count;
    }

    /**
     * Tab and newline become the shared PoseBuffer.primary and PoseBuffer.secondary markers, which
     * the draws compare by reference; characters with no entry stay null.
     */
    public PoseBuffer[] getGlyphs(String str) {
        PoseBuffer[] glyphs2 = new PoseBuffer[str.length()];
        for (int i = 0; i < str.length(); i++) {
            glyphs2[i] = glyphs.get(String.valueOf(str.charAt(i)));
            if (str.charAt(i) == '\t') {
                glyphs2[i] = PoseBuffer.primary; //tab
            }
            if (str.charAt(i) == '\n') {
                glyphs2[i] = PoseBuffer.secondary; //new line
            }
        }
        return glyphs2;
    }

    /**
     * Sums advances rather than bitmap widths, matching how far drawInts moves for text without
     * tabs or newlines.
     */
    public int measure(String str) {
        int result = 0;
        for (int i = 0; i < str.length(); i++) {
            PoseBuffer g = glyphs.get(String.valueOf(str.charAt(i)));
            if (g == null) {
                result += missingWidth;
            } else {
                result += g.index;
            }
        }
        return result;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Draws at whole-pixel positions without scaling. A tab moves to the next multiple of
     * tabWidth: at w=73 it jumps to 100, and at exactly 100 to 150.
     */
    public void drawInts(String text, PolygonSpriteBatch batch, int x, int y, int r, int g, int b, int a) {
        PoseBuffer[] glyphsR = getGlyphs(text);
        int w = 0;
        for (int i = 0; i < glyphsR.length; i++) {
            PoseBuffer glyph = glyphsR[i];
            if (glyph == null) {
                w += missingWidth;
                continue;
            }
            if (glyph == PoseBuffer.primary) {
                w = ((w / tabWidth) + 1) * tabWidth;
                continue;
            }
            Bitmap.drawBitmapInt(batch, glyph.renderer, (int) (x + w), (int) glyph.count + y - baseline, r, g, b, a);
            w += glyph.index;
        }
    }

    public void drawScaled(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scale) {
        drawScaledXY(text, batch, x, y, r, g, b, a, scale, scale);
    }


    /**
     * Here the n-th tab sets the pen to n times tabWidth from x, whatever the current width, and
     * that step is not scaled. The second tab lands at 100 even if the text already reaches past
     * it.
     */
    public void drawScaledXY(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY) {
        PoseBuffer[] glyphsR = getGlyphs(text);
        int lineCount = 0;
        float w = 0;
        for (int i = 0; i < glyphsR.length; i++) {
            if (glyphsR[i] == null) {
                w += missingWidth * scaleX;
                continue;
            }
            if (glyphsR[i] == PoseBuffer.primary) {
                lineCount++;
                w = lineCount * tabWidth;
                continue;
            }
            Bitmap.drawBitmap(batch, glyphsR[i].renderer, x + w, ((int) glyphsR[i].count * scaleY) + y - baseline * scaleY, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, scaleX, scaleY);
            w += glyphsR[i].index * scaleX;
        }
    }

    public void drawRotated(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleXY, float rotX, float rotY, float theta) {
        drawRotatedAround(text, batch, x, y, r, g, b, a, scaleXY, scaleXY, rotX, rotY, theta);
    }

    /**
     * The pivot is (x + rotX, y + rotY). Each glyph's scaled position is taken relative to the
     * pivot, rotated by nTheta and shifted back. The glyph is then drawn with angle theta about
     * its own centre. With rotX and rotY of 0 the text turns about its start point.
     */
    public void drawRotatedAround(String text, PolygonSpriteBatch batch, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float rotX, float rotY, float theta) {
        float nTheta = -theta;

        float xOff = rotX + x;
        float yOff = rotY + y;

        PoseBuffer[] glyphsR = getGlyphs(text);
        float w = 0;
        int lineCount = 0;
        for (PoseBuffer glyphsR1 : glyphsR) {
            if (glyphsR1 == null) {
                w += missingWidth * scaleX;
                continue;
            }
            if (glyphsR1 == PoseBuffer.primary) {
                lineCount++;
                w = lineCount * tabWidth;
                continue;
            }
            float xPos = x + w - xOff;
            float yPos = glyphsR1.count * scaleY + y - baseline * scaleY - yOff;

            // rotate the glyph position around the pivot
            float cX = GeometryUtil.cosDegrees(nTheta) * xPos - GeometryUtil.sinDegrees(nTheta) * yPos;
            float cY = GeometryUtil.sinDegrees(nTheta) * xPos + GeometryUtil.cosDegrees(nTheta) * yPos;
            Bitmap.drawBitmap(batch, glyphsR1.renderer, cX + xOff, cY + yOff, -1, -1, -1, -1, r, g, b, a, glyphsR1.renderer.getWidth() / 2, glyphsR1.renderer.getHeight() / 2, -nTheta, scaleX, scaleY);
            w += glyphsR1.index * scaleX;
        }
    }

    public void drawText(PolygonSpriteBatch batch, String text, float x, float y, float scaleXY) {
        drawScaled(text, batch, x, y, 0xff, 0xff, 0xff, 0xff, scaleXY);
    }

    /**
     * Disposes and unlinks each glyph's cloned region before the shared page image, then empties
     * the map.
     */
    public void dispose(){
        SetIterator it = glyphs.keyIterator();
        while(it.moveNext()){
            ((PoseBuffer) ((MapWrapper) glyphs).get(it.getCurrent())).renderer.dispose();
            ((PoseBuffer) ((MapWrapper) glyphs).get(it.getCurrent())).renderer = null;
        }

        pageImage.dispose();
        glyphs.clear();
    }
}
