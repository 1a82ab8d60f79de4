/*
 * A map entity that turns polygon sprites about its position while optionally following a path,
 * carrying an attached collider and driving a looping or one-shot sound. onEnter runs rotation,
 * path movement, collider follow-up and sound upkeep in that order, and onPostUpdate repeats the
 * same steps without the rotation. Bounds are an axis-aligned box in boundLeft/Right/Top/Bottom.
 * They are rebuilt from baseBounds, or widened by captureBounds to cover quarter-turn
 * orientations. Switch events arrive as named float values in onUnhandledFloatEvent. drawSprite
 * sets a drawn flag that onPause clears, which lets the per-frame logic detect entering and
 * leaving the screen.
 */
package com.taltavik.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.collider.CollidableObject;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.config.DebugLogger2;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.SoundEffect;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.PolygonMeshData;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.SoundManager;

public class RotatingObject extends MovingPolygonSprite {
  boolean disposed = false;

  public PolygonCollider2 attachedEnemy;

  /**
   * Holds the id returned by SoundManager.playSound. It is -1 until the first sound starts, and
   * relinkParent skips all volume upkeep while it is -1.
   */
  private long soundInstanceId = -1;
  private int soundBankId;
  private int soundLoopCount;
  private float soundVolume;
  private int soundPlayType;
  /**
   * These are the codes that soundPlayType and soundStopType are compared against. Only the enter
   * and exit codes trigger anything inside this class, through the on-screen edge detection in
   * notifyListenersRemoved.
   */
  private int playOnEnter = 1;
  private int playOnSwitch = 2;
  private float alpha;
  private float alphaLerpSpeed = 0.04f;
  private int soundStopType;
  private int stopOnExit = 1;
  private int stopOnSwitch = 2;
  private float soundPitch;
  private CountdownTimer playDelayTimer;
  private int soundTickCounter;

  /**
   * Java runs this initializer after the super constructor returns, so it is built from the
   * position that super(data) set up. onStart restores position from it, and the posX/posY events
   * write into it.
   */
  private Vector32 localPosition = new Vector32(position);
  /**
   * Holds whether drawnThisFrame was true at the previous notifyListenersRemoved check, so that
   * method reacts only to changes.
   */
  private boolean soundWasPlaying;
  private boolean alphaSet;

  public int startAngle, destinationAngle;

  public float cycleAngle;
  private int maxAngle, rotationMode, pathMode2;
  private float initialAngle;
  private float prevAngle;
  private boolean hasMaxAngle;
  /**
   * Scratch points reused by expandBounds for the rotated corners, so no vectors are created per
   * call.
   */
  private Vector32[] corners;
  /**
   * A non-zero radius selects sweepWithinRange over oscillateRotation in rotation mode 1.
   * setRadius also uses it as the rotationTimer duration.
   */
  private float radius;

  /**
   * When true, the angle delta passed to moveBy(x, y, da) is dropped. The parent's turn then still
   * moves this object's position but not its rotation.
   */
  public boolean ignoreExternalSpin;
  private CountdownTimer rotationTimer;
  private boolean drawnThisFrame;
  private float prevX, prevY;
  private boolean soundStopped;
  private boolean boundsInitialized;

  public RotatingObject(MapObjectData data) {
    super(data);
    typeId = 9991;
    computeVolumeFromY();
    soundWasPlaying = false;
    applyVolume(data);
    alphaSet = false;
    applyLightScale();
    loadAngles();
    setPreviousPosition(position.x, position.y);
  }

  private void applyLightScale() {
    // Float.parseFloat accepts a trailing f, so the default "0.04f" parses to 0.04. A malformed
    // attribute throws NumberFormatException during construction.
    alphaLerpSpeed = Float.parseFloat(entityData.attributes.getOrDefault("alphaLerpSpeed", "0.04f"));
  }

  @Override
  public void dispose() {
    if (!disposed) {
      disposed = true;
      if (attachedEnemy != null) attachedEnemy.dispose();
      attachedEnemy = null;
      if (localPosition != null) localPosition.dispose();
      localPosition = null;
      if (rotationTimer != null) rotationTimer.stop();
      rotationTimer = null;
      if (playDelayTimer != null) playDelayTimer.stop();
      playDelayTimer = null;
      corners = null;
      super.dispose();
      disposed = false;
    }
  }

