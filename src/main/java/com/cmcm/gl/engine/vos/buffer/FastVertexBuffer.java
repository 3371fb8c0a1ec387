/*
 * Keeps x, y and z per vertex in a float array that serves all reads and writes, and copies it
 * into the inherited buffer only when flush finds it dirty. setPX and the single-axis pxX, pxY and
 * pxZ setters write the cache and call onDataChanged. The overridden getters read the cache, so
 * they reflect edits that are not yet flushed. addPX appends at mNumElements, and getFastBuffer
 * exposes the live array, so direct edits need onDataChanged before flush.
 */
package com.cmcm.gl.engine.vos.buffer;

import com.cmcm.gl.engine.vos.Number3d;

import java.nio.FloatBuffer;

/**
 * 对所有数据操作有cache,并在刷新的时候写入buffer
 */
public class FastVertexBuffer extends VertexBuffer {

    private boolean mNeedFlush = false;
    private float[] mCache;

    /**
     * max number of vertexes we can have
     */
    public FastVertexBuffer(int maxElements) {
        super(maxElements);
        mCache = new float[maxElements * 3];
    }

    public FastVertexBuffer(FloatBuffer data, int count) {
        super(data, count);
        mCache = new float[count * 3];
        // Absolute get copies the first count * 3 floats whatever the buffer's current position.
        for (int i = 0; i < mCache.length; i++) {
            mCache[i] = buffer().get(i);
        }
    }


    @Override
    public Number3d getAsNumber3dPX(int atIndex) {
        // Vertex 2 starts at slot 6: x at 6, y at 7 and z at 8.
        atIndex = atIndex * 3;
        return new Number3d(mCache[atIndex], mCache[atIndex + 1],
                mCache[atIndex + 2]);
    }

    @Override
    public float pxX(int atIndex) {
        atIndex = atIndex * 3;
        return mCache[atIndex];
    }

    @Override
    public float pxY(int atIndex) {
        atIndex = atIndex * 3;
        return mCache[atIndex + 1];
    }

    @Override
    public float pxZ(int atIndex) {
        atIndex = atIndex * 3;
        return mCache[atIndex + 2];
    }


    /**
     * Writes the whole cache from position zero, clears the dirty flag, and returns true only when
     * a copy took place.
     */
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

    public void addPX(Number3d o) {
        addPX(o.x, o.y, o.z);
    }

    public void addPX(float x, float y, float z) {
        setPX(mNumElements, x, y, z);
        mNumElements++;
    }

    public void setPX(int atIndex, Number3d o) {
        setPX(atIndex, o.x, o.y, o.z);
    }

    @Override
    public void pxX(int atIndex, float x) {
        atIndex = atIndex * 3;
        mCache[atIndex] = x;
        onDataChanged();
    }

    @Override
    public void pxY(int atIndex, float y) {
        atIndex = atIndex * 3;
        mCache[atIndex + 1] = y;
        onDataChanged();
    }

    @Override
    public void pxZ(int atIndex, float z) {
        atIndex = atIndex * 3;
        mCache[atIndex + 2] = z;
        onDataChanged();
    }

    public void onDataChanged() {
        mNeedFlush = true;
    }

    @Override
    public void setPX(int atIndex, float x, float y, float z) {
        atIndex = atIndex * 3;
        mCache[atIndex] = x;
        mCache[atIndex + 1] = y;
        mCache[atIndex + 2] = z;
        onDataChanged();
    }

    public float[] getFastBuffer() {
        return mCache;
    }


}
