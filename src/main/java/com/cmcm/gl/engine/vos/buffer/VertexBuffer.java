/*
 * Holds x, y, z triples that meshes use as points or normals. addPX appends at the count, and
 * setPX overwrites a slot through relative writes that move the position. The pxX/pxY/pxZ getters
 * and setters use absolute indexes, so they leave the position alone. getAsNumber3dPX copies one
 * triple into a new Number3d, so changing that object does not touch the buffer.
 */
package com.cmcm.gl.engine.vos.buffer;

import com.cmcm.gl.engine.vos.Number3d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Points (or normals) as x, y, z floats in direct native-order memory. "PX" values are stored as
 * given, with no scaling.
 */
public class VertexBuffer {
    public static final int BYTES_PER_PROPERTY = 4;
    public static final int PROPERTIES_PER_ELEMENT = 3;
    private FloatBuffer mBuffer;
    protected int mNumElements;

    /**
     * Copies data from its current position; the size is count.
     */
    public VertexBuffer(FloatBuffer data, int count) {
        // Sized by data.limit() floats, not by count; the count is taken as given.
        ByteBuffer temp = ByteBuffer.allocateDirect(data.limit() * BYTES_PER_PROPERTY);
        temp.order(ByteOrder.nativeOrder());

        mBuffer = temp.asFloatBuffer();
        mBuffer.put(data);

        mNumElements = count;
    }

    /**
     * max number of vertexes we can have
     */
    public VertexBuffer(int maxElements) {
        // Example: 10 vertexes take 10 * 3 * 4 = 120 bytes.
        ByteBuffer temp = ByteBuffer.allocateDirect(maxElements * PROPERTIES_PER_ELEMENT
                * BYTES_PER_PROPERTY);
        temp.order(ByteOrder.nativeOrder());

        mBuffer = temp.asFloatBuffer();
    }

    public int size() {
        return mNumElements;
    }

    /**
     * Resets only position and limit; size() keeps its count.
     */
    public void clear() {
        mBuffer.clear();
    }

    public Number3d getAsNumber3dPX(int atIndex) {
        // Vertex i starts at float 3i, e.g. vertex 2 occupies floats 6 to 8.
        atIndex = atIndex * PROPERTIES_PER_ELEMENT;
        return new Number3d(mBuffer.get(atIndex), mBuffer.get(atIndex + 1), mBuffer.get(atIndex + 2));
    }

    public float pxX(int atIndex) {
        return mBuffer.get(atIndex * PROPERTIES_PER_ELEMENT);
    }

    public float pxY(int atIndex) {
        return mBuffer.get(atIndex * PROPERTIES_PER_ELEMENT + 1);
    }

    public float pxZ(int atIndex) {
        return mBuffer.get(atIndex * PROPERTIES_PER_ELEMENT + 2);
    }

    public void pxX(int atIndex, float x) {
        mBuffer.put(atIndex * PROPERTIES_PER_ELEMENT, x);
    }

    public void pxY(int atIndex, float y) {
        mBuffer.put(atIndex * PROPERTIES_PER_ELEMENT + 1, y);
    }

    public void pxZ(int atIndex, float z) {
        mBuffer.put(atIndex * PROPERTIES_PER_ELEMENT + 2, z);
    }

    /**
     * Appends at index size(). Writing past capacity makes the buffer throw.
     */
    public void addPX(float x, float y, float z) {
        setPX(mNumElements, x, y, z);
        mNumElements++;
    }

    /**
     * Reads o's three fields once; o is not kept.
     */
    public void setPX(int atIndex, Number3d o) {
        setPX(atIndex, o.x, o.y, o.z);
    }

    public void setPX(int atIndex, float x, float y, float z) {
        // The position is set from atIndex each time, so it does not matter where an earlier write
        // left it.
        mBuffer.position(atIndex * PROPERTIES_PER_ELEMENT);
        mBuffer.put(x);
        mBuffer.put(y);
        mBuffer.put(z);
    }

    public FloatBuffer buffer() {
        return mBuffer;
    }
}
