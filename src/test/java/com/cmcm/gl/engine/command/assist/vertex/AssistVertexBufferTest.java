/*
 * Checks the shared vertex buffers of the assist package: the plain quad and its overturned
 * variant, the nine-patch and linear grids, a multi-rectangle buffer whose items are placed one at
 * a time, and the fast buffers. The fast buffers keep written values out of their NIO buffers
 * until they are flushed. The helpers read through the pixel and uv accessors, which show pending
 * values that the raw buffers do not yet hold.
 */
package com.cmcm.gl.engine.command.assist.vertex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.vos.Vertices;
import com.cmcm.gl.engine.vos.buffer.FastColorBuffer;
import com.cmcm.gl.engine.vos.buffer.FastUVBuffer;
import com.cmcm.gl.engine.vos.buffer.FastVertexBuffer;
import com.cmcm.gl.engine.vos.buffer.UVBuffer;
import com.cmcm.gl.engine.vos.buffer.VertexBuffer;

import org.junit.Test;

public class AssistVertexBufferTest {

    /**
     * Reads a vertex through the buffer's accessors. As the last test shows, these return values
     * that a fast buffer has not yet flushed.
     */
    private static float[] point(VertexBuffer points, int index) {
        return new float[]{points.pxX(index), points.pxY(index), points.pxZ(index)};
    }

    private static float[] uv(UVBuffer uvs, int index) {
        return new float[]{uvs.getU(index), uvs.getV(index)};
    }

    @Test
    public void sharedQuadsSpanTheirGrid() {
        // init must run before any of the shared constants below are read.
        AssistVertexBuffer.init();

        Vertices rect = AssistVertexBuffer.RECT_VERTEX.getVertices();
        assertEquals(4, rect.points().size());
        // Corner 0 is at (100, -100) and corner 3 at the origin, so the quad covers 100 units with
        // its downward side negative in y.
        assertArrayEquals(new float[]{100, -100, 0}, point(rect.points(), 0), 0f);
        assertArrayEquals(new float[]{0, 0, 0}, point(rect.points(), 3), 0f);
        // top-left takes uv (0, 0), bottom-right (1, 1)
        assertArrayEquals(new float[]{0, 0}, uv(rect.uvs(), 3), 0f);
        assertArrayEquals(new float[]{1, 1}, uv(rect.uvs(), 0), 0f);
        assertEquals(4, rect.colors().size());
        assertEquals(2, AssistVertexBuffer.RECT_VERTEX.getFaces().size());
        // one index per corner of each triangle, counter-clockwise
        assertEquals(6, AssistVertexBuffer.RECT_VERTEX.getFaceCount());
        short[] indices = new short[6];
        // A bulk get reads from the buffer's current position, so the position is reset first.
        AssistVertexBuffer.RECT_VERTEX.getFaces().buffer().position(0);
        AssistVertexBuffer.RECT_VERTEX.getFaces().buffer().get(indices);
        // The triangles (0,3,1) and (0,2,3) share the diagonal that runs from corner 0 to corner
        // 3.
        assertArrayEquals(new short[]{0, 3, 1, 0, 2, 3}, indices);

        Vertices overturn = AssistVertexBuffer.RECT_VERTEX_OVERTURN.getVertices();
        // Compared with the plain quad, the overturned one flips v: corner 0 takes (1, 0) instead
        // of (1, 1), and corner 3 takes (0, 1) instead of (0, 0).
        assertArrayEquals(new float[]{1, 0}, uv(overturn.uvs(), 0), 0f);
        assertArrayEquals(new float[]{0, 1}, uv(overturn.uvs(), 3), 0f);

        assertEquals(16, AssistVertexBuffer.NINE_PATCH_VERTEX.getVertices().points().size());
        // 16 points form a 4×4 grid. Nine cells of two triangles each, at three indices per
        // triangle, give 54 indices.
        assertEquals(54, AssistVertexBuffer.NINE_PATCH_VERTEX.getFaceCount());
        assertEquals(6, AssistVertexBuffer.LINEAR_2_1_VERTEX.getVertices().points().size());
    }

    @Test
    public void multiRectangleItemsMoveTheirOwnCorners() {
        // Two items of four corners each give 8 points and 4 triangles.
        MultiRectangleVertexBuffer buffer = new MultiRectangleVertexBuffer(2);
        Vertices vertices = buffer.getVertices();
        assertEquals(8, vertices.points().size());
        assertEquals(4, buffer.getFaces().size());

        buffer.setTextureSize(200, 100);
        // Item 1 owns corners 2, 3, 6 and 7, so the corners of the two items interleave. The
        // points span x 10 to 50 and y -5 to -25, which is 10+40 and 5+20 with y negated. u runs
        // from 50/200 to 150/200 of the texture width set above.
        buffer.setItem(1, 40, 20, 10, 5, 0, 50, 0, 150, 100);
        assertArrayEquals(new float[]{50, -25, 0}, point(vertices.points(), 2), 0f);
        assertArrayEquals(new float[]{10, -25, 0}, point(vertices.points(), 3), 0f);
        assertArrayEquals(new float[]{50, -5, 0}, point(vertices.points(), 6), 0f);
        assertArrayEquals(new float[]{10, -5, 0}, point(vertices.points(), 7), 0f);
        assertArrayEquals(new float[]{0.75f, 1}, uv(vertices.uvs(), 2), 0f);
        assertArrayEquals(new float[]{0.25f, 0}, uv(vertices.uvs(), 7), 0f);
        // item 0 is still unplaced at (1, 0)
        assertArrayEquals(new float[]{1, 0, 0}, point(vertices.points(), 0), 0f);
        // The border is the largest extent placed so far: 50 in x and 25 in y, both from item 1.
        assertArrayEquals(new float[]{50, 25}, buffer.getBorder(), 0f);
    }

    @Test
    public void fastVerticesCacheUntilFlush() {
        // With these flags all four buffers are fast ones, as the casts below require.
        Vertices vertices = new Vertices(2, true, true, true, true);
        vertices.addVertex(1, 2, 3, 0.5f, 0.25f, 0, 0, 1, 0.1f, 0.2f, 0.3f, 0.4f);
        FastVertexBuffer points = (FastVertexBuffer) vertices.points();
        FastUVBuffer uvs = (FastUVBuffer) vertices.uvs();
        FastColorBuffer colors = (FastColorBuffer) vertices.colors();
        assertEquals(1, points.size());
        assertEquals(2, points.pxY(0), 0f);
        // Before a flush, pxY already returns 2 while the NIO buffer still holds 0.
        assertEquals(0, points.buffer().get(1), 0f);

        // Each flush returns true and copies the cached values into its NIO buffer.
        assertTrue(points.flush());
        assertTrue(uvs.flush());
        assertTrue(colors.flush());
        assertTrue(((FastVertexBuffer) vertices.normals()).flush());
        assertEquals(2, points.buffer().get(1), 0f);
        assertEquals(0.25f, uvs.buffer().get(1), 0f);
        assertEquals(0.4f, colors.buffer().get(3), 0f);
        // The normal (0, 0, 1) places 1 at index 2.
        assertEquals(1, vertices.normals().buffer().get(2), 0f);
    }
}
