/*
 * Checks the static matrix stack used while drawing. A push and its pop keep the matrix and the
 * alpha of each level. A reset from an array copies that array instead of sharing it. Converting
 * between Android 3×3 matrices and GL 4×4 ones flips y. The state is global, so each test sets up
 * what it relies on.
 */
package com.cmcm.gl.engine.matrix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatrixStackTest {

    /**
     * Applies the current top matrix, which sits in the shared array starting at topIndex, to a
     * point.
     */
    private static float[] top(float x, float y, float z) {
        float[] result = new float[4];
        Matrix.multiplyMV(result, 0, MatrixStack.matrix, MatrixStack.topIndex, new float[]{x, y, z, 1}, 0);
        return new float[]{result[0], result[1], result[2]};
    }

    /**
     * As a Group nests children: what a child composes is gone after its pop, alpha included,
     * however deep the nesting goes.
     */
    @Test
    public void popRestoresMatrixAndAlpha() {
        MatrixStack.init();
        // The base level: a translation of 10 in x at full alpha.
        MatrixStack.glTranslatef(10, 0, 0);
        MatrixStack.glPushMatrix();
        MatrixStack.glColor(127.5f, null);
        MatrixStack.glTranslatef(0, 5, 0);
        MatrixStack.glScalef(2, 2, 2);
        // (1,1,1) is scaled by 2 to (2,2,2) and then moved by (0,5,0) and (10,0,0), giving
        // (12,7,2).
        assertArrayEquals(new float[]{12, 7, 2}, top(1, 1, 1), 1e-5f);
        // 127.5 of 255 gives an alpha of 0.5.
        assertEquals(0.5f, MatrixStack.glColor().alpha, 1e-6f);

        for (int i = 0; i < 20; i++) {
            MatrixStack.glPushMatrix();
            MatrixStack.glColor(127.5f, null);
        }
        // Twenty more levels have been pushed, each at half alpha. The matrix did not change, so
        // the point still maps to (12, 7, 2).
        assertArrayEquals(new float[]{12, 7, 2}, top(1, 1, 1), 1e-5f);
        for (int i = 0; i < 20; i++) {
            MatrixStack.glPopMatrix();
        }
        assertEquals(0.5f, MatrixStack.glColor().alpha, 1e-6f);

        MatrixStack.glPopMatrix();
        // Only the base translation is left: (1,1,1) + (10,0,0).
        assertArrayEquals(new float[]{11, 1, 1}, top(1, 1, 1), 1e-5f);
        assertEquals(1f, MatrixStack.glColor().alpha, 0f);
    }

    /**
     * O3DCommander resets from its context matrix and then moves rGLViewVPMatrix; the context
     * matrix must not move with it. The plain reset keeps the view-projection matrix.
     */
    @Test
    public void resetFromArrayCopies() {
        float[] viewProjection = new float[16];
        Matrix.setIdentityM(viewProjection, 0);
        Matrix.translateM(viewProjection, 0, 1, 2, 3);
        // The push comes first, so the check on topIndex shows that the reset drops back to level
        // 0.
        MatrixStack.glPushMatrix();
        MatrixStack.glResetMatrix(viewProjection, 127.5f);
        MatrixUtils.glTranslatef(MatrixStack.rGLViewVPMatrix, 5, 0, 0);
        assertEquals(1f, viewProjection[12], 0f);
        // The translation of 5 is added to the 1 copied into rGLViewVPMatrix, giving 6, while the
        // source array keeps its 1.
        assertEquals(6f, MatrixStack.rGLViewVPMatrix[12], 0f);
        assertEquals(0, MatrixStack.topIndex);
        assertEquals(0.5f, MatrixStack.glColor().alpha, 1e-6f);

        // The plain reset brings back full alpha but leaves the view-projection matrix at 6.
        MatrixStack.glResetMatrix();
        assertEquals(6f, MatrixStack.rGLViewVPMatrix[12], 0f);
        assertEquals(1f, MatrixStack.glColor().alpha, 0f);
    }

    /**
     * RenderNode turns its GL matrix into an android.graphics.Matrix for touch mapping, and
     * AssistBitmap the other way: y points down on one side and up on the other.
     */
    @Test
    public void androidMatrixConversionFlipsY() {
        android.graphics.Matrix ui = new android.graphics.Matrix();
        ui.setTranslate(10, 20);
        // Translation and rotation together place the y flip in both the translation and the
        // rotation terms.
        ui.preRotate(30);
        float[] gl = MatrixUtils.matrix3x3To4x4(ui, new float[16]);

        float[] uiPoint = {5, 3};
        ui.mapPoints(uiPoint);
        float[] glPoint = new float[4];
        // The same point with y negated, because GL y points up.
        Matrix.multiplyMV(glPoint, 0, gl, 0, new float[]{5, -3, 0, 1}, 0);
        assertEquals(uiPoint[0], glPoint[0], 1e-4f);
        assertEquals(-uiPoint[1], glPoint[1], 1e-4f);

        android.graphics.Matrix back = new android.graphics.Matrix();
        // Converting back must give the original nine values, so the two flips cancel each other.
        MatrixUtils.matrix4x4To3x3(gl, back);
        float[] expected = new float[9];
        float[] actual = new float[9];
        ui.getValues(expected);
        back.getValues(actual);
        assertArrayEquals(expected, actual, 1e-6f);
    }
}
