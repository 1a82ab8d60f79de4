/*
 * Runs a group of WaveSpawner waves for one map entity. attachWaves and attachObjects link waves
 * and spawn-point objects to it through their belongsTo attribute, and a switch's float event then
 * activates it; it sorts the waves by waveNumber and starts them either in list order or by
 * drawing from a shuffled bag. Each wave gives this manager's waveTimer its own delay when it
 * starts, and starts that timer when it ends. onEnter moves to the next wave once the timer fires.
 * When the list runs out, the manager starts a new cycle with waveNumber raised, rearms for a
 * later activation, or reports to its belongsTo switch and marks itself.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugManager;
import com.taltavik.camera.CameraManager;
import com.taltavik.core.ObjectList;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.PlatformService;
import com.taltavik.entity.BoundingBox;
import com.taltavik.entity.CountdownTimer;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GameObject;
import com.taltavik.entity.MapManager;
import com.taltavik.entity.ShuffledBag;
import com.taltavik.entity.SwitchActor;
import com.taltavik.entity.Vector32;

public class WaveManager extends GameObject {
    /**
     * Shared by every instance and loaded by the first constructor; computeVolumeFromY releases it
     * so the next constructor loads it again.
     */
    private static EntityConfig waveConfig;
    boolean isLoop;
    /**
     * Stays true for the length of dispose, so when a wave's dispose calls back into this manager
     * the call returns at once instead of recursing.
     */
    boolean isDisposing4= false;
    ObjectList<WaveSpawner> waves;
    EntityCreator entityCreator;
    public int waveNumber;
    ObjectList<GameObject> attachedObjects;
    public boolean isActive2;
    /**
     * Percent by which a spawned object's minDistance grows per waveNumber in
     * WaveSpawner.spawnCurrent; at its initial 0 it adds nothing.
     */
    int phase = 0;
    private boolean isSequence;
    private ShuffledBag<Integer> waveOrder;
    private String[] intervalRange;
    private CountdownTimer waveTimer;
    /**
     * waveIndex counts the waves started in this cycle, and nextWaveIndex is the list position
     * used in sequence mode; onEnter advances both together.
     */
    private int waveIndex, nextWaveIndex, startWaveAt;
    private WaveSpawner currentWave;
    private boolean isActivatedFromWaveSwitch;
    private GameEntity belongsToSwitch;

    public WaveManager(MapObjectData data) {
        super(-1, data);
        // Must run before readSettings, which falls back to fields of the shared config.
        relinkParent();
        readSettings(data.attributes);
        waves = new ObjectList<>();
        attachedObjects = new ObjectList<>();
        // The initial timer uses only the lower bound of the interval; setTimerInterval replaces
        // it when the first wave starts.
        waveTimer = new CountdownTimer(Float.parseFloat(intervalRange[0]));
        waveNumber = 1;
        entityCreator = new EntityCreator();
        // Lets a sequence begin past its first wave; for example, startWaveAt 3 sets both indexes
        // to 2.
        if (startWaveAt > 1 && isSequence) {
            waveIndex = startWaveAt - 1;
            nextWaveIndex = waveIndex;
        }
    }

    /**
     * Releases the shared config and clears the reference, so the next WaveManager that is built
     * reads the CSV again.
     */
    public static void computeVolumeFromY() {
        if (waveConfig != null) {
            waveConfig.release();
        }
        waveConfig = null;
    }

    /**
     * Copies the optional delayForNextWave and waveNumber attributes onto each wave, then adds the
     * wave to the manager named by its belongsTo attribute. A wave whose manager is not found
     * still gets those values but joins no list. The lookup result is cast to WaveManager, so
     * belongsTo must name a manager.
     */
    public static void attachWaves(MapWrapper<String, WaveSpawner> objects) {
        for (Object key : objects.keys()) {
            WaveSpawner object = objects.get((String) key);
            String parentName = object.entityData.attributes.get("belongsTo");
            WaveManager waveManager = (WaveManager) MapManager.entities.get(parentName);
            if (object.entityData.attributes.get("delayForNextWave") != null) {
                object.delay = Float.parseFloat(object.entityData.attributes.get("delayForNextWave"));
            }
            if (object.entityData.attributes.get("waveNumber") != null) {
                object.waveNumber = Integer.parseInt(object.entityData.attributes.get("waveNumber"));
            }
            if (waveManager != null) {
                waveManager.addWave(object, waveManager);
            }
        }
    }

    /**
     * Adds each object, usually a spawn point, to every manager in its comma-separated belongsTo
     * list; for example, "mgrA,mgrB" attaches it to both. belongsTo must be present, because it is
     * split without a null check.
     */
    public static void attachObjects(MapWrapper<String, GameObject> objects) {
        for (Object key : objects.keys()) {
            GameObject object = objects.get((String) key);
            String parentNames = object.entityData.attributes.get("belongsTo");
            for (String parentName : parentNames.split(",")) {
                WaveManager waveManager = (WaveManager) MapManager.entities.get(parentName);
                if (waveManager != null) {
                    waveManager.addObject(object);
                }
            }
        }
    }

    /**
     * Bubble sort by waveNumber. Only a strictly larger earlier number causes an exchange, so
     * waves with equal numbers keep their attach order. For example, 3,1,2 becomes 1,3,2 and then
     * 1,2,3 in the first pass.
     */
    private static void sortWavesByNumber(ObjectList<WaveSpawner> waves) {
        int n = waves.size();
        for (int i = 0; i < n; i++) {
            for (int j = 1; j < n - i; j++) {
                if (waves.get(j - 1).waveNumber > waves.get(j).waveNumber) {
                    WaveSpawner v1 = waves.get(j - 1);
                    WaveSpawner v2 = waves.get(j);
                    // The two removeAt/insert pairs put v2 into slot j-1 and v1 into slot j.
                    waves.removeAt(j - 1);
                    waves.insert(j - 1, v2);
                    waves.removeAt(j);
                    waves.insert(j, v1);
                }
            }
        }
    }

    @Override
    public void dispose() {
        if (isDisposing4) return;
        isDisposing4 = true;

        if (waves != null) {
            {
                for (int i = 0; i < waves.size(); i++) {
                    if(waves.get(i) != null) waves.get(i).dispose();
                }
                waves.clear();
            }
        }
        waves = null;

        if (attachedObjects != null) {
            {
                for (int i = 0; i < attachedObjects.size(); i++) {
                    if(attachedObjects.get(i) != null) attachedObjects.get(i).dispose();
                }
                attachedObjects.clear();
            }
        }
        attachedObjects = null;
        entityCreator = null;
        waveOrder = null;

        if (currentWave != null) currentWave.dispose();
        currentWave = null;
        super.dispose();
        // Cleared again so that a later dispose call is not skipped.
        isDisposing4 = false;
    }

    /**
     * Loads the shared defaults file only on first construction.
     */
    private void relinkParent() {
        if (waveConfig == null) {
            waveConfig = new EntityConfig("Configs/GameObjects/WaveManager.csv");
        }
    }

    private void addWave(WaveSpawner object, WaveManager waveManager) {
        object.waveManager = waveManager;
        waves.add(object);
    }

    private void addObject(GameObject object) {
        attachedObjects.add(object);
    }

    /**
     * Each setting comes from the map attribute when present, otherwise from the shared config.
     * The wave interval is a "min-max" string split on "-": "2-5" gives ["2","5"], a single value
     * yields one element, and negative bounds cannot be written. isActivatedFromWaveSwitch falls
     * back to the config's enabled flag.
     */
    private void readSettings(MapWrapper<String, String> attributes) {
        intervalRange = (attributes.containsKey("intervalBetweenTwoWaves") ? attributes.get("intervalBetweenTwoWaves") : waveConfig.intervalBetweenTwoWaves).split("-");
        isLoop = attributes.containsKey("isLoop") ? Boolean.parseBoolean(attributes.get("isLoop")) : waveConfig.isLoop;
        isSequence = attributes.containsKey("isSequence") ? Boolean.parseBoolean(attributes.get("isSequence")) : waveConfig.isSequence;
        isActivatedFromWaveSwitch = attributes.containsKey("isActivatedFromWaveSwitch") ? Boolean.parseBoolean(attributes.get("isActivatedFromWaveSwitch")) : waveConfig.enabled;
        startWaveAt = Integer.parseInt(attributes.getOrDefault("startWaveAt", "1"));
    }

    @Override
    protected void applyKeepAlive() {
        // keepAlive is true when the attribute is missing, and the entity key is registered only
        // when keepAlive is true.
        keepAlive = Boolean.parseBoolean(entityData.attributes.getOrDefault("keepAlive", "true"));
        if (keepAlive){
            MapManager.getInstance().registerEntityKey(this);
        }
    }

    /**
     * Starts the between-wave timer. Waves call this when they end, and onEnter moves to the next
     * wave once the timer fires.
     */
    void computeVolumeFromX() {
        waveTimer.start();
    }

    /**
     * A delay of exactly -1 picks a random length within the interval range, which then needs both
     * bounds; for example, -1 with "2-5" gives a length between 2 and 5. Any other value is used
     * as is, including the default 0 when delayForNextWave is absent.
     */
    private CountdownTimer createTimer(float delay) {
        CountdownTimer waveTimer;
        if (delay == -1) {
            waveTimer = new CountdownTimer(PlatformService.randomFloat(Float.parseFloat(intervalRange[0]), Float.parseFloat(intervalRange[1])));
        } else {
            waveTimer = new CountdownTimer(delay);
        }
        return waveTimer;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void init() {
        // Stays inactive until an activation event. Registers with the map, rewinds both indexes,
        // and has each wave move its objects into the spatial grid and reset.
        isActive2 = false;
        EntityCreator.addToList(MapManager.getInstance(), this, name);
        nextWaveIndex = waveIndex = 0;
        for (int e = 0; e < waves.size(); e++) {
            waves.get(e).prepareObjects();
            waves.get(e).resetToDefaults();
        }
    }

    @Override
    public void onEnter() {
        // Runs only when active and the timer reports done. The timer is paused so it fires once,
        // both indexes advance, and the next wave starts unless notifyListenersRemoved has handled
        // the end of the list.
        if (isActive2 && waveTimer.tick()) {
            waveTimer.pause();
            nextWaveIndex++;
            waveIndex++;
            if (!notifyListenersRemoved()) {
                findParentByName();
            }
        }
    }

    /**
     * Input and updates are accepted only while the manager is activated; canUpdate delegates
     * here.
     */
    @Override
    public boolean allowsInput(BoundingBox boundingBox) {
        return isActive2;
    }

    @Override
    public boolean canUpdate(BoundingBox boundingBox) {
        return allowsInput(boundingBox);
    }

    /**
     * In sequence mode this starts the wave at position nextWaveIndex; otherwise it draws a
     * position from waveOrder, which requires buildWaveOrder to have run. Nothing happens once the
     * index reaches the list size. A wave is registered under this manager's name only while
     * waveNumber is 1, i.e. during the first cycle.
     */
    private void findParentByName() {
        if (isSequence && nextWaveIndex < waves.size()) {
            WaveSpawner currentWave = waves.get(nextWaveIndex);
            if (waveNumber == 1) {
                EntityCreator.addToList(MapManager.getInstance(), currentWave, entityData.name);
            }
            currentWave.resetToDefaults();
            currentWave.setMarked(false);
            // The wave's computeVolumeFromX spawns its first object and sets this manager's timer
            // from the wave's delay.
            currentWave.computeVolumeFromX();
            this.currentWave = currentWave;
        } else if (waveIndex < waves.size()) {
            WaveSpawner currentWave = waves.get(waveOrder.take());
            if (waveNumber == 1) {
                EntityCreator.addToList(MapManager.getInstance(), currentWave, entityData.name);
            }
            currentWave.resetToDefaults();
            currentWave.setMarked(false);
            currentWave.computeVolumeFromX();
            this.currentWave = currentWave;
        }
    }

    /**
     * Returns true once waveIndex reaches the wave count, e.g. after the third of 3 waves ends. It
     * then finishes the manager, rearms it for another switch activation, or in loop mode starts a
     * new cycle itself. A return of false tells onEnter to start the next wave.
     */
    private boolean notifyListenersRemoved() {
        if (!isLoop && waveIndex >= waves.size()) {
            if (!isActivatedFromWaveSwitch) {
                notifyListenersUpdated();
            } else {
                // Each wave rebuilds its objects so the same waves can run again on the next
                // activation.
                for (int e = 0; e < waves.size(); e++) {
                    waves.get(e).relinkParent();
                }
                waveIndex = nextWaveIndex = 0;
                isActive2 = false;
            }
            return true;
        } else if (waveIndex >= waves.size()) {
            // In loop mode the higher waveNumber feeds the minDistance growth in WaveSpawner and
            // stops the first-cycle registration in findParentByName.
            waveNumber++;
            waveIndex = nextWaveIndex = 0;
            for (int e = 0; e < waves.size(); e++) {
                waves.get(e).relinkParent();
            }
            findParentByName();
            return true;
        }
        return false;
    }

    /**
     * Ends the manager: resumes the camera, sends event 604 to the belongsTo switch and marks this
     * entity. If the switch is not found, the notification is skipped.
     */
    private void notifyListenersUpdated() {
        CameraManager.resume();
        loadBelongsTo();
        if (belongsToSwitch != null) {
            belongsToSwitch.onChildAdded(604, this);
        }
        setMarked(true);
    }

    @Override
    public void onSpecialUpdate() {

    }

    @Override
    public void drawSprite(PolygonSpriteBatch lightBatch, Vector32 cameraPosition) {

    }

    /**
     * Activation path. The waves are put in waveNumber order before the shuffled bag is built from
     * their positions and before the first wave is started.
     */
    private void applyCinematicEffects() {
        sortWaves();
        if (!isSequence) buildWaveOrder();
        findParentByName();
    }

    private void sortWaves() {
        sortWavesByNumber(waves);
    }

    /**
     * Builds a bag of list positions 0..n-1 (e.g. 0,1,2 for three waves), which findParentByName
     * and spawnWaveAndPause draw from.
     */
    private void buildWaveOrder() {
        Integer[] orderIndices = new Integer[waves.size()];
        for (int i = 0; i < orderIndices.length; i++) orderIndices[i] = i;
        waveOrder = new ShuffledBag<>(orderIndices);
    }

    /**
     * Each event arrives as an id, matched case-insensitively, and a float. For most ids the float
     * acts as on (1) or off (0); for scale and rotation it is the value itself.
     */
    @Override
    public void onUnhandledFloatEvent(SwitchActor switchActor, String id, float time) {
        if (id.equalsIgnoreCase("activation")) {
            if (time == 1 && !isActive2) {
                isActive2 = true;
                applyCinematicEffects();
            } else if (time == 0 && isActive2) {
                notifyListenersUpdated();
            }
        } else if (id.equalsIgnoreCase("activationAndPause")) {
            if (time == 1 && !isActive2) {
                isActive2 = true;
                sortWaves();
                if (!isSequence) buildWaveOrder();
                spawnWaveAndPause();
                isActive2 = false;
                if (currentWave != null && !waveTimer.isRunning()) {
                    currentWave.findParentByName();
                }
            } else if (time == 0 && isActive2) {
                notifyListenersUpdated();
            }
        } else if (id.equalsIgnoreCase("pause")) {
            if (time == 1) {
                isActive2 = false;
                // A running timer means the manager is between waves, so only a wave in progress
                // is stopped.
                if (currentWave != null && !waveTimer.isRunning()) {
                    currentWave.findParentByName();
                }
            }
        } else if (id.equalsIgnoreCase("resume")) {
            if (time == 1) {
                isActive2 = true;
                if (currentWave != null && !waveTimer.isRunning()) {
                    currentWave.notifyListenersUpdated();
                }
            }
        } else if (id.equalsIgnoreCase("restart")) {
            // Any restart event deactivates first. Only a value of 1 with a current wave
            // reactivates the manager, resets that wave's counters and starts the between-wave
            // timer, so onEnter moves on when the timer fires.
            isActive2 = false;
            if (time == 1 && currentWave != null) {
                isActive2 = true;
                currentWave.notifyListenersRemoved();
            }
        } else if (id.equalsIgnoreCase("lockScreenAndPlayer")) {
            if (time == 1) {
                CameraManager.pause();
            } else if (time == 0) {
                CameraManager.resume();
            }
        } else if (id.equalsIgnoreCase("scale")) {
            setSpeedMultiplier(time);
        } else if (id.equalsIgnoreCase("rotation")) {
            rotation = time;
        }
    }

    /**
     * Chooses the wave the same way as findParentByName, but arms it through
     * applyCinematicEffects, which starts its object timer without spawning.
     */
    private void spawnWaveAndPause() {
        if (isSequence && nextWaveIndex < waves.size()) {
            WaveSpawner currentWave = waves.get(nextWaveIndex);
            if (waveNumber == 1) {
                EntityCreator.addToList(MapManager.getInstance(), currentWave, entityData.name);
            }
            currentWave.resetToDefaults();
            currentWave.setMarked(false);
            currentWave.applyCinematicEffects();
            this.currentWave = currentWave;
        } else if (waveIndex < waves.size()) {
            WaveSpawner currentWave = waves.get(waveOrder.take());
            if (waveNumber == 1) {
                EntityCreator.addToList(MapManager.getInstance(), currentWave, entityData.name);
            }
            currentWave.resetToDefaults();
            currentWave.setMarked(false);
            currentWave.applyCinematicEffects();
            this.currentWave = currentWave;
        }
    }

    /**
     * Looks up the switch named by belongsTo; if it is missing, the lookup is logged and
     * belongsToSwitch stays null.
     */
    private void loadBelongsTo() {
        String parentName = entityData.attributes.get("belongsTo");
        belongsToSwitch = MapManager.entities.get(parentName);
        if (belongsToSwitch == null) {
            DebugManager.logInfo("ERORR :Exist Switch Not Found!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! " + parentName);
        }
    }

    @Override
    public void onComplete(int index) {
    }

    @Override
    public void onEvent(int eventId, float time, String extraInfo) {

    }

    /**
     * A starting wave calls this with its delay. The new timer does not start until the wave ends
     * and calls computeVolumeFromX.
     */
    void setTimerInterval(float time) {
        waveTimer = createTimer(time);
    }

}
