/*
 * Keeps colors in a plain float array and writes them into the inherited direct buffer only when
 * flush runs. Each set marks the cache dirty. flush copies the whole array from position zero,
 * clears the flag and reports whether it copied, so callers must flush before GL reads buffer().
 */
package com.cmcm.gl.engine.vos.buffer;

import com.cmcm.gl.engine.vos.Color4;

import java.nio.FloatBuffer;

/**
 * 对所有数据操作有cache,并在刷新的时候写入buffer
 */
public class FastColorBuffer extends ColorBuffer {

    private boolean mNeedFlush = false;
    private float[] mCache;

    /**
     * max number of color4 we can have
     */
    public FastColorBuffer(int maxElements) {
        super(maxElements);
        mCache = new float[maxElements * PROPERTIES_PER_ELEMENT];
    }

    public FastColorBuffer(FloatBuffer data, int count) {
        super(data, count);
        mCache = new float[count * PROPERTIES_PER_ELEMENT];
        // Absolute get ignores the position left by the super constructor's put, so the first
        // count * 4 floats are copied.
        for (int i = 0; i < mCache.length; i++) {
            mCache[i] = buffer().get(i);
        }
    }


    public boolean flush() {
        boolean result = false;
        if (mNeedFlush) {
            buffer().position(0);
            buffer().put(mCache);
            mNeedFlush = false;
            result = true;
        }
        return result;
    }

    @Override
    public void clear() {
        super.clear();
        mCache = null;
    }

    public void add(Color4 color) {
        add(color.r, color.g, color.b, color.a);
    }

    public void add(float r, float g, float b, float a) {
        set(mNumElements, r, g, b, a);
        mNumElements++;
    }

    public void set(int atIndex, Color4 color) {
        set(atIndex, color.r, color.g, color.b, color.a);
    }

    public void set(int atIndex, float r, float g, float b, float a) {
        // Element 2 maps to cache slots 8 through 11.
        atIndex = atIndex * PROPERTIES_PER_ELEMENT;
        mCache[atIndex] = r;
        mCache[atIndex + 1] = g;
        mCache[atIndex + 2] = b;
        mCache[atIndex + 3] = a;
        mNeedFlush = true;

    }


}
