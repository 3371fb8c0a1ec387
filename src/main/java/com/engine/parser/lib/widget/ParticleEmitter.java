/*
 * Exposes a Particle3DEmitter to theme scripts. The constructor builds the emitter from a maximum
 * count, a survival duration and a particle size, then enables the default particle shape. Each
 * setter forwards straight to the emitter. dispatch maps script method names onto those setters,
 * reading floats from mFValue, flags from mBValue and colour arrays from mIAValue. Names it does
 * not know go to TextureSceneObject.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.c3dengine.particle.Particle3DEmitter;
import com.engine.parser.lib.Theme3DProxy;

import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;

public class ParticleEmitter extends TextureSceneObject {

    public static final String ATTR_MAXIMUM = "maximum"; 			//粒子数量
    public static final String ATTR_SURVIVALDURATION = "survivalDuration";  //渺寿命
    public static final String ATTR_SIZE = "size";	//粒子大小
    private Particle3DEmitter mParticle;

    /**
     * Script method names matched in dispatch. Each handled call reads only vParameterList[0]; an
     * empty list throws ArrayIndexOutOfBoundsException.
     */
    private static final String METHOD_SET_SPEED_RANGE_X = "setSpeedRangeX";
    private static final String METHOD_SET_SPEED_RANGE_Y = "setSpeedRangeY";
    private static final String METHOD_SET_SPEED_RANGE_Z = "setSpeedRangeZ";
    private static final String METHOD_SET_SPEED_REVER_X = "setSpeedReverX";
    private static final String METHOD_SET_SPEED_REVER_Y = "setSpeedReverY";
    private static final String METHOD_SET_SPEED_REVER_Z = "setSpeedReverZ";
    private static final String METHOD_SET_SPEED_X = "setSpeedX";
    private static final String METHOD_SET_SPEED_Y = "setSpeedY";
    private static final String METHOD_SET_SPEED_Z = "setSpeedZ";
    private static final String METHOD_SET_PARTICLE_COLOR = "setParticleColor";
    private static final String METHOD_SET_PARTICLE_SPEED = "setParticleSpeed";

    public ParticleEmitter(Theme3DProxy themeProxy, int maximum,
                           int survivalDuration, float size) {
        super(themeProxy, Particle3DEmitter.make(maximum, survivalDuration, size));
        // Cast back from getTarget so the setters can reach the emitter-specific API.
        mParticle = (Particle3DEmitter) getTarget();
        mParticle.enableDefaultParticleShape();

    }


    public void setParticleColor(int[] colors) {
        mParticle.setParticleColor(colors);
    }

    public void setParticleSpeed(int speed) {
        // Forwarded as the emitter's creation speed.
        mParticle.setCreateSpeed(speed);
    }

    // ----------------------speed--------------------------

    public void setSpeedX(float speedX) {
        mParticle.setSpeedX(speedX);
    }

    public void setSpeedY(float speedY) {
        mParticle.setSpeedY(speedY);
    }

    public void setSpeedZ(float speedZ) {
        mParticle.setSpeedZ(speedZ);
    }

    public void setSpeedRangeX(float speedRangeX) {
        mParticle.setSpeedRangeX(speedRangeX);
    }

    public void setSpeedRangeY(float speedRangeY) {
        mParticle.setSpeedRangeY(speedRangeY);
    }

    public void setSpeedRangeZ(float speedRangeZ) {
        mParticle.setSpeedRangeZ(speedRangeZ);
    }

    public void setSpeedReverX(boolean speedX) {
        mParticle.setSpeedReverseX(speedX);
    }

    public void setSpeedReverY(boolean speedY) {
        mParticle.setSpeedReverseY(speedY);
    }

    public void setSpeedReverZ(boolean speedZ) {
        mParticle.setSpeedReverseZ(speedZ);
    }

    @Override
    public ParameterObject dispatch(String method, ParameterObject... vParameterList) {
        // Unlike LightTail and ParticlePoint, this class passes only unmatched names to
        // super.dispatch. A matched name returns null.
        ParameterObject result = null;
        if(METHOD_SET_SPEED_X.equals(method)){
            setSpeedX(vParameterList[0].mFValue);
        }else if(METHOD_SET_SPEED_RANGE_X.equals(method)){
            setSpeedRangeX(vParameterList[0].mFValue);
        }else if(METHOD_SET_SPEED_REVER_X.equals(method)){
            setSpeedReverX(vParameterList[0].mBValue);

        }else if(METHOD_SET_SPEED_Y.equals(method)){
            setSpeedY(vParameterList[0].mFValue);
        }else if(METHOD_SET_SPEED_RANGE_Y.equals(method)){
            setSpeedRangeY(vParameterList[0].mFValue);
        }else if(METHOD_SET_SPEED_REVER_Y.equals(method)){
            setSpeedReverY(vParameterList[0].mBValue);

        }else if(METHOD_SET_SPEED_Z.equals(method)){
            setSpeedZ(vParameterList[0].mFValue);
        }else if(METHOD_SET_SPEED_RANGE_Z.equals(method)){
            setSpeedRangeZ(vParameterList[0].mFValue);
        }else if(METHOD_SET_SPEED_REVER_Z.equals(method)){
            setSpeedReverZ(vParameterList[0].mBValue);

        }else if(METHOD_SET_PARTICLE_COLOR.equals(method)){
            setParticleColor(vParameterList[0].mIAValue);
        }else if(METHOD_SET_PARTICLE_SPEED.equals(method)){
            // The float argument is truncated, so 3.9 becomes 3.
            setParticleSpeed((int) vParameterList[0].mFValue);
        }else{
            result = super.dispatch(method, vParameterList);
        }
        return result;
    }
    public static ParticleEmitter parseObjectFromAttrs(Map<String, String> attrsMap,ParticleEmitter object){
        // The parent's result is cast back. It must be a ParticleEmitter or null, or a
        // ClassCastException follows.
        return (ParticleEmitter) TextureSceneObject.parseObjectFromAttrs(attrsMap, object);
    }
}
