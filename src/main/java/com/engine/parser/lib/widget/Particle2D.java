/*
 * Particle2D wraps a ParticleSystem3DContainer as a textured scene object and passes each particle
 * setting on to that container. Settings arrive by two routes. parseObjectFromAttrs reads string
 * attributes named by the ATTR_ keys, converts each to an int, float, boolean, color or string,
 * applies it, and then calls initStyle. dispatch maps script method names from the METHOD_
 * constants onto the same setters, reading the first parameter's float, string or boolean field.
 * prepareTexture asks the container to set up its texture after the superclass has prepared its
 * own, and startEmitter fixes the start position at one point before it starts emission.
 */
package com.engine.parser.lib.widget;

import android.graphics.Color;

import com.cmcm.gl.engine.vos.Color4;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.widget.livewallpaper.particle.ParticleSystem3DContainer;

import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;

/**
 * The container is both the superclass's target and the typed field below, so the setters reach it
 * without casting each time.
 */
public class Particle2D extends TextureSceneObject{
	
	public static final String ATTR_TYPE = "type";
	
	/**
	 * Attribute keys that parseObjectFromAttrs looks up; each key it checks feeds one setter, and
	 * a key that is absent leaves the container's current value in place.
	 */
	public static final String ATTR_PARTICLE_ENDCOLOR = "particleEndColor";

	/**
	 * The maximum particle count and the generator interval are parsed with Integer.parseInt, so a
	 * value such as "10.0" throws a NumberFormatException rather than being rounded; the per-frame
	 * percentage is parsed as a float.
	 */
	public static final String ATTR_PARTICLE_MAX = "particlesMax";
	public static final String ATTR_GENERATOR_INTERVAL = "generatorInterval";
	public static final String ATTR_GENERATOR_PERCENTAGE_PERFRAME = "generatorPercentagePerFrame";

	/**
	 * The lifespan is parsed as an int, but its variance is parsed as a float.
	 */
	public static final String ATTR_PARTICLE_LIFE_SPAN = "particleLifespan";
	public static final String ATTR_PARTICLE_LIFE_VARIANCE = "particleLifeVariance";
	/**
	 * Each min/max pair is passed to the container as two separate values; this class does not
	 * check that min is at most max.
	 */
	public static final String ATTR_PARTICLE_STARTPOSITIONX_MIN = "particleStartPositionXMin";
	public static final String ATTR_PARTICLE_STARTPOSITIONX_MAX = "particleStartPositionXMax";
	public static final String ATTR_PARTICLE_STARTPOSITIONY_MIN = "particleStartPositionYMin";
	public static final String ATTR_PARTICLE_STARTPOSITIONY_MAX = "particleStartPositionYMax";
	public static final String ATTR_PARTICLE_STARTPOSITIONZ_MIN = "particleStartPositionZMin";
	public static final String ATTR_PARTICLE_STARTPOSITIONZ_MAX = "particleStartPositionZMax";
	public static final String ATTR_PARTICLE_STARTSPEEDX_MIN = "particleStartSpeedXMin";
	public static final String ATTR_PARTICLE_STARTSPEEDX_MAX = "particleStartSpeedXMax";
	public static final String ATTR_PARTICLE_STARTSPEEDY_MIN = "particleStartSpeedYMin";
	public static final String ATTR_PARTICLE_STARTSPEEDY_MAX = "particleStartSpeedYMax";
	public static final String ATTR_PARTICLE_STARTSPEEDZ_MIN = "particleStartSpeedZMin";
	public static final String ATTR_PARTICLE_STARTSPEEDZ_MAX = "particleStartSpeedZMax";
	public static final String ATTR_PARTICLE_STARTROTATION_MIN = "particleStartRotationMin";
	public static final String ATTR_PARTICLE_STARTROTATION_MAX = "particleStartRotationMax";
	/**
	 * Fade-in and fade-out times are parsed as ints.
	 */
	public static final String ATTR_PARTICLE_FADINGIN_ANIMATIONTIME = "particleFadingInAnimationTime";
	public static final String ATTR_PARTICLE_FADINGOUT_ANIMATIONTIME = "particleFadingOutAnimationTime";
	public static final String ATTR_PARTICLE_WIDTH = "particleWidth";
	public static final String ATTR_PARTICLE_WIDTH_VARIANCE = "particleWidthVariance";
	public static final String ATTR_PARTICLE_HEIGHT = "particleHeight";
	public static final String ATTR_PARTICLE_HEIGHT_VARIANCE = "particleHeightVariance";
	/**
	 * Boolean attributes go through Boolean.parseBoolean, so only "true" in any letter case gives
	 * true; "1", "yes" or a misspelling gives false without an error.
	 */
	public static final String ATTR_ISPARTICLE_SQUARESIZE= "isParticleSquareSize";
	public static final String ATTR_ISPARTICLE_CROSSFLIP= "isParticleCrossFlip";
	public static final String ATTR_PARTICLE_STARTSIZESCALE = "particleStartSizeScale";
	public static final String ATTR_PARTICLES_TARTSIZESCALE_VARIANCE ="particleStartSizeScaleVariance";
	public static final String ATTR_PARTICLE_ENDSIZESCALE = "particleEndSizeScale";
	public static final String ATTR_PARTICLE_ENDSIZESCALE_VARIANCE = "particleEndSizeScaleVariance";
	public static final String ATTR_PARTICLE_GRAVITYX = "particleGravityX";
	public static final String ATTR_PARTICLE_GRAVITYY = "particleGravityY";
	public static final String ATTR_PARTICLE_GRAVITYZ = "particleGravityZ";
	public static final String ATTR_PARTICLE_FLOATING_SPEEDX = "particleFloatingSpeedX";
	public static final String ATTR_PARTICLE_FLOATING_SPEEDX_VARIANCE = "particleFloatingSpeedXVariance";
	public static final String ATTR_PARTICLE_FLOATING_SPEEDY = "particleFloatingSpeedY";
	public static final String ATTR_PARTICLE_FLOATING_SPEEDY_VARIANCE = "particleFloatingSpeedYVariance";
	/**
	 * Color attributes are strings that parseObjectFromAttrs converts with Color.parseColor before
	 * wrapping them in a Color4.
	 */
	public static final String ATTR_PARTICLE_STARTCOLOR = "particleStartColor";
	
