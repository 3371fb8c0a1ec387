/*
 * Plain data filled by a parser; ParseObjectData.addFaces reads it and uses uv and n only when
 * their flags are set.
 */
package com.cmcm.gl.engine.c3dengine.parser;

/**
 * One face as read: faceLength (3 or 4) indices into the file's vertex list, and into its texture
 * coordinate and normal lists when hasuv and hasn are set. Indices start at 0.
 */
public class ParseObjectFace
{
	public int faceLength;
	public boolean hasuv;
	public boolean hasn;
	public int[] v;
	public int[] uv;
	public int[] n;
}
