/*
 * Maps a Parser.Type to a new, unparsed IParser: OBJ yields an ObjParser over the given resource,
 * anything else yields null.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import android.content.Context;

public class Parser {

	public static IParser createParser(Parser.Type type, Context resources, int resourceID) {
		IParser parser = null;

		switch (type) {
		case OBJ:
			parser = new ObjParser(resources, resourceID);
			break;

		default:
			break;
		}

		return parser;
	}

	public enum Type {
		OBJ
	}

}
