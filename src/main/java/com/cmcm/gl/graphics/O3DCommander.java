/*
 * Draws one Object3d as a graphics command. prepare hands this commander to the object, and draw
 * builds the view matrix before the object draws itself. The draw step resets the matrix stack
 * from the context and may move the origin to the middle of the render area. It then applies the
 * object's scale and the context alpha, counts the draw and dispatches it. Both steps do nothing
 * while no object is set.
 */
package com.cmcm.gl.graphics;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.command.context.CommandRenderContext;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.matrix.MatrixUtils;
import com.cmcm.gl.engine.renderer.GLRendererCounter;

public class O3DCommander extends GraphicsCommander {

    private Object3d mObject3d;
    private int mGravity = GRAVITY_DEFAULT;
    private boolean mForceClip = false;

    @Override
    public void prepare(CommandRenderContext context) {
        if (mObject3d != null) {
            mObject3d.prepare(this);
        }
    }

    public boolean forceClip() {
        return mForceClip;
    }

    public void setForceClipEnabled(boolean v) {
        mForceClip = v;
    }

    @Override
    public void draw(CommandRenderContext context) {
        if (mObject3d != null) {
            MatrixStack.glResetMatrix(context.calMatrix);
            // Only GRAVITY_CENTER translates, and any other value leaves the origin alone; with
            // width 400 and height 300 the move is (200, -150, 0).
            if (mGravity == GRAVITY_CENTER) {
                MatrixUtils.glTranslatef(MatrixStack.rGLViewVPMatrix, context.width / 2.0F, -context.height / 2.0F, 0);
            }
            MatrixUtils.glScalef(MatrixStack.rGLViewVPMatrix, mObject3d.scale().x, mObject3d.scale().y, mObject3d.scale().z);
            MatrixStack.glColor(255 * context.calAlpha, null);
            GLRendererCounter.onDraw3DObject();
            mObject3d.dispatchDraw();
        }
    }

    public static final int GRAVITY_DEFAULT = 0;
    public static final int GRAVITY_CENTER = 1;

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public void setObject3d(Object3d object3d) {
        mObject3d = object3d;
    }

    public Object3d getObject3d() {
        return mObject3d;
    }
}
