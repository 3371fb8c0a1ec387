/*
 * Exposes canvas bounds, density scaling and drag-icon position to the theme script engine. The
 * IFunction dispatch method maps a function name to a getter and wraps the float result in a
 * ParameterObject. The nested Math class does the same for a few math helpers and random integers.
 * Both dispatchers return null for an unknown name. Every value is read from the CanvasInfo and
 * EffectInfoManager statics at call time, so scripts see current state.
 */
package com.engine.parser.lib;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.engine.parser.lib.theme.EffectInfoManager;

import java.util.Random;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

public class ThemeVariable implements IFunction {

    public float getCanvasTop(){
        return CanvasInfo.CANVAS_BORDER_TOP;
    }

    public float getCanvasBottom(){
        return CanvasInfo.CANVAS_BORDER_BOTTOM;
    }

    public float getCanvasLeft(){
        return CanvasInfo.CANVAS_BORDER_LEFT;
    }

    public float getCanvasRight(){
        return CanvasInfo.CANVAS_BORDER_RIGHT;
    }

    public float getCanvasWidth(){
        return CanvasInfo.CANVAS_WIDTH;
    }

    public float getCanvasHeight(){
        return CanvasInfo.CANVAS_HEIGHT;
    }

    public boolean isDesktopEffectRunning()
    {
        return EffectInfoManager.isEffectRunning();
    }

    public float xxhdpi(float gap)
    {
        return CanvasInfo.xxhdpi(gap);
    }

    public float getDragIconX()
    {
        return EffectInfoManager.dragIconCurrentX();
    }

    public float getDragIconStartX()
    {
        return EffectInfoManager.dragIconStartX();
    }

    public float getDragIconY()
    {
        return EffectInfoManager.dragIconCurrentY();
    }

    public float getDragIconStartY()
    {
        return EffectInfoManager.dragIconStartY();
    }
    @Override
    public ParameterObject dispatch(String name, ParameterObject... params) {
        if (name.equals("xxhdpi")) {
            return new ParameterObject(xxhdpi(params[0].mFValue));
        }
        if (name.equals("getCanvasRight")) {
            return new ParameterObject(getCanvasRight());
        }else if(name.equals("getCanvasLeft")){
            return new ParameterObject(getCanvasLeft());
        }else if(name.equals("getCanvasBottom")){
            return new ParameterObject(getCanvasBottom());
        }else if(name.equals("getCanvasTop")){
            return new ParameterObject(getCanvasTop());
        }else if(name.equals("getDragIconX")){
            return new ParameterObject(getDragIconX());
        }else if(name.equals("getDragIconY")){
            return new ParameterObject(getDragIconY());
        }else if(name.equals("getDragIconStartX")){
            return new ParameterObject(getDragIconStartX());
        }else if(name.equals("getDragIconStartY")){
            return new ParameterObject(getDragIconStartY());
        }else if(name.equals("getCanvasWidth")){
            return new ParameterObject(getCanvasWidth());
        }else if(name.equals("getCanvasHeight")){
            return new ParameterObject(getCanvasHeight());
        }
        return null;
    }

    /**
     * Named Math, it hides java.lang.Math inside ThemeVariable, which is why the calls below spell
     * out java.lang.Math.
     */
    public static class Math implements IFunction {
        /**
         * One generator is shared by every caller of generate.
         */
        private static final Random random = new Random();

        /**
         * nextInt returns an int in [0, count), widened to float. A count of zero or less makes
         * nextInt throw IllegalArgumentException.
         */
        public static final float generate(int count)
        {
            return random.nextInt(count);
        }

        @Override
        public ParameterObject dispatch(String name, ParameterObject... params) {
            if (name.equals("sin")) {
                // The angle is in radians, and the double result is narrowed to float.
                return new ParameterObject((float)java.lang.Math.sin(params[0].mFValue));
            }else if("getPI".equals(name)){
            	return new ParameterObject((float)java.lang.Math.PI);
            }else if("abs".equals(name)){
            	return new ParameterObject(java.lang.Math.abs(params[0].mFValue));
            }else if("toDegrees".equals(name)){
            	return new ParameterObject((float)java.lang.Math.toDegrees(params[0].mFValue));
            }else if("getRandom".equals(name)){
                // The float argument is truncated toward zero before use, so 5.7 becomes 5 and the
                // result is one of 0 to 4.
                return new ParameterObject(generate((int)params[0].mFValue));
            }

            return null;
        }

    }
}
