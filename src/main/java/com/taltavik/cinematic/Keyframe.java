/*
 * Holds one keyframe of a cinematic track, with fields for every kind of track. Each parser fills
 * in only the fields its own track uses, plus time and index, and for most kinds also
 * interpolation.
 */
package com.taltavik.cinematic;

import com.taltavik.core.MapWrapper;
import com.taltavik.core.SetIterator;
import com.taltavik.core.SoundEffect;
import com.taltavik.entity.PolygonMeshData;

public class Keyframe
{
	public int index;
	public int interpolation;
	public int time;
	public float posX;
	public float posY;
	public float posZ;
	public int animationTrack;
	public String animationName;
	public int animationId;
	public boolean animationLooping;
	public float dialogueDuration;
	public String dialogueText;
	public String actionName;
	public String[] actionParts;
	public PolygonMeshData[] vertexMeshes;
	public float[][] vertexPoints;
	public float colorRed;
	public float colorGreen;
	public float colorBlue;
	public float colorAlpha;

	public String soundName;
	public String soundAction;
	public MapWrapper<String,SoundEffect> soundBank;
	public int soundId;
	public int loopCount;
	public float volume;
	public float pitch;
	public float pan;

	boolean disposed=false;

	public Keyframe(int time)
	{
		this.time = time;
	}

	/**
	 * Unloads every non-null SoundEffect in soundBank, then clears the map and drops the array and
	 * map references, so sounds that parseSounds loaded into a keyframe are released here.
	 */
	public void dispose()
	{
		if (disposed)
			return;
		disposed=true;

		actionParts=null;
		vertexMeshes = null;
		vertexPoints = null;

		if(soundBank != null)
		{
			SetIterator<String> it = soundBank.keyIterator();
			while (it.moveNext())
			{
				if(soundBank.get(it.getCurrent()) != null){
					soundBank.get(it.getCurrent()).unload();
				}
			}
			soundBank.clear();
		}
		soundBank = null;

		disposed=false;

	}
}