	/**
	 * The particle type is passed on as a raw string, and the emitter count is parsed as an int.
	 */
	public static final String ATTR_PARTICLE_TYPE = "particleType";
	public static final String ATTR_EMITTER_COUNT = "emitterCount";

	
	/**
	 * Script method names compared by dispatch; each one selects exactly one branch there.
	 */
	public static final String METHOD_SET_PARTICLE_ENDCOLOR="setParticleEndColor";
	
	/**
	 * Script parameters for integer settings arrive as floats in mFValue and are cast to int,
	 * which truncates toward zero: 7.9 becomes 7 and -2.5 becomes -2.
	 */
	public static final String METHOD_SET_PARTICLE_MAX="setMaxParticles";
	public static final String METHOD_SET_GENERATOR_INTERVAL="setGeneratorInterval";
	public static final String METHOD_SET_GENERATOR_PERCENTAGE_PERFRAME="setGeneratorPercentagePerFrame";
	
	public static final String METHOD_SET_PARTICLE_LIFE_SPAN="setParticleLifespan";
	public static final String METHOD_SET_PARTICLE_LIFE_VARIANCE="setParticleLifeVariance";
	public static final String METHOD_SET_PARTICLE_STARTPOSITIONX_MIN="setParticleStartPositionXMin";
	public static final String METHOD_SET_PARTICLE_STARTPOSITIONX_MAX="setParticleStartPositionXMax";
	public static final String METHOD_SET_PARTICLE_STARTPOSITIONY_MIN="setParticleStartPositionYMin";
	public static final String METHOD_SET_PARTICLE_STARTPOSITIONY_MAX = "setParticleStartPositionYMax";
	public static final String METHOD_SET_PARTICLE_STARTPOSITIONZ_MIN="setParticleStartPositionZMin";
	public static final String METHOD_SET_PARTICLE_STARTPOSITIONZ_MAX = "setParticleStartPositionZMax";
	public static final String METHOD_SET_PARTICLE_STARTSPEEDX_MIN="setParticleStartSpeedXMin";
	public static final String METHOD_SET_PARTICLE_STARTSPEEDX_MAX="setParticleStartSpeedXMax";
	public static final String METHOD_SET_PARTICLE_STARTSPEEDY_MIN="setParticleStartSpeedYMin";
	public static final String METHOD_SET_PARTICLE_STARTSPEEDY_MAX="setParticleStartSpeedYMax";
	public static final String METHOD_SET_PARTICLE_STARTSPEEDZ_MIN="setParticleStartSpeedZMin";
	public static final String METHOD_SET_PARTICLE_STARTSPEEDZ_MAX="setParticleStartSpeedZMax";
	public static final String METHOD_SET_PARTICLE_STARTROTATION_MIN="setParticleStartRotationMin";
	public static final String METHOD_SET_PARTICLE_STARTROTATION_MAX="setParticleStartRotationMax";
	public static final String METHOD_SET_PARTICLE_FADINGIN_ANIMATIONTIME="setParticleFadingInAnimationTime";
	public static final String METHOD_SET_PARTICLE_FADINGOUT_ANIMATIONTIME="setParticleFadingOutAnimationTime";
	public static final String METHOD_SET_PARTICLE_WIDTH="setParticleWidth";
	public static final String METHOD_SET_PARTICLE_WIDTH_VARIANCE="setParticleWidthVariance";
	public static final String METHOD_SET_PARTICLE_HEIGHT="setParticleHeight";
	public static final String METHOD_SET_PARTICLE_HEIGHT_VARIANCE="setParticleHeightVariance";
	/**
	 * The two boolean setters read mBValue from the script parameter rather than a float.
	 */
	public static final String METHOD_SET_ISPARTICLE_SQUARESIZE= "setIsParticleSquareSize";
	public static final String METHOD_SET_ISPARTICLE_CROSSFLIP = "setIsParticleCrossFlip";
	public static final String METHOD_SET_PARTICLE_STARTSIZESCALE = "setParticleStartSizeScale";
	public static final String METHOD_SET_PARTICLES_TARTSIZESCALE_VARIANCE = "setParticleStartSizeScaleVariance";
	public static final String METHOD_SET_PARTICLE_ENDSIZESCALE = "setParticleEndSizeScale";
	public static final String METHOD_SET_PARTICLE_ENDSIZESCALE_VARIANCE="setParticleEndSizeScaleVariance";
	public static final String METHOD_SET_PARTICLE_GRAVITYX ="setParticleGravityX";
	public static final String METHOD_SET_PARTICLE_GRAVITYY = "setParticleGravityY";
	public static final String METHOD_SET_PARTICLE_GRAVITYZ = "setParticleGravityZ";
	
