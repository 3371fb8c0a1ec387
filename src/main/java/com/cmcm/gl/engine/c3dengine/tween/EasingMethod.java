/*
 * Maps tween progress t to eased progress for a Tween.
 */
package com.cmcm.gl.engine.c3dengine.tween;

public interface EasingMethod {

    float Calculate(float t);

}
