/*
 * Builds a cinematic timeline from JSON and plays it. load reads each named section (Location,
 * ROTATION, gameAction, UVS, Vertices, Scale, color, sound) into its own track of keyframes;
 * addTrack sorts and registers each track, and endTime becomes the latest last-keyframe time.
 * During playback, update advances every track not excluded by type at the current integer time,
 * applies it to the scene given by setScene and reports the tick to the callback, then moves time
 * by direction times speed. rewind and reverse reset or flip playback, and dispose tears down the
 * tracks, callback and scene the timeline holds.
 */
package com.taltavik.cinematic;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.core.MapWrapper;
import com.taltavik.core.ObjectList;
import com.taltavik.core.PlatformService;
import com.taltavik.core.SoundEffect;
import com.taltavik.entity.GameEntity;
import com.taltavik.entity.GeometryUtil;
import com.taltavik.entity.PolygonMeshData;
import com.taltavik.cinematic.tracks.ActionTrack;
import com.taltavik.cinematic.tracks.AnimationTrack;
import com.taltavik.cinematic.tracks.CinematicTrack;
import com.taltavik.cinematic.tracks.ColorTrack;
import com.taltavik.cinematic.tracks.DialogueTrack;
import com.taltavik.cinematic.tracks.LocationTrack;
import com.taltavik.cinematic.tracks.RotationTrack;
import com.taltavik.cinematic.tracks.ScaleTrack;
import com.taltavik.cinematic.tracks.SoundTrack;
import com.taltavik.cinematic.tracks.UvTrack;
import com.taltavik.cinematic.tracks.VertexTrack;
import com.taltavik.newgameproject.SoundManager;

public class Timeline
{
	public Cinematic callback;
	public ObjectList<CinematicTrack> tracks = new ObjectList<CinematicTrack>();

	/**
	 * Playback direction: 1 plays forward, -1 plays backward, and 0 makes update return at once
	 * without moving time.
	 */
	public int direction = 1;
	/**
	 * Current playback time in keyframe time units; -1 is the before-start position that rewind
	 * sets for forward play.
	 */
	public float time = -1;
	public float speed = 1;
	boolean disposed = false;
	public int endTime;
	public boolean finished = false;
	/**
	 * When set, update switches direction back to 1 once time lands exactly on resumeTime. The
	 * check is exact float equality, so resumeTime must be a value time really reaches, e.g. a
	 * whole number when speed is 1 and time started whole.
	 */
	public boolean resumePending = false;
	public float resumeTime;
	/**
	 * Set by load once UVS are parsed; parseVertices reads it to keep the UV meshes in step when
	 * it reorders vertex meshes.
	 */
	public boolean hasUvs;
	// Set by Cinematic.setState (repeatCount, looping) and read by MovingPolygonSprite (pingPong).
	public int repeatCount;
	public boolean looping;
	public boolean pingPong;

	public static void initStatics(){
	}

	GameEntity scene;