  private void computeVolumeFromY() {
    // Allocates the four corner vectors that expandBounds overwrites on every call. It must run
    // before captureBounds can be used.
    corners = new Vector32[4];
    for (int i = 0; i < corners.length; i++) corners[i] = new Vector32();
  }

  private void applyVolume(MapObjectData data) {
    // Sound settings are read only when a soundPath attribute exists. Otherwise soundBankId stays
    // 0, soundInstanceId stays -1, and the play and stop types stay 0, matching neither the enter
    // nor the exit code, so screen changes never start or stop anything.
    String sPath = data.attributes.get("soundPath");

    if (sPath != null) {
      soundBankId = SoundManager.pathToSoundId(sPath);
      SoundManager.loadSound(soundBankId);
      // Any value other than "enterScreen", including a missing attribute, selects the switch
      // code. Likewise, only "exitScreen" selects the exit code on the next line.
      soundPlayType = data.attributes.getOrDefault("soundPlayType", "switch").equals("enterScreen") ? playOnEnter : playOnSwitch;
      soundStopType = data.attributes.getOrDefault("soundStopType", "switch").equals("exitScreen") ? stopOnExit : stopOnSwitch;
      // A loop count of -1 means looping. startSoundOnce passes soundLoopCount == -1 as the loop
      // flag, and relinkParent auto-restarts only looping sounds; other counts are not read beyond
      // that check.
      soundLoopCount = Integer.parseInt(data.attributes.getOrDefault("soundLoopCount", "1"));
      soundVolume = Float.parseFloat(data.attributes.getOrDefault("soundVolume", "1"));
      soundPitch = Float.parseFloat(data.attributes.getOrDefault("soundPitch", "0"));
      float pDelay = Float.parseFloat(data.attributes.getOrDefault("soundPlayDelayTime", "0"));
      // A zero delay leaves playDelayTimer null, so playSound starts the sound at once instead of
      // arming the timer.
      if (pDelay != 0) playDelayTimer = new CountdownTimer(pDelay);
    }
  }

  private void setPreviousPosition(float x, float y) {
    prevX = x;
    prevY = y;
  }

  /**
   * Resets the object to its map state. loadAngles undoes any start/destination swap made by the
   * sweep methods and any stop made by rotateWithinMaxAngle.
   */
  @Override
  public void onStart() {
    rotation = initialAngle;

    position.x = localPosition.x;
    position.y = localPosition.y;
    if (attachedEnemy != null) {
      // The collider is first turned back to angle 0 around the restored position and then moved
      // to its stored origin, so it starts unrotated at its map placement.
      attachedEnemy.rotateAround(position, 0);
      attachedEnemy.moveTo(attachedEnemy.origin.x, attachedEnemy.origin.y);
    }

    currentSpeed = Float.parseFloat(entityData.attributes.getOrDefault("speed", "0"));
    targetSpeed = currentSpeed;
    // A pending initialPath replaces the controller once and is then cleared, so later restarts
    // reuse that controller. Without one, the existing controller is restarted.
    if (directionController != null && initialPath == null) directionController.start(this);
    if (initialPath != null) {
      directionController = initialPath;
      directionController.start(this);
      initialPath = null;
    }
    loadAngles();
    // Bounds are rebuilt from the map position plus baseBounds, not from the current position. If
    // captureBounds ran earlier, it runs again so the widened rotation box is restored around the
    // reset position.
    computeVolumeFromX();
    MapManager.getInstance().addEntity(this);
    saveLastPosition();
    if (boundsInitialized) captureBounds();
  }

  private void computeVolumeFromX() {
    // baseBounds holds offsets as minX, minY, maxX, maxY. Index 1 feeds originalBottom and
    // boundTop, and index 3 feeds originalTop and boundBottom, the same pairing used by
    // updateBoundsFromPosition and allowsInput. For example, map y 100 with offsets -20 and 30
    // gives boundTop 80 and boundBottom 130.
    originalLeft = entityData.position[0] + baseBounds[0];
    boundLeft = originalLeft;
    originalRight = entityData.position[0] + baseBounds[2];
    boundRight = originalRight;
    originalBottom = entityData.position[1] + baseBounds[1];
    boundTop = originalBottom;
    originalTop = entityData.position[1] + baseBounds[3];
    boundBottom = originalTop;
  }

