/*
 * Stores RGBA colors as four floats each in a direct, native-order FloatBuffer that GL can read.
 * add writes at index mNumElements through set, which positions the buffer at index * 4 and puts
 * four floats. mNumElements counts elements added, while capacity is derived from the buffer's
 * size.
 */
package com.cmcm.gl.engine.vos.buffer;

import com.cmcm.gl.engine.vos.Color4;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ColorBuffer {
    public static final int BYTES_PER_PROPERTY = 4;
    public static final int PROPERTIES_PER_ELEMENT = 4;
    private FloatBuffer mBuffer;
    protected int mNumElements;

    public ColorBuffer(FloatBuffer data, int count) {
        // data.limit() counts floats, so four bytes each gives room for the whole source; put then
        // copies from data's current position up to its limit.
        ByteBuffer temp = ByteBuffer.allocateDirect(data.limit() * BYTES_PER_PROPERTY);
        temp.order(ByteOrder.nativeOrder());

        mBuffer = temp.asFloatBuffer();
        mBuffer.put(data);

        mNumElements = count;
    }

    /**
     * max number of color4 we can have
     *
     * @param maxElements
     */
    public ColorBuffer(int maxElements) {
        // For 10 colors this is 10 * 4 * 4 = 160 bytes, so capacity() reports 40 / 4 = 10
        // elements.
        int numBytes = maxElements * PROPERTIES_PER_ELEMENT
                * BYTES_PER_PROPERTY;

        ByteBuffer temp = ByteBuffer.allocateDirect(numBytes);
        temp.order(ByteOrder.nativeOrder());

        mBuffer = temp.asFloatBuffer();
    }

    public int size() {
        return mNumElements;
    }

    public int capacity() {
        return mBuffer.capacity() / PROPERTIES_PER_ELEMENT;
    }

    public void clear() {
        mBuffer.clear();
    }

    public void add(Color4 color) {
        set(mNumElements, color);
        mNumElements++;
    }

    public void add(float r, float g, float b, float a) {
        set(mNumElements, r, g, b, a);
        mNumElements++;
    }

    public void set(int atIndex, Color4 color) {
        mBuffer.position(atIndex * PROPERTIES_PER_ELEMENT);
        mBuffer.put(color.glR);
        mBuffer.put(color.glG);
        mBuffer.put(color.glB);
        mBuffer.put(color.glA);
    }

    public void set(int atIndex, float r, float g, float b, float a) {
        mBuffer.position(atIndex * PROPERTIES_PER_ELEMENT);
        mBuffer.put(r);
        mBuffer.put(g);
        mBuffer.put(b);
        mBuffer.put(a);
    }

    public FloatBuffer buffer() {
        return mBuffer;
    }

    public ColorBuffer clone() {
        // Rewinding makes the copy constructor copy from element zero up to the current limit, and
        // it leaves this buffer's position at zero.
        mBuffer.position(0);
        return new ColorBuffer(mBuffer, this.size());
    }
}