	static Timeline load(JsonValue data, Cinematic callback, GameEntity entity)
	{
		Timeline timeline = new Timeline();
		timeline.callback = callback;

		// check which parts to load
		JsonValue part = data.get("Location");
		if (part != null && part.size > 0)
			parsePositions(timeline, part);

		part = data.get("ROTATION");
		if (part != null && part.size > 0)
			parseOffsets(timeline, part, entity);

		// One gameAction list feeds three tracks: entries whose action text contains "dialogue" or
		// "animation" go to those tracks and all others to the action track; an entry containing
		// both words lands in both the dialogue and the animation track.
		part = data.get("gameAction");
		if (part != null && part.size > 0)
		{
			parseDialogues(timeline, part);
			parseAnimations(timeline, part);
			parseActions(timeline, part);
		}

		// UVS must be parsed before Vertices: parseVertices looks up this UV track and swaps its
		// meshes, which only works once the track is added and hasUvs is set.
		part = data.get("UVS");
		if (part != null && part.size > 0)
		{
			parseUvs(timeline, part);
			timeline.hasUvs = true;
		}

		part = data.get("Vertices");
		if (part != null && part.size > 0)
			parseVertices(timeline, part, entity);

		part = data.get("Scale");
		if (part != null && part.size > 0)
			parseScales(timeline, part, entity);

		part = data.get("color");
		if (part != null && part.size > 0)
			parseColors(timeline, part, entity);

		part = data.get("sound");
		if (part != null && part.size > 0)
			parseSounds(timeline, part, entity);

		// Must run after all tracks are added; if no section is present, endTime stays
		// Integer.MIN_VALUE.
		timeline.computeEndTime();
		return timeline;
	}
	/**
	 * Parses each "verts" string, a list of meshes like [(x,y,layer),...],[...], into one
	 * PolygonMeshData per mesh with 5 floats per vertex. Slots 0 and 1 get the position
	 * transformed by the entity's offset z and scale, slots 3 and 4 are left for UVs, and slot 2
	 * is not written here.
	 */
	private static void parseVertices(Timeline timeline, JsonValue data, GameEntity entity)
	{
		VertexTrack track = new VertexTrack();
		track.keyframes = new Keyframe[data.size];

		for (int i = 0; i < data.size; i++)
		{
			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			// Times are read as floats and truncated toward zero, so "12.9" becomes 12; every
			// parser does the same.
			int time = (int)tm;

			Keyframe key = new Keyframe(time);
			String in = data.get(i).getString("interpolation").replace("'", "");
			// Any interpolation other than "LINEAR" maps to 1; each parser that reads
			// interpolation uses this mapping.
			key.interpolation = in.equals("LINEAR") ? 0 : 1;
			key.index = i;

			String vertex = data.get(i).getString("verts");
			// Splitting on "],[" and stripping the outer bracket from the first and last piece
			// gives one string per mesh; a single-mesh string simply loses both brackets.
			String[] meshes = vertex.split("],\\[");
			meshes[0] = meshes[0].replace("[", "");
			meshes[meshes.length-1] = meshes[meshes.length-1].replace("]", "");

			key.vertexMeshes = new PolygonMeshData[meshes.length];
			float[] layers = new float[meshes.length];

			for(int j = 0; j < meshes.length; j++)
			{
				key.vertexMeshes[j] = new PolygonMeshData();

				String[] layerVertices = meshes[j].split("\\),\\(");
				layerVertices[0] = layerVertices[0].replace("[", "").replace("(", "");
				layerVertices[layerVertices.length-1] = layerVertices[layerVertices.length-1].replace("]", "").replace(")", "");

				// With exactly one mesh, the raw 2D points are also kept in vertexPoints, reduced
				// by GeometryUtil.convexHullVertices using the entity's matrices.
				if (meshes.length == 1)
				{
					key.vertexPoints = new float[layerVertices.length][2];

					for (int ii = 0; ii < layerVertices.length; ii++)
					{
						key.vertexPoints[ii] = GeometryUtil.splitToFloats(layerVertices[ii], ",");
					}

					key.vertexPoints = GeometryUtil.convexHullVertices(key.vertexPoints, entity.getMatrices());
				}

				String[] layerIndexes = layerVertices[0].split(",");
				// The third number of a mesh's first vertex is its layer, used only for the sort
				// below; e.g. a first vertex of "1.0,2.0,3" gives layer 3.
				layers[j] = Float.parseFloat(layerIndexes[2]);

				key.vertexMeshes[j].vertices = new float[(layerVertices.length) * 5];

				// k steps by the 5-float stride, so k/5 is the source vertex index; for 3 vertices
				// k takes 0, 5 and 10.
				for (int k = 0; k < key.vertexMeshes[j].vertices.length; k += 5)
				{
					float[] vertexComp = GeometryUtil.splitToFloats(layerVertices[k / 5], ",");
					float x = vertexComp[0];
					float y = vertexComp[1];
					key.vertexMeshes[j].vertices[k+0] = GeometryUtil.transformX(0, 0, x, y, entity.offsetVector.z, entity.scaleVector.x, entity.scaleVector.y);
					key.vertexMeshes[j].vertices[k+1] = GeometryUtil.transformY(0, 0, x, y, entity.offsetVector.z, entity.scaleVector.x, entity.scaleVector.y);
				}
			}
			if(key.vertexMeshes.length> 1)
			{
				// order meshes by layer, keeping the UV meshes in the same order
				for (int a = 0; a < key.vertexMeshes.length - 1; a++)
				{
					for (int b = a + 1; b < key.vertexMeshes.length; b++)
					{
						// Exchange sort by ascending layer, e.g. layers [2,0,1] end as [0,1,2]
						// with their meshes moved alongside. Each swap is mirrored in the UV
						// keyframe with the same index, so vertex mesh j and UV mesh j keep
						// matching.
						if (layers[a] > layers[b])
						{
							float temp1 = (float) layers[a];
							layers[a] = layers[b];
							layers[b] = temp1;
							PolygonMeshData temp = key.vertexMeshes[a];
							key.vertexMeshes[a] = key.vertexMeshes[b];
							key.vertexMeshes[b] = temp;

							if(timeline.hasUvs)
							{
								UvTrack tempTrack = null;
								for(int u = 0; u<timeline.tracks.size(); u++)
								{
									if(timeline.tracks.get(u) instanceof UvTrack)
									{
										tempTrack = (UvTrack)timeline.tracks.get(u);
										break;
									}
								}
										
								// Relies on the UV track having a keyframe at this index with at
								// least as many meshes as this vertex keyframe.
								Keyframe key1 =  ((UvTrack)tempTrack).keyframes[key.index];

								PolygonMeshData temp2 = key1.vertexMeshes[a];
								key1.vertexMeshes[a] = key1.vertexMeshes[b];
								key1.vertexMeshes[b] = temp2;
							}

						}
					}

				}
			}
			track.keyframes[i] = key;
		}
		Timeline.addTrack(timeline, track);
	}

