/*
 * Loads 3D models through the engine parsers, either by name from a Theme3DProxy or from a raw
 * resource id. The OBJ loaders return only the first child of the parsed object. The COLLADA
 * loaders select the named animation after parsing and return the whole parsed object.
 */
package com.engine.parser.lib.theme;

import android.content.Context;

import com.cmcm.gl.engine.c3dengine.parser.ColladaParser;
import com.cmcm.gl.engine.c3dengine.parser.ObjParser;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.engine.parser.lib.Theme3DProxy;

public class EffectResourceUtils {
    public static Object3dContainer parserObj(Theme3DProxy proxy, String modelName) {
        ObjParser objParser = new ObjParser(null, 0);
        objParser.parse(proxy.getModelResource(modelName));
        // Only child 0 is returned, cast to Object3dContainer, so any further children of the
        // parsed object are not returned.
        return (Object3dContainer) objParser.getParsedObject().getChildAt(0);
    }

    public static Object3dContainer parserObj(Context context, int modelResId) {
        ObjParser objParser = new ObjParser(null, 0);
        objParser.parse(context.getResources().openRawResource(modelResId));
        return (Object3dContainer) objParser.getParsedObject().getChildAt(0);
    }

    public static Object3dContainer parserDAE(Theme3DProxy proxy, String modelName, String animationName) {
        ColladaParser daeParser = new ColladaParser(null, 0);
        daeParser.parse(proxy.getModelResource(modelName));
        daeParser.setAnimationMode(animationName);
        return daeParser.getParsedObject();
    }

    public static Object3dContainer parserDAE(Context context, int modelResId, String animationName) {
        ColladaParser daeParser = new ColladaParser(null, 0);
        daeParser.parse(context.getResources().openRawResource(modelResId));
        daeParser.setAnimationMode(animationName);
        return daeParser.getParsedObject();
    }
}
