/*
 * Builds model matrices that stretch the 100 by 100 unit vertex buffer, whose top-left corner sits
 * at the origin, over a rectangle given in top-left screen terms. It can also combine a matrix
 * with the scene matrix and upload it to a shader. The rectangle becomes a translation by (left,
 * -top) followed by a scale of width and height over the buffer size. For example, left 10, top
 * 20, right 60 and bottom 120 give a translation of (10, -20) and a scale of (0.5, 1).
 */
package com.cmcm.gl.engine.command.assist.utils;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.command.assist.vertex.StandardVertexBuffer;
import com.cmcm.gl.engine.command.context.StandardRenderContext;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;

public class AssistUtils {

    public static void calRectVertexMatrix(float[] outputMatrix, int outputIndex, StandardRenderContext context, float left, float top, float right, float bottom) {
        StandardVertexBuffer vertexBuffer = AssistVertexBuffer.RECT_VERTEX;
        calRectVertexMatrix(vertexBuffer, outputMatrix, outputIndex, context, left, top, right, bottom);
    }

    public static void calRectVertexMatrix(StandardVertexBuffer vertexBuffer, float[] outputMatrix, int outputIndex, StandardRenderContext context, float left, float top, float right, float bottom) {
        context.vertex = vertexBuffer;
        // The method works on a copy of the 16 floats at outputIndex, so the parent matrix stays
        // unchanged.
        System.arraycopy(outputMatrix, outputIndex, context.matrix, 0, 16);

        float width = right - left;
        float height = bottom - top;

        float scaleX = width / vertexBuffer.width();
        float scaleY = height / vertexBuffer.height();

        float translateX = left;
        float translateY = top;
        // translateM and scaleM multiply on the right, so vertices are scaled first and then
        // moved.
        Matrix.translateM(context.matrix, 0, translateX, -translateY, 0);
        Matrix.scaleM(context.matrix, 0, scaleX, scaleY, 1f);

        // This is the size in parent units, using only the parent's diagonal x and y scale.
        context.width = outputMatrix[outputIndex + 0] * width;
        context.height = outputMatrix[outputIndex + 5] * height;
    }

    public static void calRectVertexMatrix(float[] outputMatrix, float left, float top, float right, float bottom) {
        Matrix.setIdentityM(outputMatrix, 0);

        float width = right - left;
        float height = bottom - top;

        float scaleX = width / AssistVertexBuffer.RECT_VERTEX.width();
        float scaleY = height / AssistVertexBuffer.RECT_VERTEX.height();

        float translateX = left;
        float translateY = top;
        Matrix.translateM(outputMatrix, 0, translateX, -translateY, 0);
        Matrix.scaleM(outputMatrix, 0, scaleX, scaleY, 1f);
    }

    public static void combineSceneMatrixAndUpload(float[] matrix, TextureShaderProgram program) {
        Matrix.multiplyMM(matrix, 0, MatrixStack.rSceneMatrix, 0, matrix, 0);
        GLES20.glUniformMatrix4fv(program.muMVPMatrixHandle, 1, false, matrix, 0);
    }
}
