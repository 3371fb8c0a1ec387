/*
 * Holds a render node's transform, alpha, blur, layer and layout state, and derives from it a 4x4
 * self matrix and a screen-space display area used for culling. Changes flag needSync, and
 * matrix-affecting changes also flag needUpdateMatrix. updateSelfMatrix rebuilds selfMatrix from
 * position, pivot, rotation, scale, any animation matrix and the layout offset. DisplayArea then
 * places the node's rectangle from its parent's display point and scale, and clips it against the
 * parent's rectangle to decide needDraw. reset and copyFrom let instances be reused or cloned; the
 * combined matrix is allocated here but not filled by this class.
 */
package com.cmcm.gl.engine.view;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.gc.IGCElement;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.matrix.MatrixUtils;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.view.callbacks.HardwareDrawCallback;

/**
 * Description: RenderNode property container
 */
public class RenderProperties implements IGCElement {

    public float canvasScrollX;
    public float canvasScrollY;

    public boolean needSync = true;

    /**
     * Tracks where a node lands on screen in y-down coordinates, converted from the y-up GL
     * matrices.
     */
    public static class DisplayArea {
        public float[] selfPoint = new float[2];
        public float[] displayPoint = new float[2];
        public RectF displayRect = new RectF();

        public boolean needDraw;

        public float globalScaleX;
        public float globalScaleY;

        /**
         * Elements 12 and 13 hold the translation of the column-major matrix; y is negated to
         * return to downward screen coordinates.
         */
        public void setSelfPoint(float[] matrix) {
            selfPoint[0] = matrix[12];
            selfPoint[1] = -matrix[13];
        }

        /**
         * Global scale is the node's matrix scale over the scene's, so matrix[0]=2 over a scene
         * value of 1 moves displayPoint x by 20 for x=10.
         */
        public void offsetDisplayPoint(float x, float y, RenderProperties renderProperties) {
            globalScaleX = renderProperties.matrix[0] / MatrixStack.rSceneMatrix[0];
            globalScaleY = renderProperties.matrix[5] / MatrixStack.rSceneMatrix[5];
            displayPoint[0] += globalScaleX * x;
            displayPoint[1] -= globalScaleY * y;
        }

        public void setDisplayRect(float left, float top, float right, float bottom) {
            displayRect.set(left, top, right, bottom);
        }


        /**
         * Example: a parent point of (10,20) at scale 1, a selfPoint of (5,5), an own scale of 2
         * and a size of 30x40 give the rect (15,25,75,105). needDraw is false when this rect
         * misses the parent's rect, and on overlap the rect is clipped to it. A root node fills
         * its size from the origin and is always drawn.
         */
        public void updateDisplayRect(RenderProperties selfRenderProperties, RenderProperties parentRenderProperties, float width, float height) {
            if (parentRenderProperties != null) {
                globalScaleX = selfRenderProperties.matrix[0] / MatrixStack.rSceneMatrix[0];
                globalScaleY = selfRenderProperties.matrix[5] / MatrixStack.rSceneMatrix[5];
                float left = parentRenderProperties.displayArea.displayPoint[0] +
                        selfPoint[0] * parentRenderProperties.displayArea.globalScaleX;
                float top = parentRenderProperties.displayArea.displayPoint[1] +
                        selfPoint[1] * parentRenderProperties.displayArea.globalScaleY;

                displayRect.set(left, top,
                        left + globalScaleX * width, top + globalScaleY * height);
                displayPoint[0] = left;
                displayPoint[1] = top;

                needDraw = displayRect.intersect(parentRenderProperties.displayArea.displayRect);
            } else {
                displayRect.set(0, 0, width, height);
                displayPoint[0] = 0;
                displayPoint[1] = 0;
                needDraw = true;
            }

            GLRendererCounter.onCalDisplayArea();
        }

        /**
         * Clips in place; RectF.intersect leaves the rect unchanged when there is no overlap.
         */
        public void recalDisplayRect(RectF overflowRect) {
            displayRect.intersect(overflowRect);
        }
    }

    public boolean hasMatrixPosition;
    public boolean needUpdateMatrix = true;
    public boolean isViewVisibilityChanged = false;
    public float calAlpha = 1f;
    protected float width;
    protected float height;
    protected Number3d position;
    protected Number3d rotation;
    protected Number3d scale;
    protected Number3d pivot;
    protected float[] animationMatrix;
    /**
     * Mirrors whether copyFrom found an animation matrix; updateSelfMatrix requires both this flag
     * and the array.
     */
    protected boolean existAnimationMatrix = false;
    protected float alpha = 1f;
    protected RectF layoutRect = new RectF();
    protected boolean hasMatrix;
    public DisplayArea displayArea = new DisplayArea();
    protected float blur = 0;
    /**
     * When false, the pivot defaults to the centre of the node in updateSelfMatrix.
     */
    protected boolean pivotExplicitlySet = false;
    protected int layerType = 0;
    protected boolean freeLayoutEnabled = false;
    public boolean tempMatrixChanged = false;
    public RenderProperties parentRnederProperties;

    public float[] matrix;
    protected float[] selfMatrix;
    /**
     * A static scratch array shared by every instance, used for the layout translation.
     */
    private static float[] tempMatrix = new float[16];

    protected float orderZ;

    public boolean skipOverstepDecide;
    protected HardwareDrawCallback hardwareDrawCallback;

    RenderProperties() {
        blur = 0;
        position = new Number3d();
        rotation = new Number3d();
        scale = new Number3d(1, 1, 1);
        pivot = new Number3d();

        matrix = new float[16];
        selfMatrix = new float[16];

        orderZ = 0;
    }

