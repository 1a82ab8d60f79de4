/*
 * Drives one Spine skeleton: it owns the Skeleton, its AnimationStateData and its AnimationState,
 * and turns Spine callbacks into game actions. The state listener sends track completions to
 * onTrackComplete, which counts loops and sets a flag that update reports to the
 * AnimationEventListener. It sends events to handleEvent, which starts camera zooms, plays or
 * releases sounds, or forwards the event to the listener. Animations are identified by int hashes
 * from PlatformService.hashString and turned back into names with lookupString. update must be
 * called once per frame; it advances a fixed step and refreshes sound volumes every 31 frames.
 */
package com.taltavik.core;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.BlendMode;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.Vector32;
import com.taltavik.animation.SpineSkeleton;
import com.taltavik.camera.CameraManager;
import com.taltavik.newgameproject.SoundManager;

public class SpineAnimator {
    public static boolean enabled = false;
    /**
     * Two triangles covering a region attachment's four corners, as indexes into its vertex list.
     */
    static final short[] QUAD_TRIANGLES = {0, 1, 2, 2, 3, 0};
    static SkeletonRenderer skeletonRenderer = GameApplication.instance.skeletonRenderer;
    public int currentAnimation;
    /**
     * -1 means loop forever; other values count plays until completion is reported.
     */
    public int loopCount;
    /**
     * Completed plays of currentAnimation since the last setAnimation.
     */
    public int playCount;
    public String name;
    public SpineSkeleton data;
    /**
     * Sound id to the playing handle returned by SoundManager; created only when the skeleton
     * defines event sounds.
     */
    public MapWrapper<Integer, Long> soundHandles;
    public SkeletonJson skeletonJson;
    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData stateData;
    String className;
    int frameCounter;
    boolean paused = false;
    /**
     * Set only when the listener is a GameEntity; its currentVolume scales sounds and camera
     * zooms, and isDone blocks sound events.
     */
    private GameEntity owner;
    private float timeScale;
    /**
     * Set by onTrackComplete and cleared by the next update after notifying the listener.
     */
    private boolean completed;
    private AnimationEventListener listener;
    /**
     * Sound ids grouped under integer keys; the ids under key 1 are released when the animation
     * changes.
     */
    private MapWrapper<Integer, int[]> eventSounds;
    /**
     * Sound id to the volume factor from its event, reapplied against the owner's volume.
     */
    private MapWrapper<Integer, Float> soundVolumes;

