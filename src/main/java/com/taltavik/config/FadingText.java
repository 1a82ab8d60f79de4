/*
 * Shows one line of text centred horizontally, drawn green at 0.7 scale, with its opacity falling
 * from 255 to 0 over the given duration. The caller passes a stacking index to each draw, which
 * shifts the line down by that many scaled font heights, and drops the object once draw returns
 * true.
 */
package com.taltavik.config;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.core.Bitmap;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.GameManager;

@SuppressWarnings({"unused"})
class FadingText {

  private String text;
  private int posX, posY,alpha;
  private int duration;
  private long startTime;

  public FadingText(String text, int d) {
    this.text = text;
    duration = d;
    startTime = PlatformService.now();
    // The width is halved and then scaled, so the text at 0.7 scale is centred on half the screen
    // width.
    posX = (int) (GameManager.screenWidth / 2 - Bitmap.getTextWidth(text) / 2 * 0.7f);
    posY = (int) (GameManager.screenHeight - Bitmap.getFontHeight() * 2 * 0.7f);
    alpha = 255;
  }

  public boolean draw(PolygonSpriteBatch g, int pos) {
    long timePassed = PlatformService.now() - startTime;

    if (timePassed > duration) {
      return true;
    }

    Bitmap.drawStringFull(g, text, posX, posY - Bitmap.getFontHeight() * pos * 0.7f, 0, 255, 0, alpha, 0.7f, 0, 0, 0);

    // The alpha is computed after drawing, so each frame shows the previous frame's value. For
    // example, with a duration of 1000 and 500 elapsed, alpha becomes 127.
    alpha  = (int) (255 * (1 - (float)timePassed / (float)duration));

    return false;
  }


}
