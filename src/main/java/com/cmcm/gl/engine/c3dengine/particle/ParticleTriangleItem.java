/*
 * Adds three local-space corner positions to a particle. Each setter stores one corner and raises
 * the vertex flag, so ParticleTriangle rebuilds the triangle from these corners, scale, rotation
 * and position on its next draw.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import com.cmcm.gl.engine.vos.Number3d;

public class ParticleTriangleItem extends ParticleItem {

    protected Number3d pointPosition1 = new Number3d();
    protected Number3d pointPosition2 = new Number3d();
    protected Number3d pointPosition3 = new Number3d();


    public void setPointPosition1(float x, float y, float z) {
        pointPosition1.x = x;
        pointPosition1.y = y;
        pointPosition1.z = z;
        updateVertex();
    }

    public void setPointPosition2(float x, float y, float z) {
        pointPosition2.x = x;
        pointPosition2.y = y;
        pointPosition2.z = z;
        updateVertex();
    }

    public void setPointPosition3(float x, float y, float z) {
        pointPosition3.x = x;
        pointPosition3.y = y;
        pointPosition3.z = z;
        updateVertex();
    }



}