  @Override
  public void onEnter() {
    // prevX/prevY are captured before updatePath moves the object, so updateAttachedEnemy shifts
    // the collider by exactly this call's displacement. The alpha fade runs only after a setAlpha
    // event and eases color.a toward alpha by alphaLerpSpeed each call.
    prevX = position.x;
    prevY = position.y;
    if (alphaSet) color.a = GeometryUtil.lerp(color.a, alpha, alphaLerpSpeed);
    super.onEnter();
    updateRotation();
    updatePath();
    updateAttachedEnemy();
    relinkParent();
    notifyListenersRemoved();
  }

  private void relinkParent() {
    // When tick() reports that the delay has elapsed, the timer is paused, so each playSound call
    // starts the sound once rather than on every later call.
    if (playDelayTimer != null) if (playDelayTimer.tick()) {
      playDelayTimer.pause();
      startSoundOnce();
    }
    if (soundInstanceId != -1) {
      // Volume is re-synced on every 31st call: the counter reaches 31, findParentByName runs, and
      // the counter returns to 0.
      soundTickCounter++;
      if (soundTickCounter > 30) {
        findParentByName();
        soundTickCounter = 0;
      }

      // Only a looping sound that findParentByName stopped for zero volume is restarted, and only
      // once the combined volume is above 0 again. A sound stopped by a playSound 0 event has
      // soundStopped false and stays off.
      if (soundStopped && soundLoopCount == -1) {
        if (currentVolume * soundVolume > 0) {
          playSound();
          soundStopped = false;
        }
      }
    }
  }

  private void findParentByName() {
    // Scales the running instance by currentVolume * soundVolume. A product at or below 0 stops it
    // and sets soundStopped so relinkParent can restart it later. Nothing happens while the
    // instance is not playing.
    SoundEffect sound = SoundManager.getSound(soundBankId);
    if (sound.isPlaying(soundInstanceId)) {
      sound.setVolume(soundInstanceId, currentVolume * soundVolume);
      if (currentVolume * soundVolume <= 0) {
        stopSound();
        soundStopped = true;
      }
    }
  }

  private void notifyListenersRemoved() {
    // Edge detection on drawnThisFrame. A change from drawn to not drawn calls
    // applyCinematicEffects, which stops the sound for the exit code. A change from not drawn to
    // drawn calls notifyListenersUpdated, which plays it for the enter code. Unchanged states do
    // nothing.
    if (soundWasPlaying) {
      if (!drawnThisFrame) {
        applyCinematicEffects();
        soundWasPlaying = false;
      }
    } else {
      if (drawnThisFrame) {
        notifyListenersUpdated();
        soundWasPlaying = true;
      }
    }
  }

  @Override
  public void onPause() {
    // Because the flag is cleared here, drawSprite must set it again before the next
    // notifyListenersRemoved check, or the object counts as having left the screen.
    drawnThisFrame = false;
  }

  private void notifyListenersUpdated() {
    if (soundPlayType == playOnEnter) playSound();
  }

  private void applyCinematicEffects() {
    if (soundStopType == stopOnExit) stopSound();
  }

  private void moveBy(float x, float y) {
    // Offsets the position and rebuilds the bounds right away, so the bounds never lag the moved
    // position.
    position.x = position.x + x;
    position.y = position.y + y;
    updateBoundsFromPosition();
  }

  private void updateBoundsFromPosition() {
    // Three layers are applied, and the later one wins. First come the base offsets around the
    // position, then a union with extendedBounds when boundsOverridden is set. Finally, if a
    // collider is attached, its own min/max box replaces everything.
    boundLeft = position.x + baseBounds[0];
    boundRight = position.x + baseBounds[2];
    boundTop = position.y + baseBounds[1];
    boundBottom = position.y + baseBounds[3];
    if (boundsOverridden) {
      boundLeft = Math.min(extendedBounds[0], boundLeft);
      boundRight = Math.max(extendedBounds[2], boundRight);
      boundTop = Math.min(extendedBounds[1], boundTop);
      boundBottom = Math.max(extendedBounds[3], boundBottom);
    }
    if (attachedEnemy != null) {
      boundLeft = attachedEnemy.minX;
      boundRight = attachedEnemy.maxX;
      boundTop = attachedEnemy.minY;
      boundBottom = attachedEnemy.maxY;
    }
  }

