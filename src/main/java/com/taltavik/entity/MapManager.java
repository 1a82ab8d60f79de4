/*
 * Turns one or more map description files into game objects, keeps them in a spatial grid, and
 * each frame decides which objects tick and which are drawn. loadMap cleans the paths, loads each
 * folder's package and builds fresh collections. readMapFiles then cuts every file into attribute
 * maps, createAllEntities turns each map into an object (map info first), and postLoad links
 * everything and fills the grid. After loading, updateFrame must run before render, because it
 * rebuilds the camera-derived rectangles and the depth-sorted active list that render walks. The
 * static registries and rectangles are shared with other classes; createInstance must precede
 * getInstance, and resetStatics or disposeStatics clear them.
 */
package com.taltavik.entity;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.config.DebugLogger2;
import com.taltavik.config.DebugManager;
import com.taltavik.config.DebugStats;
import com.taltavik.core.Bitmap;
import com.taltavik.core.CompressedTextReader;
import com.taltavik.core.DeferredList;
import com.taltavik.core.GameApplication;
import com.taltavik.core.GameStorage;
import com.taltavik.core.KeyValueLoader;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlainTextReader;
import com.taltavik.core.SetIterator;
import com.taltavik.core.TextReader;
import com.taltavik.core.UniqueSet;
import com.taltavik.animation.MovingPolygonSprite;
import com.taltavik.animation.MovingSprite;
import com.taltavik.animation.RotatingObject;
import com.taltavik.animation.RotatingSpineActor;
import com.taltavik.animation.SpineActor;
import com.taltavik.animation.SpineSkeleton;
import com.taltavik.animation.TextLabel;
import com.taltavik.audionode.MusicNode;
import com.taltavik.audionode.SoundNode;
import com.taltavik.camera.CameraManager;
import com.taltavik.cinematic.Cinematic;
import com.taltavik.cinematic.CinematicManager;
import com.taltavik.collider.PolygonCollider2;
import com.taltavik.newgameproject.AssetDownloadManifest;
import com.taltavik.newgameproject.BoneBoundsObject;
import com.taltavik.newgameproject.EntityCreator;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.WaveSpawner;
import com.taltavik.newgameproject.hud.DialogueManager;
import com.taltavik.newgameproject.screens.LoadingScreen;

/**
 * createInstance replaces the held instance on every call without disposing the previous one, so
 * the caller decides when the old map is released.
 */
public class MapManager {
	/**
	 * Holds, for each entry given to loadMap, the part before the first '|' with a leading '/'
	 * removed.
	 */
	public String mapPaths[] = null;
	/**
	 * The value 101 changes three paths: new decorations and labels go to initialEntities instead
	 * of entityList, updateFrame skips flushPending, and render watches the current level name.
	 */
	public int mapId;

	private static MapManager instance = null;//Be sure to call createInstance() before getInstance()

	/**
	 * Name-keyed registry filled by every create method; a second object with the same name
	 * replaces the first, and updateRegisteredEntities resolves registered names through it.
	 */
	public static MapWrapper<String, GameEntity> entities = null;
	public static MapWrapper<String, WaveSpawner> waves = null;
	public static MapWrapper<String, GameObject> gameObjects = null;
	public static MapWrapper<String, GameObject> gameObjectGroups = null;
	/**
	 * Each frame these start as the camera bounds and get their own scale: update and paint 2,
	 * remove 1.75, sound 1.02 by 1.05.
	 */
	public static BoundingBox updateRect = null, soundRect = null, objectRemoveRect = null, paintRect = null;
	/**
	 * Grid cell indices queried at the start of the latest updateFrame; entries outside the cell
	 * array are skipped wherever they are read.
	 */
	public static int[] updateIndices = null;
	/**
	 * resetStatics recreates this vector and disposeStatics disposes it and sets it to null.
	 */
	public static Vector32 origin;

	/**
	 * Texture cache keyed by bare file name, with no folder and no ".png", filled by
	 * loadMapEntities and getTexture and emptied by removeSprite and dispose.
	 */
	private MapWrapper<String, Bitmap> textures = null;
	private MapWrapper<String, BitmapFont> sprites = null;

	/**
	 * Skeleton cache used by getSprite; entries are disposed in dispose.
	 */
	public MapWrapper<String, SpineSkeleton> spriteEntities = null;
	/**
	 * The list updateFrame walks every frame; entities marked during a tick leave it through the
	 * iterator inside a beginDefer/endDefer bracket.
	 */
	public DeferredList<GameEntity> entityList = null;
	/**
	 * Filled once by registerMovingDecoPolys from entityList members with typeId 9991; in this
	 * class it is only counted in render.
	 */
	public DeferredList<GameEntity> movingDecoPolys = null;
	/**
	 * These three lists are only sized for DebugStats in render.
	 */
	public DeferredList<GameEntity> powerUps = null;
	public DeferredList<GameEntity> enemies = null;
	public DeferredList<GameEntity> fruits = null;
	/**
	 * Every collider built by createCollider; postLoad links them and inserts them into the grid,
	 * and renderColliders draws all of them every frame.
	 */
	public ObjectList<PolygonCollider2> colliders = null;
	public ObjectList<GameObject> animators = null;
	/**
	 * Rebuilt in every updateFrame from the walked entities and the paint cells, deduplicated
	 * through insertedIds and sorted by zDepth; render draws it in that order.
	 */
	public DeferredList<GameEntity> activeEntities = null;
	/**
	 * GUI entities moved out of activeEntities by flushPending; updatePendingEntities ticks them
	 * and renderPendingEntities draws them as overlays without the camera offset.
	 */
	private ObjectList<GameEntity> pendingEntities = null;
	/**
	 * Objects that skip the per-frame walk of entityList; postLoad puts them in the grid once, and
	 * they reach the screen through the paint-cell pass of updateFrame.
	 */
	private ObjectList<GameEntity> initialEntities = null;
	private ObjectList<SuppressibleView> staticLights = null;
	public MapWrapper<String, PathFollower> pathsByName = null;

	/**
	 * Offset passed to every draw call; parseMapInfo sets it to the minimum corner of the map
	 * bounds.
	 */
	public Vector32 cameraPosition;
	public Vector32 cameraTarget;
	/**
	 * Starts as a huge default box in initCollections and is replaced by parseMapInfo; postLoad
	 * sizes the grid from it and uses it to filter initialEntities.
	 */
	private BoundingBox mapBounds = null;
	/**
	 * Key-value pairs parsed from the attributes field of the map info block.
	 */
	private MapWrapper<String, String> attributes = null;

	private String mapName = null;
	private String mapFolder = null;

	/**
	 * Created only after all entities exist, so updatePendingEntities and renderPendingEntities
	 * need loadMap to have finished.
	 */
	private MessageQueue effects = null;

	/**
	 * Per-frame set of instance ids already in activeEntities, cleared at the start of
	 * updateFrame.
	 */
	private MapWrapper<Integer, Integer> insertedIds = null;
	public Grid spatialGrid = null;

	private static int[] cachedIndices = null;
	public static int[] paintIndices = null;

	/**
	 * Points at the entity map of the cell last searched by getColliderAt.
	 */
	private MapWrapper<Integer, PolygonCollider2> pointQueryResults = null;

	private ObjectList<GameEntity> tempEntities = null;
	private MapWrapper spareMap = null;

	PolygonCollider2[] colliderArray = null;

	private UniqueSet<String> removedKeys = null;
	private UniqueSet<SwitchActor> pendingSwitches = null;

	boolean disposed = false;
	/**
	 * Counts re-insertions made by wakeEntity during the current updateFrame, reported as the
	 * "Grid Insertions" stat.
	 */
	private int gridInsertionCount;

	/**
	 * Every collection stays null until loadMap runs initCollections, so no other method works
	 * before loadMap.
	 */
	private MapManager() {
	}


	public static MapManager createInstance() {
		instance = new MapManager();
		return instance;
	}

	public static MapManager getInstance() {
		return instance;
	}