    public SpineAnimator(AnimationEventListener listener, TextureAtlas textureAtlas, SkeletonData skeletonData) {
        this.frameCounter = 0;
        if (listener instanceof GameEntity) {
            this.owner = (GameEntity) listener;
        }
        SpineAnimator.skeletonRenderer = GameApplication.instance.skeletonRenderer;
        this.atlas = textureAtlas;

        this.skeleton = new Skeleton(skeletonData);
        this.skeleton.setFlipY(true);
        this.stateData = new AnimationStateData(this.skeleton.getData());
        this.animationState = new AnimationState(this.stateData);

        this.animationState.addListener(new AnimationState.AnimationStateListener() {
            @Override
            public void complete(AnimationState.TrackEntry trackEntry) {
                // The completed animation's name is hashed so it can be compared with
                // currentAnimation.
                SpineAnimator.this.onTrackComplete(PlatformService.hashString(trackEntry.getAnimation().getName()), -99);
            }

            @Override
            public void event(AnimationState.TrackEntry trackEntry, Event event) {
                SpineAnimator.this.handleEvent(trackEntry.getTrackIndex(), event);
            }

            @Override
            public void end(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void start(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void interrupt(AnimationState.TrackEntry trackEntry) {

            }

            @Override
            public void dispose(AnimationState.TrackEntry trackEntry) {

            }
        });

        this.timeScale = 1.0f;
        this.listener = listener;
    }

    /**
     * Builds the animator from a loaded SpineSkeleton and also takes its name and event-sound
     * table. The sound maps stay null when the table is absent, which sends every non-camera event
     * straight to the listener.
     */
    public SpineAnimator(AnimationEventListener animationEventListener, SpineSkeleton spineSkeleton) {
        this(animationEventListener, spineSkeleton.atlas, spineSkeleton.skeletonData);
        this.name = spineSkeleton.name;
        this.eventSounds = spineSkeleton.eventIdsByType;
        this.data = spineSkeleton;
        if (this.eventSounds != null) {
            this.soundHandles = new MapWrapper<>(this.eventSounds.size());
            this.soundVolumes = new MapWrapper<>(this.eventSounds.size());
        }
        if (animationEventListener != null) {
            this.className = animationEventListener.getClass().getSimpleName();
        }
    }

    public static void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Vector32 vector32, boolean z) {
        // Region and mesh attachments in draw order, moved by -offset; additive draws every slot additively.
        Array<Slot> drawOrder = skeleton.getDrawOrder();
        for (int i = 0; i < drawOrder.size; i++) {
            Slot slot = drawOrder.get(i);
            Attachment attachment = slot.getAttachment();
            float[] vertices;
            short[] triangles;
            TextureRegion region;
            if (attachment instanceof RegionAttachment) {
                vertices = ((RegionAttachment) attachment).updateWorldVertices(slot, false);
                triangles = QUAD_TRIANGLES;
                region = ((RegionAttachment) attachment).getRegion();
            } else if (attachment instanceof MeshAttachment) {
                vertices = ((MeshAttachment) attachment).updateWorldVertices(slot, false);
                triangles = ((MeshAttachment) attachment).getTriangles();
                region = ((MeshAttachment) attachment).getRegion();
            } else {
                continue;
            }
            // Vertices come in groups of five floats with x and y first, so only those two are
            // shifted; e.g. offset (100, 50) moves a corner at (300, 200) to (200, 150).
            for (int v = 0; v < vertices.length; v += 5) {
                vertices[v] -= vector32.x;
                vertices[v + 1] -= vector32.y;
            }
            // The blend function is set per slot, since slots can use different blend modes;
            // premultiplied alpha is off in the source factor.
            BlendMode blendMode = z ? BlendMode.additive : slot.getData().getBlendMode();
            polygonSpriteBatch.setBlendFunction(blendMode.getSource(false), blendMode.getDest());
            polygonSpriteBatch.draw(region.getTexture(), vertices, 0, vertices.length, triangles, 0, triangles.length);
        }
    }

    public static void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Vector32 vector32) {
        drawSkeleton(polygonSpriteBatch, skeleton, vector32, false);
    }

