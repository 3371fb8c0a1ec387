/*
 * Container tied to a host view that merges redraw requests and hit-tests its children. invalidate
 * passes at most one postInvalidate to the host between two onDrawStart calls, and onDrawStart
 * re-arms it. getHittingTarget asks the children in reverse list order and returns the first
 * object any of them reports.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

public class GLViewObject3dContainer extends Object3dContainer {

    public interface GLObject3dViewImpl {
        void postInvalidateViewProperty();

        void invalidateViewProperty();

        void postInvalidate();

    }

    private String TAG = "GLViewObject3dContainer";
    private float mWidth = 0.0f;
    private float mHeight = 0.0f;
    private final GLObject3dViewImpl mGLObject3dViewImpl;
    private boolean mCouldPostInvalidate = true;

    public GLViewObject3dContainer(GLObject3dViewImpl view) {
        super(200, 200);
        mGLObject3dViewImpl = view;
        useVBO(false);
    }

    public void setSize(float width, float height) {
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
        }
    }

    @Override
    public void onDrawStart() {
        mCouldPostInvalidate = true;
    }

    @Override
    public void invalidate() {
        if (mCouldPostInvalidate) {
            mGLObject3dViewImpl.postInvalidate();
            mCouldPostInvalidate = false;
        }
    }

    /**
     * 模拟鼠标事件 穿透对象表面
     * 
     * @param x
     * @param y
     * @return the topmost child hit at the coordinates, or null
     */
    public Object3d getHittingTarget(float x, float y) {
        int sceneChildCount = children().size();
        Object3d sceneChild, targetObject;
        // Later children in the list are asked first, and the false flag is passed unchanged to
        // each child's own hit test.
        for (int j = sceneChildCount - 1; j > -1; j--) {
            sceneChild = children().get(j);
            targetObject = sceneChild.getHittingTarget(x, y, false);
            if (targetObject != null) {
                return targetObject;
            }
        }
        return null;
    }
}
