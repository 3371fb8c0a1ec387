/*
 * Lets an object hold and expose the TweenChild that animates it.
 */
package com.cmcm.gl.engine.c3dengine.tween.target;

import com.cmcm.gl.engine.c3dengine.tween.child.TweenChild;

public interface TweenTarget
{
	public TweenChild getTweenChild();
	public void setTweenChild( TweenChild tweenChild );
}