	public static final String METHOD_SET_PARTICLE_FLOATING_SPEEDX = "setParticleFloatingSpeedX";
	public static final String METHOD_SET_PARTICLE_FLOATING_SPEEDX_VARIANCE ="setParticleFloatingSpeedXVariance";
	public static final String METHOD_SET_PARTICLE_FLOATING_SPEEDY = "setParticleFloatingSpeedY";
	public static final String METHOD_SET_PARTICLE_FLOATING_SPEEDY_VARIANCE = "setParticleFloatingSpeedYVariance";
	public static final String METHOD_SET_PARTICLE_STARTCOLOR = "setParticleStartColor";
	
	public static final String METHOD_SET_PARTICLE_TYPE="setParticleType";
	/**
	 * startEmitter is the only method name that takes two parameters: x first, then y.
	 */
	public static final String METHOD_START_EMITTER ="startEmitter";
	public static final String METHOD_SET_EMITTER_PARTICLE_COUNT="setEmitterParticleCount";
	
	
	/**
	 * Refers to the same object as mTarget; it is cast once in the constructor and never
	 * reassigned.
	 */
	private final ParticleSystem3DContainer mParticleSystem3DContainer;
	
	/**
	 * Builds the container from the given type and hands it to the superclass, then casts mTarget
	 * back to the container type; the cast assumes mTarget holds the container passed to super.
	 */
	public Particle2D(Theme3DProxy theme, String type){
        super(theme, new ParticleSystem3DContainer(type));
        mParticleSystem3DContainer=(ParticleSystem3DContainer)mTarget;
	}

	/**
	 * parseObjectFromAttrs calls this once, after all attributes have been applied; dispatch never
	 * calls it, so script setters change values without re-running it.
	 */
	public void initStyle(){
		mParticleSystem3DContainer.initStyle();
	}
	
	/**
	 * Takes an already built Color4; the string-to-color conversion happens in dispatch and
	 * parseObjectFromAttrs.
	 */
	public void setParticleEndColor(Color4 particleEndColor) {
		mParticleSystem3DContainer.setParticleEndColor(particleEndColor);
	}
	
	/**
	 * Takes an int; callers coming from scripts have already truncated a float.
	 */
	public void setMaxParticles(int maxParticles) {
		mParticleSystem3DContainer.setMaxParticles(maxParticles);
	}
	
	public void setGeneratorInterval(int generatorInterval) {
		mParticleSystem3DContainer.setGeneratorInterval(generatorInterval);
	}

	public void setGeneratorPercentagePerFrame(float generatorPercentagePerFrame) {
		mParticleSystem3DContainer.setGeneratorPercentagePerFrame(generatorPercentagePerFrame);
	}

	public void setParticleLifespan(int particleLifespan) {
		mParticleSystem3DContainer.setParticleLifespan(particleLifespan);
	}

	public void setParticleLifeVariance(float particleLifeVariance) {
		mParticleSystem3DContainer.setParticleLifeVariance(particleLifeVariance);
	}

	/**
	 * Position setters act on one bound at a time; startEmitter later overwrites both X bounds and
	 * both Y bounds.
	 */
	public void setParticleStartPositionXMin(float particleStartPositionXMin) {
		mParticleSystem3DContainer.setParticleStartPositionXMin(particleStartPositionXMin);
	}

	public void setParticleStartPositionXMax(float particleStartPositionXMax) {
		mParticleSystem3DContainer.setParticleStartPositionXMax(particleStartPositionXMax);
	}

	public void setParticleStartPositionYMin(float particleStartPositionYMin) {
		mParticleSystem3DContainer.setParticleStartPositionYMin(particleStartPositionYMin);
	}

