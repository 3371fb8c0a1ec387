package com.cmcm.gl.engine.c3dengine.effect.deformation.core;

/**
 * The mesh a deformation effect works on, handed to IEffects.setModifiable.
 */
public interface MeshProxy {
}
