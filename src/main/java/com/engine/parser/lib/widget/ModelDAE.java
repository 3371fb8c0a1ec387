/*
 * Wraps a DAE model parsed by EffectResourceUtils.parserDAE with the given animation mode as a
 * textured scene object, loaded either from a theme path or from an integer resource.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.Engine;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.theme.EffectResourceUtils;

public class ModelDAE extends TextureSceneObject{
    public ModelDAE(Theme3DProxy themeProxy,String model,String animationMode) {
        super(themeProxy);
       	setTarget(EffectResourceUtils.parserDAE(themeProxy,model,animationMode));
    }
	public ModelDAE(Theme3DProxy themeProxy,int model,String animationMode){
        super(themeProxy);
		setTarget(EffectResourceUtils.parserDAE(Engine.getInstance().getContext(),model, animationMode));
	}


}