	public void setParticleStartPositionYMax(float particleStartPositionYMax) {
		mParticleSystem3DContainer.setParticleStartPositionYMax(particleStartPositionYMax);
	}
	
	/**
	 * The Z bounds are left alone by startEmitter, so whatever was set here still applies after a
	 * script starts the emitter.
	 */
	public void setParticleStartPositionZMin(float particleStartPositionZMin) {
		mParticleSystem3DContainer.setParticleStartPositionZMin(particleStartPositionZMin);
	}

	public void setParticleStartPositionZMax(float particleStartPositionZMax) {
		mParticleSystem3DContainer.setParticleStartPositionZMax(particleStartPositionZMax);
	}

	public void setParticleStartSpeedXMin(float particleStartSpeedXMin) {
		mParticleSystem3DContainer.setParticleStartSpeedXMin(particleStartSpeedXMin);
	}

	public void setParticleStartSpeedXMax(float particleStartSpeedXMax) {
		mParticleSystem3DContainer.setParticleStartSpeedXMax(particleStartSpeedXMax);
	}

	public void setParticleStartSpeedYMin(float particleStartSpeedYMin) {
		mParticleSystem3DContainer.setParticleStartSpeedYMin(particleStartSpeedYMin);
	}

	public void setParticleStartSpeedYMax(float particleStartSpeedYMax) {
		mParticleSystem3DContainer.setParticleStartSpeedYMax(particleStartSpeedYMax);
	}
	
	public void setParticleStartSpeedZMin(float particleStartSpeedZMin) {
		mParticleSystem3DContainer.setParticleStartSpeedZMin(particleStartSpeedZMin);
	}

	public void setParticleStartSpeedZMax(float particleStartSpeedZMax) {
		mParticleSystem3DContainer.setParticleStartSpeedZMax(particleStartSpeedZMax);
	}
	
	public void setParticleStartRotationMin(float particleStartRotationMin) {
		mParticleSystem3DContainer.setParticleStartRotationMin(particleStartRotationMin);
	}

	public void setParticleStartRotationMax(float particleStartRotationMax) {
		mParticleSystem3DContainer.setParticleStartRotationMax(particleStartRotationMax);
	}

	/**
	 * Fade times are ints; the script path truncates, so 250.9 arrives here as 250.
	 */
	public void setParticleFadingInAnimationTime(int particleFadingInAnimationTime) {
		mParticleSystem3DContainer.setParticleFadingInAnimationTime(particleFadingInAnimationTime);
	}

	public void setParticleFadingOutAnimationTime(int particleFadingOutAnimationTime) {
		mParticleSystem3DContainer.setParticleFadingOutAnimationTime(particleFadingOutAnimationTime);
	}

	public void setParticleWidth(float particleWidth) {
		mParticleSystem3DContainer.setParticleWidth(particleWidth);
	}

	public void setParticleWidthVariance(float particleWidthVariance) {
		mParticleSystem3DContainer.setParticleWidthVariance(particleWidthVariance);
	}

	public void setParticleHeight(float particleHeight) {
		mParticleSystem3DContainer.setParticleHeight(particleHeight);
	}

	public void setParticleHeightVariance(float particleHeightVariance) {
		mParticleSystem3DContainer.setParticleHeightVariance(particleHeightVariance);
	}

	/**
	 * The two boolean flags are set independently of each other and of the width and height
	 * values.
	 */
	public void setIsParticleSquareSize(boolean isParticleSquareSize) {
		mParticleSystem3DContainer.setIsParticleSquareSize(isParticleSquareSize);
	}

	public void setIsParticleCrossFlip(boolean isParticleCrossFlip) {
		mParticleSystem3DContainer.setIsParticleCrossFlip(isParticleCrossFlip);
	}

	public void setParticleStartSizeScale(float particleStartSizeScale) {
		mParticleSystem3DContainer.setParticleStartSizeScale(particleStartSizeScale);
	}

	public void setParticleStartSizeScaleVariance(float particleStartSizeScaleVariance) {
		mParticleSystem3DContainer.setParticleStartSizeScaleVariance(particleStartSizeScaleVariance);
	}

	public void setParticleEndSizeScale(float particleEndSizeScale) {
		mParticleSystem3DContainer.setParticleEndSizeScale(particleEndSizeScale);
	}

	public void setParticleEndSizeScaleVariance(float particleEndSizeScaleVariance) {
		mParticleSystem3DContainer.setParticleEndSizeScaleVariance(particleEndSizeScaleVariance);
	}

	public void setParticleGravityX(float particleGravityX) {
		mParticleSystem3DContainer.setParticleGravityX(particleGravityX);
	}

	public void setParticleGravityY(float particleGravityY) {
		mParticleSystem3DContainer.setParticleGravityY(particleGravityY);
	}

	public void setParticleGravityZ(float particleGravityZ) {
		mParticleSystem3DContainer.setParticleGravityZ(particleGravityZ);
	}
	
