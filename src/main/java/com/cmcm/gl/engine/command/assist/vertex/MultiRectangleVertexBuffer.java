/*
 * Packs a fixed number of separately placed, textured and coloured rectangles into one vertex and
 * face buffer. The constructor builds a grid two vertex rows high and count*2 columns wide. It
 * gives faces only to odd columns, so neighbouring rectangles stay disconnected, and it records
 * which four vertices belong to each rectangle. setTextureSize must come before setItem, which
 * sizes and positions one rectangle's corners, applies its scale and rotation, maps its texture
 * pixel rectangle to UVs and refreshes mBorder. setItemVisible collapses or restores a rectangle,
 * and setItemColor recolours its corners.
 */
package com.cmcm.gl.engine.command.assist.vertex;

import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.PositionNumber3d;
import com.cmcm.gl.engine.vos.Vertices;
import com.cmcm.gl.engine.vos.buffer.FaceBuffer;

import java.util.ArrayList;

public class MultiRectangleVertexBuffer extends VerticesBuffer {

    /**
     * The list holds one entry per rectangle, in index order, and never grows after construction.
     */
    private ArrayList<RectangleItem> mRectangleLists = new ArrayList<>();
    private int mTextureWidth;
    private int mTextureHeight;

    public MultiRectangleVertexBuffer(int count) {
        // The grid is created with zero size, so every vertex starts at (1, 0, 0) with degenerate
        // faces until setItem places it. count*2-1 segments give count*2 vertex columns.
        create(count, 0, 0, count * 2 - 1, 1, new Color4(1, 1, 1, 1));
        updateVerticesColorEnabled(true);
    }

    public void setTextureSize(int width, int height) {
        mTextureWidth = width;
        mTextureHeight = height;
    }

    public float getWidth(int index) {
        RectangleItem rectItem = mRectangleLists.get(index);
        return rectItem.width;
    }

    public float getHeight(int index) {
        RectangleItem rectItem = mRectangleLists.get(index);
        return rectItem.height;
    }

    private void create(int itemCount, float width, float height, int segsW, int segsH, Color4 c) {
        Vertices vertices = new Vertices((itemCount * 2 - 1) * 4, true, false, true);
        FaceBuffer faces = new FaceBuffer((itemCount * 2 - 1) * 2);
        int i, j;
        int segW = segsW;
        int segH = segsH;
        float sw = width;
        float sh = height;

        //Vertices.
        float segW_ = sw / segW;    //segment width
        float segH_ = sh / segH;    //segment height
        float wd2_ = sw / 2.0f;
        float ht2_ = sh / 2.0f;
        for (j = 0; j <= segH; j++) {
            //for each vertices in the row...
            for (i = 0; i <= segW; i++) {
                vertices.addVertex((float) (1.0f - (i * segW_ - wd2_)), (float) (j * segH_ - ht2_), 0.0f, 1.0f - (float) i / segW, 1.0f - (float) j / segH,
                        0.0f, 0.0f, -1.0f, c.r, c.g, c.b, c.a);
            }
        }

        //Faces, only for every other column.
        int tl, tr, bl, br;

        int offset = segW + 1; // verts above.
        for (j = 1; j <= segH; j++) {
            for (i = 1; i <= segW; i++) {
                // Only odd columns get a quad. With three items the odd columns are 1, 3 and 5,
                // which join vertex columns 0-1, 2-3 and 4-5, while columns 2 and 4 are left as
                // gaps.
                if (i % 2 == 0)
                    continue;
                br = (j) * offset + (i);
                bl = br - 1;
                tr = br - offset;
                tl = tr - 1;

                //Face one
                addQuad(faces, tl, tr, br, bl);
            }
        }

        // Each row holds itemCount*2 vertices. Item k uses vertex columns 2k and 2k+1 of the first
        // row as points 1 and 2, and the same columns of the second row as points 3 and 4. For
        // example, item 1 of 3 uses indices 2, 3, 8 and 9.
        int indexSpace = itemCount * 2;
        for (int k = 0; k < itemCount; k++) {

            RectangleItem rectItem = new RectangleItem();
            rectItem.index = k;
            rectItem.pointIndex1 = k * 2;
            rectItem.pointIndex2 = rectItem.pointIndex1 + 1;
            rectItem.pointIndex3 = rectItem.pointIndex1 + indexSpace;
            rectItem.pointIndex4 = rectItem.pointIndex2 + indexSpace;

            mRectangleLists.add(rectItem);
        }

        initVertex(vertices, faces);
    }

