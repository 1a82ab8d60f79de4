/*
 * Spawns one wave's objects at spawn points owned by its WaveManager. attachWaveObjects links
 * objects to a wave through their parentWave attribute and, for sequence waves, orders them by
 * order_in_wave. The manager then starts the wave through computeVolumeFromX, or arms it through
 * applyCinematicEffects. On each onEnter while active, the wave waits for its per-object timer and
 * an optional cap on live objects, places the next object, and tracks live objects through events
 * 606 and 607. It fires its end switches and starts the manager's between-wave timer when all
 * objects are processed and none are alive, or earlier in some loop cases.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugLogger2;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SetIterator;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.EntityListener;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.PathFollower;
import com.taltavik.entity.ShuffledBag;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;

public class WaveSpawner extends GameObject implements EntityListener {
    /**
     * Shared defaults, loaded by the first constructor and released by computeVolumeFromY.
     */
    private static EntityConfig waveConfig;
    int waveNumber;
    boolean isDisposing3 = false;
    /**
     * Set by WaveManager.attachWaves from delayForNextWave. It stays 0 when the attribute is
     * absent, and -1 asks the manager for a random interval.
     */
    float delay;
    WaveManager waveManager;
    private boolean isLoop, isSequence;
    private ObjectList<GameEntity> waveObjects;
    /**
     * processedCount counts the objects taken for spawning and sets remainingObjects =
     * totalObjects - processedCount. spawnedCount is the sequence position, or in shuffled mode
     * the last drawn index. spawnedAlive and liveCount change together on events 606 and 607.
     */
    private int remainingObjects, spawnedCount, processedCount, spawnedAlive, totalObjects;
    private GameEntity currentObject;

    private boolean active;
    private CountdownTimer waveTimer;

    private ShuffledBag<Integer> spawnOrder;

    /**
     * spawnLimit applies only when hasSpawnLimit is set, which readSettings does when
     * limitSpawnedEnemies is present.
     */
    private int liveCount, spawnLimit;
    private boolean hasSpawnLimit = false;

    private String[] intervalRange;
    private boolean countAsSurvivalWave;
    private ObjectList<SwitchActor> waveEndSwitches;

    public WaveSpawner(MapObjectData data) {
        super(-1, data);
        // Must precede readSettings, which reads defaults from the shared config.
        loadConfig();
        readSettings(data.attributes);
        waveObjects = new ObjectList<>();
        addListener(this);
    }

    public static void computeVolumeFromY() {
        if (waveConfig != null) {
            waveConfig.release();
        }
        waveConfig = null;
    }

    /**
     * readWaveSetup runs for every object, so each needs a spawnlocations attribute. Only objects
     * whose parentWave names a known wave are added, given a zOrder and updated. Sequence waves
     * are sorted only after all objects are in.
     */
    public static void attachWaveObjects(MapWrapper<String, GameObject> objects) {
        for (Object key : objects.keys()) {
            GameObject object = objects.get((String) key);
            String parentWave = readWaveSetup(object);
            WaveSpawner parent = MapManager.waves.get(parentWave);
            if (parent != null) {
                parent.addWaveObject(object);
                readOrderInWave(object);
                object.update();
            }
        }
        SetIterator<String> waveIt = MapManager.waves.keyIterator();
        while (waveIt.moveNext()) {
            if (MapManager.waves.get(waveIt.getCurrent()).isSequence) {
                MapManager.waves.get(waveIt.getCurrent()).sortOrderSlots();
            }
        }
    }

    /**
     * order_in_wave defaults to 0, so in a sequence wave at most one object may leave it out.
     */
    private static void readOrderInWave(GameEntity object) {
        object.zOrder = Integer.parseInt(object.entityData.attributes.getOrDefault("order_in_wave", "0"));
    }

    /**
     * The tags become the comma-separated spawn point names that pickSpawnParent later matches; an
     * optional scale sets the speed multiplier.
     */
    private static String readWaveSetup(GameEntity object) {
        String parentWave = object.entityData.attributes.get("parentWave");
        object.tags = object.entityData.attributes.get("spawnlocations").split(",");
        if (object.entityData.attributes.get("scale") != null) {
            object.setSpeedMultiplier(Float.parseFloat(object.entityData.attributes.get("scale")));
        }
        return parentWave;
    }

    @Override
    public void dispose() {
        // Stops the recursion through the manager, whose dispose calls dispose on this wave again.
        if (isDisposing3) return;
        isDisposing3 = true;

        if (waveManager != null) waveManager.dispose();
        waveManager = null;

        if (waveTimer != null) waveTimer.stop();
        waveTimer = null;

        spawnOrder = null;

        if (waveEndSwitches != null) {
            {
                for (int i = 0; i < waveEndSwitches.size(); i++) {
                    if (waveEndSwitches.get(i) != null) waveEndSwitches.get(i).dispose();
                }
                waveEndSwitches.clear();
            }
        }
        waveEndSwitches = null;
        super.dispose();
        isDisposing3 = false;
    }

    private void loadConfig() {
        if (waveConfig == null) {
            waveConfig = new EntityConfig("Configs/GameObjects/Wave.csv");
        }
    }

    /**
     * Resolves waveEndSwitch ids once the map entities exist; each id's entity is cast to
     * SwitchActor.
     */
    @Override
    protected void onLateBehaviour() {
        super.onLateBehaviour();
        if (entityData.attributes.containsKey("waveEndSwitch")) {
            waveEndSwitches = new ObjectList<>();
            for (String id : entityData.attributes.get("waveEndSwitch").split(",")) {
                SwitchActor sw = (SwitchActor) MapManager.entities.get(id);
                waveEndSwitches.add(sw);
            }
        }
    }

    private void addWaveObject(GameEntity object) {
        waveObjects.add(object);
    }

    /**
     * The object interval is a "min-max" string split on "-", and every spawn reads both bounds,
     * so it needs both. countAsSurvivalWave is true whenever the key exists, whatever its value.
     */
    private void readSettings(MapWrapper<String, String> attributes) {
        intervalRange = (attributes.containsKey("intervalBetweenTwoObjects") ? attributes.get("intervalBetweenTwoObjects") : waveConfig.intervalBetweenTwoObjects).split("-");
        isLoop = attributes.containsKey("isLoop") ? Boolean.parseBoolean(attributes.get("isLoop")) : waveConfig.isLoop;
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean(attributes.get("isSequence")) : waveConfig.isSequence;
        countAsSurvivalWave = attributes.containsKey("countAsSurvivalWave");

        if (attributes.containsKey("limitSpawnedEnemies")) {
            hasSpawnLimit = true;
            spawnLimit = Integer.parseInt(attributes.get("limitSpawnedEnemies"));
        }
    }

    /**
     * Clears all counters and deactivates the wave; the per-object timer is paused rather than
     * dropped.
     */
    @Override
    public void init() {
        liveCount = 0;
        spawnedAlive = 0;
        totalObjects = 0;
        remainingObjects = 0;
        spawnedCount = 0;
        processedCount = 0;
        active = false;
        if (waveTimer != null) waveTimer.pause();
    }

    @Override
    public void onSpecialUpdate() {
    }

    /**
     * Only with the top-level debug flag on: while the wave is active, liveCount is shown in the
     * stats watch.
     */
    @Override
    public void drawSprite(PolygonSpriteBatch lightBatch, Vector32 cameraPosition) {
        if (DebugManager.topLevelDebug){
            if (active){
                DebugStats.watch(this, liveCount);
            }
        }
    }

    @Override
    public void onEntityRemoved(GameEntity entity) {
    }

    @Override
    public void onEntityUpdated(GameEntity entity) {
    }

    @Override
    public void onComplete(int index) {
    }

    @Override
    public void onEvent(int eventId, float time, String extraInfo) {
    }

    /**
     * Starts the wave and spawns the first object at once. With 4 objects, processedCount becomes
     * 1 and remainingObjects 3 before spawnCurrent places object 0, or a drawn object when the
     * wave is not a sequence. It also hands this wave's delay to the manager, so the gap after
     * this wave is set before the wave ends.
     */
    void computeVolumeFromX() {
        totalObjects = waveObjects.size();
        if (!isSequence) buildSpawnOrder();
        processedCount++;
        remainingObjects = totalObjects - processedCount;

        active = true;
        waveManager.setTimerInterval(delay);
        spawnCurrent();
    }

    /**
     * Places each object at the index given by its zOrder; for example, orders 2,0,1 fill the
     * slots in order 0, 1, 2. A repeated order throws, which the catch does not cover. An order
     * outside 0..n-1 is only logged, and its slot stays empty, which leaves a null entry in the
     * list.
     */
    private void sortOrderSlots() {
        GameEntity[] slots = new GameEntity[waveObjects.size()];
        for (int i = 0; i < waveObjects.size(); i++) {
            GameEntity object = waveObjects.get(i);
            try {
                if (slots[object.zOrder] != null) {
                    throw new RuntimeException("Order In Wave slot is not empty: " + object + ", " + name + ", order:" + object.zOrder);
                }
                slots[object.zOrder] = object;
            } catch (ArrayIndexOutOfBoundsException e) {
                DebugLogger2.error(name + ": invalid order_in_wave: " + object.zOrder);
            }
        }
        waveObjects.clear();
        for (GameEntity object : slots) {
            waveObjects.add(object);
        }
    }

    /**
     * Builds a bag of positions 0..n-1 in waveObjects; it is rebuilt on each start.
     */
    private void buildSpawnOrder() {
        Integer[] orderIndices = new Integer[waveObjects.size()];
        for (int i = 0; i < orderIndices.length; i++) orderIndices[i] = i;
        spawnOrder = new ShuffledBag<>(orderIndices);
    }

    @Override
    public void onEnter() {
        if (!active) return;

        // A wave with a single object goes through updateSingleWave, which checks the spawn cap
        // before the end condition.
        if (waveObjects.size() == 1) {
            updateSingleWave();
        } else {
            spawnNextIfReady();
        }
    }

    /**
     * While objects remain, a reached cap holds spawning without touching the timer. Otherwise the
     * timer is paused once it fires, so advanceSpawn runs once per interval. With no objects
     * remaining, the wave may end.
     */
    private void spawnNextIfReady() {
        if (remainingObjects > 0) {
            if (hasSpawnLimit && spawnedAlive >= spawnLimit) return;
            if (waveTimer != null && waveTimer.tick()) {
                waveTimer.pause();
                advanceSpawn();
            }
        } else {
            tryEndWave();
        }
    }

    /**
     * All three branches require every object to be processed. Without manager looping, the wave
     * ends only when nothing it spawned is alive, and it marks itself. With looping, it resets its
     * counters instead; a manager with only this one wave ends it even while objects are alive.
     * Otherwise the wave waits.
     */
    private void tryEndWave() {
        if (isWaveFinished() && !waveManager.isLoop && liveCount <= 0) {
            setMarked(true);
            finishWave();
        } else if (isWaveFinished() && waveManager.isLoop && liveCount <= 0) {
            init();
            finishWave();
        } else if (isWaveFinished() && waveManager.isLoop && waveManager.waves.size() == 1) {
            init();
            finishWave();
        }
    }

    /**
     * Stops object spawning and fires the end switches, then starts the manager's between-wave
     * timer so the manager's onEnter picks the next wave.
     */
    private void finishWave() {
        if (waveTimer != null) waveTimer.pause();
        fireWaveEndSwitches();
        waveManager.computeVolumeFromX();
    }

    private void fireWaveEndSwitches() {
        if (waveEndSwitches != null) {
            SetIterator<SwitchActor> switchIt = waveEndSwitches.iterator();
            while (switchIt.moveNext()) {
                switchIt.getCurrent().notifyListenersRemoved();
            }
        }
    }

    /**
     * In sequence mode spawnedCount is the next list position; for example, after object 0 it
     * becomes 1 while processedCount goes from 1 to 2.
     */
    private void advanceSpawn() {
        spawnedCount++;
        processedCount++;
        remainingObjects = totalObjects - processedCount;
        spawnCurrent();
    }

    /**
     * Rebuilds every object whose typeId is not 9992 from its savedData through the manager's
     * entityCreator. The new entity goes into the same slot and under the same name in
     * MapManager.entities, so the sequence order holds without sorting again. Objects with typeId
     * 9992 keep their instances. All objects are then updated and given their paths.
     */
    void relinkParent() {
        for (int e = 0; e < waveObjects.size(); e++) {
            if (waveObjects.get(e).typeId != 9992) {
                MapObjectData mapObj = waveObjects.get(e).savedData;
                waveObjects.removeAt(e);
                GameEntity gameObject = waveManager.entityCreator.getGameObject(MapManager.getInstance(), mapObj);
                waveObjects.insert(e, gameObject);
                MapManager.entities.put(gameObject.name, gameObject);
                waveObjects.get(e).preUpdate();
                // Tags, scale and zOrder are read again for the new entity.
                readWaveSetup(waveObjects.get(e));
                readOrderInWave(gameObject);
            }
        }
        for (int i = 0; i < waveObjects.size(); i++) {
            waveObjects.get(i).update();
        }
        PathFollower.attachToObjects(MapManager.getInstance().pathsByName, waveObjects);
        onObjectsReady();
    }

    private void onObjectsReady() {
    }

    @Override
    public boolean canUpdate(BoundingBox boundingBox) {
        return true;
    }

    /**
     * Takes the next object by position in sequence mode, or from spawnOrder otherwise, so the bag
     * must already be built. minDistance grows by waveNumber times phase percent: minDistance 100,
     * waveNumber 2 and phase 10 add 20, giving 120. The object is placed at a spawn point and told
     * about its manager with event 604, and a new object timer is started.
     */
    private void spawnCurrent() {
        if (isSequence && spawnedCount < waveObjects.size()) {
            currentObject = waveObjects.get(spawnedCount);
            currentObject.minDistance += waveManager.waveNumber * currentObject.minDistance * (waveManager.phase / 100f);
            currentObject.savedScale = currentObject.minDistance;
            currentObject.setMarked(false);
            currentObject.ownerScene = this;
            currentObject.onChildAdded(606, currentObject);
            Vector32 selectedTrigger = pickSpawnParent().position;
            currentObject.position.set(selectedTrigger);
            currentObject.onChildAdded(604, waveManager);
            if (currentObject.directionController != null) currentObject.directionController.start(currentObject);

            // Each spawn replaces the timer with a fresh random length from the interval range.
            waveTimer = new CountdownTimer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            waveTimer.start();
            addSpawnedObject();
        } else if (processedCount <= waveObjects.size()) {
            spawnedCount = spawnOrder.take();
            currentObject = waveObjects.get(spawnedCount);
            currentObject.minDistance += waveManager.waveNumber * currentObject.minDistance * (waveManager.phase / 100f);
            currentObject.savedScale = currentObject.minDistance;
            currentObject.setMarked(false);
            currentObject.ownerScene = this;
            currentObject.onChildAdded(606, currentObject);


            Vector32 selectedTrigger = pickSpawnParent().position;
            currentObject.position.set(selectedTrigger);
            currentObject.onChildAdded(604, waveManager);
            if (currentObject.directionController != null) currentObject.directionController.start(currentObject);
            waveTimer = new CountdownTimer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
            waveTimer.start();
            addSpawnedObject();
        }
    }

    /**
     * Objects with typeId 9992 are added to the map, then the next object follows at once or the
     * wave tries to end, so a run of them is placed within one call. Other objects are registered
     * under this wave's name.
     */
    private void addSpawnedObject() {
        MapManager.getInstance().addEntity(currentObject);
        if (currentObject.typeId == 9992) {
            if (remainingObjects > 0) {
                waveTimer.pause();
                advanceSpawn();
            } else if (remainingObjects <= 0) {
                tryEndWave();
            }
        } else {
            EntityCreator.addToList(MapManager.getInstance(), currentObject, entityData.name);
        }
    }

    /**
     * Uses the same end rules as tryEndWave, keyed on remainingObjects. A reached spawn cap
     * returns first, so the wave cannot end while the cap holds.
     */
    private void updateSingleWave() {
        if (hasSpawnLimit && spawnedAlive >= spawnLimit) return;

        if (remainingObjects <= 0) {
            if (!waveManager.isLoop && liveCount <= 0) {
                setMarked(true);
                finishWave();
            } else if (waveManager.isLoop && liveCount <= 0) {
                init();
                finishWave();
            } else if (waveManager.isLoop && waveManager.waves.size() == 1) {
                init();
                finishWave();
            }
        } else {
            spawnNextIfReady();
        }
    }

    /**
     * Picks one of the object's tags at random and returns the attached object with that name,
     * ignoring case. If none matches, it returns a random attached object, or the manager itself
     * when none are attached or the first is null.
     */
    private GameObject pickSpawnParent() {
        String trigger = currentObject.tags[PlatformService.randomRange(0, currentObject.tags.length)];
        GameObject selectedTrigger;

        // try to fetch the trigger specified in the tags
        for (int i = 0; i < waveManager.attachedObjects.size(); i++) {
            selectedTrigger = waveManager.attachedObjects.get(i);
            if (selectedTrigger.name.equalsIgnoreCase(trigger)) {
                return selectedTrigger;
            }
        }

        // otherwise pick a random attached object, or the manager itself
        if (waveManager.attachedObjects.size() > 0 && waveManager.attachedObjects.get(0) != null) {
            selectedTrigger = waveManager.attachedObjects.get(PlatformService.randomInt(waveManager.attachedObjects.size()));
        } else {
            selectedTrigger = waveManager;
        }
        return selectedTrigger;
    }

    /**
     * Input follows the manager's activation state.
     */
    @Override
    public boolean allowsInput(BoundingBox boundingBox) {
        return waveManager.isActive2;
    }

    /**
     * A null object list counts as not finished.
     */
    private boolean isWaveFinished() {
        return waveObjects != null && processedCount >= waveObjects.size();
    }

    /**
     * Event 606 raises and 607 lowers both liveCount, which the end checks use, and spawnedAlive,
     * which the spawn cap uses; init resets both to 0.
     */
    @Override
    public void onChildAdded(int eventType, GameEntity child) {
        super.onChildAdded(eventType, child);
        switch (eventType) {
            case 606: //add
                liveCount++;
                spawnedAlive++;
                break;
            case 607: //remove
                liveCount--;
                spawnedAlive--;

                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Used by the manager's pause: stops onEnter from spawning without touching counters or
     * timers.
     */
    public void findParentByName() {
        active = false;
    }

    /**
     * Used by the manager's restart: clears the counters, keeps the wave active and starts the
     * manager's between-wave timer, so the manager moves to its next wave when that timer fires.
     */
    public void notifyListenersRemoved() {
        init();
        active = true;
        if (waveTimer != null) waveTimer.pause();
        waveManager.computeVolumeFromX();
    }

    /**
     * Resumes a wave paused by findParentByName.
     */
    public void notifyListenersUpdated() {
        active = true;
    }

    /**
     * Arms the wave without spawning. processedCount is not raised, so with 3 objects and
     * processedCount at 0, remainingObjects is 3. spawnedCount -1 makes advanceSpawn on the first
     * timer tick take position 0, so the first object appears one object interval after the wave
     * resumes.
     */
    public void applyCinematicEffects() {
        totalObjects = waveObjects.size();
        if (!isSequence) buildSpawnOrder();
        remainingObjects = totalObjects - processedCount;

        active = true;
        waveManager.setTimerInterval(delay);
        waveTimer = new CountdownTimer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
        waveTimer.start();
        spawnedCount = -1;
    }

    /**
     * Takes each object out of the live entity list and registers its instanceIndex in the spatial
     * grid cells listed in frameData. The first out-of-range cell marks the object and stops
     * registration, and cells already added stay registered. Flipped animators go to the static
     * map, others to the object map.
     */
    public void prepareObjects() {
        for (int i = 0; i < waveObjects.size(); i++) {
            GameEntity gameEntity = waveObjects.get(i);
            // The object leaves the live list here and returns when spawnCurrent calls addEntity.
            MapManager.getInstance().entityList.removeItem(gameEntity);
            if (gameEntity.frameData != null) {
                for (int j = 0; j < gameEntity.frameData.length; j++) {
                    if (gameEntity.frameData[j] < 0 || (gameEntity.frameData[j] > (MapManager.getInstance().spatialGrid.cells.length - 1))) {
                        gameEntity.setMarked(true);
                        break;
                    }
                    MapManager.getInstance().spatialGrid.getCell(gameEntity.frameData[j]).getAggregateMap().put(gameEntity.instanceId, gameEntity);
                    if (gameEntity.animator != null) {
                        if (gameEntity.animator.isFlipped) {
                            MapManager.getInstance().spatialGrid.getCell(gameEntity.frameData[j]).getStaticMap().put(gameEntity.instanceId, gameEntity);
                        } else {
                            MapManager.getInstance().spatialGrid.getCell(gameEntity.frameData[j]).getObjectMap().put(gameEntity.instanceId, gameEntity);
                        }
                    }
                }
            }

            // These calls run for every object, including one just marked because of a bad cell.
            gameEntity.resetToDefaults();
            gameEntity.onFinish();
            gameEntity.onRelease();
        }
    }

}