	public void setParticleFloatingSpeedX(float particleFloatingSpeedX) {
		mParticleSystem3DContainer.setParticleFloatingSpeedX(particleFloatingSpeedX);
	}

	public void setParticleFloatingSpeedXVariance(float particleFloatingSpeedXVariance) {
		mParticleSystem3DContainer.setParticleFloatingSpeedXVariance(particleFloatingSpeedXVariance);
	}
	
	public void setParticleFloatingSpeedY(float particleFloatingSpeedY) {
		mParticleSystem3DContainer.setParticleFloatingSpeedY(particleFloatingSpeedY);
	}

	public void setParticleFloatingSpeedYVariance(float particleFloatingSpeedYVariance) {
		mParticleSystem3DContainer.setParticleFloatingSpeedYVariance(particleFloatingSpeedYVariance);
	}
	
	public void setParticleStartColor(Color4 particleStartColor) {
		mParticleSystem3DContainer.setParticleStartColor(particleStartColor);
	}
	
	/**
	 * The string is passed to the container unchanged; this class does not validate it.
	 */
	public void setParticleType(String particleType) {
		mParticleSystem3DContainer.setParticleType(particleType);
	}
	
	/**
	 * Both the emitterCount attribute and the script method end up here with an int.
	 */
	public void setEmitterParticleCount(int count) {
		mParticleSystem3DContainer.setEmitterParticleCount(count);
	}
	
	// Pins the start position to the given point, then starts emitting.
	public void startEmitter(float minX, float minY) {
		// Min and max receive the same value, so the X and Y ranges each shrink to a single point:
		// startEmitter(120, 40) sets X to [120,120] and Y to [40,40]. These setters run before the
		// container's startEmitter so that call sees the fixed point. The range stays fixed
		// afterwards until a setter changes it.
		mParticleSystem3DContainer.setParticleStartPositionXMin(minX);
		mParticleSystem3DContainer.setParticleStartPositionXMax(minX);
		mParticleSystem3DContainer.setParticleStartPositionYMin(minY);
		mParticleSystem3DContainer.setParticleStartPositionYMax(minY);
		mParticleSystem3DContainer.startEmitter();
	}
	
	/**
	 * Only delegates to the superclass; it adds no drawing of its own.
	 */
	@Override
	public void dispatchDraw() {
		super.dispatchDraw();
	}
	