  private void updateRotation() {
    // prevAngle is saved before any change. Mode 1 sweeps, mode 2 turns toward maxAngle or
    // destinationAngle, and mode 4 faces the path velocity only when a controller exists. Every
    // other value, including 0 and mode 4 without a controller, rotates continuously.
    prevAngle = rotation;
    if (rotationMode == 1) sweepRotation();
    else if (rotationMode == 2) rotateWithinMaxAngle();
    else if (rotationMode == 4 && directionController != null) rotateTowardTarget();
    else rotateContinuously();
  }

  private void expandBounds(float angle) {
    // Rotates the four corners of the original rectangle about position by angle and grows the
    // bounds to include them. Bounds only ever grow here, so repeated calls produce the union of
    // all angles passed.
    corners[0].x = GeometryUtil.rotatedX(position.x, position.y, originalLeft, originalBottom, angle);
    corners[0].y = GeometryUtil.rotatedY(position.x, position.y, originalLeft, originalBottom, angle);

    corners[1].x = GeometryUtil.rotatedX(position.x, position.y, originalRight, originalBottom, angle);
    corners[1].y = GeometryUtil.rotatedY(position.x, position.y, originalRight, originalBottom, angle);

    corners[2].x = GeometryUtil.rotatedX(position.x, position.y, originalRight, originalTop, angle);
    corners[2].y = GeometryUtil.rotatedY(position.x, position.y, originalRight, originalTop, angle);

    corners[3].x = GeometryUtil.rotatedX(position.x, position.y, originalLeft, originalTop, angle);
    corners[3].y = GeometryUtil.rotatedY(position.x, position.y, originalLeft, originalTop, angle);

    float minX = corners[0].x;
    float maxX = corners[0].x;
    float minY = corners[0].y;
    float maxY = corners[0].y;

    for (int i = 1; i < corners.length; i++) {
      minX = Math.min(minX, corners[i].x);
      maxX = Math.max(maxX, corners[i].x);
      minY = Math.min(minY, corners[i].y);
      maxY = Math.max(maxY, corners[i].y);
    }

    boundLeft = Math.min(boundLeft, minX);
    boundRight = Math.max(boundRight, maxX);
    boundTop = Math.min(boundTop, minY);
    boundBottom = Math.max(boundBottom, maxY);
  }

  @Override
  public void onUnload() {
    super.onUnload();
    if (SoundManager.isSoundPlaying(soundBankId, soundInstanceId)) {
      stopSound();
      soundStopped = true;
    }
  }

  private void rotateContinuously() {
    // Rotation advances by movementLerp each call, except in a window just past each multiple of
    // cycleAngle while the timer runs; there it waits until tick() reports true. With cycleAngle
    // 90 and step 2, angle 91 gives 91 % 90 = 1, which is below 2, so it waits; at 45 it advances.
    // Because of the short-circuit, tick() is called only inside the window. A cycleAngle of 0
    // gives a NaN remainder, so rotation never pauses. rotationTimer must exist, which requires
    // setRadius.
    float normalizedAngle = GeometryUtil.normalizeAngle(rotation);
    if (!(rotationTimer.isRunning() && normalizedAngle % cycleAngle < Math.abs(movementLerp)) || rotationTimer.tick())
      rotation += movementLerp;
  }

  private void rotateTowardTarget() {
    float desiredAngle, angle;
    // A purely vertical velocity picks 90 for y <= 0 (a zero vector included) and -90 otherwise.
    // Any other velocity uses the negated atan2 angle. The rotation then eases toward it with
    // factor 0.1 each call.
    if (velocity.x == 0) if (velocity.y <= 0) desiredAngle = 90;
    else desiredAngle = -90;
    else desiredAngle = -GeometryUtil.atan2Degrees(velocity.x, velocity.y);
    angle = GeometryUtil.lerpAngle(rotation, desiredAngle, 0.1f);
    rotation = angle;
  }

