/*
 * Builds a segsW by segsH grid of quads spanning 100 by 100 units, with per-vertex UVs and
 * optional colour, for callers to scale onto real rectangles. Within each row, x falls from 50 to
 * -50 as the column grows, and y rises from -50 to 50 from row to row. The grid is then shifted by
 * (50, -50), so it covers x 0 to 100 and y -100 to 0, with u 0 at the left and v 0 at the top.
 */
package com.cmcm.gl.engine.command.assist.vertex;

import com.cmcm.gl.engine.vos.Vertices;
import com.cmcm.gl.engine.vos.buffer.FaceBuffer;

public class StandardVertexBuffer extends VerticesBuffer {

    private int mSegsW = 0;
    private int mSegsH = 0;
    private float mWidth = 100f;
    private float mHeight = 100f;

    public StandardVertexBuffer(int segsW, int segsH) {
        this(segsW, segsH, false);
    }

    public StandardVertexBuffer(int segsW, int segsH, boolean supportVertexColor) {
        int vertexSize = segsW * 4 * segsH;
        int faceSize = segsW * 2 * segsH;

        Vertices vertices = new Vertices(vertexSize, true, false, supportVertexColor);
        FaceBuffer faces = new FaceBuffer(faceSize);
        int i, j;
        mSegsW = segsW;
        mSegsH = segsH;
        int segW = segsW;
        int segH = segsH;
        float sw = mWidth;
        float sh = mHeight;
        //Vertices.
        float segW_ = sw / segW;    //segment width
        float segH_ = sh / segH;    //segment height
        float wd2_ = sw / 2.0f;
        float ht2_ = sh / 2.0f;
        for (j = 0; j <= segH; j++) {
            //for each vertices in the row...
            for (i = 0; i <= segW; i++) {
                vertices.addVertex(0 - (i * segW_ - wd2_), (j * segH_ - ht2_), 0f, 1.0f - (float) i / segW, 1.0f - (float) j / segH,
                        0, 0, -1, 1, 1, 1, 1);
            }
        }

        //Faces.
        int tl, tr, bl, br;

        int offset = segW + 1; // verts above.
        for (j = 1; j <= segH; j++) {
            for (i = 1; i <= segW; i++) {
                //quad
                br = (j) * offset + (i);
                bl = br - 1;
                tr = br - offset;
                tl = tr - 1;

                addQuad(faces, tl, tr, br, bl);
            }
        }
        initVertex(vertices, faces);

        moveAllPointsPX(50, -50, 0);
    }

    /**
     * AssistUtils divides by this 100-unit size to turn a rectangle into a scale.
     */
    public float width() {
        return mWidth;
    }

    public float height() {
        return mHeight;
    }
}
