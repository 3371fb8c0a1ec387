/*
 * Base for model parsers that holds what reading builds. Subclasses fill the three file-wide lists
 * and the object list while reading, then call cleanup once the result is handed out, so the same
 * parser can read another file. The lists are cleared in place and never replaced, so a
 * ParseObjectData that holds them sees them emptied: build the object before cleanup runs.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import android.content.Context;
import android.content.res.Resources;

import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.Uv;

import java.util.ArrayList;

/**
 * State shared by the model parsers: the resource to read, the vertex, texture coordinate and
 * normal lists of the whole file, and the objects read so far.
 */
public abstract class AParser
{
	protected Resources mResources;
	protected int mResourceID;
	protected ArrayList<Number3d> mVertices = new ArrayList<Number3d>();
	protected ArrayList<Uv> mTexCoords = new ArrayList<Uv>();
	protected ArrayList<Number3d> mNormals = new ArrayList<Number3d>();
	protected ArrayList<ParseObjectData> mParseObjects = new ArrayList<ParseObjectData>();
	protected ParseObjectData mObjectData;
	protected boolean mFirstObject = true;

	/**
	 * context may be null when only parse(InputStream) is used.
	 */
	public AParser(Context context, int resourceID)
	{
		if (context != null)
			mResources = context.getResources();
		mResourceID = resourceID;
	}

	/**
	 * Drops everything read, so the parser can read another file.
	 */
	protected void cleanup()
	{
		mVertices.clear();
		mTexCoords.clear();
		mNormals.clear();
		mParseObjects.clear();
		mObjectData = null;
		mFirstObject = true;
	}
}
