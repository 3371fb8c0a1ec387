/*
 * Minimal TweenTarget storing one TweenChild in a field; getTweenChild returns the last value set,
 * initially null.
 */
package com.cmcm.gl.engine.c3dengine.tween.target;

import com.cmcm.gl.engine.c3dengine.tween.child.TweenChild;

public class ValueTweenTarget implements TweenTarget
{

	@Override
    public TweenChild getTweenChild()
	{
		return _tweenChild;
	}

	@Override
    public void setTweenChild( TweenChild tweenChild )
	{
		_tweenChild = tweenChild;
	}
	private TweenChild _tweenChild;

}
