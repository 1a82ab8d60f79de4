/*
 * Moves a polygon-collided map object by its velocity on every onEnter call and takes speed
 * changes as named float events from switch actors. The most recently constructed Mover is kept in
 * a static field so that the static computeVolumeFromY can dispose it from anywhere.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collider.PolygonCollider;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;

public class Mover extends GameObject {
 /**
  * Overwritten by each constructor, so only the newest Mover is reachable statically.
  */
 private static Mover instance;
 public Vector32 velocity2 = new Vector32(0, 0);
 boolean disposing = false;

 public Mover(MapObjectData data) {
  super(9999, data);
  instance = this;
  animator2 = new PolygonCollider(this);
 }

 public static void computeVolumeFromY() {
  if (instance != null)
   instance.dispose();
  instance = null;
 }

 @Override
 public void onDestroy() {}
 @Override public void init() {}
 /**
  * Adds velocity once per call before the collider updates, e.g. velocity (3, 0) moves x by 3 each
  * call.
  */
 @Override public void onEnter() {
  position.x += velocity.x;
  position.y += velocity.y;
  animator2.update();
 }
 @Override public void onSpecialUpdate() {}

 @Override
 public void drawSprite(PolygonSpriteBatch g, Vector32 camOffset) {
  animator2.drawSprite(g, camOffset);
 }
 @Override protected void onDrawLayer(PolygonSpriteBatch g, Vector32 camOffset) {
  drawPositionDebug(g, camOffset);
  if (velocity.x > 0)
   drawText(g, "moving", 0, camOffset);
  else
   drawText(g, "stopped", 0, camOffset);
 }

 @Override public void onComplete(int eventId) {}
 @Override public void onEvent(int eventId, float fireRate, String eventName) {}
 @Override public void onRelease() {}
 @Override public void onFinalUpdate() {}

 @Override
 public void dispose() {
  // Guards against re-entry if super.dispose leads back here; the flag is cleared afterwards.
  if (disposing) return;
  disposing = true;
  if (velocity2 != null)
   velocity2.dispose();
  velocity2 = null;

  super.dispose();
  disposing = false;
 }

 @Override protected void onUnhandledFloatEvent(SwitchActor sender, String name, float value) {
  switch (name) {
   // velocity2 takes the incoming speed only while that axis is still zero, and keeps it until
   // removeSpeed zeroes x; later events change only velocity.
   case "speedX" : velocity.x = value; if (velocity2.x == 0) velocity2.x = value; break;
   case "speedY" : velocity.y = value; if (velocity2.y == 0) velocity2.y = value; break;
   case "removeSpeed" :
    velocity.x = 0;
    velocity2.x = 0;
    break;

  }
 }
 @Override public boolean canUpdate(BoundingBox brain) {return true;}
 @Override public boolean allowsInput(BoundingBox touchRay) {return true;}
}
