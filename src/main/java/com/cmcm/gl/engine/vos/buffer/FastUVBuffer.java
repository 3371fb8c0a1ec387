/*
 * Caches two floats per element (u, v) in an array and copies them into the inherited buffer on
 * flush, which copies only after a change. set, setU and setV write the cache and call
 * onDataChanged to mark it dirty. getU and getV read the cache, so they see edits before a flush.
 * getFastBuffer returns the live array, so code that edits it directly must call onDataChanged
 * itself.
 */
package com.cmcm.gl.engine.vos.buffer;

import com.cmcm.gl.engine.vos.Uv;

import java.nio.FloatBuffer;

/**
 * 对所有数据操作有cache,并在刷新的时候写入buffer
 */
public class FastUVBuffer extends UVBuffer {

    private boolean mNeedFlush = false;
    private float[] mCache;

    /**
     * max number of uv2 we can have
     */
    public FastUVBuffer(int maxElements) {
        super(maxElements);
        mCache = new float[maxElements * 2];
    }

    public FastUVBuffer(FloatBuffer data, int count) {
        super(data, count);
        mCache = new float[count * 2];
        FloatBuffer source = buffer();
        // The bulk get moves the position, so it is saved and then restored; Math.min keeps the
        // copy within both the cache length and the buffer's limit.
        int oldPosition = source.position();
        source.position(0);
        source.get(mCache, 0, Math.min(mCache.length, source.limit()));
        source.position(oldPosition);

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

    public void add(Uv uv) {
        add(uv.u, uv.v);
    }

    public void add(float u, float v) {
        set(mNumElements, u, v);
        mNumElements++;
    }

    public void set(int atIndex, Uv uv) {
        set(atIndex, uv.u, uv.v);
    }

    public void set(int atIndex, float u, float v) {
        // Element 3 maps to u at slot 6 and v at slot 7.
        atIndex = atIndex * 2;
        mCache[atIndex] = u;
        mCache[atIndex + 1] = v;
        onDataChanged();
    }


    public void setU(int atIndex, float u) {
        atIndex = atIndex * 2;
        mCache[atIndex] = u;
        onDataChanged();
    }

    public void setV(int atIndex, float v) {
        atIndex = atIndex * 2;
        mCache[atIndex + 1] = v;
        onDataChanged();
    }

    public float getU(int atIndex) {
        atIndex = atIndex * 2;
        return mCache[atIndex];
    }

    public float getV(int atIndex) {
        atIndex = atIndex * 2;
        return mCache[atIndex + 1];
    }

    public void onDataChanged() {
        mNeedFlush = true;
    }

    public float[] getFastBuffer() {
        return mCache;
    }

}
