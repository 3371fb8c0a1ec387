/*
 * Works on one 16-float matrix at offset 0, through android.opengl.Matrix. The two rotation
 * overloads apply the same X, Y, Z order; the second reads through a scratch array the caller
 * supplies. The two conversion methods carry the 2D affine and perspective entries between
 * android.graphics.Matrix and a GL 4x4 matrix. They flip the y sign on the way in and again on the
 * way out, so they undo each other.
 */
package com.cmcm.gl.engine.matrix;

import com.cmcm.gl.engine.vos.Number3d;

/**
 * Helpers on caller-owned 4x4 GL matrices (column-major, 16 floats). Transforms post-multiply in
 * place, like android.opengl.Matrix.translateM. Rotations are in degrees, applied X, then Y, then
 * Z, as Object3d.drawMVPMatrix does.
 */
public class MatrixUtils {

    public static void glTranslatef(float[] matrix, float x, float y, float z) {
        android.opengl.Matrix.translateM(matrix, 0, x, y, z);
    }

    public static void glScalef(float[] matrix, float x, float y, float z) {
        android.opengl.Matrix.scaleM(matrix, 0, x, y, z);
    }

    /**
     * Post-multiplying gives M * Rx * Ry * Rz, so a vertex is turned about Z first, then Y, then
     * X. Zero angles cost nothing.
     */
    public static void glRotatef(float[] matrix, Number3d rotation) {
        if (rotation.x != 0) {
            android.opengl.Matrix.rotateM(matrix, 0, rotation.x, 1f, 0f, 0f);
        }
        if (rotation.y != 0) {
            android.opengl.Matrix.rotateM(matrix, 0, rotation.y, 0f, 1f, 0f);
        }
        if (rotation.z != 0) {
            android.opengl.Matrix.rotateM(matrix, 0, rotation.z, 0f, 0f, 1f);
        }
    }

    /**
     * The same rotation, using temp (16 floats) as the copy each step reads from.
     */
    public static void glRotatef(float[] matrix, float[] temp, Number3d rotation) {
        if (rotation.x != 0) {
            // temp gets the matrix as it stands before each rotation, and rotateM writes temp
            // times the rotation back into matrix.
            System.arraycopy(matrix, 0, temp, 0, 16);
            android.opengl.Matrix.rotateM(matrix, 0, temp, 0, rotation.x, 1f, 0f, 0f);
        }
        if (rotation.y != 0) {
            System.arraycopy(matrix, 0, temp, 0, 16);
            android.opengl.Matrix.rotateM(matrix, 0, temp, 0, rotation.y, 0f, 1f, 0f);
        }
        if (rotation.z != 0) {
            System.arraycopy(matrix, 0, temp, 0, 16);
            android.opengl.Matrix.rotateM(matrix, 0, temp, 0, rotation.z, 0f, 0f, 1f);
        }
    }

    /**
     * Widens an android.graphics.Matrix (UI space, y down) into a GL matrix (y up): the result is
     * F * M * F with F = scale(1, -1, 1), so a UI translation (tx, ty) becomes (tx, -ty). Returns
     * out.
     */
    public static float[] matrix3x3To4x4(android.graphics.Matrix matrix, float[] out) {
        // Values come row-major from Android and are written column-major for GL. Example: a UI
        // translation (10, 20) gives out[12] = 10 and out[13] = -20, with the rest identity.
        float[] values = new float[9];
        matrix.getValues(values);
        out[0] = values[android.graphics.Matrix.MSCALE_X];
        out[1] = -values[android.graphics.Matrix.MSKEW_Y];
        // The z row and column are identity, so z passes through unchanged.
        out[2] = 0;
        out[3] = values[android.graphics.Matrix.MPERSP_0];
        out[4] = -values[android.graphics.Matrix.MSKEW_X];
        out[5] = values[android.graphics.Matrix.MSCALE_Y];
        out[6] = 0;
        out[7] = -values[android.graphics.Matrix.MPERSP_1];
        out[8] = 0;
        out[9] = 0;
        out[10] = 1;
        out[11] = 0;
        out[12] = values[android.graphics.Matrix.MTRANS_X];
        out[13] = -values[android.graphics.Matrix.MTRANS_Y];
        out[14] = 0;
        // The Android perspective row becomes GL's fourth row, at indices 3, 7 and 15.
        out[15] = values[android.graphics.Matrix.MPERSP_2];
        return out;
    }

    /**
     * The inverse of matrix3x3To4x4: the x/y part of a GL matrix as an android.graphics.Matrix in
     * UI space. The z row and column are dropped.
     */
    public static void matrix4x4To3x3(float[] matrix, android.graphics.Matrix out) {
        // Round trip: matrix4x4To3x3(matrix3x3To4x4(m)) gives back m, because every sign flipped
        // on the way in is flipped back here.
        float[] values = new float[9];
        values[android.graphics.Matrix.MSCALE_X] = matrix[0];
        values[android.graphics.Matrix.MSKEW_X] = -matrix[4];
        values[android.graphics.Matrix.MTRANS_X] = matrix[12];
        values[android.graphics.Matrix.MSKEW_Y] = -matrix[1];
        values[android.graphics.Matrix.MSCALE_Y] = matrix[5];
        values[android.graphics.Matrix.MTRANS_Y] = -matrix[13];
        values[android.graphics.Matrix.MPERSP_0] = matrix[3];
        values[android.graphics.Matrix.MPERSP_1] = -matrix[7];
        values[android.graphics.Matrix.MPERSP_2] = matrix[15];
        out.setValues(values);
    }
}
