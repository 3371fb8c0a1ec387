/*
 * Exposes the inherited x, y and z coordinates through pxX, pxY and pxZ getter and setter pairs
 * that read and write the fields directly, with no conversion or scaling.
 */
package com.cmcm.gl.engine.vos;

public class PositionNumber3d extends Number3d {

    public PositionNumber3d() {
        super();
    }

    public PositionNumber3d(float x, float y, float z) {
        super(x, y, z);
    }

    public float pxX() {
        return x;
    }

    public void pxX(float x) {
        this.x = x;
    }

    public float pxY() {
        return y;
    }

    public void pxY(float y) {
        this.y = y;
    }

    public float pxZ() {
        return z;
    }

    public void pxZ(float z) {
        this.z = z;
    }

}
