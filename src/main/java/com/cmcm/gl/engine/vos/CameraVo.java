package com.cmcm.gl.engine.vos;

/**
 * Camera for the renderers. The defaults look from the origin along -Z with Y up, so only
 * position.z needs to be set before Matrix.setLookAtM.
 */
public class CameraVo {
    public Number3d position = new Number3d(0, 0, 0);
    public Number3d target = new Number3d(0, 0, 0);
    public Number3d upAxis = new Number3d(0, 1, 0);
    public float zNear;
    public float zFar;
    /**
     * Height of the near plane.
     */
    public float shortSideLength;

    public CameraVo() {
    }
}
