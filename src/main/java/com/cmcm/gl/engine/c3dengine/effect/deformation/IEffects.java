/*
 * Contract for an effect that is given a MeshProxy and applied.
 */
package com.cmcm.gl.engine.c3dengine.effect.deformation;

import com.cmcm.gl.engine.c3dengine.effect.deformation.core.MeshProxy;

public interface IEffects
{
  
  void apply();
  
  void setModifiable(MeshProxy meshEngine);
  
}
