/*
 * The grid keeps two height buffers and a copy of its starting texture coordinates, all sized one
 * entry per vertex at construction. touch() lowers one interior height and sets mMoving.
 * onDrawStart() runs step() only while mMoving is set. step() writes the next heights into the
 * older buffer and swaps the two buffers. It then rebuilds every vertex's texture coordinates from
 * the stored rest values plus the local slope, and uploads them. When all heights fall under REST,
 * the buffers are zeroed and stepping stops until the next touch.
 */
package com.cmcm.gl.engine.c3dengine.widget;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;

import java.util.Arrays;

/**
 * A screen-sized grid whose texture looks through a rippling water surface. A height field, one
 * value per grid vertex, is disturbed by touch() and evolves once per draw by the two-buffer wave
 * rule (each height becomes half the sum of its four neighbours minus its previous height, then
 * damped). The slope of the surface shifts each vertex's texture coordinates, so the picture
 * bends under the waves and settles back once they die out.
 */
public class RippleWaterRectangle extends Rectangle {

    /**
     * Cell columns across the screen; the row count is derived from it so cells stay close to
     * square, e.g. 1080x1920 gives round(32 * 1920 / 1080) = 57 rows of cells.
     */
    private static final int SEGS_W = 32;
    /**
     * Each step scales every new height by 31/32, so a wave loses about 3% of its height per
     * frame.
     */
    private static final float DAMPING = 31f / 32f;
    private static final float DEPTH = 1f;
    /**
     * Texture-coordinate shift per unit of height difference between a vertex's two neighbours.
     */
    private static final float REFRACTION = 0.01f;
    /**
     * A step whose interior heights all stay within this of zero ends the simulation.
     */
    private static final float REST = 0.001f;

    private int mCols;
    private int mRows;
    private float mCellWidth;
    private float mCellHeight;
    private float[] mCurrent;
    private float[] mPrevious;
    private float[] mRestUvs;
    private boolean mMoving = false;

    public RippleWaterRectangle(int screenW, int screenH) {
        // The max(1, ...) keeps at least one row of cells on a very wide, short screen.
        super(screenW, screenH, SEGS_W, Math.max(1, Math.round(SEGS_W * (float) screenH / screenW)));
        mCols = SEGS_W + 1;
        // Taken from the real vertex count rather than recomputed, so it always matches the grid
        // Rectangle built.
        mRows = points().size() / mCols;
        mCellWidth = screenW / (float) SEGS_W;
        mCellHeight = screenH / (float) (mRows - 1);
        mCurrent = new float[mCols * mRows];
        mPrevious = new float[mCols * mRows];
        mRestUvs = new float[mCols * mRows * 2];
        // Rest coordinates are kept so each step offsets from them instead of adding onto the last
        // step's offsets.
        for (int i = 0; i < mCols * mRows; i++) {
            mRestUvs[i * 2] = uvs().getU(i);
            mRestUvs[i * 2 + 1] = uvs().getV(i);
        }
    }

    /**
     * x and y are screen pixels from the top left. Vertex columns run from the right edge (see
     * Rectangle) and rows from the bottom edge.
     */
    public void touch(float x, float y) {
        // Width minus x mirrors the axis, and rounding picks the nearest vertex: width 1080 and
        // cell 33.75 map x = 100 to 980 / 33.75 = 29.04, so column 29.
        int col = Math.round((width() - x) / mCellWidth);
        int row = Math.round((height() - y) / mCellHeight);
        // Only interior vertices take a touch, because step() never updates the border.
        if (col < 1 || col > mCols - 2 || row < 1 || row > mRows - 2) {
            return;
        }
        // Repeated touches on one vertex add up, making it deeper.
        mCurrent[row * mCols + col] -= DEPTH;
        mMoving = true;
    }

    @Override
    public void onDrawStart() {
        // Idle frames skip the simulation and the UV upload entirely.
        if (mMoving) {
            step();
        }
    }

    /**
     * The edge rows and columns stay at rest, so waves reflect from the border.
     */
    private void step() {
        boolean moving = false;
        for (int row = 1; row < mRows - 1; row++) {
            for (int col = 1; col < mCols - 1; col++) {
                int i = row * mCols + col;
                // mPrevious[i] is read once and then overwritten, so the new field can share its
                // buffer. With neighbours 0, 0, 0, -1 and a previous value of 0, next is (-0.5 -
                // 0) * 31/32 = -0.484.
                float next = ((mCurrent[i - 1] + mCurrent[i + 1] + mCurrent[i - mCols] + mCurrent[i + mCols]) / 2
                        - mPrevious[i]) * DAMPING;
                mPrevious[i] = next;
                moving |= Math.abs(next) > REST;
            }
        }
        // After the swap, the new heights are current and the heights just used become the
        // previous step.
        float[] swap = mCurrent;
        mCurrent = mPrevious;
        mPrevious = swap;
        mMoving = moving;
        // Clearing drops the leftover heights under REST, so the next pass writes the rest
        // coordinates exactly.
        if (!moving) {
            Arrays.fill(mCurrent, 0);
            Arrays.fill(mPrevious, 0);
        }
        for (int row = 0; row < mRows; row++) {
            for (int col = 0; col < mCols; col++) {
                int i = row * mCols + col;
                // Central differences; border vertices get slope 0 and keep their rest
                // coordinates.
                float slopeX = col > 0 && col < mCols - 1 ? mCurrent[i + 1] - mCurrent[i - 1] : 0;
                float slopeY = row > 0 && row < mRows - 1 ? mCurrent[i + mCols] - mCurrent[i - mCols] : 0;
                // A slopeX of 0.5 moves U by +0.005; V moves against slopeY.
                uvs().set(i, mRestUvs[i * 2] + slopeX * REFRACTION, mRestUvs[i * 2 + 1] - slopeY * REFRACTION);
            }
        }
        // Runs on the step that stops too, which uploads the restored rest coordinates.
        updateUvsVBO();
    }
}