	/**
	 * Stores each scale relative to the entity's current scale, e.g. x=2 with entity scale x 0.5
	 * gives posX 4; a zero entity scale component gives infinity or NaN.
	 */
	private static void parseScales(Timeline timeline, JsonValue data, GameEntity entity)
	{
		ScaleTrack track = new ScaleTrack();
		track.keyframes = new Keyframe[data.size];

		for (int i = 0; i < data.size; i++)
		{
			float x,y,z;
			x = Float.parseFloat(data.get(i).getString("x").replace("'", ""));
			y = Float.parseFloat(data.get(i).getString("y").replace("'", ""));
			z = Float.parseFloat(data.get(i).getString("z").replace("'", ""));

			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			Keyframe key = new Keyframe(time);
			String inter = data.get(i).getString("interpolation").replace("'", "");
			key.interpolation = inter.equals("LINEAR") ? 0 : 1;
			key.index = i;
			key.posX = (x/entity.scaleVector.x);
			key.posY = (y/entity.scaleVector.y);
			key.posZ = (z/entity.scaleVector.z);

			track.keyframes[i] = key;
		}

		Timeline.addTrack(timeline, track);
	}

	private static void parseColors(Timeline timeline, JsonValue data, GameEntity entity)
	{
		ColorTrack track = new ColorTrack();
		track.keyframes = new Keyframe[data.size];

		for (int i = 0; i < data.size; i++)
		{
			float red,blue,green,alpha;
			red = Float.parseFloat(data.get(i).getString("red").replace("'", ""));
			green = Float.parseFloat(data.get(i).getString("green").replace("'", ""));
			blue = Float.parseFloat(data.get(i).getString("blue").replace("'", ""));
			alpha = Float.parseFloat(data.get(i).getString("alpha").replace("'", ""));

			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			Keyframe key = new Keyframe(time);
			String inter = data.get(i).getString("interpolation").replace("'", "");
			key.interpolation = inter.equals("LINEAR") ? 0 : 1;
			key.index = i;
			key.colorRed = red;
			key.colorGreen = green;
			key.colorBlue = blue;
			key.colorAlpha = alpha;

			track.keyframes[i] = key;
		}

		Timeline.addTrack(timeline, track);
	}