	/**
	 * Drops all static references without disposing anything, unlike disposeStatics, and recreates
	 * origin; the held instance is forgotten as well.
	 */
	public static void resetStatics() {
		entities = null;
		waves = null;
		gameObjects = null;
		gameObjectGroups = null;
		updateRect = null;
		soundRect = null;
		objectRemoveRect = null;
		paintRect = null;
		cachedIndices = null;
		updateIndices = null;
		paintIndices = null;
		origin = new Vector32(-2713f, -737f, 0);

		instance = null;
	}

	/**
	 * Disposes every non-null value in the four static registries, flushes the four rectangles,
	 * then disposes the instance. Each step checks for null first, so a second call or a call
	 * before any load only nulls the fields.
	 */
	public static void disposeStatics() {


		if (entities != null) {
			SetIterator<String> it = entities.keyIterator();
			while (it.moveNext()) {
				if (entities.get(it.getCurrent()) != null) {
					entities.get(it.getCurrent()).dispose();
				}
			}
			entities.clear();
		}
		entities = null;
		if (waves != null) {
			SetIterator<String> it = waves.keyIterator();
			while (it.moveNext()) {
				if (waves.get(it.getCurrent()) != null) {
					waves.get(it.getCurrent()).dispose();
				}
			}
			waves.clear();
		}
		waves = null;
		if (gameObjects != null) {
			SetIterator<String> it = gameObjects.keyIterator();
			while (it.moveNext()) {
				if (gameObjects.get(it.getCurrent()) != null) {
					gameObjects.get(it.getCurrent()).dispose();
				}
			}
			gameObjects.clear();
		}
		gameObjects = null;
		if (gameObjectGroups != null) {
			SetIterator<String> it = gameObjectGroups.keyIterator();
			while (it.moveNext()) {
				if (gameObjectGroups.get(it.getCurrent()) != null) {
					gameObjectGroups.get(it.getCurrent()).dispose();
				}
			}
			gameObjectGroups.clear();
		}
		gameObjectGroups = null;
		if (updateRect != null) {
			updateRect.flush();
		}
		updateRect = null;
		if (soundRect != null) {
			soundRect.flush();
		}
		soundRect = null;
		if (objectRemoveRect != null) {
			objectRemoveRect.flush();
		}
		objectRemoveRect = null;
		if (paintRect != null) {
			paintRect.flush();
		}
		paintRect = null;
		cachedIndices = null;
		updateIndices = null;
		paintIndices = null;
		if (origin != null) {
			origin.dispose();
		}
		origin = null;
		if (instance != null) {
			instance.dispose();
		}
		instance = null;
	}

	/**
	 * Gives the map empty containers before any file is parsed; the create methods add straight
	 * into them. Because the static registries are replaced too, objects of a previously loaded
	 * map are dropped from them without being disposed.
	 */
	private void initCollections() {

		tempEntities = new ObjectList<GameEntity>();
		textures = new MapWrapper<String, Bitmap>();
		sprites = new MapWrapper<String, BitmapFont>();
		spriteEntities = new MapWrapper<String, SpineSkeleton>();
		entityList = new DeferredList<GameEntity>();
		movingDecoPolys = new DeferredList<GameEntity>();
		powerUps = new DeferredList<GameEntity>();
		fruits = new DeferredList<GameEntity>();
		enemies = new DeferredList<GameEntity>();
		initialEntities = new ObjectList<GameEntity>();
		removedKeys = new UniqueSet<String>();
		pendingSwitches = new UniqueSet<SwitchActor>();
		colliders = new ObjectList<PolygonCollider2>();
		staticLights = new ObjectList<SuppressibleView>();
		activeEntities = new DeferredList<GameEntity>();
		pendingEntities = new ObjectList<GameEntity>();
		insertedIds = new MapWrapper<Integer, Integer>();

		entities = new MapWrapper<String, GameEntity>();
		gameObjects = new MapWrapper<String, GameObject>();
		waves = new MapWrapper<String, WaveSpawner>();
		gameObjectGroups = new MapWrapper<String, GameObject>();

		pathsByName = new MapWrapper<String, PathFollower>();
		CinematicManager.init();
		cameraPosition = new Vector32(0, 0);
		cameraTarget = new Vector32(0, 0);

		mapBounds = new BoundingBox(-9999999f, -9999999f, 9999999f, 9999999f); // default bounds if mapinfo is missing in map file

		updateRect = new BoundingBox();
		soundRect = new BoundingBox();
		objectRemoveRect = new BoundingBox();
		paintRect = new BoundingBox();

		paintRect.setZOrder(1001);

	}

	/**
	 * Example: the entry "/maps/a/level.map|gui" becomes "maps/a/level.map", marks that index as a
	 * GUI map and loads the package "maps/a/package". The loading progress is set to 35 before
	 * reading and 50 after, and createAllEntities raises it from there.
	 */
	public void loadMap(int mapId, String[] path, Bitmap[] loadedTextures, String mapName, String mapFolder,
						GameObjectListener listener) {
		this.mapId = mapId;

		// isGuiMap is indexed in step with mapPaths and tells readMapFiles which files receive the
		// isGUIEntity flag.
		mapPaths = new String[path.length];
		boolean[] isGuiMap = new boolean[mapPaths.length];
		for (int i = 0; i < path.length; i++) {
			DebugManager.logInfo("LOADING MAP(s): " + path[i]);
			// The leading slash is removed in the caller's own array, so the caller sees the
			// cleaned paths afterwards.
			if (path[i].startsWith("/"))
				path[i] = path[i].substring(1);
			// Only the part before the first '|' is kept as the path; any text after it just marks
			// the file as a GUI map.
			String[] splits = path[i].split("\\|");
			mapPaths[i] = splits[0];
			if (splits.length > 1)
				isGuiMap[i] = true;

			// load wrapper
			Bitmap.loadPackage(mapPaths[i].substring(0, mapPaths[i].lastIndexOf("/")) + "/package");
		}

		initCollections();
		LoadingScreen.progress = 35;
		GameApplication.instance.platform.setFlag(35);
		ObjectList<MapWrapper<String, String>> allEntities = readMapFiles(mapPaths, isGuiMap);
		LoadingScreen.progress = 50;
		GameApplication.instance.platform.setFlag(LoadingScreen.progress);
		loadMapEntities(allEntities, loadedTextures, mapName, mapFolder, listener);

	}

	private void loadMapEntities(ObjectList<MapWrapper<String, String>> allEntities, Bitmap[] loadedTextures,
								 String mapName, String mapFolder, GameObjectListener listener) {
		// The cache key is the file name with ".png" removed, so "maps/a/gfx/rock.png" is stored
		// as "rock", the key getTexture looks up first.
		if (loadedTextures != null) {
			for (Bitmap tex : loadedTextures) {
				String key = tex.path.substring(tex.path.lastIndexOf("/") + 1).replace(".png", "");
				textures.put(key, tex);
			}
		}

		// Dots are removed, so "level.one" becomes "levelone", the suffix getTexture appends when
		// it looks for a per-map texture variant.
		this.mapName = mapName.replace(".", "");
		this.mapFolder = mapFolder;
		createAllEntities(listener, allEntities);
		// postLoad runs only after every block has been created, because its linking steps need
		// the complete registries.
		postLoad();

		effects = new MessageQueue();
	}

