/*
 * Builds the same grid as StandardVertexBuffer, with every V coordinate mirrored to 1 - v, so the
 * texture appears upside down.
 */
package com.cmcm.gl.engine.command.assist.vertex;

public class VertexOverturnBuffer extends StandardVertexBuffer {
    public VertexOverturnBuffer(int segsW, int segsH) {
        super(segsW, segsH);
        int verticeCount = getVertices().points().size();
        for (int i = 0; i < verticeCount; i++) {
            getVertices().uvs().setV(i, 1 - getVertices().uvs().getV(i));
        }
    }
}
