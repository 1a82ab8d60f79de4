/*
 * Loads a key-value table from a named file and parses its entries into public fields in a single
 * constructor pass. Numeric fields fall back to 0 and booleans to false when a key is absent,
 * while most text fields are read without a fallback. A malformed number throws
 * NumberFormatException out of the constructor, so no partly built config is returned. release
 * later drops only the raw table and leaves every parsed field usable.
 */
package com.taltavik.newgameproject;

import com.taltavik.core.KeyValueLoader;
import com.taltavik.core.MapWrapper;

public class EntityConfig {

    public float meleeRange, delayTime, attackTime, distanceLimit;

    public String stateMachine;
    public boolean enabled;
    /**
     * Reentrancy guard for release; it is true only while release runs.
     */
    boolean isReleasing = false;

    /**
     * Kept as raw text; when the key is absent they hold the string "0" instead of having no
     * value, unlike the other text fields.
     */
    public String weaponHeight, weaponRange;


    /**
     * Raw table filled by the constructor and set to null by release; the parsed fields no longer
     * depend on it once construction ends.
     */
    public MapWrapper<String, String> properties;
    public float hp;

    public float shootSpeed;
    public float attackSpeedTimer;
    public float shellHp;
    public float changeDirectionTimer;
    public float initialMoveStraightTime;

    public float damage;
    public float scale;

    public boolean facePlayer;
    public float radius, radiusY;
    public float angularVelocity;
    public boolean isSequence;
    public float speed;
    public float range;
    public float rangeY;
    public float dieVelocityX;
    public float dieVelocityY;
    public float breakTimer;

    public float restTimer;
    public float hurtVelocityX;
    public int idleLoop;

    public boolean canDetectTerrain;
    public float gravity;
    public float maxDownwardVelocity;

    public boolean isLoop;
    public String powerUpAttachment;
    public String rangeDistance;

    public boolean checkBothSide;
    public float criticalDamage;

    public float dieBlinkTime;

    public String intervalBetweenTwoObjects;
    public String intervalBetweenTwoWaves;

    public float bulletSpeed;
    public float timeInterval;
    public float dashSpeed;

    public int walkLoop;
    public int attackLoop;
    public int bombPlantLoop;

    public float rangeStartAngle;
    public float rangeEndAngle;
    public float rangeAngle;

    public float immuneTimer;


    public int count;
    public float destroyTime;
    public float dieBlastTime;

    public float haltTime;

    public float removeTimer;


    public float explosionScale;
    public int maxEnemySpawned;
    public float timeBetweenEnemySpawn;



    public String velocityRange;
    public int jumpSpeed;
    public int jumpHeight;
    public int jumpRange;


    public boolean isOneSidedRange;

    public int standLoop;
    public float damageMultiplier;


    public float acidicBodyDamage;

    public float bulletDamage;

    public boolean isDestroyable;
    public float bulletLifeTimer;
    public String bulletImpact, randomBlasts, bigBlast;


    public float grenadeSpeed, grenadeGravity;
    public String grenadePathType;


    public float reviveTime;

    public boolean isRandomSpawn;

    public int type;

    public String worldType;

    public boolean isEgg;

    public boolean watchAd;

    public String powerUpList;
    public float bulletsScale;

    public String animationName;