	/**
	 * A file that KeyValueLoader reports as present is read as plain text; otherwise the same path
	 * with ".map" replaced by ".bin" is read compressed. Each block runs from a "=====###====="
	 * line to a "=====***=====" line and becomes one attribute map, tagged with its file path.
	 */
	private ObjectList<MapWrapper<String, String>> readMapFiles(String[] path, boolean[] isGuiMap) {
		ObjectList<MapWrapper<String, String>> allEntities = new ObjectList<MapWrapper<String, String>>();
		try {
			for (int i = 0; i < path.length; i++) {
				TextReader reader = null;
				if (KeyValueLoader.exists(path[i])) {
					DebugManager.logWithLevel("Loading..." + path[i], (short) 64);
					reader = new PlainTextReader(path[i]);
				} else {
					DebugManager.logWithLevel("Loading..." + path[i].replace(".map", ".bin"), (short) 64);
					reader = new CompressedTextReader(path[i].replace(".map", ".bin"));
				}
				try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.contains("=====###=====")) {
						// A block has room for 100 lines; a longer block, or a file ending inside
						// a block, throws, and the outer catch stops reading this and every later
						// file.
						String lines[] = new String[100];
						int length = 0;
						int type = -1;
						do {
							line = reader.readLine();
							// The closing marker is not stored; every other line, including the
							// type line, goes into the block.
							if (line.contains("=====***=====")) {
								break;
							} else if (line.startsWith("type") && type == -1) {
								if (line.contains("gameObject") || line.contains("switch")) {
									type = 1;
								} else if (line.contains("decorationPolygon")) {
									type = 2;
								} else if (line.contains("decorationImage")) {
									type = 3;
								} else if (line.contains("collider")) {
									type = 4;
								}
							}
							lines[length++] = line;
						} while (true);
						String[] newString = new String[length];
						System.arraycopy(lines, 0, newString, 0, length);
						// Each stored line is split on ':' into a key and a value; the type code
						// is passed along to the parser.
						MapWrapper<String, String> dic1 = GeometryUtil.parseAttributes(newString, ":", type);
						// Recorded so that later loaders can resolve assets relative to the file
						// the block came from.
						dic1.put("mapPath", path[i]);
						allEntities.add(dic1);

						// The flag is put on the same map object after it was added to the list,
						// so the list entry carries it too.
						if (isGuiMap[i]) { // for mapManager Gui Animations
							dic1.put("isGUIEntity", "true");
						}
					}
				}
				} finally {
					// The reader is closed even when parsing of its file throws.
					reader.close();
				}
			}
		} catch (Exception ex) {
			// Maps parsed before the failure are still returned, so loading continues with part of
			// the data.
			ex.printStackTrace();
		}
		return allEntities;
	}

	/**
	 * The first block whose trimmed type equals "mapInfo" in any case is created and removed
	 * before the others, so mapBounds and cameraPosition are set before any other object and
	 * before postLoad builds the grid.
	 */
	private void createAllEntities(GameObjectListener listener, ObjectList<MapWrapper<String, String>> allEntities) {
		// load mapInfo first
		for (int i = 0; i < allEntities.size(); i++) {
			String eType = allEntities.get(i).get("type");
			if (eType.trim().toUpperCase().equals("mapInfo".toUpperCase())) {
				createEntity(listener, allEntities.get(i));
				allEntities.removeAt(i);
				break;
			}
		}

		// One percent of progress is added per distort entities. Example: at 50 percent with 500
		// blocks, distort is 500/50 = 10, so each tenth entity adds one percent and the last
		// reaches 100. With fewer than 50 blocks distort is 0; j starts counting at 1, so it never
		// matches and the progress stays put.
		int distort = allEntities.size() / (100 - LoadingScreen.progress);
		int i = 0;
		int j = 0;


		for (i = 0; i < allEntities.size(); i++) {
			createEntity(listener, allEntities.get(i));
			j++;
			if (j == distort) {
				LoadingScreen.progress++;
				GameApplication.instance.platform.setFlag(LoadingScreen.progress);
				j = 0;
			}

		}
	}

	/**
	 * The order matters: hierarchies, paths, colliders and waves are linked first, then the grid
	 * is built from mapBounds and filled, and only then are the entityList objects released into
	 * it.
	 */
	private void postLoad() {
		HierarchyLinker.linkHierarchy(entityList, entities, initialEntities);
		PathFollower.attachAll(pathsByName);
		PolygonCollider2.linkColliders(colliders);
		WaveManager.attachWaves(waves);
		WaveManager.attachObjects(gameObjectGroups);
		WaveSpawner.attachWaveObjects(gameObjects);

		this.spatialGrid = new Grid(mapBounds.getMinX(), mapBounds.getMinY(), mapBounds.getWidth(),
				mapBounds.getHeight());

		// Only initial entities whose allowsInput accepts the map bounds are inserted; the rest
		// are logged and never reach the grid, so they are never drawn by this class.
		for (int i = 0; i < initialEntities.size(); i++) {
			if (initialEntities.get(i).allowsInput(mapBounds)) {
				spatialGrid.insertObject(initialEntities.get(i));
			} else {
				DebugManager.logWithColor(" Ignoring  " + initialEntities.get(i).name, (short) 1, "\u001b[30m", "\u001b[46m");
			}
		}

		// Every cell is flushed after the initial entities are inserted and before colliders and
		// entityList objects go in.
		for (int i = 0; i < spatialGrid.cells.length; i++) {
			spatialGrid.cells[i].flush();
		}

		for (int i = 0; i < colliders.size(); i++) {
			spatialGrid.insertEntity(colliders.get(i));
		}

		// addEntity calls onRelease before updateObject for each listed entity, the same pair used
		// later by insertIntoGrid.
		for (int i = 0; i < entityList.size(); i++) {
			addEntity(entityList.get(i));
		}

		// Runs after the grid is filled; calling it a second time would add the same entities
		// again.
		registerMovingDecoPolys();

		CinematicManager.tickAll();
		releaseSounds();
	}

	/**
	 * Releases the entity and registers it in the spatial grid cells under its bounds.
	 */
	public void addEntity(GameEntity entity) {
		entity.onRelease();
		spatialGrid.updateObject(entity);
	}

	/**
	 * Acts only on entities whose isEnabled flag updateFrame set in this pass, after pulling them
	 * out of their cells. Clearing the flag first makes the re-insertion happen once per pass, and
	 * each one adds to gridInsertionCount.
	 */
	private void wakeEntity(GameEntity entity) {
		if (entity.isEnabled) {
			entity.isEnabled = false;
			gridInsertionCount++;
			entity.onRelease();
			spatialGrid.updateObject(entity);
		}
	}


	private void registerMovingDecoPolys() {

		for (int i = 0; i < entityList.size(); i++) {
			GameEntity entity = entityList.get(i);
			if (entity.typeId == 9991) {
				movingDecoPolys.add(entity);

			}
		}
	}

	/**
	 * Calls loadOwner on every camera group node, if that node map exists.
	 */
	private void releaseSounds() {


		if (CameraManager.groupNodes != null) {
			for (Object x : CameraManager.groupNodes.keys()) {
				CameraManager.groupNodes.get((String) x).loadOwner();
			}
		}

	}

	/**
	 * Calls update on each entity of entityList and then on each wave; nothing in this class calls
	 * it.
	 */
	public void resetEntities() {
		for (int i = 0; i < entityList.size(); i++)
			entityList.get(i).update();

		SetIterator<String> it = waves.keyIterator();
		while (it.moveNext()) {
			String waveKey = it.getCurrent();
			WaveSpawner wave = waves.get(waveKey);
			wave.update();
		}
	}

	/**
	 * Dispatches on the trimmed, upper-cased type. Built-in types are created here, and
	 * GAMEOBJECT, CAMNODE and unknown types are handed to the listener; with a null listener those
	 * blocks are skipped. Unknown types containing "GUI" go to createGUIEntity, all others to
	 * createCustomObject.
	 */
	private void createEntity(GameObjectListener listener, MapWrapper<String, String> entity) {
		String type = entity.get("type").trim().toUpperCase();
		DebugManager.logInfo("create Entity:: type:" + type + ", name:" + entity.get("name"));

		GameEntity e;
		MapObjectData data;
		switch (type) {
			case "STATICLIGHT":
				e = createStaticLight(entity);
				// preUpdate runs before the listener is told, so the listener receives an already
				// prepared entity.
				e.preUpdate();
				if (listener != null)
					listener.onEntityCreatedEvent(this, e);
				break;
			case "AREALIGHT":
				e = createAreaLight(entity);
				e.preUpdate();
				if (listener != null)
					listener.onEntityCreatedEvent(this, e);
				break;
			case "DECORATIONPOLYGON":
				data = new MapObjectData();
				data.loadPolygon(this, entity);
				// Only the subType "moving" builds a path mover in entityList; any other value, or
				// none (read as "---"), builds a static decoration in initialEntities.
				switch (data.attributes.getOrDefault("subType", "---").toLowerCase()) {
					case "moving":
						e = createMovingPath(data);
						break;
					default: // fixed
						e = createStaticDecoration(data);
						break;
				}
				e.preUpdate();
				if (listener != null)
					listener.onEntityCreatedEvent(this, e);
				break;
            case "DECORATIONANIMATION":
                e = createDecorationAnimation(entity);
                e.preUpdate();
                if (listener != null)
                    listener.onEntityCreatedEvent(this, e);
                break;
            case "DECORATIONIMAGE":
                // createDecorationImage can return null (showWhen/hideWhen), so preUpdate and
                // the listener are guarded.
                e = createDecorationImage(entity);
                if (e != null) {
                    e.preUpdate();
                }
                if (listener != null && e != null)
                    listener.onEntityCreatedEvent(this, e);
                break;
            case "DECORATIONTEXT":
                e = createGuiEntity(entity);
                e.preUpdate();
                if (listener != null)
                    listener.onEntityCreatedEvent(this, e);
                break;
            case "COLLIDER":
                // The collider keeps the whole raw attribute map, which the listener also
                // receives.
                PolygonCollider2 coll = createColliderFromMap(entity);
                coll.extraProperties = entity;
                if (listener != null)
                    listener.onColliderCreatedEvent(coll, entity);
                break;
            case "MAPINFO":
                // Reached only by a second map info block, since createAllEntities handles the
                // first; it builds mapBounds and cameraPosition again.
                parseMapInfo(entity);
                break;
            case "WAVE_MANAGER":
                data = new MapObjectData();
                data.load(this, entity);
                WaveManager wm=new WaveManager(data);
                if (listener != null)
                    listener.onEntityCreatedEvent(this, wm);
                break;
            case "WAVE":
                data = new MapObjectData();
                data.load(this, entity);
                WaveSpawner wave=new WaveSpawner(data);
                if (listener != null)
                    listener.onEntityCreatedEvent(this, wave);
                break;
            case "SPAWNPOINT":
                data = new MapObjectData();
                data.load(this, entity);
                BoneBoundsObject bone2=new BoneBoundsObject(data);
                if (listener != null)
                    listener.onEntityCreatedEvent(this, bone2);
                break;

            case "SPAWNPOINTPLAYER":
                // Player spawn points are logged and not created here.
                DebugManager.logInfo("Can't create Entity:: type:" + type + ", name:" + entity.get("name"));
                break;
            case "SWITCH":
                data = new MapObjectData();
                data.load(this, entity);
                data.attributes.getOrDefault("type", "---").trim().toUpperCase();
                SwitchActor sw = new SwitchActor(data);
                if (listener != null)
                    listener.onEntityCreatedEvent(this, sw);
                break;
            case "GAMEOBJECT":
                if (listener != null)
                    listener.createGameObject(this, entity);
                break;
            case "CAMNODE":
                if (listener != null)
                    listener.createCustomObject(this, entity, type);
                break;
            case "CAMRECT":
                data = new MapObjectData();
                data.load(this, entity);
                CameraManager.addBoundsNode(data.position, entity, data);
                break;
            case "CINEMATICNODE":
                data = new MapObjectData();
                data.load(this, entity);
                Cinematic cinematic=new Cinematic(this,data);
                if (listener != null)
                    listener.onEntityCreatedEvent(this, cinematic);
                break;
			 case "SOUNDNODE":
				data = new MapObjectData();
				data.load(this, entity);
				SoundNode soundNode = new SoundNode(data);
				// Sound and music nodes are registered through EntityCreator rather than the
				// listener.
				EntityCreator.addElementEntityList(this, soundNode, soundNode.name);
				break;

            case "MUSICNODE":
                data = new MapObjectData();
                data.load(this, entity);
				MusicNode musicNode= new MusicNode(data);
				EntityCreator.addElementEntityList(this, musicNode, musicNode.name);
                break;

            case "PATH":
            	PathFollower path = new PathFollower(entity);
            	// Paths are stored by name; a later path with the same name replaces the earlier
            	// one before postLoad attaches them.
            	pathsByName.put(path.name, path);
                break;
            default: // do custom stuff
                if(listener !=null)
                {
                    if(type.contains("GUI"))
                        listener.createGUIEntity(this, entity, type);
                    else
                        listener.createCustomObject(this,entity,type);
                }
                break;
        }
    }

    /**
     * Builds a TextLabel whenever createOverride yields null, places it by the mapId rule and
     * registers it by name.
     */
    private TextLabel createGuiEntity(MapWrapper<String, String> entity) {
		MapObjectData data = new MapObjectData();
		data.load(this, entity);
		String name=data.name;
		TextLabel e=createOverride(data);
        if(e==null) {
        	e = new TextLabel(data);
        }

		if (mapId == 101) {
			initialEntities.add(e);
		} else {
			entityList.add(e);
		}
		MapManager.entities.put(name, e);
        return e;
    }

    private TextLabel createOverride(MapObjectData data) {
		String val=data.attributes.getOrDefault("data","");
		return null;
	}


    /**
     * A frame has three passes. First, entities in the update cells are marked dirty. Second, the
     * walk of entityList ticks entities in update range, pulls them out of their cells and
     * re-inserts them, and deactivates those out of range. Third, the paint cells add their
     * objects, including initial entities that are never walked, to activeEntities. The list is
     * then sorted and GUI entities are split off.
     */
    public void updateFrame() {

		DebugStats.entityUpdateCount = 0;
		DebugStats.entitiesUpdated.clear();
		DebugStats.entitiesPainted.clear();

        // Both are cleared together so that insertedIds only holds the ids of this frame's active
        // list.
        insertedIds.clear();
        activeEntities.clear();

		tempEntities.clear();

		CameraManager.copyBoundsTo(updateRect);
		this.updateRect.setScale(2, 2);

		CameraManager.copyBoundsTo(soundRect);
		this.soundRect.setScale(1.02f, 1.05f);

		CameraManager.copyBoundsTo(objectRemoveRect);
		this.objectRemoveRect.setScale(1.75f, 1.75f);

		CameraManager.copyBoundsTo(paintRect);
		this.paintRect.setScale(2, 2);

		// The returned cell indices can fall outside the cell array, so both loops below check
		// each index before using it.
		updateIndices = spatialGrid.queryCells(this.updateRect.getScaleX(), this.updateRect.getScaleX());
		paintIndices = spatialGrid.queryCells(this.paintRect.getScaleX(), this.paintRect.getScaleY());
		cachedIndices = paintIndices;

		SetIterator it = new SetIterator<GameEntity>(entityList.listIterator());

		entityList.beginDefer();


        // isDirty is set only once per frame, and the walk below clears it on each entity of
        // entityList after handling it.
        for (int updateIndice : updateIndices) {
           if (updateIndice < 0 || updateIndice >= spatialGrid.cells.length) continue;
           MapWrapper<Integer, GameEntity> cellList = spatialGrid.getCell(updateIndice).getAggregateMap();
    	    SetIterator<Integer> keys= cellList.keyIterator();
    	    while (keys.moveNext())
            {
                final GameEntity entity = cellList.get(keys.getCurrent());
                if (!entity.isDirty && entity.allowsInput(this.updateRect)) {
                    entity.isDirty = true;
                }
            }
        }

		// tick entities which are within the range of current view
		gridInsertionCount = 0;
		while (it.moveNext()) {
			final GameEntity entity = (GameEntity) it.getCurrent();
			if (entity.canUpdate(this.updateRect)) {
				// An entity that comes into update range is activated before its first tick there.
				if (!entity.isActiveState()) {
					entity.activate();
				}
				// frameData holds the cells the entity was stored in. When the entity can move or
				// is marked, it is removed from those cells and isEnabled is set, so that
				// wakeEntity puts it back under its new bounds after the tick.
				if (entity.frameData != null) {
					if (entity.isUpdatable() || entity.isMarked()) {
						entity.isEnabled = true;
						for (int i = 0; i < entity.frameData.length; i++) {
							// A stored index outside the grid marks the entity for removal and
							// stops clearing the remaining cells.
							if (entity.frameData[i] < 0 || entity.frameData[i] > spatialGrid.cells.length - 1) {
								entity.setMarked(true);
								break;
							}
							spatialGrid.getCell(entity.frameData[i]).getAggregateMap().remove(entity.instanceId);
							if (entity.animator != null) {
								// The secondary map it is removed from depends on the animator's
								// isFlipped flag.
								if (entity.animator.isFlipped) {
									spatialGrid.getCell(entity.frameData[i]).getStaticMap().remove(entity.instanceId);
								} else {
									spatialGrid.getCell(entity.frameData[i]).getObjectMap().remove(entity.instanceId);
								}
							}
						}
					}
				} else {
					entity.isEnabled = true;
				}
				// An exception in one tick is printed and logged, and the rest of the frame
				// continues.
				try {
					entity.tick();
				} catch (Exception e) {
					e.printStackTrace();
					DebugLogger2.fail("Exception in: " + entity);
				}
				DebugStats.entityUpdateCount++;
				DebugStats.addUpdatedEntity(entity);
				// A marked entity is finalised, removed from entityList through the iterator,
				// which the deferral keeps valid, and its sound is silenced before it is dropped.
				if (entity.isMarked()) {
					entity.updateEntity();
					it.remove();
					if (entity.animator != null) {
						entity.currentVolume = 0.0f;
						entity.animator.stop();
					}
				} else {
					// An entity inside the paint rectangle is queued for drawing, otherwise it is
					// paused; either way it goes back into the grid.
					if (entity.allowsInput(this.paintRect)) {
						addToActive(entity);
					} else {
						entity.onPause();
					}
					wakeEntity(entity);
				}

			} else {
				// Leaving the update range deactivates and releases the entity once; later frames
				// see it inactive and skip this.
				if (entity.isActiveState()) {
					entity.deactivate();
					entity.onRelease();
				}
			}
			entity.isDirty = false;
		}

		// Cinematics and dialogue update after all entities have ticked, so they see this frame's
		// positions.
		CinematicManager.updateAll();
		DialogueManager.update();

		// Objects stored in the paint cells join the active list even if they were never walked,
		// which is how initialEntities reach the screen; insertedIds stops entities already added
		// by the walk from being added twice.
		for (int i : paintIndices) {
			if (i < 0 || i >= spatialGrid.cells.length) continue;
			GridCell cell = spatialGrid.getCell(i);
			for (int j = 0; j < cell.getObjectCount(); j++) {
				GameEntity e = cell.getObject(j);
				if (e.allowsInput(this.paintRect)) {
					if (!e.isActiveState()) {
						e.activate();
					}
					addToActive(e);
				} else {
					if (e.isActiveState()) {
						e.deactivate();
					}
				}
			}
		}

		sortActiveEntities();
		// On map 101 GUI entities stay in activeEntities and are drawn with the world.
		if (mapId != 101) {
			flushPending();
		}

		// Removals made through the iterator during the walk are settled here, after every pass
		// that reads entityList.
		entityList.endDefer();
		DebugStats.stat("Grid Insertions", "" + gridInsertionCount);

	}

	/**
	 * Keyed by instanceId, so an entity reached by both the walk and the paint pass is queued and
	 * counted once.
	 */
	public void addToActive(GameEntity entity) {
		if (!insertedIds.containsKey(entity.instanceId)) {
			this.activeEntities.add(entity);
			this.insertedIds.put(entity.instanceId, 1);
			DebugStats.addPaintedEntity(entity);
		}
	}


	/**
	 * Moves every GUI entity from activeEntities to pendingEntities; i is stepped back after each
	 * removal so the element that slides into the freed slot is still checked.
	 */
	private void flushPending() {
		pendingEntities.clear();

		for (int i = 0; i < activeEntities.size(); i++) {
			GameEntity e = activeEntities.get(i);
			if (e.isGUIEntity) {
				pendingEntities.add(e);
				activeEntities.removeItem(e);
				i--;
			}
		}
	}

	/**
	 * Draws the sorted active list with the camera offset, then optional debug overlays, every
	 * collider, and finally the dialogue on top.
	 */
	public void render(PolygonSpriteBatch spriteBatch) {
		if (ResourceManager.getFonts() != null) {
			DebugStats.stat("total Bitmaps Loaded", ResourceManager.getFonts().size() + "");
		}

		DebugStats.stat("total entities", entityList.size() + "");
		DebugStats.stat("total Enemies", enemies.size() + "");
		DebugStats.stat("total Fruits", fruits.size() + "");
		DebugStats.stat("total PowerUps", powerUps.size() + "");

		DebugStats.stat("total DecoPolyMoving", this.movingDecoPolys.size() + "");

		if (this.mapId == 101 && LevelManager.getCurrentLevel() != null) {
			DebugStats.watch("map ", LevelManager.getCurrentLevel().getName());
		}
			for (int i = 0; i < this.activeEntities.size(); i++) {
				final GameEntity entity = this.activeEntities.get(i);
			entity.draw(spriteBatch, cameraPosition);
				if (DebugManager.topLevelDebug) {
					entity.drawWithDebug(spriteBatch, cameraPosition);
				}


				if (DebugManager.entityNames) {
					if (entity.name != null && entity.position != null)
						Bitmap.drawTextOffset(spriteBatch, entity.name, entity.position.x, entity.position.y,
								cameraPosition);
				}
		}

			if (DebugManager.topLevelDebug) {
				CinematicManager.renderActive(spriteBatch, cameraPosition);
				CinematicManager.renderAll(spriteBatch, cameraPosition);
			}

			if (DebugManager.topLevelDebug) {
				this.updateRect.drawLabel(spriteBatch, "updateRect", cameraPosition, 0, 255, 0, 255,
						CameraManager.lineWidth);
				this.soundRect.drawLabel(spriteBatch, "soundRect", cameraPosition, 0, 255, 255, 255,
						CameraManager.lineWidth);
				this.paintRect.drawLabel(spriteBatch, "paintRect", cameraPosition, 0, 255, 0, 255,
						CameraManager.lineWidth);
				this.objectRemoveRect.drawLabel(spriteBatch, "objectRemoveRect", cameraPosition, 255, 0, 0, 255,
						CameraManager.lineWidth);
			}

			if (DebugManager.showGrid) {
				this.spatialGrid.render(spriteBatch, cameraPosition);
			}

			renderColliders(spriteBatch);

			DialogueManager.render(spriteBatch, cameraPosition);

	}

	private void renderColliders(PolygonSpriteBatch spriteBatch) {
		for (int i = 0; i < colliders.size(); i++)
			colliders.get(i).drawSprite(spriteBatch, cameraPosition);
	}

	/**
	 * Pending entities draw through drawOverlay without the camera offset, and the effects queue
	 * is drawn after them, on top.
	 */
	public void renderPendingEntities(PolygonSpriteBatch spriteBatch) {
		for (int i = 0; i < pendingEntities.size(); i++) {
			pendingEntities.get(i).drawOverlay(spriteBatch);
		}
		effects.draw(spriteBatch);
	}

	/**
	 * Disposes the cached textures, fonts, skeletons, colliders, animators, pending, initial and
	 * temporary entities, paths, camera vectors, grid and effects, then nulls the fields.
	 * entityList and activeEntities are only dropped, and their entities are not disposed here.
	 */
	public void dispose() {
		if (!disposed) {
			disposed = true;
			if (textures != null) {
				SetIterator<String> it = textures.keyIterator();
				while (it.moveNext()) {
					if (textures.get(it.getCurrent()) != null) {
						textures.get(it.getCurrent()).dispose();
					}
				}
				textures.clear();
			}
			textures = null;
			if (sprites != null) {
				SetIterator<String> it = sprites.keyIterator();
				while (it.moveNext()) {
					if (sprites.get(it.getCurrent()) != null) {
						sprites.get(it.getCurrent()).dispose();
					}
				}
				sprites.clear();
			}
			sprites = null;
			if (spriteEntities != null) {
				SetIterator<String> it = spriteEntities.keyIterator();
				while (it.moveNext()) {
					if (spriteEntities.get(it.getCurrent()) != null) {
						spriteEntities.get(it.getCurrent()).dispose();
					}
				}
				spriteEntities.clear();
			}
			spriteEntities = null;

			entityList = null;
			if (colliders != null) {
				for (int i = 0; i < colliders.size(); i++) {
					if (colliders.get(i) != null) {
						colliders.get(i).dispose();
					}
				}
				colliders.clear();
			}
			colliders = null;
			if (staticLights != null) {
				staticLights.clear();
			}
			staticLights = null;
			if (animators != null) {
				for (int i = 0; i < animators.size(); i++) {
					if (animators.get(i) != null) {
						animators.get(i).dispose();
					}
				}
				animators.clear();
			}
			animators = null;
			if (pendingEntities != null) {
				for (int i = 0; i < pendingEntities.size(); i++) {
					if (pendingEntities.get(i) != null) {
						pendingEntities.get(i).dispose();
					}
				}
				pendingEntities.clear();
			}
			pendingEntities = null;
			if (initialEntities != null) {
				for (int i = 0; i < initialEntities.size(); i++) {
					if (initialEntities.get(i) != null) {
						initialEntities.get(i).dispose();
					}
				}
				initialEntities.clear();
 			}
			initialEntities = null;
			activeEntities = null;
			if (pathsByName != null) {
				SetIterator<String> it = pathsByName.keyIterator();
				while (it.moveNext()) {
					if (pathsByName.get(it.getCurrent()) != null) {
						pathsByName.get(it.getCurrent()).dispose();
					}
				}
				pathsByName.clear();
			}
			pathsByName = null;
			if (cameraPosition != null) {
				cameraPosition.dispose();
			}
			cameraPosition = null;
			if (cameraTarget != null) {
				cameraTarget.dispose();
			}
			cameraTarget = null;
			if (mapBounds != null) {
				mapBounds.flush();
			}
			mapBounds = null;
			attributes = null;
			if (spatialGrid != null) {
				spatialGrid.dispose();
			}
			spatialGrid = null;
			if (effects != null) {
				effects.dispose();
			}
			effects = null;
			insertedIds = null;
			if (pointQueryResults != null) {
				SetIterator<Integer> it = pointQueryResults.keyIterator();
				while (it.moveNext()) {
					if (pointQueryResults.get(it.getCurrent()) != null) {
						pointQueryResults.get(it.getCurrent()).dispose();
					}
				}
				pointQueryResults.clear();
			}
			pointQueryResults = null;
			if (tempEntities != null) {
				for (int i = 0; i < tempEntities.size(); i++) {
					if (tempEntities.get(i) != null) {
						tempEntities.get(i).dispose();
					}
				}
				tempEntities.clear();
			}
			tempEntities = null;
			if (spareMap != null) {
				spareMap.clear();
				spareMap = null;
			}
			colliderArray = null;
			disposed = false;
		}
	}


	/**
	 * Searches only the cell that contains the point, and returns null when the point is outside
	 * the grid or no collider there contains it. Among hits the highest priority wins and ties
	 * keep the first seen, because the comparison is strict. Each hit also stores the query point
	 * in offsetX and offsetY.
	 */
	public PolygonCollider2 getColliderAt(float x, float y) {
		PolygonCollider2 col = null;
		int gridIndex = spatialGrid.getCellIndex(x, y);
		if (gridIndex >= 0 && gridIndex <= spatialGrid.cells.length - 1) {
			pointQueryResults = spatialGrid.getCell(gridIndex).getEntityMap();

			SetIterator<Integer> it = pointQueryResults.keyIterator();
			while (it.moveNext()) {
				PolygonCollider2 tmp = pointQueryResults.get(it.getCurrent());
				if (tmp.containsPoint(x, y)) {
					tmp.offsetX = x;
					tmp.offsetY = y;
					if (col == null) {
						col = tmp;
					} else {
						if (tmp.getPriority() > col.getPriority()) {
							col = tmp;
						}
					}
				}
			}
		}
		return col;
	}


	/**
	 * A cache miss builds the skeleton through createSpriteSheet; any exception is printed and
	 * null is returned, which createDecorationAnimation answers with a default asset.
	 */
	public SpineSkeleton getSprite(String name, String mapSpecFile) {

		String cleanName = name;

		if (name.startsWith("/")) {
			cleanName = name.substring(1);
		}

		if (cleanName.endsWith("/")) {
			cleanName = cleanName.substring(0, cleanName.length() - 2);
		}

		SpineSkeleton bs = null;
		try {
			bs = spriteEntities.get(name);
			if (bs == null) {
				bs = createSpriteSheet(name, mapSpecFile);
				spriteEntities.put(cleanName, bs);
				bs.setName(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bs = null;
		}
		return bs;
	}

	private SpineSkeleton createSpriteSheet(String textureName, String mapSpecFile) {
		// Example: mapSpecFile "maps/a/level.map", mapFolder "gfx" and textureName "tree" give
		// "maps/a/gfx/tree".
		String mapSpecPath = (mapSpecFile.substring(0, mapSpecFile.lastIndexOf('/')) + '/' + this.mapFolder + '/'
				+ textureName);
		return new SpineSkeleton(mapSpecPath, 1.0f);
	}


	/**
	 * The cache is read by bare name first. On a miss the path is checked through assetMapping,
	 * and if neither an atlas region nor a file exists at it, ".levelone"-style map suffixes are
	 * added to the name. That variant gets wrap mode 1 and the plain one wrap mode 2. Either way
	 * the cache key drops the suffix, so later calls find it under the plain name. A failed load
	 * is logged and returns null.
	 */
	public Bitmap getTexture(String textureName, String mapSpecFile) {
		String mapSpecPath = (mapSpecFile.substring(0, mapSpecFile.lastIndexOf('/')) + '/' + this.mapFolder + '/'
				+ textureName + ".png");
		String key = Bitmap.assetMapping.getOrDefault(mapSpecPath, mapSpecPath);

		Bitmap texture = null;
		try {
			texture = this.textures.get(textureName);
			if (texture == null) {
				boolean isVolumeMap;
				if (!Bitmap.containsRegion(key) && !KeyValueLoader.exists(key)) {
					textureName = textureName + "." + this.mapName;
					isVolumeMap = true;
				} else {
					isVolumeMap = false;
				}

				String mapPath = mapSpecFile.substring(0, mapSpecFile.lastIndexOf('/'));

				texture = new Bitmap(AssetDownloadManifest.resolveImage(mapPath + '/' + this.mapFolder + '/' + textureName, GameEntity.nextInstanceId));
				if (isVolumeMap)
					texture.setWrap(1, 1);
				else
					texture.setWrap(2, 2);
				this.textures.put(textureName.replace("." + this.mapName, ""), texture);
			}
		} catch (Exception e) {
			DebugManager.logInfo("================= exception message: " + e.getMessage());
			e.printStackTrace();
		}
		return texture;
	}

	/**
	 * Caches fonts by animation name; a failed load is logged and leaves null, which is returned
	 * and not cached.
	 */
	public BitmapFont getAnimation(String animName, String mapSpecFile) {
		BitmapFont spriteData = null;
		try {
			spriteData = this.sprites.get(animName);
			if (spriteData == null) {
				spriteData = new BitmapFont(mapSpecFile.substring(0, mapSpecFile.lastIndexOf('/')) + '/' + this.mapFolder + '/' + animName);
				this.sprites.put(animName, spriteData);
			}
		} catch (Exception e) {
			DebugManager.logInfo("================= exception message: " + e.getMessage());
		}
		return spriteData;
	}

	/**
	 * The bounds array holds minX, minY, maxX and maxY offsets from the position. Example:
	 * position (100, 50) with bounds (-10, -5, 20, 15) gives x from 90 to 120 and y from 45 to 65.
	 * Vertices are reduced to a convex hull, and the raw edges are kept on the collider.
	 */
	private PolygonCollider2 createCollider(String name, float[] position2, float[] offsetArray,
											float[][] vertices, float[][] edgesList, MapWrapper<String, String> properties,
											MapWrapper<String, String> attributes) {

		float[][] hullVertices = GeometryUtil.convexHullVertices(vertices, edgesList);
		float minx = position2[0] + offsetArray[0];
		float miny = position2[1] + offsetArray[1];
		float maxx = position2[0] + offsetArray[2];
		float maxy = position2[1] + offsetArray[3];

		PolygonCollider2 collider = new PolygonCollider2(name, position2, hullVertices, minx, maxx, miny, maxy,
				properties);
		collider.setRawPoints(edgesList);

		if (!GeometryUtil.canFitGrid(collider, 15)) {
			DebugManager.logInfo("Collision poly " + name
					+ " may cause problems in collision detection due to it's complex shape");
		}

		// hasTooManySides is true when the collider does not pass canFitGrid with a limit of 15,
		// the same test that logs the warning above.
		collider.hasTooManySides = !GeometryUtil.canFitGrid(collider, 15);
		colliders.add(collider);

		return collider;
	}

	/**
	 * The bounds are the minimum and maximum vertex coordinates, moved by the position. Example:
	 * position (0, 0) with vertices (10,20), (110,20), (110,220) gives a corner at (10, 20) with
	 * width 100 and height 200, and the camera starts at that corner. An empty vertex list throws
	 * on verts[0].
	 */
	private void parseMapInfo(MapWrapper<String, String> data) {
		String name = data.get("name");
		float[] pos = GeometryUtil.parseFloatArray(data.get("position"));
		float[][] verts = GeometryUtil.parseFloatMatrix(
				GeometryUtil.splitString(data.get("vertices"), "),("));
		MapWrapper<String, String> attributes = GeometryUtil.parseKeyValues(
				GeometryUtil.splitString(data.get("attributes"), ";"),
				"=");

		float minX = verts[0][0];
		float maxX = verts[0][0];
		for (int i = 1; i < verts.length; i++) {
			float x = verts[i][0];
			if (x < minX)
				minX = x;
			if (x > maxX)
				maxX = x;
		}

		float minY = verts[0][1];
		float maxY = verts[0][1];
		for (int i = 1; i < verts.length; i++) {
			float y = verts[i][1];
			if (y < minY)
				minY = y;
			if (y > maxY)
				maxY = y;
		}

		mapBounds = new BoundingBox(pos[0] + minX, pos[1] + minY, maxX - minX, maxY - minY);
		cameraPosition.x = mapBounds.getMinX();
		cameraPosition.y = mapBounds.getMinY();

		this.attributes = attributes;
	}

	/**
	 * The block's name becomes the collider name; the vertex and edge strings are split on "),("
	 * into point rows and the attributes on ';' and '='.
	 */
	private PolygonCollider2 createColliderFromMap(MapWrapper<String, String> data) {
		String posStr = data.get("position");
		String mapPath = data.get("name");
		String offset = data.get("bounds");
		String vertices = data.get("vertices");
		String edges = data.get("edges");
		String attributes = data.get("attributes");

		float[] position2 = GeometryUtil.parseFloatArray(posStr);
		float[] offsetArray = GeometryUtil.parseFloatArray(offset);

		float[][] vertices2 = GeometryUtil
				.parseFloatMatrix(GeometryUtil.splitString(vertices, "),("));
		float[][] edgesList = GeometryUtil
				.parseFloatMatrix(GeometryUtil.splitString(edges, "),("));

		MapWrapper<String, String> properties = GeometryUtil.parseKeyValues(
				GeometryUtil.splitString(attributes, ";"),
				"=");

		return createCollider(mapPath, position2, offsetArray, vertices2, edgesList, properties, data);
	}

    /**
     * Bounds are zeroed before the actor is built. When the resolved skeleton cannot be loaded,
     * the default asset is used. Moving actors always go to entityList, while fixed ones follow
     * the mapId 101 rule.
     */
    private GameEntity createDecorationAnimation(MapWrapper<String, String> data) {
        DebugManager.logInfo("createDecorationAnimation: "+ data.get("name"));
        MapObjectData animData = new MapObjectData();
        animData.loadSprite(this, data);
        animData.bounds=new float[]{0f,0f,0f,0f};


        SpineSkeleton sheet = null;
        try {
			sheet = getSprite(AssetDownloadManifest.resolveSkeleton(animData.textureName, animData.mapPath, GameEntity.nextInstanceId), animData.mapPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getSprite returns null on a failed load; a throw above leaves sheet null too
        if (sheet == null) {
            sheet = getSprite(AssetDownloadManifest.defaultAssetName, animData.mapPath);
        }

        GameEntity a;
        switch (animData.attributes.getOrDefault("subType", "---").toLowerCase()) {
            case "moving":
                a = createMovingAnimation(sheet, animData);
                break;
            default: // fixed
                a = new SpineActor(sheet, animData);
                entities.put(a.name, a);
                if (mapId == 101) {
                    initialEntities.add(a);
                } else {
                    entityList.add(a);
                }
                break;
        }


        return a;
    }

    private GameEntity createMovingAnimation(SpineSkeleton sheet, MapObjectData animData) {
		RotatingSpineActor rotate=new RotatingSpineActor(sheet,animData);
		entityList.add(rotate);
		entities.put(rotate.name,rotate);
		return rotate;
	}



	/**
	 * A "showWhen" key missing from storage, or a "hideWhen" key present in it, skips the image
	 * and returns null. On GUI maps, where isGUIEntity is set, no default sprite is built, so the
	 * image is neither registered nor listed.
	 */
	private MovingSprite createDecorationImage(MapWrapper<String, String> imageData) {
		String name = imageData.get("name");

		MapObjectData data = new MapObjectData();
		data.load(this, imageData);
		// Dynamic show/hide overrides

		if (data.attributes.containsKey("showWhen")) {
			String key = data.attributes.get("showWhen");
			Object overrideStoredVal = GameStorage.read(key, null);

			if (overrideStoredVal == null) { // value not stored so dont show it
				DebugManager.logInfo(name + " not initializing because storage doesn't have the key " + key);

				return null;
			}

		}

		if (data.attributes.containsKey("hideWhen")) {
			String key = data.attributes.get("hideWhen");
			Object overrideStoredVal = GameStorage.read(key, null);

			if (overrideStoredVal != null) { // value stored so dont show it.
				DebugManager.logInfo(name + " not initializing because storage have the key " + key);
				return null;
			}
		}

		MovingSprite mp = createImageFromNode(data);

		if (mp == null && !data.properties.containsKey("isGUIEntity")) { // do not initialize the scene object if not explicitly initialized in custom entity creator
			mp = new MovingSprite(data);
		}

		if (mp == null) {
			return null;
		}

		entities.put(name, mp);

		if (mapId == 101) {
			initialEntities.add(mp);
		} else {
			entityList.add(mp);
		}

		return mp;
	}

	private MovingSprite createImageFromNode(MapObjectData data) {
		return null;
	}


	/**
	 * Static decorations always go to initialEntities, whatever the mapId, so they are drawn
	 * through the paint pass and never ticked by the walk.
	 */
	private MovingPolygonSprite createStaticDecoration(MapObjectData data) {
		MovingPolygonSprite decoSprite = new MovingPolygonSprite(data);
		entities.put(decoSprite.name,decoSprite);
		initialEntities.add(decoSprite);
		return decoSprite;
	}

	/**
	 * Path movers go to entityList so the walk ticks them every frame they are in range.
	 */
	private RotatingObject createMovingPath(MapObjectData data) {
		RotatingObject pathMover = createPathMoverEntity(data);
		entityList.add(pathMover);
		entities.put(pathMover.name,pathMover);
		return pathMover;
	}

	/**
	 * Settings come from attributes with defaults: speed 0, pathType loop, stopTimer 0,
	 * stopDivisions 1. cycleAngle is the sweep split into stop divisions; start 0, destination 180
	 * and 3 divisions give 60. pathType pingPong sets mode 1, once or stopOnEdge sets 2, anything
	 * else leaves it unset. A non-numeric number throws, and nothing on the loading path catches
	 * it.
	 */
	private RotatingObject createPathMoverEntity(MapObjectData data) {
		String pathName = data.attributes.get("rotationType");
		String speedStr = data.attributes.getOrDefault("speed", "0");
		String pathmode = data.attributes.getOrDefault("pathType", "loop");
		String stopTimer = data.attributes.getOrDefault("stopTimer", "0");
		String stopDivision = data.attributes.getOrDefault("stopDivisions", "1");
		RotatingObject pathMover = new RotatingObject(data);

		pathMover.lockX = Boolean.parseBoolean(data.attributes.getOrDefault("lockX", "false"));
		pathMover.ignoreExternalSpin = data.attributes.containsKey("dontRotateWithParent");
		pathMover.lockY= Boolean.parseBoolean(data.attributes.getOrDefault("lockY", "false"));
		pathMover.applyProperties(data.attributes);

		pathMover.setRadius(Float.parseFloat(stopTimer));
		int division = Integer.parseInt(stopDivision);
		pathMover.cycleAngle = (float) Math.abs(pathMover.destinationAngle - pathMover.startAngle)
				/ division; // division of angles to stop

		pathMover.setSpeed(Float.parseFloat(speedStr));

		if (pathmode.equalsIgnoreCase("pingPong"))
			pathMover.setPathMode2(1);
		else if (pathmode.equalsIgnoreCase("once")
				|| pathmode.equalsIgnoreCase("stopOnEdge"))
			pathMover.setPathMode2(2);

		// rotationType maps once to 2, pingPong to 1, loop to 3 and path to 4; any other value
		// leaves the path mode unset.
		if (pathName != null) {
			if (pathName.equalsIgnoreCase("once"))
				pathMover.setPathMode(2);
			else if (pathName.equalsIgnoreCase("pingPong"))
				pathMover.setPathMode(1);
			else if (pathName.equalsIgnoreCase("loop"))
				pathMover.setPathMode(3);
			else if (pathName.equalsIgnoreCase("path"))
				pathMover.setPathMode(4);
		}

		return pathMover;
	}

	/**
	 * Static lights are added to initialEntities and the name registry, not to staticLights.
	 */
	private SuppressibleView createStaticLight(MapWrapper<String, String> data) {
		MapObjectData animData = new MapObjectData();
		animData.loadPolygon(this, data);
		SuppressibleView light=new SuppressibleView(animData);
		initialEntities.add(light);
		entities.put(animData.name, light);
		return light;
	}

    /**
     * Area lights are registered only by name, not in entityList or initialEntities.
     */
    private GameEntity createAreaLight(MapWrapper<String, String> data) {

		MapObjectData animData = new MapObjectData();
		animData.loadPolygon(this, data);
		AttachedBone attached=new AttachedBone(animData);
		entities.put(animData.name, attached);
		return attached;
	}

	/**
	 * Effects update first. Each pending entity then ticks, and a marked one is finalised, removed
	 * with the index stepped back, and taken out of the object map of every cell in its frameData.
	 */
	public void updatePendingEntities() {
		effects.update();
		for (int i = 0; i < pendingEntities.size(); i++) {
			GameEntity entity = pendingEntities.get(i);
			entity.tick();
			if (entity.isMarked()) {
				entity.updateEntity();
				pendingEntities.removeAt(i);
				i--;
				if (entity.frameData != null) {
					for (int j = 0; j < entity.frameData.length; j++) {
						spatialGrid.getCell(entity.frameData[j]).getObjectMap().remove(entity.instanceId);
					}
				}
			}
		}
	}

	/**
	 * For every registered name, a paused entity is reset and put back into the lists and grid,
	 * and any other is only reset; names missing from the registry are logged. Registered switches
	 * are then reset. Neither set is cleared here.
	 */
	public void updateRegisteredEntities() {
		SetIterator<String> keyIterator = removedKeys.iterator();
		while (keyIterator.moveNext()) {
			GameEntity ent = entities.get(keyIterator.getCurrent());
			if (ent == null) {
				DebugLogger2.error("Entity " + keyIterator.getCurrent() + " is Null");
				continue;
			}
			if (ent.isPaused)
				insertIntoGrid(ent);
			else
				ent.resetToDefaults();
		}

		SetIterator<SwitchActor> switchIterator = pendingSwitches.iterator();
		while (switchIterator.moveNext()) {
			switchIterator.getCurrent().resetToDefaults();
		}
	}

	/**
	 * A UniqueSet holds the names, so registering the same entity twice keeps one entry.
	 */
	public void registerEntityKey(GameEntity entity) {
		removedKeys.add(entity.name);
	}

	public void registerSwitch(SwitchActor sw) {
		pendingSwitches.add(sw);
	}

	/**
	 * Clears only the registered names; the registered switches stay.
	 */
	public void clearRegisteredEntities() {
		if (removedKeys != null)
			removedKeys.clear();

	}

	/**
	 * The entity is always reset, but one with a parentWave attribute is left out of the lists and
	 * the grid.
	 */
	public void insertIntoGrid(GameEntity entity) {
		entity.resetToDefaults();
		if (!entity.entityData.attributes.containsKey("parentWave")) {
			EntityCreator.addToList(this, entity, entity.name);
			addEntity(entity);
		}
	}

	// Disposes a cached texture and removes it from the cache.
	public void removeSprite(String animationName) {
		// Unknown names are ignored, so removing the same name twice does nothing the second time.
		if (this.textures.containsKey(animationName)) {
			this.textures.get(animationName).dispose();
			this.textures.remove(animationName);
		}
	}


	/**
	 * Sorting by zDepth in ascending order lets render draw lower depths first, so higher ones
	 * appear on top.
	 */
	private void sortActiveEntities() {
		if (activeEntities.size() > 0) {
			quickSort(0, activeEntities.size() - 1, activeEntities);
		}
	}

	/**
	 * In-place quicksort with the middle element as pivot and two-sided partitioning. Example:
	 * depths 3, 1, 2 use pivot 1, swap the first pair to get 1, 3, 2, then sort the right part
	 * into 1, 2, 3. The sort is not stable, so entities with equal zDepth may draw in a different
	 * order from frame to frame.
	 */
	void quickSort(int p, int r, DeferredList<GameEntity> entities) {
		GameEntity pivot = entities.get(((r - p) / 2) + p);
		int i = p;
		int j = r;
		while (i <= j) {
			while (entities.get(i).zDepth < pivot.zDepth)
				i = i + 1;
			while (entities.get(j).zDepth > pivot.zDepth)
				j = j - 1;
			if (i <= j) {
				swapEntities(i, j, entities);
				i = i + 1;
				j = j - 1;
			}
		}
		if (p < j)
			quickSort(p, j, entities);
		if (i < r)
			quickSort(i, r, entities);
	}

	private void swapEntities(int i, int j, DeferredList<GameEntity> entities) {

		GameEntity tmp;
		tmp = entities.get(i);
		entities.set(i, entities.get(j));
		entities.set(j, tmp);

	}

	/**
	 * Returns the held box itself, so changes made by callers show up in the manager.
	 */
	public BoundingBox getMapBoundsBox() {
		return mapBounds;
	}
}
