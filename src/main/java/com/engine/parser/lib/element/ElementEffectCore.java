/*
 * Drives one scripted effect-core layer of a 3D theme. init binds the element to a script model by
 * name, adds an event listener for each handler the script defines, and then runs the script's own
 * init. Every script call uses the isolate id obtained in init, and arguments reach the script as
 * named parameters set just before each call. Each frame, prepare readies the collected scene
 * objects, then draw eases an alpha toward a target chosen from the fling mode state and calls the
 * script's drawCore while that alpha is above zero. init must run before draw, because draw
 * reaches the script engine that init stores.
 */
package com.engine.parser.lib.element;

import android.hardware.Sensor;
import android.opengl.GLES20;

import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.graphics.GraphicsCommander;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;
import com.engine.parser.lib.theme.EffectInfoManager;
import com.engine.parser.lib.widget.SceneObject;

import java.util.ArrayList;

import theme_engine.model.Theme3dModel;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;
import theme_engine.script.ScriptEngine;

public class ElementEffectCore implements IElement, IFunction {
	protected Theme3DProxy mTheme;
	private ArrayList<SceneObject> mSceneObjects;
	
	private ScriptEngine mScripEngine;
	private ThemeEvent.OnSensorChangedListener mSensorListener;
	private ThemeEvent.OnIconDragListener mIconDragListener;
	private String mModelName;
	/**
	 * Isolate id from newCommandEnvIsolate, passed to every addParameter and call this element
	 * makes.
	 */
	private int mIsolate;
	private static final String METHOD_DRAWCORE = "drawCore";
	
	/**
	 * Both alphas start at 1, so the core draws fully opaque until the fling mode state sets a
	 * target of 0.
	 */
	private float mCoreTargetAlpha = 1f;
	private float mCoreCurrentAlpha = 1f;
	private boolean isDepthTestMode = false;
    
	public ElementEffectCore(Theme3DProxy proxy) {
		this.mTheme = proxy;
		mSceneObjects = new ArrayList<SceneObject>();
	}
	
	public void init(final Theme3dModel model) {
    	mScripEngine = mTheme.getScriptEngine();
    	mIsolate = mScripEngine.newCommandEnvIsolate();
		mModelName = model.getName();
		// Registering under the model name lets script calls addressed to this model reach
		// dispatch.
		mScripEngine.getDispatch().regiestFunction(mModelName, this);
		
		// Each listener is created and added only when the script defines the matching handler.
		if (mScripEngine.hasFunction(mModelName, "onIconStartDrag")) {
			mIconDragListener = new ThemeEvent.OnIconDragListener() {
				@Override
				public void onIconStartDrag() {
					mScripEngine.call(mIsolate, mModelName, "onIconStartDrag");
				}		

				@Override
				public void onIconEndDrag() {
					mScripEngine.call(mIsolate, mModelName, "onIconEndDrag");
				}
				
			};
			mTheme.getEvent().addOnIconDragListener(mIconDragListener);
		}
		
		// 注册重力传感器
		if (mScripEngine.hasFunction(mModelName, "onSensorChanged")) {
			mSensorListener = new ThemeEvent.OnSensorChangedListener() {
				@Override
				public void onSensorChanged(float[] value) {
					// Null readings are dropped; a non-null gravity reading is read as x, y and z
					// from indices 0 to 2.
					if (value != null) {
						// Parameters are added before the call so the handler finds them under the
						// names "<handler>_<argument>".
						mScripEngine.addParameter(mIsolate, "onSensorChanged_sensorX", new ParameterObject(value[0]));
						mScripEngine.addParameter(mIsolate, "onSensorChanged_sensorY", new ParameterObject(value[1]));
						mScripEngine.addParameter(mIsolate, "onSensorChanged_sensorZ", new ParameterObject(value[2]));
						mScripEngine.call(mIsolate, mModelName, "onSensorChanged");
					}
				}
			};
			mTheme.getEvent().addOnSensorChangedListener(mSensorListener, Sensor.TYPE_GRAVITY);
		}
		
		// 注册矢量传感器
		if (mScripEngine.hasFunction(mModelName, "onRotationVectorSensorChanged")) {
			mSensorListener = new ThemeEvent.OnSensorChangedListener() {
				@Override
				public void onSensorChanged(float[] value) {
					if (value != null) {
						// The whole rotation-vector array goes to the script as a single
						// parameter.
						mScripEngine.addParameter(mIsolate, "onRotationVectorSensorChanged_value", new ParameterObject(value));
						mScripEngine.call(mIsolate, mModelName, "onRotationVectorSensorChanged");
					}
				}
			};
			mTheme.getEvent().addOnSensorChangedListener(mSensorListener, Sensor.TYPE_ROTATION_VECTOR);
		}

		// 注册监听桌面特效
		if (mScripEngine.hasFunction(mModelName, "onDesktopEffectStart")) {
			ThemeEvent.OnDesktopEffectListener desktopEffectListener = new ThemeEvent.OnDesktopEffectListener() {
				@Override
				public void onDesktopEffectStart() {
					mScripEngine.call(mIsolate, mModelName, "onDesktopEffectStart");
				}
				
				@Override
				public void onDesktopEffectEnd() {
					mScripEngine.call(mIsolate, mModelName, "onDesktopEffectEnd");
				}
			};
			mTheme.getEvent().addDesktopEffectListener(desktopEffectListener);
		}

		// 注册触摸屏触摸
		if (mScripEngine.hasFunction(mModelName, "onTouchMove")
				|| mScripEngine.hasFunction(mModelName, "onTouchDown")
				|| mScripEngine.hasFunction(mModelName, "onTouchUp")) {
			ThemeEvent.OnTouchListener touchListener = new ThemeEvent.OnTouchListener() {
				@Override
				public void onTouchDown(float x, float y) {
					mScripEngine.addParameter(mIsolate, "onTouchDown_x", new ParameterObject(x));
					mScripEngine.addParameter(mIsolate, "onTouchDown_y", new ParameterObject(y));
					mScripEngine.call(mIsolate, mModelName, "onTouchDown");
				}
				
				@Override
				public void onTouchMove(float x, float y) {
					mScripEngine.addParameter(mIsolate, "onTouchMove_x", new ParameterObject(x));
					mScripEngine.addParameter(mIsolate, "onTouchMove_y", new ParameterObject(y));
					mScripEngine.call(mIsolate, mModelName, "onTouchMove");
				}
				
				@Override
				public void onTouchUp(float x, float y) {
					mScripEngine.addParameter(mIsolate, "onTouchUp_x", new ParameterObject(x));
					mScripEngine.addParameter(mIsolate, "onTouchUp_y", new ParameterObject(y));
					mScripEngine.call(mIsolate, mModelName, "onTouchUp");
				}
			};
			mTheme.getEvent().addOnTouchListener(touchListener);
		}
		// The script's init runs last, after all listeners are registered.
		mScripEngine.call(mIsolate, mModelName, "init");
    }
	