  private void rotateWithinMaxAngle() {
    // Uses the same cycleAngle pause as rotateContinuously. After a maxAngle event, passing
    // maxAngle in the travel direction clamps to it and sets the step to 0: with maxAngle 45 and
    // step 3, 44 becomes 47 and is then clamped to 45. The step also drops to 0 within one step of
    // destinationAngle. The object then stays still until an angularVelocity event or onStart
    // reloads the step.
    float curAngle, newAngle = GeometryUtil.normalizeAngle(rotation);
    if (!(rotationTimer.isRunning() && newAngle % cycleAngle < Math.abs(movementLerp)) || rotationTimer.tick()) {
      rotation += movementLerp;
      newAngle = GeometryUtil.normalizeAngle(rotation);
      if (hasMaxAngle) {
        if ((rotation <= maxAngle && movementLerp < 0) || (rotation > maxAngle && movementLerp > 0)) {
          rotation = maxAngle;
          movementLerp = 0f;
        }
      }
      curAngle = GeometryUtil.angleDifference(newAngle, destinationAngle);
      if (curAngle < Math.abs(movementLerp)) movementLerp = 0f;
    }
  }

  private void sweepRotation() {
    // Oscillation is chosen when radius is 0, and it never touches rotationTimer.
    if (radius != 0) {
      sweepWithinRange();
    } else {
      oscillateRotation();
    }
  }

  private void sweepWithinRange() {
    // Reverses within one step of destinationAngle: start and destination swap, and the step flips
    // sign. With start 0, destination 90 and step 5, reaching 90 gives a difference of 0, which is
    // below 5, so the destination becomes 0, the start becomes 90 and the step becomes -5.
    // startAngle takes the truncated reached angle.
    float newAngle = GeometryUtil.normalizeAngle(rotation);
    if (!(rotationTimer.isRunning() && newAngle % cycleAngle < Math.abs(movementLerp)) || rotationTimer.tick()) {
      rotation += movementLerp;
      newAngle = GeometryUtil.normalizeAngle(rotation);
      float curAngle = GeometryUtil.angleDifference(newAngle, destinationAngle);
      if (curAngle < Math.abs(movementLerp)) {
        destinationAngle = startAngle;
        startAngle = (int) newAngle;
        movementLerp = -movementLerp;
      }
    }
  }

  private void oscillateRotation() {
    // Reverses the same way, but only when the truncated normalized angle equals destinationAngle
    // exactly. The step must land on that whole degree, or rotation continues past it.
    rotation += movementLerp;
    int rotNormalized = (int) GeometryUtil.normalizeAngle(rotation);
    if (rotNormalized == destinationAngle) {
      destinationAngle = startAngle;
      startAngle = rotNormalized;
      movementLerp = -movementLerp;
    }
  }

  private void updateAttachedEnemy() {
    // The collider is translated by the movement since prevX/prevY and then set to the absolute
    // rotation about the new position.
    if (attachedEnemy != null) {
      attachedEnemy.translate(position.x - prevX, position.y - prevY);
      attachedEnemy.rotateAround(position, rotation);
    }
  }

  public void attachEnemy(PolygonCollider2 collider) {
    // Links the collider back to this object and marks it as parented. Whether it follows movement
    // comes from the moveEnemy attribute, which is true when absent. onAreaEntered and the
    // ignoreEnemy event dereference attachedEnemy, so they need this call first.
    attachedEnemy = collider;
    attachedEnemy.group = this;
    attachedEnemy.attachedToParent = true;
    attachedEnemy.collisionFlags = attachedEnemy.collisionFlags | PolygonCollider2.FLAG_RESERVED_8;
    attachedEnemy.moveWithParent = Boolean.parseBoolean(entityData.attributes.getOrDefault("moveEnemy", "true"));
  }

  private void updatePath() {
    // applyVelocity moves by currentSpeed * velocity, so a velocity of (1, 0) at speed 2 moves 2
    // units on x.
    if (directionController != null)
      velocity = directionController.computeMovement(position, velocity, currentSpeed, pathMode2);
    applyVelocity();
  }

  private void applyVelocity() {
    moveBy(currentSpeed * velocity.x, currentSpeed * velocity.y);
  }

  public void setPathMode(int mode) {
    // Sets rotationMode, the branch selector read by updateRotation.
    rotationMode = mode;
  }

  public void setSpeed(float speed) {
    currentSpeed = speed;
  }

