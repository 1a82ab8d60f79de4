/*
 * Copies a rectangle of the current GL framebuffer into an RGB pixmap, resizes it by a scale
 * factor, and writes it as a PNG to an absolute path. captureScaled must run before run or
 * savePng, because saving writes the held pixmap, disposes it and sets it to null. run saves
 * without a vertical flip.
 */
package com.taltavik.config;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;

import java.io.IOException;

@SuppressWarnings({"unused"})
class ScreenshotTask implements Runnable {
  private String filePath;
  private Pixmap pixmap;

  public ScreenshotTask(String path) {
    filePath = path;
  }

  @Override
  public void run() {
    savePng(false);
  }

  public void savePng(boolean flipVertically) {
    PixmapIO.PNG png = new PixmapIO.PNG();
    png.setFlipY(flipVertically);
    try {
      FileHandle file = Gdx.files.absolute(filePath);
      png.write(file, pixmap);
    } catch (IOException e) {
      e.printStackTrace();
    }
    // These disposals run even when the write fails, because the IOException is caught above.
    png.dispose();
    pixmap.dispose();
    pixmap = null;
  }

  public void captureScaled(int x, int y, int w, int h, float scale) {
    // GL_PACK_ALIGNMENT
    Gdx.gl.glPixelStorei(3333, 1);
    pixmap = new Pixmap(w, h, Pixmap.Format.RGB888);
    // GL_RGB, GL_UNSIGNED_BYTE
    Gdx.gl.glReadPixels(x, y, w, h, 6407, 5121, pixmap.getPixels());

    // The scaled size is truncated. For example, w = 801 at scale 0.5 gives a width of 400.
    Pixmap scaledPixmap = new Pixmap((int) (w * scale), (int) (h * scale), Pixmap.Format.RGB888);
    scaledPixmap.drawPixmap(pixmap, 0, 0, w, h, 0, 0, (int) (w * scale), (int) (h * scale));

    pixmap.dispose();
    pixmap = scaledPixmap;

  }
}
