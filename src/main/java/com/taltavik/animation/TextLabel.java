/*
 * Map entity that draws a line of text anchored inside its map bounds. The constructor derives the
 * bounds from the entity data around the position. It then turns the position's place within them
 * into xRatio and yRatio, and drawSprite offsets the text by those shares of its measured width
 * and line height. Update and input checks use screen space for GUI entities and the view box
 * otherwise. An owner entity is looked up from the belongsTo attribute in the late behaviour step.
 */
package com.taltavik.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.entity.BitmapFont;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameManager;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.MapObjectData;

public class TextLabel extends GameEntity {
  public GameEntity owner;
  public String text;
  public BitmapFont font;
  public float xRatio, yRatio;
  boolean disposed = false;

  public TextLabel(MapObjectData data) {
    super(data);
    font = data.font;
    text = data.attributes.getOrDefault("text", "No Text From Map");
    onRelease();
    applyLightScale();
  }

  @Override
  public void dispose() {
    if (!disposed) {
      disposed = true;
      // The owner entity is disposed along with the font.
      if (font != null) font.dispose();
      font = null;
      if (owner != null) owner.dispose();
      owner = null;
      super.dispose();
      disposed = false;
    }
  }

  @Override
  public void onRelease() {
    boundLeft = position.x + entityData.bounds[0];
    boundTop = position.y + entityData.bounds[1];
    boundRight = position.x + entityData.bounds[2];
    boundBottom = position.y + entityData.bounds[3];
  }

  private void applyLightScale() {
    // xRatio is the position's share of the width from the left edge. For example, bounds 90 to
    // 190 with x 140 give 0.5, which centres the text. Offsets under 0.1 snap to 0, but yRatio has
    // no such snap. Zero-width or zero-height bounds make the division NaN or infinite.
    float absWidth = Math.abs(boundLeft - boundRight);
    float absCurX = Math.abs(boundLeft - position.x);
    absCurX = absCurX < 0.1 ? 0 : absCurX;
    xRatio = absCurX / absWidth;
    float absHeight = Math.abs(boundTop - boundBottom);
    float absCurY = Math.abs(boundTop - position.y);
    yRatio = absCurY / absHeight;
  }

  @Override
  public void onStart() {

    
  }

  @Override
  public void onEnter() {

  }

  @Override
  public void onComplete(int id) {
  }

  @Override
  public void onEvent(int currentFrame, float exactFrame, String event) {

  }

  @Override
  public void onSpecialUpdate() {

  }

  @Override
  public boolean canUpdate(BoundingBox bb) {
    boolean canUpdate = true;
    // GUI labels update only while their screen position lies strictly inside the screen. World
    // labels need x strictly inside the view and their vertical bounds overlapping it.
    if (isGUIEntity) {
      if (position.x - MapManager.origin.x < GameManager.screenWidth
        && position.x - MapManager.origin.x > 0
        && position.y - MapManager.origin.y < GameManager.screenHeight
        && position.y - MapManager.origin.y > 0) {
        canUpdate = true;
      } else {
        canUpdate = false;
      }
    } else {
      if (position.x > bb.minX && position.x < bb.maxX && boundTop < bb.maxY && boundBottom > bb.minY) {
        canUpdate = true;
      } else {
        canUpdate = false;
      }
    }
    return canUpdate;
  }

  @Override
  public boolean allowsInput(BoundingBox bb) {
    return (canUpdate(bb));
  }

  @Override
  public void drawSprite(PolygonSpriteBatch batch, Vector32 middle) {
    if (!isHidden) {
      font.drawScaledXY(text, batch, position.x - font.measure(text) * getSpeedMultiplier() * (xRatio) - middle.x, position.y - yRatio * font.getLineHeight() * getSpeedMultiplierY() - middle.y, 255, 255, 255, 255, getSpeedMultiplier(), getSpeedMultiplierY());
    }
  }
  
  @Override
  protected void onLateBehaviour() {
    super.onLateBehaviour();
    // The owner is looked up again on every call while belongsTo is present.
    if (entityData.attributes.containsKey("belongsTo")) {
      owner = MapManager.entities.get(entityData.attributes.get("belongsTo"));
    }
  }
}
