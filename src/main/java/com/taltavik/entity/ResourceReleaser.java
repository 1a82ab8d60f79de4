/*
 * Frees what one object, or one class's static fields, holds by walking the fields that class
 * itself declares. Inherited fields are never visited. Each field is disposed only when its
 * declared type exactly matches a known resource type; the loop then forces garbage collection and
 * blocks the caller. Callers pass values to keep in an exclusion list, which is compared by value
 * rather than by field.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.config.DebugManager;
import com.taltavik.core.Bitmap;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.core.PoolCleaner;
import com.taltavik.core.SoundEffect;
import com.taltavik.core.SpineAnimator;
import com.taltavik.animation.SpineSkeleton;

import java.lang.reflect.Field;

/**
 * Reflection-based resource cleanup.
 *
 * PATTERN:
 *   1. Reflects over every declared field of the target (or of the given class).
 *   2. Skips fields whose value is in the exclusion list, primitives and nulls.
 *   3. Matches the field type and calls the matching dispose/deallocate/destroy/unload method.
 *   4. Sets every field that was not excluded to null.
 *   5. Requests garbage collection and sleeps 300 ms.
 *
 * Exceptions are logged and ignored.
 */
public class ResourceReleaser {

    /**
     * With classOnly true, obj must be a Class. Static fields are then read and cleared, while
     * reading an instance field throws, is logged, and that field keeps its value.
     */
    public static void releaseResources(Object obj, ObjectList<Object> exclusionList, boolean classOnly) {

        Class reflectClass = null;

        if (classOnly == true) {
            reflectClass = (Class) obj;
        } else {
            reflectClass = obj.getClass();
        }

        PlatformService.logMemoryStats();
        DebugManager.logWithLevel("Deallocationg " + reflectClass.getDeclaredFields().length + " resources from " + obj.getClass().getName() + "...", (short) 1);


        // The index i is used only to number the log lines, so the first field is logged as [1].
        for (int i = 0; i < reflectClass.getDeclaredFields().length; i++) {
            Field field = reflectClass.getDeclaredFields()[i];

            //get the field access
            try {
                // This lets private fields be read and written. It runs inside the try block, so a
                // field that refuses access is logged and skipped.
                field.setAccessible(true);

                //check for exclusion list
                if (isExcluded(field.get(obj), exclusionList)) {
                    DebugManager.logWithLevel("Excluding " + field.getName(), (short) 1);
                    continue;
                }

                DebugManager.logWithLevel("[" + (i + 1) + "] Unloading... " + field.getName() + " : " + field.get(obj), (short) 1);

                //if is primitive, skip
                if (field.getType().isPrimitive()) {
                    // Primitive fields also leave through continue, so they are never reset; only
                    // fields that reach the type checks are nulled.
                    continue;
                }

                //block is null?
                if (field.get(obj) == null)
                    continue;

                // The match uses the declared type with equals. A field declared as Object or as a
                // supertype that holds a Bitmap is not disposed, but it is still nulled.
                if (field.getType().equals(Bitmap.class)) {
                    //bitmap
                    Object bitmapObject = field.get(obj);
                    bitmapObject.getClass().getMethod("dispose").invoke(bitmapObject);

                } else if (field.getType().equals(SpineSkeleton.class)) {
                    //spineskeleton
                    Object spineSkeletonObject = field.get(obj);
                    spineSkeletonObject.getClass().getMethod("dispose").invoke(spineSkeletonObject);

                } else if (field.getType().equals(TextureAtlas.class)) {
                    //textureatlas
                    Object textureAtlasObject = field.get(obj);
                    textureAtlasObject.getClass().getMethod("dispose").invoke(textureAtlasObject);

                } else if (field.getType().equals(GameEntity.class)) {
                    //gameentity
                    GameEntity object = (GameEntity) field.get(obj);
                    // GameEntity is the only type here whose cleanup call is made directly instead
                    // of being looked up by reflection.
                    object.destroy();

                } else if (field.getType().equals(Sprite2.class)) {
                    //sprite
                    Object sprite2Object = field.get(obj);
                    sprite2Object.getClass().getMethod("dispose").invoke(sprite2Object);

                } else if (field.getType().equals(SpineAnimator.class)) {
                    //spineanimator
                    Object aniMatorObject = field.get(obj);
                    aniMatorObject.getClass().getMethod("dispose").invoke(aniMatorObject);

                } else if (field.getType().equals(BitmapFont.class)) {
                    //bitmapfont
                    Object bitmapFontObject = field.get(obj);
                    bitmapFontObject.getClass().getMethod("dispose").invoke(bitmapFontObject);

                } else if (field.getType().equals(BoundedBoneEntity.class)) {
                    //bonedentity
                    Object boneObject = field.get(obj);
                    boneObject.getClass().getMethod("deallocate").invoke(boneObject);

                } else if (field.getType().equals(SoundEffect.class)) {
                    //soundeffect
                    SoundEffect soundEffect = (SoundEffect) field.get(obj);
                    soundEffect.unload();

                } else if (field.getType().getSimpleName().equals("PoolCleaner[]")) {
                    // getSimpleName of an array type is its component's simple name plus "[]", so
                    // this branch takes any PoolCleaner array and hands the whole array to
                    // releaseAll.
                    PoolCleaner.releaseAll((Object[]) field.get(obj));
                }
            } catch (Exception e) {
                //won't care, it can't be helped
                DebugManager.logInfo("Exception in Deallocate but things are under control");

            }
            // This block runs even when disposal threw, so a field whose dispose failed is still
            // nulled. If set throws, for example on a static final field, that field keeps its
            // value.
            try {
                field.set(obj, null);
            } catch (Exception ex) {
                //ignore it and move on
                DebugManager.logInfo("Exception in Deallocate but things are under control");
            }
        }


        // System.gc only requests a collection, so these calls give no promise that memory is
        // reclaimed before the second log.
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        System.gc();
        PlatformService.logMemoryStats();
        // The caller's thread is blocked for 300 ms after the memory stats are logged.
        PlatformService.sleepThread(300);
    }

    /**
     * Returns false when the value or the list is null. Otherwise matching uses each list
     * element's equals on the field value, so two fields that point to one excluded object are
     * both kept.
     */
    private static boolean isExcluded(Object from, ObjectList<Object> exclusionList) {

        if (from != null && exclusionList != null) {
            for (int i = 0; i < exclusionList.size(); i++) {
                if (exclusionList.get(i) != null && exclusionList.get(i).equals(from)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