  private void loadAngles() {
    // Integer.parseInt rejects fractional text such as "45.5" with NumberFormatException. The
    // defaults are start 0, destination 360 and angular velocity 0, so an object without these
    // attributes does not turn.
    startAngle = Integer.parseInt(entityData.attributes.getOrDefault("startAngle", "0"));
    destinationAngle = Integer.parseInt(entityData.attributes.getOrDefault("destinationAngle", "360"));
    movementLerp = Float.parseFloat(entityData.attributes.getOrDefault("angularVelocity", "0"));
  }

  public void setRadius(float radius) {
    // Replaces any earlier timer with a freshly started one whose duration is the radius. The
    // pausing rotation modes need this call before their first update.
    this.radius = radius;
    rotationTimer = new CountdownTimer(this.radius);
    rotationTimer.start();
  }

  @Override
  public void moveBy(float x, float y, float da) {
    // The first non-zero angle delta captures the rotation-covering bounds once. The position is
    // then offset and turned around the parent. The difference from lastX/lastY shifts the bounds,
    // the original rectangle and the collider together, so all of them stay aligned. The spatial
    // grid is updated last, with the final bounds.
    if (!boundsInitialized && da != 0) {
      boundsInitialized = true;
      captureBounds();
    }
    saveLastPosition();
    position.x += x;
    position.y += y;

    // place the new position relative to the parent's rotation
    float parentRotatedX = GeometryUtil.scaledRotatedX(parent.position.x, parent.position.y, position.x, position.y, parent.sinRotation, parent.cosRotation);
    float parentRotatedY = GeometryUtil.scaledRotatedY(parent.position.x, parent.position.y, position.x, position.y, parent.sinRotation, parent.cosRotation);

    position.x = parentRotatedX;
    position.y = parentRotatedY;

    float deltaX = position.x - lastX;
    float deltaY = position.y - lastY;

    boundLeft += deltaX;
    boundRight += deltaX;
    boundTop += deltaY;
    boundBottom += deltaY;

    originalLeft += deltaX;
    originalRight += deltaX;
    originalBottom += deltaY;
    originalTop += deltaY;

    if (attachedEnemy != null) attachedEnemy.translate(deltaX, deltaY);

    // With ignoreExternalSpin set, the parent's turn has still moved the position above but adds
    // nothing to rotation.
    da = ignoreExternalSpin ? 0 : da;
    rotation += da;
    if (attachedEnemy != null) attachedEnemy.rotateAround(position, rotation);

    propagateMovement();

    MapManager.getInstance().spatialGrid.updateObject(this);
  }

  @Override
  public void drawSprite(PolygonSpriteBatch batch, Vector32 middle) {
    // drawnThisFrame is set only when the object is visible, so an invisible object counts as off
    // screen for sound. Debug transparency forces alpha 100. Otherwise alpha is color.a scaled to
    // 0–255 and truncated, so 0.5 gives 127.
    if (visible) {
      drawnThisFrame = true;
      if (DebugManager.decorationTransparent) this.drawAlpha = 100;
      else this.drawAlpha = (int) (color.a * 255);

      // Sine and cosine are computed once and shared by every mesh.
      float sin = GeometryUtil.sinDegrees(rotation);
      float cos = GeometryUtil.cosDegrees(rotation);

      for (PolygonMeshData mesh : polygons) {
        Bitmap.drawMesh(batch, mesh.vertices, position.x - middle.x, position.y - middle.y, position.z, rotation, getSpeedMultiplier(), getSpeedMultiplierY(), mesh.indices, mesh.texture, (int) (color.r * 255), (int) (color.g * 255), (int) (color.b * 255), this.drawAlpha, sin, cos);
      }
    }
    // Debug bounds and the path are drawn even when the object is invisible.
    drawDebugBounds(batch, middle);
    if (directionController != null) directionController.draw(batch, middle);
  }

  @Override
  public boolean allowsInput(BoundingBox bb) {
    // This is a strict overlap test, so boxes that only touch do not count: boundRight equal to
    // bb.minX returns false.
    return (boundLeft < bb.maxX && boundRight > bb.minX && boundTop < bb.maxY && boundBottom > bb.minY);
  }

