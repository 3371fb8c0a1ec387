/*
 * deserialize() reads only the two division counts from the header and the division arrays that
 * follow it. Paddings and colours are skipped. Callers read the public arrays directly.
 */
package com.cmcm.gl.engine.command.assist.ninepatch;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The stretch divisions of a nine-patch, read from the chunk Bitmap.getNinePatchChunk() returns.
 * mDivX holds pairs of x positions in bitmap pixels: the stretchable columns run from mDivX[0] to
 * mDivX[1], and so on; mDivY the same for rows.
 */
public class NinePatchChunk {

    /**
     * Bytes before the divisions: the flag and three counts, two offsets, four paddings and the
     * colours offset.
     */
    private static final int HEADER_SIZE = 32;

    public int[] mDivX;
    public int[] mDivY;

    /**
     * The chunk is in the device's byte order: a byte flag, bytes numXDivs, numYDivs, numColors,
     * then from byte 32 numXDivs and numYDivs ints. Returns null for no chunk.
     */
    public static NinePatchChunk deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        // The chunk is written in native order, so the ints must be read in it too.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        NinePatchChunk chunk = new NinePatchChunk();
        // Masking reads the count byte as unsigned, giving 0 to 255.
        chunk.mDivX = new int[buffer.get(1) & 0xff];
        chunk.mDivY = new int[buffer.get(2) & 0xff];
        // The absolute get(1) and get(2) do not advance the buffer, so it must be moved to the
        // divisions. Two x and two y divisions are the ints at bytes 32, 36, 40 and 44.
        buffer.position(HEADER_SIZE);
        for (int i = 0; i < chunk.mDivX.length; i++) {
            chunk.mDivX[i] = buffer.getInt();
        }
        for (int i = 0; i < chunk.mDivY.length; i++) {
            chunk.mDivY[i] = buffer.getInt();
        }
        return chunk;
    }
}
