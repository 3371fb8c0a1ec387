/*
 * Stores u, v pairs for a mesh's texture coordinates. add appends at the count, set and setV
 * overwrite any slot without changing the count, and getU and getV read by absolute index, so they
 * leave the position alone.
 */
package com.cmcm.gl.engine.vos.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Texture coordinates as u, v floats in direct native-order memory.
 */
public class UVBuffer {
    public static final int BYTES_PER_PROPERTY = 4;
    public static final int PROPERTIES_PER_ELEMENT = 2;
    private FloatBuffer mBuffer;
    protected int mNumElements;

    /**
     * Copies data from its current position; the element count is count.
     */
    public UVBuffer(FloatBuffer data, int count) {
        // Sized by data.limit() floats, not by count; e.g. a limit of 8 holds 4 pairs.
        ByteBuffer temp = ByteBuffer.allocateDirect(data.limit() * BYTES_PER_PROPERTY);
        temp.order(ByteOrder.nativeOrder());

        mBuffer = temp.asFloatBuffer();
        mBuffer.put(data);

        mNumElements = count;
    }

    /**
     * max number of uv2 we can have
     */
    public UVBuffer(int maxElements) {
        // Example: 4 pairs take 4 * 2 * 4 = 32 bytes.
        ByteBuffer temp = ByteBuffer.allocateDirect(maxElements * PROPERTIES_PER_ELEMENT
                * BYTES_PER_PROPERTY);
        temp.order(ByteOrder.nativeOrder());

        mBuffer = temp.asFloatBuffer();
    }

    /**
     * Resets only position and limit; the element count is kept.
     */
    public void clear() {
        mBuffer.clear();
    }

    /**
     * Appends after the last element. Writing past capacity makes the buffer throw.
     */
    public void add(float u, float v) {
        set(mNumElements, u, v);
        mNumElements++;
    }

    public void set(int atIndex, float u, float v) {
        // Element i starts at float 2i, e.g. element 3 starts at float 6.
        mBuffer.position(atIndex * PROPERTIES_PER_ELEMENT);
        mBuffer.put(u);
        mBuffer.put(v);
    }

    public float getU(int atIndex) {
        return mBuffer.get(atIndex * PROPERTIES_PER_ELEMENT);
    }

    public float getV(int atIndex) {
        return mBuffer.get(atIndex * PROPERTIES_PER_ELEMENT + 1);
    }

    /**
     * An absolute put: only v changes, and the position is kept.
     */
    public void setV(int atIndex, float v) {
        mBuffer.put(atIndex * PROPERTIES_PER_ELEMENT + 1, v);
    }

    public FloatBuffer buffer() {
        return mBuffer;
    }
}