    public static void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton) {
        drawSkeleton(polygonSpriteBatch, skeleton, Vector32.ZERO, false);
    }

    /**
     * Disposes the SpineSkeleton and atlas and drops the Spine objects; update and setAnimation
     * cannot run afterwards.
     */
    public void dispose() {
        if (this.data != null) {
            this.data.dispose();
        }
        if (this.atlas != null) {
            this.atlas.dispose();
        }
        this.animationState = null;
        this.stateData = null;
        this.skeleton = null;
        this.skeletonJson = null;
        this.atlas = null;
    }

    /**
     * Only finite loop counts are tracked, and only for the current animation. Example with loops
     * 3: the first two completions restart it on track 0 without looping, and the third makes
     * playCount equal 3 and sets completed. A loop count of 0 never reports completion, since
     * playCount starts above it.
     */
    public void onTrackComplete(int animation, int code) {
        if (this.loopCount != -1 && animation == this.currentAnimation) {
            this.playCount++;
            if (this.playCount < this.loopCount) {
                this.animationState.setAnimation(0, PlatformService.lookupString(this.currentAnimation), false);
            } else if (this.playCount == this.loopCount) {
                this.completed = true;
            }
        }
    }

    public void handleEvent(int trackIndex, Event event) {
        boolean flag;
        int lastTime;

        // 786 and 787 are camera events whose parameters are packed in the event string
        if (event.getFloat() == 786.0f) {
            // params holds dash-separated numbers, so none may carry a minus sign. params[0] and
            // params[2] are multiplied by 1000 into ints, params[1] is scaled, and params[3] and
            // params[4] give an optional flag and last time.
            String[] fields = event.getString().split(",");
            String[] params = fields[3].split("-");

            int firstTime = (int) (Float.parseFloat(params[0]) * 1000.0f);
            float scale = 1.0f;

            if (this.owner != null) {
                // With an owner, the zoom value and last time are scaled by half its volume; e.g.
                // currentVolume 1.0 gives scale 0.5.
                scale = this.owner.currentVolume * 0.5f;
            }

            if (params.length > 3) {
                flag = Boolean.parseBoolean(params[3]);
                lastTime = params.length > 4 ? (int) (Float.parseFloat(params[4]) * 1000.0f) : firstTime;
            } else if (fields.length > 5) {
                flag = Boolean.parseBoolean(fields[4]);
                lastTime = (int) (Float.parseFloat(fields[5]) * 1000.0f);
            } else {
                lastTime = firstTime;
                flag = false;
            }
            // Example: "a,b,c,0.5-2-1" with no owner gives first time 500, value 2.0, 1000, flag
            // false and last time 500.
            CameraManager.zoomTo(firstTime, Float.parseFloat(params[1]) * scale, (int) (Float.parseFloat(params[2]) * 1000.0f), flag, (int) (scale * ((float) lastTime)));
        } else if (event.getFloat() == 787.0f) {
            String[] fields = event.getString().split(",");
            String[] params = fields[3].split("-");

            int firstTime = (int) (Float.parseFloat(params[0]) * 1000.0f);
            float scale = 1.0f;

            if (this.owner != null) {
                scale = this.owner.currentVolume * 0.5f;
            }

            if (params.length > 3) {
                flag = Boolean.parseBoolean(params[3]);
                lastTime = params.length > 4 ? (int) (Float.parseFloat(params[4]) * 1000.0f) : firstTime;
            } else {
                lastTime = firstTime;
                flag = false;
            }
            CameraManager.zoomBy(firstTime, Float.parseFloat(params[1]) * scale, (int) (Float.parseFloat(params[2]) * 1000.0f), flag, (int) (scale * ((float) lastTime)));
        } else {
            // Sound events are handled only while the owner, if any, is not done, the sound maps
            // exist and the value is nonzero; anything unhandled falls through to the listener.
            if ((this.owner == null || !this.owner.isDone()) && this.eventSounds != null && this.soundHandles != null && event.getFloat() != 0.0f) {
                // 556 is compared unencoded and releases the handle stored for the sound id, if
                // any; the listener is not told either way.
                if (event.getFloat() == 556.0f) {
                    int soundId = event.getInt();
                    Long handle = this.soundHandles.get(soundId);
                    if (handle != null) {
                        SoundManager.setSoundPosition(soundId, handle.longValue());
                        this.soundHandles.remove(soundId);
                        return;
                    }
                    return;
                }
                // the upper bits select the sound action, the low four bits hold the volume in tenths
                int eventValue = (int) event.getFloat();
                // Example: value 8885 gives action 8885 >> 4 = 555 and volume (8885 & 15) / 10 =
                // 0.5.
                float action = (float) (eventValue >> 4);
                float volume = ((float) (eventValue & 15)) / 10.0f;
                // Plays once at volume times the owner's volume, and remembers handle and factor
                // unless SoundManager returns -1.
                if (action == 555.0f) {
                    int soundId = event.getInt();
                    long handle = SoundManager.playSoundLogged(soundId, this.owner == null ? volume : this.owner.currentVolume * volume, false, "ONCE SPINE SOUND from " + this.owner + ", path: ");
                    if (handle != -1) {
                        this.soundHandles.put(soundId, handle);
                        this.soundVolumes.put(soundId, volume);
                    }
                    return;
                }
                // Starts a looping sound only when none is stored for the id or the stored one has
                // stopped, so repeated events don't stack copies; the factor is saved before
                // scaling by the owner's volume.
                if (action == 557.0f) {
                    int soundId = event.getInt();
                    Long handle = this.soundHandles.get(soundId);
                    if (handle == null || !SoundManager.isSoundPlaying(soundId, handle.longValue())) {
                        this.soundVolumes.put(soundId, volume);
                        if (this.owner != null) {
                            volume *= this.owner.currentVolume;
                        }
                        long newHandle = SoundManager.playSoundLogged(soundId, volume, true, null);
                        if (newHandle != -1) {
                            this.soundHandles.put(soundId, newHandle);
                        }
                    }
                    return;
                }
            }
            if (this.listener != null) {
                this.listener.onEvent(event.getInt(), event.getFloat(), event.getString());
            }
        }
    }

    public void playAnimationByName(String animationName, boolean z) {
        playAnimation(PlatformService.hashString(animationName), z);
    }

    /**
     * true loops forever (-1); false plays once.
     */
    public void playAnimation(int animation, boolean z) {

        setAnimation(animation, z ? -1 : 1);
    }

    public void setAnimationByName(String animationName, int loops) {
        setAnimation(PlatformService.hashString(animationName), loops);
    }

    /**
     * Changing to a different animation first releases the event sounds under key 1; setting the
     * same animation again restarts it with a fresh play count. Track 0 loops in Spine only for
     * -1, so finite counts are repeated by onTrackComplete.
     */
    public void setAnimation(int animation, int loops) {
        if (this.currentAnimation != animation) {
            stopTrackSounds(this.currentAnimation, animation);
        }
        this.currentAnimation = animation;
        this.loopCount = loops;
        this.playCount = 0;
        this.animationState.setAnimation(0, PlatformService.lookupString(this.currentAnimation), loops == -1);
    }

    /**
     * When the sound table exists, it must hold an entry under key 1, because the loop iterates
     * that array without a null check.
     */
    private void stopTrackSounds(int previousAnimation, int nextAnimation) {

        if (this.eventSounds != null && this.soundHandles != null) {
            for (int soundId : this.eventSounds.get(1)) {
                Long handle = this.soundHandles.get(soundId);
                if (handle != null) {
                    SoundManager.setSoundPosition(soundId, handle.longValue());
                    this.soundHandles.remove(soundId);
                }
            }
        }

    }

    /**
     * Advances by a fixed 1/60 second times timeScale, regardless of real frame time; e.g.
     * timeScale 0.5 gives 1/120 second per call.
     */
    public void update() {
        this.animationState.update(0.016666668f * this.timeScale);
        this.animationState.apply(this.skeleton);
        this.skeleton.updateWorldTransform();
        DebugStats.skeletonUpdateCount++;
        DebugStats.addSkeleton(this.listener);

        // Completion is reported once, from update rather than from the Spine callback, after this
        // frame's pose is applied.
        if (this.completed) {
            this.completed = false;
            if (this.listener != null) {
                this.listener.onComplete(this.currentAnimation);
            }
        }
        this.frameCounter++;
        // The counter exceeds 30 on the 31st call, so volumes refresh every 31 updates.
        if (this.frameCounter > 30) {
            updateSoundVolumes();
            this.frameCounter = 0;
        }
    }

    // follows the owner's volume and stops sounds once it has dropped to zero
    private void updateSoundVolumes() {

        if (this.soundHandles == null || this.owner == null) {
            return;
        }
        SetIterator<Integer> keyIterator = this.soundHandles.keyIterator();
        while (keyIterator.moveNext()) {
            int soundId = keyIterator.getCurrent().intValue();
            long handle = this.soundHandles.get(soundId).longValue();
            SoundEffect sound = SoundManager.getSound(soundId);
            Float factor = this.soundVolumes.get(soundId);
            // A missing factor counts as 1; e.g. currentVolume 0.8 with factor 0.5 sets 0.4, while
            // any result at or below 0 releases the sound.
            float volume = this.owner.currentVolume * (factor != null ? factor.floatValue() : 1.0f);
            if (volume <= 0.0f) {
                SoundManager.setSoundPosition(soundId, handle);
                keyIterator.remove();
            } else {
                sound.setVolume(handle, volume);
            }
        }

    }

    public void onRecycle() {
    }

    /**
     * Negative values are made positive, so time never runs backwards; -2 becomes 2.
     */
    public void setTimeScale(float f) {
        this.timeScale = Math.abs(f);
    }

    public String getAnimationName() {
        return PlatformService.lookupString(this.currentAnimation);
    }

    @Override
    protected void finalize() {
        DebugManager.logInfo("GC : " + this.name + " anim: " + this.className);
    }

    /**
     * Passes every stored handle to SoundManager.setSoundPosition and removes it from soundHandles
     * through the iterator.
     */
    public void stopAllSounds() {

        if (this.soundHandles != null) {
            SetIterator<Integer> keyIterator = this.soundHandles.keyIterator();
            while (keyIterator.moveNext()) {
                Integer soundId = keyIterator.getCurrent();
                Long handle = this.soundHandles.get(soundId);
                if (handle != null) {
                    SoundManager.setSoundPosition(soundId.intValue(), handle.longValue());
                    keyIterator.remove();
                }
            }
        }

    }
}
