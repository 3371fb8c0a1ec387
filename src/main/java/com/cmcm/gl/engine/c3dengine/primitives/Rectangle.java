/*
 * Builds a flat rectangle mesh of segsW by segsH cells, centred on the origin in the z=0 plane,
 * whose size and texture coordinates can be changed later. The constructor lays out
 * (segsW+1)*(segsH+1) vertices row by row from the bottom edge and joins neighbouring vertices
 * into quads. width and height later rewrite only the X or the Y of those same vertices, using the
 * same layout formulas. When a VBO is in use they also flag the point buffer, so draw uploads it
 * before rendering.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import com.cmcm.gl.engine.c3dengine.utils.VertexUtils;
import com.cmcm.gl.engine.vos.Color4;

public class Rectangle extends Object3dContainer {

    protected float mWidth;
    protected float mHeight;

    private int segsW;
    private int segsH;
    private boolean reverse;


    /**
     * @param width
     * @param height
     * @param segsW
     * @param segsH
     * @param col
     * @param reverse true means right hand, false means left hand
     */
    public Rectangle(final float width, final float height, final int segsW, final int segsH, final Color4 col, final boolean reverse, final boolean autoSize, final boolean useVertexColors, final boolean useFastBuffer) {
        // Capacity passed to the parent is 4 vertices and 2 elements per cell. This covers the
        // (segsW+1)*(segsH+1) vertices actually added; a 1x1 rectangle needs exactly 4.
        super(segsW * 4 * segsH, segsW * 2 * segsH, true, true, useVertexColors, useFastBuffer);

        this.segsW = segsW;
        this.segsH = segsH;
        this.reverse = reverse;

        mWidth = width;
        mHeight = height;

        float _w = width / segsW, _h = height / segsH;
        float w2 = width / 2, h2 = height / 2;
        int row, col0;
        // Vertex index is row*(segsW+1)+col, and row 0 is the bottom edge (y=-h/2) with v=1. With
        // width 100 and segsW 2, reverse gives x -50, 0, 50 with u 0, 0.5, 1. Otherwise x is
        // mirrored to 50, 0, -50 and u to 1, 0.5, 0, so each x position keeps the same u.
        if (reverse) {
            for (row = 0; row <= segsH; ++row) {
                for (col0 = 0; col0 <= segsW; ++col0) {
                    this.vertices().addVertex(col0 * _w - w2, row * _h - h2, 0.0f, (float)col0 / (float) segsW, 1.0f - (float)row / (float) segsH, 0.0f, 0.0f, 1.0f, col.glR, col.glG, col.glB, col.glA);
                }
            }
        } else {
            for (row = 0; row <= segsH; ++row) {
                for (col0 = 0; col0 <= segsW; ++col0) {
                    this.vertices().addVertex(0.0f - (col0 * _w - w2), row * _h - h2, 0.0f, 1.0f - (float)col0 / (float) segsW, 1.0f - (float)row / (float) segsH, 0.0f, 0.0f, 1.0f, col.glR, col.glG, col.glB, col.glA);
                }
            }
        }

        int _col = segsW + 1;
        int ll, lr, ul, ur;
        // Each cell joins the vertex at (row, col) with its three neighbours one row lower, one
        // column lower, or both. For a 1x1 grid this is the single quad (0, 1, 3, 2).
        for (row = 1; row <= segsH; ++row) {
            for (col0 = 1; col0 <= segsW; ++col0) {
                lr = row * _col + col0;
                ll = lr - 1;
                ur = lr - _col;
                ul = ur - 1;

                VertexUtils.addQuad(this, ul, ur, lr, ll);
            }
        }

    }

    /**
     * The shorter constructors default to one cell, a fixed colour, the non-reversed layout and no
     * vertex colours.
     */
    public Rectangle(final float width, final float height){
        this(width, height, 1, 1, new Color4(0xff, 50, 0, 100), false, true, false);
    }

    public Rectangle(final float width, final float height, boolean autoSize ){
        this(width, height, 1, 1, new Color4(0xff, 50, 0, 100), false, autoSize, false);
    }

    public Rectangle(final float width, final float height, final int segsW, final int segsH){
        this(width, height, segsW, segsH, new Color4(0xff, 50, 0, 100), false, true, false);
    }

    public Rectangle(final float width, final float height, final int segsW, final int segsH, boolean autoSize){
        this(width, height, segsW, segsH, new Color4(0xff, 50, 0, 100), false, autoSize, false);
    }

    public Rectangle(final float width, final float height, final int segsW, final int segsH, boolean reverse, boolean autoSize){
        this(width, height, segsW, segsH, new Color4(0xff, 50, 0, 100), reverse, autoSize, false);
    }

    public Rectangle(final float width, final float height, final int segsW, final int segsH, final Color4 col, boolean reverse, boolean autoSize, boolean useVertexColors) {
        this(width, height, segsW, segsH, col, reverse, autoSize, useVertexColors, false);
    }

    /**
     * Maps vertices 0 to 3, which make up the whole mesh of a 1x1 rectangle, onto a block of cells
     * in a square atlas measured in units. Vertex 0 gets the far corner (start+span) on both axes
     * and vertex 3 the start corner. Example: unit 32, textureSize 256, startX 1, spanX 2 gives u
     * from 0.125 to 0.375.
     */
    public void setTexturePosition(int unit, int textureSize, int startX, int startY, int spanX, int spanY) {
        vertices().uvs().set(0, unit * (startX + spanX) / (float) textureSize, unit * (startY + spanY) / (float) textureSize);
        vertices().uvs().set(1, unit * startX / (float) textureSize, unit * (startY + spanY) / (float) textureSize);
        vertices().uvs().set(2, unit * (startX + spanX) / (float) textureSize, unit * startY / (float) textureSize);
        vertices().uvs().set(3, unit * startX / (float) textureSize, unit * startY / (float) textureSize);
    }

    public float width(){
        return mWidth;
    }

    public float height(){
        return mHeight;
    }

    @Override
    public void draw() {

        // Positions changed by width or height are uploaded here, during the draw pass and before
        // the parent draws; the flag is cleared first.
        if (this.needUpdatePointVBO) {
            this.needUpdatePointVBO = false;
            this.updatePointsVBO();
        }

        super.draw();
    }

    /**
     * Replaces every V with 1 - v, so calling it twice restores the original coordinates.
     */
    public void flipVerticalUV() {
        int size = points().size();
        for (int i = 0; i < size; ++i) {
            float v = vertices().uvs().getV(i);
            vertices().uvs().setV(i, 1 - v);
        }
    }

    /**
     * 
     * @param width
     * @param height
     * @return true means that if the size has changed
     */
    public boolean resize(final float width, final float height) {

        // Each axis is rewritten only if it differs, and the result is true if either one changed.
        boolean sizeChange = false;

        if (mWidth != width) {
            width(width);
            sizeChange = true;
        }

        if (mHeight != height) {
            height(height);
            sizeChange = true;
        }

        return sizeChange;
    }

    /**
     * Puts every point back on the z=0 plane and leaves X, Y and the UVs unchanged.
     */
    public void resetZ() {
        int size = points().size();
        for (int i = 0; i < size; ++i) {
            points().pxZ(i, 0.0f);
        }
    }

    public void width(float value) {

        // An equal value returns early, so a no-op never sets the upload flag.
        if (mWidth == value) {
            return;
        }

        mWidth = value;

        float w2 = reverse ? -value / 2 : value / 2;

        // More than 4 points means a subdivided grid. X is rewritten as w/2 - col*width/segsW,
        // with the sign of both terms flipped when reverse is set, leaving Y and the UVs alone.
        if (points().size() > 4) {
            float _w = reverse ? -value / segsW : value / segsW;
            for (int row = 0; row <= segsH; ++row) {
                for (int col = 0; col <= segsW; ++col) {
                    int idx = col + (segsW + 1) * row;

                    points().pxX(idx, w2 - col * _w);
                }
            }
        } else {
            // Single-cell layout: vertices 0 and 2 are column 0 and vertices 1 and 3 are column 1,
            // which gives the constructor's ±w/2 with the sign already flipped for reverse.
            points().pxX(0, w2);
            points().pxX(1, -w2);
            points().pxX(2, w2);
            points().pxX(3, -w2);
        }
        
        if (this.useVBO()) {
            this.needUpdatePointVBO = true;
        }
    }

    public void height(float value) {
        if (mHeight == value) {
            return;
        }

        mHeight = value;

        // Uses the constructor's formula: with height 60 and segsH 3 the rows get y -30, -10, 10,
        // 30. In the single-cell case vertices 0 and 1 form the bottom edge and 2 and 3 the top.
        float h2 = value / 2;
        if (points().size() > 4) {
            float _h = value / segsH;
            for (int row = 0; row <= segsH; ++row) {
                for (int col = 0; col <= segsW; ++col) {
                    int idx = col + (segsW + 1) * row;
                    points().pxY(idx, -h2 + row * _h);
                }
            }
        } else {
            points().pxY(0, -h2);
            points().pxY(1, -h2);
            points().pxY(2,  h2);
            points().pxY(3, h2);
        }
        
        if (this.useVBO()) {
            this.needUpdatePointVBO = true;
        }
    }

    /**
     * Set by width and height only when a VBO is in use and consumed by draw, so edits made
     * between frames are uploaded once, on the next draw.
     */
    private boolean needUpdatePointVBO = false; 
}
