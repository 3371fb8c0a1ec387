/*
 * Stores triangle indices for element drawing. add writes three shorts into the slot of the next
 * face and raises the count, and buffer() exposes the whole store with its position left just
 * after the last write.
 */
package com.cmcm.gl.engine.vos.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Triangle indices, three shorts per face, in direct native-order memory. The limit stays at the
 * capacity, so index VBOs sized from limit() include reserved faces, which draw as degenerate
 * triangles at vertex 0.
 */
public class FaceBuffer {
    public static final int BYTES_PER_PROPERTY = 2;
    public static final int PROPERTIES_PER_ELEMENT = 3;
    private ShortBuffer mBuffer;
    private int mNumElements;

    /**
     * max number of faces we can have
     */
    public FaceBuffer(int maxElements) {
        // Example: 100 faces take 100 * 3 * 2 = 600 bytes.
        ByteBuffer temp = ByteBuffer.allocateDirect(maxElements * PROPERTIES_PER_ELEMENT
                * BYTES_PER_PROPERTY);
        temp.order(ByteOrder.nativeOrder());

        mBuffer = temp.asShortBuffer();
    }

    /**
     * Appends at index size(). Writing past capacity makes the buffer throw.
     */
    public void add(short a, short b, short c) {
        // The position is set from the count rather than left where it was, so moves of the
        // position by users of buffer() do not shift the next face.
        mBuffer.position(mNumElements * PROPERTIES_PER_ELEMENT);
        mBuffer.put(a);
        mBuffer.put(b);
        mBuffer.put(c);
        mNumElements++;
    }

    /**
     * Number of triangles added.
     */
    public int size() {
        return mNumElements;
    }

    public ShortBuffer buffer() {
        return mBuffer;
    }
}
