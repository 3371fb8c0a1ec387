/*
 * Plays a per-frame matrix animation on a container. Each draw builds the object's own translate,
 * rotate and scale transform, multiplies in the matrix stored for the current frame, uploads the
 * result as the shader's MVP uniform, and then moves the frame index one step according to the
 * play mode. Frame matrices are 16-float arrays supplied through the constructor or
 * setAnimationMatrixs; while none are set, drawing falls back to the parent's matrix path. The
 * frame index and the ping-pong direction flag persist between draws.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.matrix.MatrixStack;

import java.util.ArrayList;

public class AnimationObject3dContainer extends Object3dContainer {

    public static final int MODE_STANARD = 0;// 从头到尾播放
    public static final int MODE_REPEAT = 1;// 从头到尾播放，头尾循环
    public static final int MODE_LOOP = 2;// 从头到尾，从尾到头循环播放

    /**
     * Each entry is a 4x4 column-major matrix as used by android.opengl.Matrix. mCurrentFrame
     * indexes this list and must be in [0, size) when drawing, so an empty list or an out-of-range
     * setCurrentFrame value makes get throw.
     */
    private ArrayList<float[]> mFrameMatrixDatas;
    private int mCurrentFrame = 0;
    private int mPlayMode = MODE_STANARD;

    /**
     * Used only by MODE_LOOP: true while the index counts up, false while it counts down.
     */
    private boolean isAdd = true;

    /**
     * Reused on every draw, so no matrix is allocated per frame.
     */
    private float[] tempMatrix = new float[16];

    public AnimationObject3dContainer(int maxVertices, int maxElements) {
        super(maxVertices, maxElements, true, true, false);
    }

    public AnimationObject3dContainer(int maxVertices, int maxElements, ArrayList<float[]> matrixs) {
        super(maxVertices, maxElements, true, true, false);
        setAnimationMatrixs(matrixs);
    }

    public void resetCurrentFrame() {
        mCurrentFrame = 0;
    }

    public void setCurrentFrame(int currentFrame) {
        mCurrentFrame = currentFrame;
    }

    public void setAnimationMatrixs(ArrayList<float[]> matrixs) {
        mFrameMatrixDatas = matrixs;
    }

    public void setMode(int mode) {
        mPlayMode = mode;
    }

    @Override
    public void drawMVPMatrix() {
        if (mFrameMatrixDatas != null) {
            MatrixStack.glTranslatef(position().x, position().y, position().z);
            MatrixStack.glRotatef(rotation().x, 1, 0, 0); // X axis
            MatrixStack.glRotatef(rotation().y, 0, 1, 0); // Y axis
            MatrixStack.glRotatef(rotation().z, 0, 0, 1); // Z axis
            if (getScaleUnit() != 1) {
                MatrixStack.glScalef(scale().x * getScaleUnit(), scale().y * getScaleUnit(), scale().z * getScaleUnit());
            } else {
                MatrixStack.glScalef(scale().x, scale().y, scale().z);
            }

            // The frame matrix goes on the right of the stack top, so it acts in the object's
            // local space before the translate, rotate and scale applied above.
            float[] matrix = mFrameMatrixDatas.get(mCurrentFrame);
            Matrix.multiplyMM(tempMatrix, 0, MatrixStack.matrix, MatrixStack.topIndex, matrix, 0);

            // MVP = view-projection times model; the finished matrix is also copied into the
            // inherited AABB_MATRIX.
            Matrix.multiplyMM(MatrixStack.rMVPMatrix, 0, MatrixStack.rGLViewVPMatrix, 0, tempMatrix, 0);

            System.arraycopy(MatrixStack.rMVPMatrix, 0, AABB_MATRIX, 0, 16);

            GLES20.glUniformMatrix4fv(mShader.muMVPMatrixHandle, 1, false, MatrixStack.rMVPMatrix, 0);

            // The index advances after the upload, so each draw shows the frame that was current
            // on entry. Standard mode stops on the last frame: with 5 frames the index runs 0 to 4
            // and then stays at 4.
            if (mPlayMode == MODE_STANARD) {
                mCurrentFrame++;
                if (mCurrentFrame == mFrameMatrixDatas.size()) {
                    mCurrentFrame = mFrameMatrixDatas.size() - 1;
                }
            } else if (mPlayMode == MODE_REPEAT) {
                mCurrentFrame++;
                if (mCurrentFrame == mFrameMatrixDatas.size()) {
                    mCurrentFrame = 0;
                }
            } else if (mPlayMode == MODE_LOOP) {
                // Reaching size turns the direction down and steps back to the last frame;
                // reaching 0 while counting down turns it up and steps to 1. With 3 frames the
                // drawn sequence is 0, 1, 2, 2, 1, 1, 2, 2, 1 and so on. With a single frame the
                // index stays at 0.
                if (mCurrentFrame < mFrameMatrixDatas.size() && isAdd) {
                    mCurrentFrame++;
                } else if (mCurrentFrame > 0 && !isAdd) {
                    mCurrentFrame--;
                }

                if (mCurrentFrame == mFrameMatrixDatas.size()) {
                    isAdd = false;
                    mCurrentFrame--;
                } else if (mCurrentFrame == 0 && !isAdd && mFrameMatrixDatas.size() > 1) {
                    isAdd = true;
                    mCurrentFrame++;
                }
            }
        } else {
            super.drawMVPMatrix();
        }
    }
}
