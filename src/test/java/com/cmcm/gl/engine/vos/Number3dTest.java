/*
 * Checks that Number3d's CPU rotations agree with android.opengl.Matrix and with the engine's
 * MatrixStack, one axis at a time and for X, Y then Z combined, and that the reverse rotation
 * brings a point back.
 */
package com.cmcm.gl.engine.vos;

import static org.junit.Assert.assertEquals;

import android.opengl.Matrix;

import com.cmcm.gl.engine.matrix.MatrixStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Number3dTest {

    private static void assertPoint(float[] expected, Number3d actual) {
        // Only x, y and z are compared, so a four-element homogeneous array can be passed as
        // expected.
        assertEquals(expected[0], actual.x, 1e-4f);
        assertEquals(expected[1], actual.y, 1e-4f);
        assertEquals(expected[2], actual.z, 1e-4f);
    }

    /**
     * Corners rotated on the CPU (Button, Particle, MultiRectangleVertexBuffer) must land where
     * the GL stack puts them, and localToGlobal/globalToLocal must undo each other.
     */
    @Test
    public void rotationsAgreeWithTheGlMatrixStack() {
        // w is 1 so multiplyMV treats it as a point.
        float[] point = {1, 2, 3, 1};
        float[] expected = new float[4];
        float[] rotation = new float[16];
        float radians = (float) Math.toRadians(30);
        for (int axis = 0; axis < 3; axis++) {
            // The axis argument is the unit vector of the current axis; Matrix takes degrees while
            // Number3d takes radians of the same 30.
            Matrix.setRotateM(rotation, 0, 30, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
            Matrix.multiplyMV(expected, 0, rotation, 0, point, 0);
            Number3d rotated = new Number3d(1, 2, 3);
            if (axis == 0) {
                rotated.rotateX(radians);
            } else if (axis == 1) {
                rotated.rotateY(radians);
            } else {
                rotated.rotateZ(radians);
            }
            assertPoint(expected, rotated);
        }

        // Object3d.drawMVPMatrix: rotate X, then Y, then Z on the stack
        Number3d degrees = new Number3d(20, -35, 50);
        MatrixStack.glResetMatrix();
        MatrixStack.glRotatef(degrees.x, 1, 0, 0);
        MatrixStack.glRotatef(degrees.y, 0, 1, 0);
        MatrixStack.glRotatef(degrees.z, 0, 0, 1);
        // topIndex is the offset of the current matrix in the stack's shared array.
        Matrix.multiplyMV(expected, 0, MatrixStack.matrix, MatrixStack.topIndex, point, 0);
        Number3d local = new Number3d(1, 2, 3);
        // rotateAll takes degrees, as the stack calls above do.
        local.rotateAll(degrees);
        assertPoint(expected, local);

        local.rotateReverseAll(degrees);
        // Rotating back with the same degrees must return to (1, 2, 3).
        assertPoint(point, local);
    }
}