  @Override
  public boolean canUpdate(BoundingBox bb) {
    // Dirty objects always update. A parent with typeId -1 counts as outside the view, and any
    // other parent counts as inside when it is dirty or active. The object updates when its parent
    // is inside, when the parent is outside but the path rectangle overlaps the view, or when an
    // active cinematic's callback allows it.
    if (isDirty) return true;
    boolean canUpdate = false;
    boolean parentOutsideView = true;
    if (parent.typeId != -1) parentOutsideView = (parent.isDirty || parent.isActiveState()) ? false : true;
    boolean pathOutsideView = (parentOutsideView && directionController != null) ? isInView(bb) : false;
    boolean cinematicOutsideView = activeCinematic != null ? activeCinematic.callback.canUpdate(bb) : false;
    if (!parentOutsideView || pathOutsideView || cinematicOutsideView) canUpdate = true;
    return canUpdate;
  }

  private boolean isInView(BoundingBox bb) {
    // Tests overlap between the controller's path rectangle and the view, taking the right edge as
    // minX plus width.
    return (directionController.left < bb.getMinX() + bb.getWidth() && directionController.right > bb.getMinX() && directionController.bottom < bb.getMaxY() && directionController.top > bb.getMinY());
  }

  public void setPathMode2(int pathMode2) {
    this.pathMode2 = pathMode2;
  }

  @Override
  public void onAfterUpdate() {
    // Snapshots position and angle so the next updateAttachedEnemy measures movement from here.
    prevX = position.x;
    prevY = position.y;
    prevAngle = rotation;
  }
  
  @Override
  public void onPostUpdate() {
    // Runs the same steps as onEnter, but without rotation, alpha fading, the superclass call or
    // refreshing prevX/prevY first.
    updatePath();
    updateAttachedEnemy();
    relinkParent();
    notifyListenersRemoved();
  }

  @Override
  public void onRelease() {
    updateBoundsFromPosition();
  }

  @Override
  public void onUnhandledFloatEvent(SwitchActor actor, String event, float newValue) {
    // Each matching name is handled independently. speed sets only targetSpeed; currentSpeed,
    // which movement uses, is unchanged here.
    if (event.equalsIgnoreCase("setAlpha")) {
      alphaSet = true;
      alpha = newValue;
    }
    if (event.equalsIgnoreCase("alphaLerpSpeed")) {
      alphaLerpSpeed = newValue;
    }
    if (event.equalsIgnoreCase("setAlpha")) {
      alphaSet = true;
      alpha = newValue;
    }
    if (event.equalsIgnoreCase("speed")) {
      targetSpeed = newValue;
    }
    if (event.equalsIgnoreCase("angularVelocity")) {
      movementLerp = newValue;
    }
    if (event.equalsIgnoreCase("sweepAngle")) {
      destinationAngle = (int) newValue;
    }
    // maxAngle also becomes the destination, so rotateWithinMaxAngle stops there, either by
    // clamping or by the one-step check.
    if (event.equalsIgnoreCase("maxAngle")) {
      hasMaxAngle = true;
      maxAngle = (int) newValue;
      destinationAngle = maxAngle;
    }
    if (event.equalsIgnoreCase("reverseDirection") && velocity != null && directionController != null) {
      velocity = directionController.reverse();
    }
    if (event.equalsIgnoreCase("direction") && velocity != null && directionController != null) {
      int direction = (int) newValue;
      // Values other than 1 or -1 are reported but still passed to the controller.
      if (Math.abs(direction) != 1)
        DebugLogger2.report(actor.name + " is setting direction of " + name + " as " + direction + ". Can either be 1 or -1", 1);
      directionController.setDirection((int) newValue);
    }
    if (event.equalsIgnoreCase("ignoreEnemy")) {
      attachedEnemy.ignoresEnemy = true;
    }
    if (event.equalsIgnoreCase("posX")) {
      // When the same actor also carries a posY attribute, the save, propagation and restarts are
      // left to the posY event, so they run once with both coordinates set.
      boolean saveLast = true;
      for (int i = 0; i < actor.getActorAttributes().length; i++) {
        if (actor.getActorAttributes()[i].getName().equals("posY")) {
          saveLast = false;
        }
      }
      if (saveLast) saveLastPosition();
      localPosition.x = newValue;

      if (saveLast) {
        propagateMovement();
        if (directionController != null) directionController.start(this);
        if (attachedEnemy != null) updateAttachedEnemy();
      }
    }
    if (event.equalsIgnoreCase("posY")) {
      saveLastPosition();
      // The value is stored negated, so a posY of 50 places localPosition.y at -50.
      localPosition.y = -newValue;

      propagateMovement();
      if (directionController != null) directionController.start(this);
      if (attachedEnemy != null) updateAttachedEnemy();
    }
    if (event.equalsIgnoreCase("playSound")) {
      // A value of 0 stops the sound and clears soundStopped, so relinkParent will not restart it.
      // Any other value plays it, through the delay timer if one exists.
      if (newValue == 0) {
        stopSound();
        soundStopped = false;
      } else {
        playSound();
      }
    }
    // A value of -999 makes this event do nothing.
    if (directionController != null && event.equalsIgnoreCase("changePos") && newValue != -999) {
      saveLastPosition();
      directionController.updateOwnerPoint();

      propagateMovement();
      if (attachedEnemy != null) {
        updateAttachedEnemy();
      }
    }
  }

