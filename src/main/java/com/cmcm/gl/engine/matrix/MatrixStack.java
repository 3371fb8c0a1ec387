/*
 * All state is static and shared, and glResetMatrix() starts each frame's tree. glPushMatrix()
 * copies the top 16 floats into the next slot and the top alpha into the next ColorState.
 * glPopMatrix() only steps both indices back. Transforms and glColor() change the current level
 * alone, so a pop undoes them. Pushes and pops must pair up, and the matrix array and colour stack
 * both grow on demand.
 */
package com.cmcm.gl.engine.matrix;

import android.opengl.Matrix;

import com.cmcm.gl.engine.vos.Color4;

import java.util.Arrays;

/**
 * GL1-style model matrix stack with a parallel alpha stack, shared by everything drawn on the GL
 * thread. The top level is the 16 floats of matrix starting at topIndex; translate, rotate and
 * scale post-multiply it in place, and callers compose MVP as rGLViewVPMatrix times the top.
 */
public class MatrixStack {
    private static final int MATRIX_SIZE = 16;

    /**
     * Eight levels to begin with, doubled whenever a push would run past the end.
     */
    public static float[] matrix = new float[MATRIX_SIZE * 8];
    /**
     * Offset in floats, always a multiple of 16: level n starts at 16 * n.
     */
    public static int topIndex = 0;

    public static final float[] rMVPMatrix = new float[MATRIX_SIZE];
    public static final float[] rGLViewVPMatrix = new float[MATRIX_SIZE];
    public static final float[] rProjMatrix = new float[MATRIX_SIZE];
    public static final float[] rInvProjMatrix = new float[MATRIX_SIZE];
    public static final float[] rVMatrix = new float[MATRIX_SIZE];
    public static final float[] rSceneMatrix = new float[MATRIX_SIZE];

    /**
     * Empty until the first reset, which grows it to eight states.
     */
    private static ColorState[] sColorStack = new ColorState[0];
    private static int sColorIndex = 0;

    /**
     * Alpha inherited by what is drawn next, 0 to 1.
     */
    public static class ColorState {
        public float alpha = 1f;
    }

    /**
     * Sets every matrix to identity and empties both stacks. Makes no GL call.
     */
    public static void init() {
        Matrix.setIdentityM(rMVPMatrix, 0);
        Matrix.setIdentityM(rGLViewVPMatrix, 0);
        Matrix.setIdentityM(rProjMatrix, 0);
        Matrix.setIdentityM(rInvProjMatrix, 0);
        Matrix.setIdentityM(rVMatrix, 0);
        Matrix.setIdentityM(rSceneMatrix, 0);
        glResetMatrix();
    }

    /**
     * Back to one identity level with alpha 1; rGLViewVPMatrix is kept.
     */
    public static void glResetMatrix() {
        topIndex = 0;
        Matrix.setIdentityM(matrix, 0);
        sColorIndex = 0;
        // On the very first call from the static block, this creates slot 0.
        ensureColorCapacity();
        sColorStack[0].alpha = 1f;
    }

    /**
     * Copies viewProjection into rGLViewVPMatrix, which callers may then change without touching
     * the array given, and resets the stacks.
     */
    public static void glResetMatrix(float[] viewProjection) {
        System.arraycopy(viewProjection, 0, rGLViewVPMatrix, 0, MATRIX_SIZE);
        glResetMatrix();
    }

    /**
     * As glResetMatrix(float[]), with the starting alpha given on the 0 to 255 scale.
     */
    public static void glResetMatrix(float[] viewProjection, float alpha) {
        glResetMatrix(viewProjection);
        // An alpha of 128 starts the frame at 128 / 255 = 0.502.
        sColorStack[0].alpha = alpha / 255f;
    }

    /**
     * Saves the top matrix and alpha; the copy becomes the new top.
     */
    public static void glPushMatrix() {
        int next = topIndex + MATRIX_SIZE;
        // With 128 floats and topIndex 112, next is 128, and 128 + 16 > 128 grows the array to 256
        // before the copy.
        if (next + MATRIX_SIZE > matrix.length) {
            matrix = Arrays.copyOf(matrix, matrix.length * 2);
        }
        System.arraycopy(matrix, topIndex, matrix, next, MATRIX_SIZE);
        topIndex = next;

        sColorIndex++;
        ensureColorCapacity();
        // A child level starts with its parent's alpha.
        sColorStack[sColorIndex].alpha = sColorStack[sColorIndex - 1].alpha;
    }

    /**
     * Restores the matrix and alpha saved by the matching glPushMatrix.
     */
    public static void glPopMatrix() {
        // The levels above stay in the arrays and are overwritten by the next push.
        topIndex -= MATRIX_SIZE;
        sColorIndex--;
    }

    public static void glTranslatef(float x, float y, float z) {
        Matrix.translateM(matrix, topIndex, x, y, z);
    }

    /**
     * angle in degrees about the axis (x, y, z).
     */
    public static void glRotatef(float angle, float x, float y, float z) {
        Matrix.rotateM(matrix, topIndex, angle, x, y, z);
    }

    public static void glScalef(float x, float y, float z) {
        Matrix.scaleM(matrix, topIndex, x, y, z);
    }

    public static ColorState glColor() {
        return sColorStack[sColorIndex];
    }

    /**
     * Multiplies the current alpha by alpha / 255, so a child never shows more than its parent.
     * The tint is not kept: drawing reads only the alpha.
     */
    public static void glColor(float alpha, Color4 color) {
        // A top alpha of 0.5 and a call with 128 leave 0.5 * 0.502 = 0.251, until the matching
        // pop.
        sColorStack[sColorIndex].alpha *= alpha / 255f;
    }

    private static void ensureColorCapacity() {
        if (sColorIndex >= sColorStack.length) {
            int oldLength = sColorStack.length;
            // At least eight slots, then doubling. New slots are filled at once, so no index ever
            // holds null.
            sColorStack = Arrays.copyOf(sColorStack, Math.max(8, oldLength * 2));
            for (int i = oldLength; i < sColorStack.length; i++) {
                sColorStack[i] = new ColorState();
            }
        }
    }

    static {
        // The stack is usable as soon as the class loads, before any explicit init().
        init();
    }
}
