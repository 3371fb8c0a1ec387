/*
 * The calls go in order: parse reads the resource named at construction, then getParsedObject
 * returns what was built.
 */
package com.cmcm.gl.engine.c3dengine.parser;

import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;

/**
 * A model file reader: parse() reads the resource given at construction, getParsedObject() gives
 * the result.
 */
public interface IParser
{
	void parse();

	Object3dContainer getParsedObject();
}
