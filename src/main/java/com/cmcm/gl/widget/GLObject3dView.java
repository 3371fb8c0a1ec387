/*
 * Adds no drawing or state to GLView. The nested IObject3dView interface is what an object
 * implements to be told of host lifecycle, window attach and detach, and page movement, removal
 * and change.
 */
package com.cmcm.gl.widget;

import android.content.Context;

import com.cmcm.gl.view.GLView;

/**
 * A view showing a 3D object.
 */
public class GLObject3dView extends GLView {

    /**
     * The life of a 3D object shown in a view: the host's lifecycle, the view's window, and the
     * page the view is on.
     */
    public interface IObject3dView {
        void onResume();

        void onPause();

        void onStart();

        void onStop();

        void onDestroy();

        void onDetachedFromWindow();

        void onAttachedToWindow();

        void onPageBeginMoving();

        void onPageEndMoving();

        void onRemove();

        void onPageChange();
    }

    public GLObject3dView(Context context) {
        super(context);
    }
}
