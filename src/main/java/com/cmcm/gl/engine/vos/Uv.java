/*
 * Plain mutable holder whose fields start at 0 and are set directly.
 */
package com.cmcm.gl.engine.vos;

/**
 * One texture coordinate pair.
 */
public class Uv {
    public float u;
    public float v;

    public Uv() {
    }
}