	/**
	 * Compares method against each METHOD_ name in turn, and only the first match runs. Whether or
	 * not a branch matched, the call then always goes on to super.dispatch with the same
	 * arguments, and that result is returned, so the superclass also sees every particle method.
	 * Every branch reads parameterObjects[0] without checking the length, so a call with no
	 * parameters throws ArrayIndexOutOfBoundsException; startEmitter also needs a second
	 * parameter.
	 */
	@Override
	public ParameterObject dispatch(String method, ParameterObject... parameterObjects) {
		if (METHOD_SET_PARTICLE_ENDCOLOR.equals(method)) {
			// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
			// IllegalArgumentException for a string it cannot read; with "#80FF0000" the alpha is
			// 0x80.
			String value = parameterObjects[0].mSValue;
			setParticleEndColor(new Color4(Color.parseColor(value)));
		}else if (METHOD_SET_PARTICLE_MAX.equals(method)) {
			// The cast truncates: a script value of 300.7 sets the maximum to 300.
			float value = parameterObjects[0].mFValue;
			setMaxParticles((int)value);
		}else if (METHOD_SET_GENERATOR_INTERVAL.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setGeneratorInterval((int)value);
		}else if (METHOD_SET_GENERATOR_PERCENTAGE_PERFRAME.equals(method)) {
			// The percentage per frame stays a float, unlike the interval above it, which is
			// truncated.
			float value = parameterObjects[0].mFValue;
			setGeneratorPercentagePerFrame(value);
		}else if (METHOD_SET_PARTICLE_LIFE_SPAN.equals(method)) {
			float value = parameterObjects[0].mFValue;
			// The lifespan is truncated to an int, but the life variance in the next branch keeps
			// its fraction.
			setParticleLifespan((int)value);
		}else if (METHOD_SET_PARTICLE_LIFE_VARIANCE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleLifeVariance(value);
		}else if (METHOD_SET_PARTICLE_STARTPOSITIONX_MIN.equals(method)) {
			// Each position, speed and rotation bound is passed through as a float, with no
			// clamping.
			float value = parameterObjects[0].mFValue;
			setParticleStartPositionXMin(value);
		}else if (METHOD_SET_PARTICLE_STARTPOSITIONX_MAX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartPositionXMax(value);
		}else if (METHOD_SET_PARTICLE_STARTPOSITIONY_MIN.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartPositionYMin(value);
		}else if (METHOD_SET_PARTICLE_STARTPOSITIONY_MAX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartPositionYMax(value);
		}else if (METHOD_SET_PARTICLE_STARTPOSITIONZ_MIN.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartPositionZMin(value);
		}else if (METHOD_SET_PARTICLE_STARTPOSITIONZ_MAX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartPositionZMax(value);
		}else if (METHOD_SET_PARTICLE_STARTSPEEDX_MIN.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSpeedXMin(value);
		}else if (METHOD_SET_PARTICLE_STARTSPEEDX_MAX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSpeedXMax(value);
		}else if (METHOD_SET_PARTICLE_STARTSPEEDY_MIN.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSpeedYMin(value);
		}else if (METHOD_SET_PARTICLE_STARTSPEEDY_MAX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSpeedYMax(value);
		}else if (METHOD_SET_PARTICLE_STARTSPEEDZ_MIN.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSpeedZMin(value);
		}else if (METHOD_SET_PARTICLE_STARTSPEEDZ_MAX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSpeedZMax(value);
		}else if (METHOD_SET_PARTICLE_STARTROTATION_MIN.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartRotationMin(value);
		}else if (METHOD_SET_PARTICLE_STARTROTATION_MAX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartRotationMax(value);
		}else if (METHOD_SET_PARTICLE_FADINGIN_ANIMATIONTIME.equals(method)) {
			float value = parameterObjects[0].mFValue;
			// Both fade times are truncated with the same cast as the counts.
			setParticleFadingInAnimationTime((int)value);
		}else if (METHOD_SET_PARTICLE_FADINGOUT_ANIMATIONTIME.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleFadingOutAnimationTime((int)value);
		}else if (METHOD_SET_PARTICLE_WIDTH.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleWidth(value);
		}else if (METHOD_SET_PARTICLE_WIDTH_VARIANCE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleWidthVariance(value);
		}else if (METHOD_SET_PARTICLE_HEIGHT.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleHeight(value);
		}else if (METHOD_SET_PARTICLE_HEIGHT_VARIANCE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleHeightVariance(value);
		}else if (METHOD_SET_ISPARTICLE_SQUARESIZE.equals(method)) {
			// Boolean settings read mBValue; their float field is ignored.
			boolean value = parameterObjects[0].mBValue;
			setIsParticleSquareSize(value);
		}else if (METHOD_SET_ISPARTICLE_CROSSFLIP.equals(method)) {
			boolean value = parameterObjects[0].mBValue;
			setIsParticleCrossFlip(value);
		}else if (METHOD_SET_PARTICLE_STARTSIZESCALE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSizeScale(value);
		}else if (METHOD_SET_PARTICLES_TARTSIZESCALE_VARIANCE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleStartSizeScaleVariance(value);
		}else if (METHOD_SET_PARTICLE_ENDSIZESCALE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleEndSizeScale(value);
		}else if (METHOD_SET_PARTICLE_ENDSIZESCALE_VARIANCE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleEndSizeScaleVariance(value);
		}else if (METHOD_SET_PARTICLE_GRAVITYX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleGravityX(value);
		}else if (METHOD_SET_PARTICLE_GRAVITYY.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleGravityY(value);
		}else if (METHOD_SET_PARTICLE_GRAVITYZ.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleGravityZ(value);
		}else if (METHOD_SET_PARTICLE_FLOATING_SPEEDX.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleFloatingSpeedX(value);
		}else if (METHOD_SET_PARTICLE_FLOATING_SPEEDX_VARIANCE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleFloatingSpeedXVariance(value);
		}else if (METHOD_SET_PARTICLE_FLOATING_SPEEDY.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleFloatingSpeedY(value);
		}else if (METHOD_SET_PARTICLE_FLOATING_SPEEDY_VARIANCE.equals(method)) {
			float value = parameterObjects[0].mFValue;
			setParticleFloatingSpeedYVariance(value);
		}else if (METHOD_SET_PARTICLE_STARTCOLOR.equals(method)) {
			// The start color is converted in the same way as the end color, and the same parse
			// error applies.
			String value = parameterObjects[0].mSValue;
			setParticleStartColor(new Color4(Color.parseColor(value)));
		}else if (METHOD_SET_PARTICLE_TYPE.equals(method)) {
			// The string is passed on as is; a missing string value reaches setParticleType
			// unchanged.
			String value = parameterObjects[0].mSValue;
			setParticleType(value);
		}else if (METHOD_START_EMITTER.equals(method)) {
			// Index 0 supplies x and index 1 supplies y, matching the order of the startEmitter
			// parameters.
			float minX = parameterObjects[0].mFValue;
			float minY = parameterObjects[1].mFValue;
			startEmitter(minX,minY);
		}else if (METHOD_SET_EMITTER_PARTICLE_COUNT.equals(method)) {
			// The count arrives as a float and is truncated, so 4.99 sets 4.
			float count = parameterObjects[0].mFValue;
			setEmitterParticleCount((int)count);
		}
		// Runs for both matched and unmatched names; an unmatched name is handled only here.
		return super.dispatch(method, parameterObjects);
	}
	