    public void setItem(int index, float width, float height, float x, float y, float z, float textureStartX, float textureStartY, float textureEndX, float textureEndY) {
        RectangleItem rectItem = mRectangleLists.get(index);
        rectItem.setSize(width, height);
        // y is negated because the vertex space grows upward while callers pass a downward y.
        rectItem.position().setAll(x, -y, z);
        updateMatrix(rectItem);
        updateUV(rectItem, textureStartX, textureStartY, textureEndX, textureEndY);
        // This must run after updateMatrix, because it scans the freshly written points.
        updateBorader();
    }

    public void setItemColor(int index, Color4 color) {
        RectangleItem rectItem = mRectangleLists.get(index);
        updateColor(rectItem, color);
    }

    public void setItemVisible(int index, boolean visible) {
        RectangleItem rectItem = mRectangleLists.get(index);
        // Corners are recomputed only when the state actually changes. A hidden item is collapsed
        // to a single point at its position, so its faces cover no area.
        if (rectItem.visible() != visible) {
            rectItem.visible(visible);
            updateMatrix(rectItem);
        }
    }

    private void updateColor(RectangleItem rect, Color4 c) {
        Vertices vertices = getVertices();

        vertices.colors().set(rect.pointIndex1, c);
        vertices.colors().set(rect.pointIndex2, c);
        vertices.colors().set(rect.pointIndex3, c);
        vertices.colors().set(rect.pointIndex4, c);
    }

    private void updateBorader() {
        // These track the largest x and the largest negated y over all points, including points of
        // hidden items and of never-placed items, which sit at (1, 0). Starting at
        // Integer.MIN_VALUE means the first point always wins, and mBorder is left untouched when
        // there are no points.
        float minX = Integer.MIN_VALUE;
        float minXY = Integer.MIN_VALUE;
        Vertices vertices = getVertices();
        for (int i = 0; i < vertices.points().size(); i++) {
            float curX = vertices.points().pxX(i);
            float curY = -vertices.points().pxY(i);
            if (curX > minX) {
                minX = curX;
                mBorder[0] = minX;
            }

            if (curY > minXY) {
                minXY = curY;
                mBorder[1] = minXY;
            }
        }
    }

    private void updateUV(RectangleItem rect, float u1, float v1, float u2, float v2) {
        // Texture pixel coordinates become 0-1 fractions. Points 1 and 3, the unrotated right
        // corners, take u2, and points 2 and 4 take u1. Points 1 and 2, the bottom corners, take
        // v2, and points 3 and 4 take v1. For example, a 200x100 texture with start (0, 0) and end
        // (50, 25) gives u 0.25 on the right and v 0.25 at the bottom. A texture size still at 0
        // yields infinite or NaN UVs.
        float pu3 = u2 / mTextureWidth;
        float pu1 = pu3;
        float pu4 = u1 / mTextureWidth;
        float pu2 = pu4;

        float pv2 = v2 / mTextureHeight;
        float pv1 = pv2;
        float pv4 = v1 / mTextureHeight;
        float pv3 = pv4;

        // This swaps the left and right u values.
        if (rect.isFlipHorizontal) {
            float u = pu1;
            pu3 = pu2;
            pu1 = pu2;
            pu4 = u;
            pu2 = u;
        }

        // This swaps the top and bottom v values.
        if (rect.isFlipVertical) {
            float v = pv1;
            pv2 = pv3;
            pv1 = pv3;
            pv4 = v;
            pv3 = v;
        }

        Vertices vertices = getVertices();
        vertices.uvs().set(rect.pointIndex1, pu1, pv1);
        vertices.uvs().set(rect.pointIndex2, pu2, pv2);
        vertices.uvs().set(rect.pointIndex3, pu3, pv3);
        vertices.uvs().set(rect.pointIndex4, pu4, pv4);

        invalidate();
    }

    private void updateMatrix(RectangleItem rect) {
        updateMatrixInfo(rect);
        Vertices vertices = getVertices();
        vertices.points().setPX(rect.pointIndex1, rect.sourcePosition1);
        vertices.points().setPX(rect.pointIndex2, rect.sourcePosition2);
        vertices.points().setPX(rect.pointIndex3, rect.sourcePosition3);
        vertices.points().setPX(rect.pointIndex4, rect.sourcePosition4);
        invalidate();
    }