    public boolean allowSkipOverstepDecide() {
        return freeLayoutEnabled || hasMatrix;
    }

    public boolean hasMatrix() {
        return hasMatrix;
    }

    /**
     * animationMatrix is nulled here but existAnimationMatrix is not, so updateSelfMatrix's null
     * check is what skips the animation.
     */
    public void reset() {
        layerType = 0;
        blur = 0;
        alpha = 1;
        position.reset();
        rotation.reset();
        pivot.reset();
        scale.setAll(1, 1, 1);
        layoutRect.setEmpty();

        needSync = true;
        needUpdateMatrix = true;

        animationMatrix = null;

        orderZ = 0;
        freeLayoutEnabled = false;

        pivotExplicitlySet = false;
        canvasScrollX = 0;
        canvasScrollY = 0;
        parentRnederProperties = null;
        hardwareDrawCallback = null;
    }

    public void onPropertiesChanged() {
        needSync = true;
    }

    public void onMatrixPropertiesChanged() {
        needSync = true;
        needUpdateMatrix = true;
    }

    /**
     * The animation matrix is copied into this instance's own array, allocated once, and the
     * callback is shared by reference. Matrices, display area, scroll and sync flags are not
     * copied.
     */
    public void copyFrom(RenderProperties rp) {
        if (rp.animationMatrix != null) {
            if (animationMatrix == null) {
                animationMatrix = new float[16];
            }
            System.arraycopy(rp.animationMatrix, 0, animationMatrix, 0, 16);
            existAnimationMatrix = true;
        } else {
            existAnimationMatrix = false;
        }
        blur = rp.blur;
        position.setAllFrom(rp.position);
        rotation.setAllFrom(rp.rotation);
        scale.setAllFrom(rp.scale);
        pivot.setAllFrom(rp.pivot);
        alpha = rp.alpha;
        layoutRect.left = rp.layoutRect.left;
        layoutRect.top = rp.layoutRect.top;
        layoutRect.right = rp.layoutRect.right;
        layoutRect.bottom = rp.layoutRect.bottom;
        layerType = rp.layerType;
        pivotExplicitlySet = rp.pivotExplicitlySet;
        orderZ = rp.orderZ;
        freeLayoutEnabled = rp.freeLayoutEnabled;
        hardwareDrawCallback = rp.hardwareDrawCallback;
    }

    public boolean isPivotExplicitlySet() {
        return pivotExplicitlySet;
    }

    /**
     * Builds selfMatrix as: translate by position with y negated, move to the pivot, rotate,
     * scale, then move back, so rotation and scale happen about the pivot.
     */
    public void updateSelfMatrix(float width, float height) {
        GLRendererCounter.onCalSlefMatrix();
        hasMatrix = false;

        this.width = width;
        this.height = height;

        // With no explicit pivot, a 200x100 node pivots at (100,50,0).
        float pivotX = isPivotExplicitlySet() ? pivot.x : width / 2;
        float pivotY = isPivotExplicitlySet() ? pivot.y : height / 2;
        float pivotZ = isPivotExplicitlySet() ? pivot.z : 0;
        pivotZ *= scale.z;

        // update self matrix
        Matrix.setIdentityM(selfMatrix, 0);
        MatrixUtils.glTranslatef(selfMatrix, position.x, -position.y, position.z);
        MatrixUtils.glTranslatef(selfMatrix,
                        pivotX, -pivotY, pivotZ);
        MatrixUtils.glRotatef(selfMatrix, rotation);
        // hasMatrix marks rotation or depth only; scaling alone does not set it.
        if (rotation.x != 0 || rotation.y != 0 || rotation.z != 0 || position.z != 0) {
            hasMatrix = true;
        }
        MatrixUtils.glScalef(selfMatrix, scale.x, scale.y, scale.z);
        // Dividing by scale.z undoes the earlier multiplication, returning to the original pivot
        // depth inside the scaled space.
        MatrixUtils.glTranslatef(selfMatrix, -pivotX, pivotY, -pivotZ / scale.z);

        if (existAnimationMatrix && animationMatrix != null) {
            // The animation matrix is on the left, so it applies after the node's own transform.
            Matrix.multiplyMM(selfMatrix, 0, animationMatrix, 0, selfMatrix, 0);
            hasMatrix = true;
        }

        float[] m = tempMatrix;
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, layoutRect.left, -layoutRect.top, 0);
        // The layout offset is multiplied in last, making it the outermost translation; y is
        // negated for GL.
        Matrix.multiplyMM(selfMatrix, 0, m, 0, selfMatrix, 0);

        this.displayArea.setSelfPoint(selfMatrix);

        canvasScrollX = 0;
        canvasScrollY = 0;

        tempMatrixChanged = true;
    }

    /**
     * Cached content is drawn into the node's own buffer, so the matrix stays identity and the
     * selfPoint becomes (0,0).
     */
    public void updateSelfMatrixForCache(float width, float height) {
        hasMatrix = false;

        this.width = width;
        this.height = height;

        // update self matrix
        Matrix.setIdentityM(selfMatrix, 0);
        this.displayArea.setSelfPoint(selfMatrix);

        tempMatrixChanged = true;
    }

    /**
     * Changes GL state, so it must run with a current GLES context. Nodes that skip the overstep
     * check render both faces; others cull back faces.
     */
    public void enableRendererFaceMode() {
        if (skipOverstepDecide) {
            GLRendererCounter.onEnableDoubleSideRenderer();
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        } else {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
        }
    }

    @Override
    public void onSyncRecycle() {
        // do nothing;
        // recycle by reset function;
    }
}