	/**
	 * Uses the same mesh string layout as parseVertices but reads only u,v from each vertex into
	 * slots 3 and 4 of a 5-float stride, matching the slots that parseVertices leaves free.
	 */
	private static void parseUvs(Timeline timeline, JsonValue data)
	{
		UvTrack track = new UvTrack();
		track.keyframes = new Keyframe[data.size];

		for(int i = 0; i < data.size; i++)
		{
			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = Math.round((int)tm);

			Keyframe key = new Keyframe(time);
			String in = data.get(i).getString("interpolation").replace("'", "");
			key.interpolation = in.equals("LINEAR") ? 0 : 1;
			key.index = i;

			String vertex = data.get(i).getString("UVS");
			String[] meshes = vertex.split("],\\[");
			meshes[0] = meshes[0].replace("[", "");
			meshes[meshes.length-1] = meshes[meshes.length-1].replace("]", "");

			key.vertexMeshes = new PolygonMeshData[meshes.length];

			for(int j = 0; j < meshes.length; j++)
			{
				key.vertexMeshes[j] = new PolygonMeshData();

				String[] layerVertices = meshes[j].split("\\),\\(");
				layerVertices[0] = layerVertices[0].replace("[", "").replace("(", "");
				layerVertices[layerVertices.length-1] = layerVertices[layerVertices.length-1].replace("]", "").replace(")", "");

				key.vertexMeshes[j].vertices = new float[(layerVertices.length) * 5];				

				for (int k = 0; k < key.vertexMeshes[j].vertices.length; k += 5)
				{
					String[] uv = layerVertices[k/5].split(",");
					float u = Float.parseFloat(uv[0]);
					float v = Float.parseFloat(uv[1]);
					key.vertexMeshes[j].vertices[k + 3] = u;
					key.vertexMeshes[j].vertices[k + 4] = v;
				}
			}

			track.keyframes[i] = key;
		}

		Timeline.addTrack(timeline, track);
	}

	/**
	 * Collects the gameAction entries not claimed by the animation or dialogue parsers into a
	 * compact array. The full text split on "|" is kept in actionParts, and the trimmed first
	 * piece becomes actionName. No track is added when nothing remains, because addTrack needs at
	 * least one keyframe.
	 */
	private static void parseActions(Timeline timeline, JsonValue data)
	{
		ActionTrack track = new ActionTrack();
		Keyframe[] keyframes = new Keyframe[data.size];

		int index = 0;

		for (int i = 0; i < data.size; i++)
		{
			String action = data.get(i).getString("action").replace("'", "");
			if(action.contains("animation") || action.contains("dialogue"))
			{
				continue;
			}
			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			String[] actionParts = action.split("\\|");

			Keyframe key = new Keyframe(time);
			key.index = index;

			key.actionName = actionParts[0].trim();
			key.actionParts = actionParts;

			keyframes[index] = key;
			index++;

		}

		if(index == 0)
		{
			return;
		}

		track.keyframes = new Keyframe[index];
		System.arraycopy(keyframes, 0, track.keyframes, 0, track.keyframes.length);
		
		Timeline.addTrack(timeline, track);
	}

	/**
	 * Animation entries are "|"-separated: piece 1 is the name, hashed into animationId; piece 2
	 * is the track number; piece 3 is a loop flag where only 1 means looping. E.g.
	 * "animation|walk|0|1" gives name walk, track 0, looping.
	 */
	private static void parseAnimations(Timeline timeline, JsonValue data)
	{
		AnimationTrack track = new AnimationTrack();
		Keyframe[] keyframes = new Keyframe[data.size];

		int index = 0;

		for (int i = 0; i < data.size; i++)
		{
			String action = data.get(i).getString("action").replace("'", "");
			if(!action.contains("animation"))
			{
				continue;
			}
			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			String[] actionParts = action.split("\\|");
			int animTrack = Integer.parseInt(actionParts[2].trim());
			int looping = Integer.parseInt(actionParts[3].trim());

			Keyframe key = new Keyframe(time);
			key.index = index;

			key.animationName = actionParts[1].trim();
			key.animationId = PlatformService.hashString(key.animationName);
			key.animationTrack = animTrack;
			key.animationLooping = (looping == 1);

			keyframes[index] = key;
			index++;

		}

		if(index == 0)
		{
			return;
		}

		track.keyframes = new Keyframe[index];
		System.arraycopy(keyframes, 0, track.keyframes, 0, track.keyframes.length);

		Timeline.addTrack(timeline, track);
	}

	/**
	 * After splitting on "|", piece 1 is the duration and piece 2 is the untrimmed text; later
	 * pieces are dropped, so a "|" inside the text cuts it short.
	 */
	private static void parseDialogues(Timeline timeline, JsonValue data)
	{
		DialogueTrack track = new DialogueTrack();
		Keyframe[] keyframes = new Keyframe[data.size];

		int index = 0;

		for (int i = 0; i < data.size; i++)
		{
			String action = data.get(i).getString("action").replace("'", "");
			if(!action.contains("dialogue"))
			{
				continue;
			}
			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			String[] actionParts = action.split("\\|");

			Keyframe key = new Keyframe(time);
			key.index = index;

			key.dialogueDuration = Float.parseFloat(actionParts[1].trim());
			key.dialogueText = actionParts[2];

			keyframes[index] = key;
			index++;

		}

		if(index == 0)
		{
			return;
		}

		track.keyframes = new Keyframe[index];
		System.arraycopy(keyframes, 0, track.keyframes, 0, track.keyframes.length);

		Timeline.addTrack(timeline, track);
	}