    /**
     * Builds the four corners with the top-left at the origin and the rectangle extending along +x
     * and -y. It then applies the item's scale, rotates the corners by its rotation about x, then
     * y, then z, and finally moves them to position. For example, width 40, height 20, position
     * (10, -30, 0) and no rotation give corners (50, -50), (10, -50), (50, -30) and (10, -30).
     */
    private void updateMatrixInfo(RectangleItem rect) {
        double pi3 = Math.PI;

        rect.sourcePosition1.x = rect.width;
        rect.sourcePosition1.y = -rect.height;
        rect.sourcePosition1.z = 0;

        rect.sourcePosition2.x = 0;
        rect.sourcePosition2.y = -rect.height;
        rect.sourcePosition2.z = 0;

        rect.sourcePosition3.x = rect.width;
        rect.sourcePosition3.y = 0;
        rect.sourcePosition3.z = 0;

        rect.sourcePosition4.x = 0;
        rect.sourcePosition4.y = 0;
        rect.sourcePosition4.z = 0;

        if (rect.visible()) {
            rect.sourcePosition1.x = rect.sourcePosition1.x * rect.scale.x;
            rect.sourcePosition2.x = rect.sourcePosition2.x * rect.scale.x;
            rect.sourcePosition3.x = rect.sourcePosition3.x * rect.scale.x;
            rect.sourcePosition4.x = rect.sourcePosition4.x * rect.scale.x;

            rect.sourcePosition1.y = rect.sourcePosition1.y * rect.scale.y;
            rect.sourcePosition2.y = rect.sourcePosition2.y * rect.scale.y;
            rect.sourcePosition3.y = rect.sourcePosition3.y * rect.scale.y;
            rect.sourcePosition4.y = rect.sourcePosition4.y * rect.scale.y;
        } else {
            rect.sourcePosition1.x = 0;
            rect.sourcePosition2.x = 0;
            rect.sourcePosition3.x = 0;
            rect.sourcePosition4.x = 0;

            rect.sourcePosition1.y = 0;
            rect.sourcePosition2.y = 0;
            rect.sourcePosition3.y = 0;
            rect.sourcePosition4.y = 0;

            rect.sourcePosition1.z = 0;
            rect.sourcePosition2.z = 0;
            rect.sourcePosition3.z = 0;
            rect.sourcePosition4.z = 0;
        }

        // Rotations are stored in degrees and converted to radians here.
        float rotationX = (float) (rect.rotation.x * pi3 / 180.0);
        float rotationY = (float) (rect.rotation.y * pi3 / 180.0);
        float rotationZ = (float) (rect.rotation.z * pi3 / 180.0);

        // The order is x, then y, then z; reordering these changes the result whenever more than
        // one axis is rotated.
        rect.sourcePosition1.rotateX(rotationX);
        rect.sourcePosition2.rotateX(rotationX);
        rect.sourcePosition3.rotateX(rotationX);
        rect.sourcePosition4.rotateX(rotationX);

        rect.sourcePosition1.rotateY(rotationY);
        rect.sourcePosition2.rotateY(rotationY);
        rect.sourcePosition3.rotateY(rotationY);
        rect.sourcePosition4.rotateY(rotationY);

        rect.sourcePosition1.rotateZ(rotationZ);
        rect.sourcePosition2.rotateZ(rotationZ);
        rect.sourcePosition3.rotateZ(rotationZ);
        rect.sourcePosition4.rotateZ(rotationZ);

        rect.sourcePosition1.add(rect.position);
        rect.sourcePosition2.add(rect.position);
        rect.sourcePosition3.add(rect.position);
        rect.sourcePosition4.add(rect.position);
    }

    /**
     * Holds per-rectangle state: its transform inputs, the indices of its four vertices in the
     * shared buffer, and the computed corner positions that updateMatrix copies into that buffer.
     */
    class RectangleItem {
        public float width;
        public float height;

        public int index;
        public int spanX = 0;
        public int spanY = 0;

        public boolean isVisible = true;
        public boolean isFlipHorizontal = false;
        public boolean isFlipVertical = false;

        public PositionNumber3d position = new PositionNumber3d();
        public Number3d rotation = new Number3d();
        public Number3d scale = new Number3d(1, 1, 1);

        public int pointIndex1;
        public int pointIndex2;
        public int pointIndex3;
        public int pointIndex4;

        public Number3d sourcePosition1 = new Number3d();
        public Number3d sourcePosition2 = new Number3d();
        public Number3d sourcePosition3 = new Number3d();
        public Number3d sourcePosition4 = new Number3d();

        public Color4 color = new Color4(255, 255, 255, 255);

        public float alpha = 255;

        public RectangleItem() {
        }

        public void setSize(float w, float h) {
            this.width = w;
            this.height = h;
        }

        public float alpha() {
            return alpha;
        }

        public void alpha(float v) {
            alpha = v;
        }

        public PositionNumber3d position() {
            return position;
        }

        public Number3d rotation() {
            return rotation;
        }

        public Number3d scale() {
            return scale;
        }

        public boolean visible() {
            return isVisible;
        }

        public void visible(Boolean v) {
            if (v != isVisible) {
                isVisible = v;
            }
        }
    }
}