	/**
	 * The superclass prepares its texture first, and only then does the container set up its own.
	 */
	@Override
	public void prepareTexture() {
		super.prepareTexture();
		mParticleSystem3DContainer.initTexture();
	}
	
	/**
	 * Returns the given object unchanged, without calling initStyle, when either argument is null.
	 * Otherwise it applies the superclass attributes, then each particle attribute that is
	 * present, in the order of the blocks below, and finally calls initStyle. A parse failure
	 * throws out partway through: setters already run stay applied, and initStyle is not reached.
	 */
	public static Particle2D parseObjectFromAttrs(Map<String, String> attrs, Particle2D object) {
		if (object == null || attrs == null) {
			return object;
		}
		// Shared TextureSceneObject attributes are applied before any particle-specific ones.
		TextureSceneObject.parseObjectFromAttrs(attrs, object);
		
		// containsKey is true even for a key mapped to null; a null color string then reaches
		// Color.parseColor.
		if (attrs.containsKey(ATTR_PARTICLE_ENDCOLOR)) {
			String value = attrs.get(ATTR_PARTICLE_ENDCOLOR);
			object.setParticleEndColor(new Color4(Color.parseColor(value)));
		}
		if (attrs.containsKey(ATTR_PARTICLE_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_MAX);
			// Integer.parseInt throws NumberFormatException for null, an empty string, or a
			// decimal such as "64.0".
			object.setMaxParticles(Integer.parseInt(value));
		}
		if (attrs.containsKey(ATTR_GENERATOR_INTERVAL)) {
			String value = attrs.get(ATTR_GENERATOR_INTERVAL);
			object.setGeneratorInterval(Integer.parseInt(value));
		}
		if (attrs.containsKey(ATTR_GENERATOR_PERCENTAGE_PERFRAME)) {
			String value = attrs.get(ATTR_GENERATOR_PERCENTAGE_PERFRAME);
			// Float.parseFloat accepts forms such as "0.5" or "1e-2"; it throws
			// NullPointerException for null and NumberFormatException for text it cannot parse.
			object.setGeneratorPercentagePerFrame(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_LIFE_SPAN)) {
			String value = attrs.get(ATTR_PARTICLE_LIFE_SPAN);
			object.setParticleLifespan(Integer.parseInt(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_LIFE_VARIANCE)) {
			String value = attrs.get(ATTR_PARTICLE_LIFE_VARIANCE);
			object.setParticleLifeVariance(Float.parseFloat(value));
		}
		// Each start-position bound is read on its own; giving only XMin leaves XMax at its prior
		// value.
		if (attrs.containsKey(ATTR_PARTICLE_STARTPOSITIONX_MIN)) {
			String value = attrs.get(ATTR_PARTICLE_STARTPOSITIONX_MIN);
			object.setParticleStartPositionXMin(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTPOSITIONX_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_STARTPOSITIONX_MAX);
			object.setParticleStartPositionXMax(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTPOSITIONY_MIN)) {
			String value = attrs.get(ATTR_PARTICLE_STARTPOSITIONY_MIN);
			object.setParticleStartPositionYMin(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTPOSITIONY_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_STARTPOSITIONY_MAX);
			object.setParticleStartPositionYMax(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTPOSITIONZ_MIN)) {
			String value = attrs.get(ATTR_PARTICLE_STARTPOSITIONZ_MIN);
			object.setParticleStartPositionZMin(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTPOSITIONZ_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_STARTPOSITIONZ_MAX);
			object.setParticleStartPositionZMax(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTSPEEDX_MIN)) {
			String value = attrs.get(ATTR_PARTICLE_STARTSPEEDX_MIN);
			object.setParticleStartSpeedXMin(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTSPEEDX_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_STARTSPEEDX_MAX);
			object.setParticleStartSpeedXMax(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTSPEEDY_MIN)) {
			String value = attrs.get(ATTR_PARTICLE_STARTSPEEDY_MIN);
			object.setParticleStartSpeedYMin(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTSPEEDY_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_STARTSPEEDY_MAX);
			object.setParticleStartSpeedYMax(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTSPEEDZ_MIN)) {
			String value = attrs.get(ATTR_PARTICLE_STARTSPEEDZ_MIN);
			object.setParticleStartSpeedZMin(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTSPEEDZ_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_STARTSPEEDZ_MAX);
			object.setParticleStartSpeedZMax(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTROTATION_MIN)) {
			String value = attrs.get(ATTR_PARTICLE_STARTROTATION_MIN);
			object.setParticleStartRotationMin(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTROTATION_MAX)) {
			String value = attrs.get(ATTR_PARTICLE_STARTROTATION_MAX);
			object.setParticleStartRotationMax(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_FADINGIN_ANIMATIONTIME)) {
			String value = attrs.get(ATTR_PARTICLE_FADINGIN_ANIMATIONTIME);
			// Fade times use Integer.parseInt here, while the script path truncates floats, so
			// "250.5" fails here but works through dispatch.
			object.setParticleFadingInAnimationTime(Integer.parseInt(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_FADINGOUT_ANIMATIONTIME)) {
			String value = attrs.get(ATTR_PARTICLE_FADINGOUT_ANIMATIONTIME);
			object.setParticleFadingOutAnimationTime(Integer.parseInt(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_WIDTH)) {
			String value = attrs.get(ATTR_PARTICLE_WIDTH);
			object.setParticleWidth(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_WIDTH_VARIANCE)) {
			String value = attrs.get(ATTR_PARTICLE_WIDTH_VARIANCE);
			object.setParticleWidthVariance(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_HEIGHT)) {
			String value = attrs.get(ATTR_PARTICLE_HEIGHT);
			object.setParticleHeight(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_HEIGHT_VARIANCE)) {
			String value = attrs.get(ATTR_PARTICLE_HEIGHT_VARIANCE);
			object.setParticleHeightVariance(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_ISPARTICLE_SQUARESIZE)) {
			String value = attrs.get(ATTR_ISPARTICLE_SQUARESIZE);
			// Boolean.parseBoolean never throws: null or any text other than "true" in any case
			// becomes false.
			object.setIsParticleSquareSize(Boolean.parseBoolean(value));
		}
		if (attrs.containsKey(ATTR_ISPARTICLE_CROSSFLIP)) {
			String value = attrs.get(ATTR_ISPARTICLE_CROSSFLIP);
			object.setIsParticleCrossFlip(Boolean.parseBoolean(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTSIZESCALE)) {
			String value = attrs.get(ATTR_PARTICLE_STARTSIZESCALE);
			object.setParticleStartSizeScale(Float.parseFloat(value));
		}
		// Pairs with ATTR_PARTICLE_STARTSIZESCALE; its key string is
		// particleStartSizeScaleVariance.
		if (attrs.containsKey(ATTR_PARTICLES_TARTSIZESCALE_VARIANCE)) {
			String value = attrs.get(ATTR_PARTICLES_TARTSIZESCALE_VARIANCE);
			object.setParticleStartSizeScaleVariance(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_ENDSIZESCALE)) {
			String value = attrs.get(ATTR_PARTICLE_ENDSIZESCALE);
			object.setParticleEndSizeScale(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_ENDSIZESCALE_VARIANCE)) {
			String value = attrs.get(ATTR_PARTICLE_ENDSIZESCALE_VARIANCE);
			object.setParticleEndSizeScaleVariance(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_GRAVITYX)) {
			String value = attrs.get(ATTR_PARTICLE_GRAVITYX);
			object.setParticleGravityX(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_GRAVITYY)) {
			String value = attrs.get(ATTR_PARTICLE_GRAVITYY);
			object.setParticleGravityY(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_GRAVITYZ)) {
			String value = attrs.get(ATTR_PARTICLE_GRAVITYZ);
			object.setParticleGravityZ(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_FLOATING_SPEEDX)) {
			String value = attrs.get(ATTR_PARTICLE_FLOATING_SPEEDX);
			object.setParticleFloatingSpeedX(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_FLOATING_SPEEDX_VARIANCE)) {
			String value = attrs.get(ATTR_PARTICLE_FLOATING_SPEEDX_VARIANCE);
			object.setParticleFloatingSpeedXVariance(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_FLOATING_SPEEDY)) {
			String value = attrs.get(ATTR_PARTICLE_FLOATING_SPEEDY);
			object.setParticleFloatingSpeedY(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_FLOATING_SPEEDY_VARIANCE)) {
			String value = attrs.get(ATTR_PARTICLE_FLOATING_SPEEDY_VARIANCE);
			object.setParticleFloatingSpeedYVariance(Float.parseFloat(value));
		}
		if (attrs.containsKey(ATTR_PARTICLE_STARTCOLOR)) {
			String value = attrs.get(ATTR_PARTICLE_STARTCOLOR);
			// The start color is parsed with the same Color.parseColor call as the end color.
			object.setParticleStartColor(new Color4(Color.parseColor(value)));
		}
		if (attrs.containsKey(ATTR_PARTICLE_TYPE)) {
			String value = attrs.get(ATTR_PARTICLE_TYPE);
			// The particle type is copied straight through with no conversion.
			object.setParticleType(value);
		}
		if (attrs.containsKey(ATTR_EMITTER_COUNT)) {
			String value = attrs.get(ATTR_EMITTER_COUNT);
			// The emitter count is parsed as an int, so "3" works and "3.0" throws.
			object.setEmitterParticleCount(Integer.parseInt(value));
		}
		
		// Runs only after every present attribute has been applied, so initStyle sees the complete
		// configuration from this map.
		object.initStyle();
		return object;
	}
	
}