	public void addObject(SceneObject object){
		mSceneObjects.add(object);
		// Once any added object uses depth testing, draw clears the depth buffer every frame; the
		// flag is never reset.
		if(object.depthTestEnabled())isDepthTestMode = true;
	}
	
	/**
	 * Scene objects are prepared in the order they were added.
	 */
	public final void prepare(GraphicsCommander commander) {
		// 初始化绘制
		for(int i=0; i< mSceneObjects.size(); i++){
			SceneObject object = mSceneObjects.get(i);
			object.prepare(commander);	
		}
	}
	
	public final void draw(int width, int height, float precent, float deformationPrecent, float [] matrix) {
		// The depth buffer is cleared before the script draws, so depth values from earlier
		// drawing do not hide this layer.
		if(isDepthTestMode)GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
		
		// Fling state 3 sets a target of 0 and state 0 a target of 1; any other state keeps the
		// previous target.
		if (EffectInfoManager.flingModeState() == 3) {
			mCoreTargetAlpha = 0f;
		} else if (EffectInfoManager.flingModeState() == 0) {
			mCoreTargetAlpha = 1f;
		}
		// Each frame closes 15% of the gap: fading from 1 to 0 gives 0.85, then 0.7225, and at
		// frame 29 the gap (about 0.009) drops below 0.01 and the alpha snaps to 0.
		mCoreCurrentAlpha += (mCoreTargetAlpha - mCoreCurrentAlpha) * 0.15f;
		if (Math.abs(mCoreCurrentAlpha - mCoreTargetAlpha) < 0.01) {
			mCoreCurrentAlpha = mCoreTargetAlpha;
		}
		// At zero alpha neither the matrix reset nor the script's drawCore runs.
		if (mCoreCurrentAlpha > 0.0f) {
			// The alpha is scaled to 0..255 for the matrix reset, so an alpha of 0.5 passes 127.5.
			if(matrix != null) MatrixStack.glResetMatrix(matrix, 0xff * mCoreCurrentAlpha);
			onDraw(width, height, mCoreCurrentAlpha);
		}
	}
	
	/**
	 * Width, height and the eased alpha are passed as parameters before drawCore is called.
	 */
	public void onDraw(int width, int height, float coreAlpha) {
		mScripEngine.addParameter(mIsolate, "drawCore_width", new ParameterObject(width));
		mScripEngine.addParameter(mIsolate, "drawCore_height", new ParameterObject(height));
		mScripEngine.addParameter(mIsolate, "drawCore_CoreCurrentAlpha", new ParameterObject(coreAlpha));
		mScripEngine.call(mIsolate, mModelName, METHOD_DRAWCORE);
	}
	
	@Override
    public void recycle(){
		for(int i=0; i< mSceneObjects.size(); i++){
			SceneObject object = mSceneObjects.get(i);
			object.recycle();
		}
    	mSceneObjects.clear();
    	mSceneObjects = null;
    }

	public void destory() {

	}
	
	/**
	 * No function names are answered here, so every script call routed to this element gets null.
	 */
	@Override
	public ParameterObject dispatch(String name, ParameterObject... mParameterList) {
		return null;
	}
}