    /**
     * Parses every field from the table in one pass; a table with no "HP" entry yields hp 0.0, and
     * "HP"="12.5" yields 12.5.
     */
    public EntityConfig(String fileName) {
        // Must come first, since every following line reads properties.
        properties = KeyValueLoader.loadTable(fileName);

        // EnergyBallEntity uses this hp, and the damage and speed below, as fallbacks when an
        // instance omits those attributes.
        hp = Float.parseFloat(properties.getOrDefault("HP", "0"));
        shellHp = Float.parseFloat(properties.getOrDefault("shellHP", "0"));
        attackSpeedTimer = Float.parseFloat(properties.getOrDefault("attackSpeedTimer", "0"));
        timeBetweenEnemySpawn = Float.parseFloat(properties.getOrDefault("timeBetweenEnemySpawn", "0"));
        // Integer fields such as this one go through Integer.parseInt, so a value like "2.5"
        // throws and aborts the whole constructor.
        bombPlantLoop = Integer.parseInt(properties.getOrDefault("bombPlantLoop", "0"));
        shootSpeed = Float.parseFloat(properties.getOrDefault("shootSpeed", "0"));
        changeDirectionTimer = Float.parseFloat(properties.getOrDefault("changeDirectionTimer", "0"));
        // The table key carries a config prefix that the field name lacks, so data files must use
        // the prefixed key.
        initialMoveStraightTime = Float.parseFloat(properties.getOrDefault("configInitialMoveStraightTime", "0"));

        damage = Float.parseFloat(properties.getOrDefault("damage", "0"));
        damageMultiplier = Float.parseFloat(properties.getOrDefault("damageMultiplier", "0"));
        scale = Float.parseFloat(properties.getOrDefault("scale", "0"));
        maxEnemySpawned = Integer.parseInt(properties.getOrDefault("maxEnemySpawned", "0"));
        explosionScale = Float.parseFloat(properties.getOrDefault("explosionScale", "0"));
        destroyTime = Float.parseFloat(properties.getOrDefault("destroyTime", "0"));

        speed = Float.parseFloat(properties.getOrDefault("speed", "0"));
        gravity = Float.parseFloat(properties.getOrDefault("gravity", "0"));
        maxDownwardVelocity = Float.parseFloat(properties.getOrDefault("maxDownwardVelocity", "0"));

        range = Float.parseFloat(properties.getOrDefault("range", "0"));
        rangeY = Float.parseFloat(properties.getOrDefault("rangeY", "0"));
        dieVelocityX = Float.parseFloat(properties.getOrDefault("dieVelocityX", "0"));
        dieVelocityY = Float.parseFloat(properties.getOrDefault("dieVelocityY", "0"));
        dieBlinkTime = Float.parseFloat(properties.getOrDefault("dieBlinkTime", "0"));
        // Boolean.parseBoolean accepts only "true" in any letter case; "yes" or "1" become false
        // instead of failing.
        facePlayer = Boolean.parseBoolean(properties.getOrDefault("facePlayer", "false"));
        radius = Float.parseFloat(properties.getOrDefault("radius", "0"));
        angularVelocity = Float.parseFloat(properties.getOrDefault("angularVelocity", "0"));
        isLoop = Boolean.parseBoolean(properties.getOrDefault("isLoop", "false"));
        isSequence = Boolean.parseBoolean(properties.getOrDefault("isSequence", "false"));

        // Text fields read with get have no fallback, unlike weaponHeight and weaponRange below.
        intervalBetweenTwoObjects = properties.get("intervalBetweenTwoObjects");
        intervalBetweenTwoWaves = properties.get("intervalBetweenTwoWaves");
        // Looked up under the key exactly as spelled here, so the data file must use the same
        // spelling.
        powerUpAttachment = properties.get("powerUpAttachnment");
        rangeDistance = properties.get("rangeDistance");

        restTimer = Float.parseFloat(properties.getOrDefault("restTimer", "0"));
        hurtVelocityX = Float.parseFloat(properties.getOrDefault("hurtVelocityX", "0"));
        immuneTimer = Float.parseFloat(properties.getOrDefault("immuneTimer", "0"));


        criticalDamage = Float.parseFloat(properties.getOrDefault("criticalDamage", "0"));
        removeTimer = Float.parseFloat(properties.getOrDefault("removeTimer", "0"));
        breakTimer = Float.parseFloat(properties.getOrDefault("breakTimer", "0"));
        standLoop = Integer.parseInt(properties.getOrDefault("standLoop", "0"));
        attackLoop = Integer.parseInt(properties.getOrDefault("attackLoop", "0"));
        walkLoop = Integer.parseInt(properties.getOrDefault("walkLoop", "0"));
        idleLoop = Integer.parseInt(properties.getOrDefault("idleLoop", "0"));
        timeInterval = Float.parseFloat(properties.getOrDefault("timeInterval", "0"));
        count = Integer.parseInt(properties.getOrDefault("count", "0"));
        jumpSpeed = Integer.parseInt(properties.getOrDefault("jumpSpeed", "0"));
        jumpHeight = Integer.parseInt(properties.getOrDefault("jumpHeight", "0"));
        jumpRange = Integer.parseInt(properties.getOrDefault("jumpRange", "0"));

        isRandomSpawn = Boolean.parseBoolean(properties.getOrDefault("isRandomSpawn", "false"));

        // The field is a float but the text is parsed as an integer and widened, so "15" gives
        // 15.0 while "15.5" throws; bulletDamage below works the same way.
        acidicBodyDamage = Integer.parseInt(properties.getOrDefault("acidicBodyDamage", "0"));

        bulletDamage = Integer.parseInt(properties.getOrDefault("bulletDamage", "0"));

        isDestroyable = Boolean.parseBoolean(properties.getOrDefault("isDestroyable", "false"));
        bulletLifeTimer = Float.parseFloat(properties.getOrDefault("bulletLifeTimer", "0"));

        bulletImpact = properties.get("bulletImpact");
        randomBlasts = properties.get("randomBlasts");
        bigBlast = properties.get("bigBlast");
        dieBlastTime = Float.parseFloat(properties.getOrDefault("dieBlastTime", "0"));


        grenadePathType = properties.get("grenadePathType");
        grenadeSpeed = Float.parseFloat(properties.getOrDefault("grenadeSpeed", "0"));
        grenadeGravity = Float.parseFloat(properties.getOrDefault("grenadeGravity", "0"));

        reviveTime = Float.parseFloat(properties.getOrDefault("reviveTime", "0"));

        checkBothSide = Boolean.parseBoolean(properties.getOrDefault("checkBothSide", "false"));

        weaponHeight = properties.getOrDefault("weaponHeight", "0");
        weaponRange = properties.getOrDefault("weaponRange", "0");

        radiusY = Float.parseFloat(properties.getOrDefault("radiusY", "0"));

        rangeAngle = Float.parseFloat(properties.getOrDefault("rangeAngle", "0"));

        haltTime = Float.parseFloat(properties.getOrDefault("haltTime", "0"));
        velocityRange = properties.get("velocityRange");
        canDetectTerrain = Boolean.parseBoolean(properties.getOrDefault("canDetectTerrain", "false"));
        stateMachine = properties.get("stateMachine");

        isOneSidedRange = Boolean.parseBoolean(properties.getOrDefault("isOneSidedRange", "false"));

        rangeStartAngle = Float.parseFloat(properties.getOrDefault("rangeStartAngle", "0"));
        rangeEndAngle = Float.parseFloat(properties.getOrDefault("rangeEndAngle", "0"));
        dashSpeed = Float.parseFloat(properties.getOrDefault("dashSpeed", "0"));
        bulletSpeed = Float.parseFloat(properties.getOrDefault("bulletSpeed", "0"));
        type = Integer.parseInt(properties.getOrDefault("type", "0"));
        meleeRange = Float.parseFloat(properties.getOrDefault("meleeRange", "0"));
        distanceLimit = Float.parseFloat(properties.getOrDefault("distanceLimit", "0"));
        delayTime = Float.parseFloat(properties.getOrDefault("delayTime", "0"));
        attackTime = Float.parseFloat(properties.getOrDefault("attackTime", "0"));

        worldType = properties.get("worldType");

        isEgg = Boolean.parseBoolean(properties.getOrDefault("isEgg", "false"));
        watchAd = Boolean.parseBoolean(properties.getOrDefault("watchAd", "false"));
        powerUpList = properties.get("powerUpList");
        bulletsScale = Float.parseFloat(properties.getOrDefault("bulletsScale", "0"));

        animationName = properties.get("animationName");
    }

    /**
     * Drops the raw table while leaving all parsed fields in place; afterwards properties is null,
     * so nothing should read properties after this call.
     */
    public void release() {
        if (!isReleasing) {
            isReleasing = true;
            // Only the map reference is cleared; a second release finds it already null and simply
            // sets it to null again.
            properties = null;

            isReleasing = false;
        }
    }

}
