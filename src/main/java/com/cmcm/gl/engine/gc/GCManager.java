package com.cmcm.gl.engine.gc;

import com.cmcm.gl.engine.buffer.FrameBufferManager;
import com.cmcm.gl.engine.texture.TextureManager;

import java.util.ArrayList;

/**
 * Manage the gc of the whole opengl resource
 *
 */

public class GCManager {
    /**
     * Null until init(); both methods lock on it, so calling them earlier throws
     * NullPointerException.
     */
    private static ArrayList<IGCElement> mGCElementGLList;

    /**
     * Init the GCManager
     */
    public static void init() {
        mGCElementGLList = new ArrayList<IGCElement>();
    }

    /**
     * Add the need gc opengl element
     *
     * @param element the element to be gc. @see IGCElement
     */
    public static void addGCElementGL(IGCElement element) {
        synchronized (mGCElementGLList) {
            mGCElementGLList.add(element);
        }
    }

    /**
     * Think useless opengl resource as trash. And clean them in the same time.
     */
    public static void gcGL() {
        FrameBufferManager.cleanIdleBuffer();
        TextureManager.gc();
        synchronized (mGCElementGLList) {
            for (int i = 0; i < mGCElementGLList.size(); i++) {
                IGCElement igcElement = mGCElementGLList.get(i);
                igcElement.onSyncRecycle();
            }
            // Each registered element is recycled once; size() is reread each pass, so elements
            // added from onSyncRecycle are recycled too.
            mGCElementGLList.clear();
        }
    }
}
