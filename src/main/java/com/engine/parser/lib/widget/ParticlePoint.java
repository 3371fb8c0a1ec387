/*
 * Script-facing wrapper around Particle3DDrag particles. The constructor builds count particles of
 * the given size with the default shape. start fires them from a 2D origin, and the setters tune
 * per-axis speed, colour and particle duration. dispatch reads positional parameters and then
 * passes every call to super.dispatch, returning its result.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.c3dengine.particle.Particle3DDrag;
import com.engine.parser.lib.Theme3DProxy;

import theme_engine.script.CommandParser.ParameterObject;

public class ParticlePoint extends TextureSceneObject{
	/**
	 * Same object as the target, kept with its concrete type.
	 */
	private Particle3DDrag mParticle;

	public static final String ATTR_DURATION = "duration";
	public static final String ATTR_COUNT = "count"; 			//粒子数量

	public static final String METHOD_START = "start";
	public static final String METHOD_SET_SPEED_PARAM_X = "setSpeedParamX";
	public static final String METHOD_SET_SPEED_PARAM_Y = "setSpeedParamY";
	public static final String METHOD_SET_SPEED_PARAM_Z = "setSpeedParamZ";
	public static final String METHOD_SET_PARTICLE_COLOR = "setParticleColor";
	public static final String METHOD_SET_PARTICLE_DURATION = "setParticleDuration";

	public static final String ATTR_SIZE = "size";	//粒子大小

	public ParticlePoint(Theme3DProxy themeProxy,int count,float size) {
		super(themeProxy,new Particle3DDrag(count,size));
		mParticle = (Particle3DDrag) getTarget();
        mParticle.enableDefaultParticleShape();
	}


	public void setParticleColor(int[] colors) {
		mParticle.setParticleColor(colors);
	}

	public void start(float originX,float originY){
		// The z origin is always 0, so particles start on the XY plane.
		mParticle.start(originX, originY, 0);
	}

	public void setSpeedParamX(float param,float speed,boolean sign) {
		mParticle.setSpeedParamX(param,speed,sign);
	}
	public void setSpeedParamY(float param,float speed,boolean sign) {
        mParticle.setSpeedParamY(param,speed,sign);
    }
    public void setSpeedParamZ(float param,float speed,boolean sign) {
        mParticle.setSpeedParamZ(param,speed,sign);
    }

	public void setParticleDuration(int duration){
		mParticle.setParticleDuration(duration);
	}

	@Override
	public ParameterObject dispatch(String method, ParameterObject... vParameterList) {
		if(METHOD_SET_SPEED_PARAM_X.equals(method)){
			// Expects three parameters, a float, a float and a flag; a shorter list throws
			// ArrayIndexOutOfBoundsException.
			setSpeedParamX(vParameterList[0].mFValue,vParameterList[1].mFValue,vParameterList[2].mBValue);

		}else if(METHOD_SET_SPEED_PARAM_Y.equals(method)){
			setSpeedParamY(vParameterList[0].mFValue,vParameterList[1].mFValue,vParameterList[2].mBValue);

		}else if(METHOD_SET_SPEED_PARAM_Z.equals(method)){
			setSpeedParamZ(vParameterList[0].mFValue,vParameterList[1].mFValue,vParameterList[2].mBValue);
		}else if(METHOD_SET_PARTICLE_COLOR.equals(method)){
			setParticleColor(vParameterList[0].mIAValue);
		}else if(METHOD_SET_PARTICLE_DURATION.equals(method)){
			// The float argument is truncated, so 1500.9 becomes 1500.
			setParticleDuration((int) vParameterList[0].mFValue);
		}else if(METHOD_START.equals(method)){
			start(vParameterList[0].mFValue, vParameterList[1].mFValue);
		}
		// Names handled above also reach super.dispatch, and its return value is what the script
		// receives.
		return super.dispatch(method, vParameterList);
	}
}
