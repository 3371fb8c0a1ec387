/*
 * Pairs an animation name with a list of float arrays, keeping the passed list reference itself.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import java.util.ArrayList;

public class ParserAnimationData
{
	public String aniName;
	protected ArrayList<float[]> frameMatrixDatas;
	
	public ParserAnimationData(String name, ArrayList<float[]> matrixs)
	{
		aniName = name;
		frameMatrixDatas = matrixs;
	}
}
