/*
 * Loads a Spine atlas and skeleton from a folder and prepares the skeleton's sound events. The
 * path constructor reads the binary file named skeleton in that folder and records each asset with
 * AssetManifestBuilder. buildEventMaps then walks every event timeline once, resolving sound names
 * to preloaded sound ids, storing each id in the event's int and replacing its float with packed
 * flags. Sounds with mode -1 are also listed by play mode in eventIdsByType. The no-argument
 * constructor leaves every field unset.
 */
package com.taltavik.animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.config.DebugLogger2;
import com.taltavik.core.Bitmap;
import com.taltavik.core.MapWrapper;
import com.taltavik.entity.AssetLoader;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.newgameproject.AssetManifestBuilder;
import com.taltavik.newgameproject.SoundManager;

public class SpineSkeleton {
  boolean initialized = false;
  public TextureAtlas atlas;
  public SkeletonData skeletonData;
  public float scale;
  public String name;
  public MapWrapper<Integer, int[]> eventIdsByType;

  public SpineSkeleton(){

  }

  public SpineSkeleton(TextureAtlas atlas, SkeletonData skeletonData){
    this.atlas = atlas;
    this.skeletonData = skeletonData;
    buildEventMaps();
  }

  public SpineSkeleton(String filePath, float scale) {
    load(filePath, scale, false);
  }

  private void load(String filePath, float scale, boolean isJsonData) {

    //Making file format uniform
    filePath = filePath.replace("\\", "/");

    // A trailing slash is added before "skeleton" is appended, so "anim\\hero" and "anim/hero/"
    // both become "anim/hero/skeleton". The loaders then read skeleton.atlas and skeleton.skel
    // there.
    if (!filePath.endsWith("/")) filePath = filePath + "/";

    // A zero scale is only reported; loading continues with it.
    if (scale == 0) DebugLogger2.report("Scale is 0 for skeleton :" + filePath, 1);

    filePath += "skeleton";
    this.scale = scale;

    atlas = Bitmap.loadAtlas(filePath + ".atlas");
    AssetManifestBuilder.recordAsset(filePath + ".atlas");
    AssetManifestBuilder.recordAsset(filePath + ".png");
    // This branch is reached only when load is called with true; the public constructor passes
    // false.
    if (isJsonData) {
      SkeletonJson json = new SkeletonJson(atlas);
      json.setScale(scale);
      skeletonData = json.readSkeletonData(AssetLoader.getFileHandle(filePath + ".json"));
      AssetManifestBuilder.recordAsset(filePath + ".json");
    } else {
      SkeletonBinary binary = new SkeletonBinary(atlas);
      binary.setScale(scale);
      skeletonData = binary.readSkeletonData(AssetLoader.getFileHandle(filePath + ".skel"));
      AssetManifestBuilder.recordAsset(filePath + ".skel");

      // The lower-cased path is matched against the excluded substrings.
      // skeletonData.g() is a member of the game's modified Spine runtime that spine-libgdx
      // 3.5.51.1 does not have, and what it did is not known, so it is not called here.
      // if (isBinaryAllowed(filePath.toLowerCase())) skeletonData.g();

    }
    buildEventMaps();

    setName(filePath);
  }

  private boolean isBinaryAllowed(String filePath) {
    return !filePath.contains("boosters") && !filePath.contains("jackpot") &&
            !filePath.contains("mole") && !filePath.contains("whitemonkey") &&
            !filePath.contains("plant") && !filePath.contains("armadillo") &&
            !filePath.contains("pausescreen") && !filePath.contains("menu");
  }

  // Event 555 carries "sound|mode|playMode|volume", event 556 carries only a sound name.
  private void buildEventMaps() {
    // Both lists start empty, and keys 1 and 2 are always stored even when no event matched.
    eventIdsByType = new MapWrapper<Integer, int[]>();
    int[] stopEventIds = new int[0];
    int[] continuePlayingEventIds = new int[0];

    Array<Animation> animations = skeletonData.getAnimations();

    for (int i = 0; i < animations.size; i++) {
      Array<Animation.Timeline> timelines = animations.get(i).getTimelines();
      for (int j = 0; j < timelines.size; j++) {
        if (timelines.get(j) instanceof Animation.EventTimeline) {
          Animation.EventTimeline eventTimeline = (Animation.EventTimeline) timelines.get(j);
          for (int k = 0; k < eventTimeline.getEvents().length; k++) {
            Event event = eventTimeline.getEvents()[k];
            if (event.getFloat() == 555) {
              String[] parts =GeometryUtil.splitString(event.getString(), "|");
              // Spaces in the sound name become underscores, so "door open" resolves as
              // "door_open". The mode defaults to 1 and must parse as an integer.
              String name = parts[0].trim().replace(" ", "_");
              int mode = 1;
              if (parts.length > 1) mode = Integer.parseInt(parts[1].trim());
              int soundId = SoundManager.pathToSoundId(name);

              SoundManager.loadSound(soundId);
              event.setInt(soundId);
              // For mode -1, the float becomes 557 before the flags are packed, and parts[2] must
              // exist. Its play mode adds the sound id to the stop list (1) or the continue list
              // (2); unknown text adds it to neither. An id is appended again for every matching
              // event.
              if (mode == -1) {
                event.setFloat(557f);
                int playMode = modeForEvent(parts[2].trim());
                if (playMode == 1) {
                  stopEventIds = GeometryUtil.growIntArray(stopEventIds, 1);
                  stopEventIds[stopEventIds.length - 1] = soundId;
                } else if (playMode == 2) {
                  continuePlayingEventIds = GeometryUtil.growIntArray(continuePlayingEventIds, 1);
                  continuePlayingEventIds[continuePlayingEventIds.length - 1] = soundId;
                }
              }
              // Flags are packed from the current float, 555 or 557. Afterwards the float holds
              // neither value, so the 555 test would not match this event again.
              int flags = computeEventFlags((int) event.getFloat(), parts);
              event.setFloat(flags);
            } else if (event.getFloat() == 556) {
              String name = event.getString().trim().replace(" ", "_");
              int soundId = SoundManager.pathToSoundId(name);
              SoundManager.loadSound(soundId);
              event.setInt(soundId);
            }
          }
        }
      }
    }
    eventIdsByType.put(1, stopEventIds);
    eventIdsByType.put(2, continuePlayingEventIds);
  }

  private int computeEventFlags(int mode, String[] parts) {
    // Packs the volume as truncated tenths into the low bits, with the mode shifted left by four
    // above them. Volume 0.5 with mode 555 gives 5 | 8880 = 8885. A tenths count of 16 or more
    // needs more than four bits and overlaps the mode. A missing fourth part means volume 1, which
    // packs as 10.
    float volume = parts.length > 3 ? Float.parseFloat(parts[3]) : 1;
    return (int) (volume * 10) | (mode << 4);
  }

  public void dispose() {
    if (atlas != null) atlas.dispose();
    atlas = null;
    skeletonData = null;
  }

  private int modeForEvent(String ms) {
    // Maps the play-mode text to 1 or 2; any other text yields -1.
    int eventMode = -1;
    switch (ms) {
      case "stopOnAnimChange":
        eventMode = 1;
        break;
      case "continuePlaying":
        eventMode = 2;
        break;
    }
    return eventMode;
  }

  public void setName(String name) {
    this.name = name;
  }
}