  private void stopSound() {
    SoundManager.setSoundPosition(soundBankId, soundInstanceId);
  }

  private void playSound() {
    // With a delay, the timer is restarted and relinkParent starts the sound when it elapses.
    // Without one, the sound starts now.
    if (playDelayTimer != null) playDelayTimer.start();
    else startSoundOnce();
  }

  private void startSoundOnce() {
    // Does nothing while the current instance is still playing, so repeated calls do not stack
    // copies. Volume is soundVolume times currentVolume, and looping is on only for a loop count
    // of -1.
    if (!SoundManager.getSound(soundBankId).isPlaying(soundInstanceId)) {
      String test = "ONCE DECOPOLY SOUND from " + this + ", path: ";
      soundInstanceId = SoundManager.playSound(soundBankId, soundVolume * currentVolume, soundLoopCount == -1, test);
    }
  }

  @Override
  public boolean onAreaEntered(CollidableObject cObj) {
    // Collision is delegated entirely to the attached collider.
    return attachedEnemy.collidesWith(cObj);
  }

  @Override
  public float getBoundLeft() {
    // Each reported edge is shifted by speed times the distance from the position to the
    // update-rectangle centre on that axis, unless that axis is locked. With speed 0.5, centre x
    // 100 and position x 60, the left edge moves by 0.5 * 40 = 20.
    float arfX = MapManager.updateRect.getCenterX() - position.x;
    return (boundLeft + (lockX ? 0 : speed) * arfX);
  }

  @Override
  public float getBoundRight() {
    float arfX = MapManager.updateRect.getCenterX() - position.x;
    return (boundRight + (lockX ? 0 : speed) * arfX);
  }

  @Override
  public float getBoundTop() {
    float arfY = MapManager.updateRect.getCenterY() - position.y;
    return (boundTop + (lockY ? 0 : speed) * arfY);
  }

  @Override
  public float getBoundBottom() {
    float arfY = MapManager.updateRect.getCenterY() - position.y;
    return (boundBottom + (lockY ? 0 : speed) * arfY);
  }
  
  @Override
  public void resetChildren() {
    super.resetChildren();
  }
  
  @Override
  protected void onLateBehaviour() {
    super.onLateBehaviour();

    // If the parent, grandparent or great-grandparent turns, the bounds are recaptured on each
    // call so they keep covering the turned orientations. All three ancestors must exist for this
    // check to run.
    if (parent.movementLerp != 0 || parent.parent.movementLerp != 0 || parent.parent.parent.movementLerp != 0) {
      captureBounds();
    }
  }

  private void captureBounds() {
    // Unites the original rectangle's corners at 0, 90, 180 and 270 degrees into the bounds. It
    // then stores them as offsets from position in baseBounds, so updateBoundsFromPosition and
    // onStart reuse the widened box.
    boundsInitialized = true;
    expandBounds(0);
    expandBounds(90);
    expandBounds(180);
    expandBounds(270);
    baseBounds[0] = boundLeft - position.x;
    baseBounds[2] = boundRight - position.x;
    baseBounds[1] = boundTop - position.y;
    baseBounds[3] = boundBottom - position.y;
  }
}
