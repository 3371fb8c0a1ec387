/*
 * Declares a single no-argument release() method for implementing classes to provide.
 */
package com.cmcm.gl.graphics;

public interface IGraphicsCommandParams {

    public void release();
}
