/*
 * Holds the shared vertex grids used by the assist drawing code. Every field stays null until init
 * runs, which creates 1x1, 2x1, 1x2 and 3x3 grids plus a 1x1 grid with flipped V coordinates.
 */
package com.cmcm.gl.engine.command.assist.vertex;

public class AssistVertexBuffer {

    public static StandardVertexBuffer RECT_VERTEX;
    public static StandardVertexBuffer LINEAR_2_1_VERTEX;
    public static StandardVertexBuffer LINEAR_1_2_VERTEX;
    public static StandardVertexBuffer RECT_VERTEX_OVERTURN;
    public static StandardVertexBuffer NINE_PATCH_VERTEX;

    public static void init() {
        RECT_VERTEX = new StandardVertexBuffer(1, 1, true);
        LINEAR_2_1_VERTEX = new StandardVertexBuffer(2, 1, true);
        LINEAR_1_2_VERTEX = new StandardVertexBuffer(1, 2, true);
        RECT_VERTEX_OVERTURN = new VertexOverturnBuffer(1, 1);
        NINE_PATCH_VERTEX = new StandardVertexBuffer(3, 3);
    }
}
