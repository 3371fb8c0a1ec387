/*
 * Wraps a mesh parsed by EffectResourceUtils.parserObj as a textured scene object, loaded either
 * from a theme path or from an integer resource through the engine context.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.Engine;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.theme.EffectResourceUtils;

public class Model extends TextureSceneObject{
    public Model(Theme3DProxy themeProxy,String model) {
        super(themeProxy);
		setTarget(EffectResourceUtils.parserObj(themeProxy,model));
    }
	public Model(Theme3DProxy themeProxy,int model){
        super(themeProxy);
		setTarget(EffectResourceUtils.parserObj(Engine.getInstance().getContext(), model));
	}


}
