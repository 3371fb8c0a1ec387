/*
 * Builds and owns the per-vertex buffers of one mesh and keeps them in step. addVertex writes one
 * element to each buffer that exists, so every present buffer grows by one per call and index i
 * means the same vertex in all of them. The has* checks let drawing code skip attributes that are
 * absent instead of null-testing the getters.
 */
package com.cmcm.gl.engine.vos;

import com.cmcm.gl.engine.vos.buffer.ColorBuffer;
import com.cmcm.gl.engine.vos.buffer.FastColorBuffer;
import com.cmcm.gl.engine.vos.buffer.FastUVBuffer;
import com.cmcm.gl.engine.vos.buffer.FastVertexBuffer;
import com.cmcm.gl.engine.vos.buffer.UVBuffer;
import com.cmcm.gl.engine.vos.buffer.VertexBuffer;

/**
 * The per-vertex buffers of one mesh, all sized for maxElements. Points always exist; uvs,
 * normals and colors only when asked for, otherwise their getters return null. With fastBuffer
 * every buffer is its Fast* form, which caches writes until flush().
 */
public class Vertices {
    private VertexBuffer mPoints;
    private UVBuffer mUvs;
    private VertexBuffer mNormals;
    private ColorBuffer mColors;

    public Vertices(int maxElements, Boolean useUvs, Boolean useNormals, Boolean useColors) {
        // Uses plain buffers; only the five-argument form can choose the Fast* buffers.
        this(maxElements, useUvs, useNormals, useColors, false);
    }

    public Vertices(int maxElements, Boolean useUvs, Boolean useNormals, Boolean useColors,
                    boolean fastBuffer) {
        mPoints = fastBuffer ? new FastVertexBuffer(maxElements) : new VertexBuffer(maxElements);
        // The Boolean flags are unboxed here, so a null flag throws NullPointerException.
        if (useUvs) {
            mUvs = fastBuffer ? new FastUVBuffer(maxElements) : new UVBuffer(maxElements);
        }
        if (useNormals) {
            mNormals = fastBuffer ? new FastVertexBuffer(maxElements) : new VertexBuffer(maxElements);
        }
        if (useColors) {
            mColors = fastBuffer ? new FastColorBuffer(maxElements) : new ColorBuffer(maxElements);
        }
    }

    /**
     * Appends one vertex to every buffer present; values for absent buffers are dropped. Colors
     * are GL floats, 0 to 1.
     */
    public void addVertex(float pointX, float pointY, float pointZ,
                          float textureU, float textureV,
                          float normalX, float normalY, float normalZ,
                          float colorR, float colorG, float colorB, float colorA) {
        // Values for absent buffers may be anything, e.g. 0, since they are never stored.
        mPoints.addPX(pointX, pointY, pointZ);
        if (mUvs != null) {
            mUvs.add(textureU, textureV);
        }
        if (mNormals != null) {
            mNormals.addPX(normalX, normalY, normalZ);
        }
        if (mColors != null) {
            mColors.add(colorR, colorG, colorB, colorA);
        }
    }

    public VertexBuffer points() {
        return mPoints;
    }

    public UVBuffer uvs() {
        return mUvs;
    }

    public VertexBuffer normals() {
        return mNormals;
    }

    public ColorBuffer colors() {
        return mColors;
    }

    /**
     * Fixed at construction by which buffers were created.
     */
    public boolean hasUvs() {
        return mUvs != null;
    }

    public boolean hasNormals() {
        return mNormals != null;
    }

    public boolean hasColors() {
        return mColors != null;
    }
}
