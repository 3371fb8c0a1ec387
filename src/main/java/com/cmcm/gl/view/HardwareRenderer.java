/*
 * Declares what a renderer must provide for one window: surface and GL resource handling, frame
 * recording, layer building and state reporting. Only abstract methods are here, so all behaviour
 * and threading come from a subclass. GLViewRootImpl calls draw once per traversal and passes
 * itself as the callbacks.
 */
package com.cmcm.gl.view;

import android.graphics.Rect;
import android.view.Surface;

import com.cmcm.gl.engine.view.RenderNode;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Renders a GLView tree with OpenGL. The UI thread calls draw() to record the tree; the renderer
 * draws the recording on its own thread.
 */
public abstract class HardwareRenderer {

    /**
     * Lets the view root draw on the root canvas before and after the view tree.
     */
    public interface HardwareDrawCallbacks {
        void onHardwarePreDraw(HardwareCanvas canvas);

        void onHardwarePostDraw(HardwareCanvas canvas);
    }

    /**
     * Both surface setup methods may fail with Surface.OutOfResourcesException, which the caller
     * must handle.
     */
    protected abstract boolean initialize(Surface surface) throws Surface.OutOfResourcesException;

    protected abstract void updateSurface(Surface surface) throws Surface.OutOfResourcesException;

    protected abstract boolean pauseSurface(Surface surface);

    protected abstract void destroyHardwareResources(GLView view);

    protected abstract void destroy();

    protected abstract void invalidate(Surface surface);

    protected abstract void detachSurfaceTexture(long hardwareLayer);

    protected abstract int getWidth();

    protected abstract int getHeight();

    protected abstract void dumpGfxInfo(PrintWriter pw, FileDescriptor fd);

    protected abstract boolean loadSystemProperties();

    protected abstract void invalidateRoot();

    /**
     * Records view and hands the recording to the render thread; attachInfo.mDrawingTime is the
     * time of this frame.
     */
    protected abstract void draw(GLView view, GLView.AttachInfo attachInfo, HardwareDrawCallbacks callbacks);

    protected abstract void setup(int width, int height, Rect surfaceInsets);

    protected abstract void buildLayer(RenderNode node);

    protected abstract void setName(String name);

    protected abstract void setOpaque(boolean opaque);

    protected abstract void fence();

    protected abstract void stopDrawing();

    protected abstract void notifyFramePending();
}