	/**
	 * Rotation values are stored minus the entity's offsetVector, e.g. z=90 with offset z 30 gives
	 * posZ 60.
	 */
	private static void parseOffsets(Timeline timeline, JsonValue data, GameEntity entity)
	{
		RotationTrack track = new RotationTrack();
		track.keyframes = new Keyframe[data.size];

		for (int i = 0; i < data.size; i++)
		{
			float x,y,z;
			x = Float.parseFloat(data.get(i).getString("x").replace("'", ""));
			y = Float.parseFloat(data.get(i).getString("y").replace("'", ""));
			z = Float.parseFloat(data.get(i).getString("z").replace("'", ""));

			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			Keyframe key = new Keyframe(time);
			String in = data.get(i).getString("interpolation").replace("'", "");
			key.interpolation = in.equals("LINEAR") ? 0 : 1;
			key.index = i;
			key.posX = (x-entity.offsetVector.x);
			key.posY = (y-entity.offsetVector.y);
			key.posZ = (z-entity.offsetVector.z);

			track.keyframes[i] = key;
		}

		Timeline.addTrack(timeline, track);
	}

	/**
	 * Location values are stored as given, with no entity adjustment.
	 */
	private static void parsePositions(Timeline timeline, JsonValue data)
	{
		LocationTrack track = new LocationTrack();
		track.keyframes = new Keyframe[data.size];

		for (int i = 0; i < data.size; i++)
		{
			float x,y,z;
			x = Float.parseFloat(data.get(i).getString("x").replace("'", ""));
			y = Float.parseFloat(data.get(i).getString("y").replace("'", ""));
			z = Float.parseFloat(data.get(i).getString("z").replace("'", ""));

			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			Keyframe key = new Keyframe(time);
			String in = data.get(i).getString("interpolation").replace("'", "");
			key.interpolation = in.equals("LINEAR") ? 0 : 1;
			key.index = i;
			key.posX = x;
			key.posY = y;
			key.posZ = z;

			track.keyframes[i] = key;
		}

		Timeline.addTrack(timeline, track);
	}

	/**
	 * Entries with both path and name get a sound id from the path. For any action other than
	 * "stop", the sound is loaded and put in the keyframe's soundBank under its name, and
	 * loopCount, volume, pitch and pan are read. A "stop" keyframe keeps its name and id but an
	 * empty bank, and an entry without path or name keeps only its action.
	 */
	private static void parseSounds(Timeline timeline, JsonValue data, GameEntity entity)
	{
		SoundTrack track = new SoundTrack();
		track.keyframes = new Keyframe[data.size];

		for (int i = 0; i < data.size; i++)
		{
			String action = data.get(i).getString("action").replace("'", "");
			float tm = Float.parseFloat(data.get(i).getString("time").replace("'", ""));
			int time = (int)tm;

			Keyframe key = new Keyframe(time);
			key.index = i;

			key.soundBank = new MapWrapper<String, SoundEffect>();

			if (data.get(i).has("path") && data.get(i).has("name"))
			{
				String path = data.get(i).getString("path").replace("'", "");
				String name = data.get(i).getString("name").replace("'", "");
				int id = SoundManager.pathToSoundId(path);

				if (!action.equals("stop"))
				{
					SoundManager.loadSound(id);

					key.soundBank.put(name, SoundManager.getSound(id));
					key.loopCount = Integer.parseInt(data.get(i).getString("loopCount").replace("'", ""));
					key.volume = Float.parseFloat(data.get(i).getString("volume").replace("'", ""));
					key.pitch = Float.parseFloat(data.get(i).getString("pitch").replace("'", ""));
					key.pan = Float.parseFloat(data.get(i).getString("pan").replace("'", ""));
				}

				key.soundName = name;
				key.soundId = id;
			}

			key.soundAction = action;
			track.keyframes[i] = key;
		}

		Timeline.addTrack(timeline, track);
	}

