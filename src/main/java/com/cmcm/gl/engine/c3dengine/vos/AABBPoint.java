/*
 * A mutable 2D point that is set in place with set. The sign of mul tells on which side of one
 * vector another lies: (1,0) and (0,1) give 1.
 */
package com.cmcm.gl.engine.c3dengine.vos;

/**
 * A 2D vector used by the hit test of Object3d.
 */
public class AABBPoint {
    public float x;
    public float y;

    public AABBPoint() {
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The 2D cross product a.x * b.y - a.y * b.x: negative when b lies clockwise of a.
     */
    public static float mul(AABBPoint a, AABBPoint b) {
        return a.x * b.y - a.y * b.x;
    }
}
