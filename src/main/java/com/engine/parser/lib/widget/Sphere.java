/*
 * Scene object whose target is an engine sphere built from the given radius and segment counts,
 * textured through TextureSceneObject.
 */
package com.engine.parser.lib.widget;

import com.engine.parser.lib.Theme3DProxy;

public class Sphere extends TextureSceneObject {
    public Sphere(Theme3DProxy theme, float radius, int widthSegments, int heightSegments) {
        super(theme, new com.cmcm.gl.engine.c3dengine.primitives.Sphere(radius, widthSegments, heightSegments));
    }
}
