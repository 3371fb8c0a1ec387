package com.cmcm.gl.engine.gc;

/**
 * Every element whose opengl resources are recycled through GCManager should implement this interface
 *
 */
public interface IGCElement {

    /**
     * The element should recycled it self's resources refer to the opengl context.
     */
    public void onSyncRecycle();
}