	/**
	 * Sorts the keys first, so current is the earliest keyframe and offset is the latest keyframe
	 * time, which computeEndTime takes the maximum of; the track must hold at least one keyframe.
	 */
	private static void addTrack(Timeline timeline, CinematicTrack track)
	{
		track.sortKeys();
		track.current = track.keyframes[0];
		track.offset = track.keyframes[track.keyframes.length-1].time;
		timeline.tracks.add(track);
	}

	/**
	 * Disposes each non-null track, then the callback and the scene, so the timeline owns all of
	 * them; the disposed flag turns repeat calls into no-ops.
	 */
	public void dispose()
	{
		if (disposed)
			return;
		disposed = true;

		if (tracks != null)
		{
			for (int i = 0; i < tracks.size(); i++)
			{
				if (tracks.get(i) != null)
					tracks.get(i).dispose();
			}
			tracks.clear();
		}
		tracks = null;

		if (callback != null)
			callback.dispose();
		callback = null;

		if (scene != null)
			scene.dispose();
		scene = null;
	}

	private Timeline()
	{
	}

	/**
	 * Tracks whose type is passed in are left out of this tick. Each remaining track whose advance
	 * returns true at the truncated time is applied to the scene and reported through
	 * onCinematicTick, so setScene must be called before any update.
	 */
	public void update(CinematicTrack.TrackType... types)
	{
		// Nothing happens once time has run past the end it is heading toward, or while direction
		// is 0.
		if (direction == 1 && time > endTime)
			return;
		else if (direction == -1 && time < 0)
			return;
		else if (direction == 0)
			return;

		for (int i = 0; i < tracks.size(); i++)
		{
			CinematicTrack track = tracks.get(i);

			// tracks of the given types are left out
			boolean skip = false;
			for (CinematicTrack.TrackType type : types )
			{
				if (track.type == type)
					skip = true;
			}

			if (!skip && track.advance((int)time, direction, callback, scene))
			{
				track.apply(scene, (int)time);
				scene.onCinematicTick(track, time, callback);
			}
		}

		// Tracks were evaluated at the time before this step; starting forward from -1 with speed
		// 1, ticks see -1, 0, 1 and so on.
		time += direction * speed;

		// onActorDone fires only once per run, on the tick that reaches endTime going forward or 0
		// going backward; rewind clears finished so it can fire again.
		if (!finished && ((direction == 1 && time >= endTime) || (direction == -1 && time <= 0)))
		{
			finished = true;
			callback.onActorDone(scene, this);
		}
		else
		{
			// Otherwise time is clamped into 0..endTime, after which a pending resume may switch
			// playback to forward.
			if (time > endTime)
				time = endTime;
			if (time < 0)
				time = 0;

			if (time == resumeTime && resumePending)
			{
				direction = 1;
				resumePending = false;
				resumeTime = -1;
			}
		}
	}

	public void setScene(GameEntity scene)
	{
		this.scene = scene;
	}

	private void computeEndTime()
	{
		int maxTime = Integer.MIN_VALUE;
		for (int i = 0; i < tracks.size(); i++)
		{
			if (maxTime < tracks.get(i).offset)
				maxTime = tracks.get(i).offset;
		}
		endTime = maxTime;
	}

	private static int nextId = 0;
	/**
	 * Each timeline takes the next value of a static counter shared by all instances when it is
	 * constructed.
	 */
	public final int instanceId = nextId++;

	/**
	 * Puts time one unit outside the range on the side that playback starts from, -1 going forward
	 * or endTime+1 going backward, and has each track rewind for the current direction.
	 */
	public void rewind()
	{
		finished = false;
		time = -1;
		if (direction == -1)
			time = endTime+1;

		for (int i = 0; i < tracks.size(); i++)
		{
			CinematicTrack track = tracks.get(i);
			track.rewindTo(direction);
		}
	}

	public int getInstanceId()
	{
		return instanceId;
	}

	/**
	 * Flips direction without touching time, then calls swapWithPrevious on every track.
	 */
	public void reverse()
	{
		direction = -direction;

		for (int i = 0; i < tracks.size(); i++)
		{
			CinematicTrack track = tracks.get(i);
			track.swapWithPrevious();
		}
	}
}
