package com.cmcm.gl.engine.c3dengine.utils;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;

public class VertexUtils
{
	/**
	v0 ------- v1
	  |     1     |
	  |           |
	  |           |
	  |     2     |
	  |           |
	v3 ------- v2
	 * @param out
	 * @param v0
	 * @param v1
	 * @param v2
	 * @param v3
	 */
	public static void addQuad( Object3d out, int v0, int v1, int v2, int v3 )
	{
		// Splits the quad along the v0-v2 diagonal. The index order sets the winding, so swapping
		// two indices flips which side faces front. Indices are cast to short and must fit 16
		// bits.
		out.faces().add( (short) v0, (short) v2, (short) v1 );
		out.faces().add( (short) v0, (short) v3, (short) v2 );
	}
}
