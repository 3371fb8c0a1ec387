/*
 * Wraps an engine 3D container so that theme attributes and a per-object script can drive it.
 * parseObjectFromAttrs copies position, rotation, scale, alpha, depth test, face type and shader
 * settings onto the target. init registers the object with the theme's script engine under its
 * name, runs the script's init in a new isolate, and installs hooks for whichever callbacks the
 * script defines. Scripts then read and change the target through dispatch, which maps function
 * names to the property accessors. dispatchDraw runs the start hooks, then either the script's
 * onDraw or draw, which hands the target to the engine.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.shader.program.AdvanceShader;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.graphics.GraphicsCommander;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;

import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;
import theme_engine.script.ScriptEngine;

public class SceneObject implements IFunction {
	private static final String TAG = "SceneObject";
	/**
	 * When set, this replaces draw() inside dispatchDraw, so the target is rendered only if the
	 * callback itself draws; a script can do that by calling "draw".
	 */
	public abstract static class CustomDrawCallback {
		public abstract void onDraw();
	}
	/**
	 * Runs in dispatchDraw after this class's onDrawStart hook and before the drawing step; it
	 * does not replace drawing.
	 */
	public abstract static class OnDrawListener {
		public abstract void onDrawStart();
	}
	protected String mModelName;
	protected CustomDrawCallback mCustomDrawCallback;
	protected OnDrawListener mListenerDraw;
	/**
	 * Nearly every accessor delegates to this container, so it must be set by the two-argument
	 * constructor or setTarget before they are used. It is null again after recycle.
	 */
	protected Object3dContainer mTarget;
	protected Group mParent;
	/**
	 * The scale actually pushed to the target: mScaleValue times the unit most recently passed to
	 * setScaleUnit.
	 */
	protected float mScale = 1.0f;
	/**
	 * The requested scale from setScale, kept so that a later unit change is applied to it again.
	 */
	private float mScaleValue = 1f;
	protected boolean mVisible = true;
	public final static String SCENEOBJECT_ATTR_NAME = "name";
    public final static String SCENEOBJECT_ATTR_TEXTURE = "texture";
    public final static String SCENEOBJECT_ATTR_SCALE = "scale";
    public final static String SCENEOBJECT_ATTR_ALPHA = "alpha";
    public final static String SCENEOBJECT_ATTR_ROTATIONX = "rotationx";
    public final static String SCENEOBJECT_ATTR_ROTATIONY = "rotationy";
    public final static String SCENEOBJECT_ATTR_DEPTHTESTENABLED = "depthTestEnabled";
    public final static String SCENEOBJECT_ATTR_X = "x";
    public final static String SCENEOBJECT_ATTR_Y = "y";
    public final static String SCENEOBJECT_ATTR_Z = "z";
    public final static String SCENEOBJECT_ATTR_FACETYPE = "facetype";
    public final static String SCENEOBJECT_ATTR_SHADER_V = "shader_v";
    public final static String SCENEOBJECT_ATTR_SHADER_F = "shader_f";


    protected Theme3DProxy mTheme;
    protected ScriptEngine mEngine;
    /**
     * The script environment created by init; it stays 0 until then and is passed to every script
     * call made from the hooks.
     */
    protected int mIsolate = 0;

	public SceneObject(Theme3DProxy theme) {
		mTheme = theme;
	}
	public SceneObject(Theme3DProxy theme, Object3dContainer target) {
		mTheme = theme;
		setTarget(target);
	}
	public void setTarget(Object3dContainer target) {
		mTarget = target;
	}
	public Object3dContainer getTarget() {
		return mTarget;
	}
	public SceneObject parent() {
		return mParent;
	}
	public void parent(Group parent) {
		mParent = parent;
	}
	/**
	 * An invisible object skips everything, including the listener and onDrawEnd. Otherwise the
	 * order is: subclass onDrawStart, listener, then either the custom callback or draw, then
	 * onDrawEnd.
	 */
	public void dispatchDraw() {
		if (mVisible) {
			onDrawStart();
			if (mListenerDraw != null) {
				mListenerDraw.onDrawStart();
			}
			if (mCustomDrawCallback != null)
				mCustomDrawCallback.onDraw();
			else {
				draw();
			}
			onDrawEnd();
		}
	}
	/**
	 * A target with alpha exactly 0 is not drawn at all; any nonzero alpha, however small, still
	 * goes to the engine.
	 */
	public void draw() {
		if (mTarget.alpha() != 0)
			mTarget.dispatchDraw();
	}
	public void prepare(GraphicsCommander commander) {
		mTarget.prepare(commander);
	}
	public Number3d rotation() {
		return mTarget.rotation();
	}
	public Number3d position() {
		return mTarget.position();
	}
	public Number3d scale() {
		return mTarget.scale();
	}
	public float alpha() {
		return mTarget.alpha();
	}
	public void alpha(float value) {
		mTarget.alpha(value);
	}
	public void setRenderFaceType(int renderFaceType) {
		mTarget.setRenderFaceType(renderFaceType);
	}
	public void setScale(float scale) {
		setScale(scale, 1);
	}
	/**
	 * Example: setScale(2, 0.5) stores 2 and applies 2 * 0.5 = 1 to the target; the one-argument
	 * form uses unit 1.
	 */
	public void setScale(float scale, float unit) {
		mScaleValue = scale;
		setScaleUnit(unit);
	}
	/**
	 * Recomputes from the stored requested scale rather than the current product, so units do not
	 * compound: after setScale(2), setScaleUnit(0.5) gives 1 and a following setScaleUnit(3) gives
	 * 6.
	 */
	public void setScaleUnit(float scaleUnitValue) {
		mScale = mScaleValue * scaleUnitValue;
		mTarget.setScaleUnit(mScale);
	}
	public boolean visible() {
		return mVisible;
	}
	/**
	 * Only dispatchDraw reads this flag; the target's alpha is untouched, so a direct draw() call
	 * still renders a hidden object.
	 */
	public void visible(Boolean visible) {
		if(visible == mVisible)
			return;
		mVisible = visible;	
	}
	public void setLightPosition(float x, float y, float z) {
		mTarget.setLightPosition(x, y, z);
	}
	public void depthTestEnabled(boolean depth) {
		mTarget.depthTestEnabled(depth);
	}
	public boolean depthTestEnabled() {
		return mTarget.depthTestEnabled();
	}
	public static final String METHOD_SET_POSITION_X = "setX";
	public static final String METHOD_SET_POSITION_Y = "setY";
	public static final String METHOD_SET_POSITION_Z = "setZ";

	public static final String METHOD_SET_ROTATION_X = "setRotationX";
	public static final String METHOD_SET_ROTATION_Y = "setRotationY";
	public static final String METHOD_SET_ROTATION_Z = "setRotationZ";
	public static final String METHOD_SET_SCALE = "setScale";
	public static final String METHOD_SET_SCALE_X = "setScaleX";
	public static final String METHOD_SET_SCALE_Y = "setScaleY";
	public static final String METHOD_SET_SCALE_Z = "setScaleZ";
	public static final String METHOD_SET_SCALE_ALL = "setScaleAll";
	public static final String METHOD_SET_ALPHA = "setAlpha";
	public static final String METHOD_SET_VISIBLE = "setVisible";
	public static final String METHOD_SET_SCALEUNIT = "setScaleUnit";
	public static final String METHOD_SET_DEPTH_TEST_ENABLED = "setDepthTestEnabled";
	public static final String METHOD_SET_SECOND_RESNAME = "setSecondResName";
	public static final String METHOD_SET_RENDERFACETYPE = "setRenderFaceType";
	public static final String METHOD_SET_LIGHTPOSITION = "setLightPosition";

	public static final String METHOD_GET_POSITION_X = "getX";
	public static final String METHOD_GET_POSITION_Y = "getY";
	public static final String METHOD_GET_POSITION_Z = "getZ";
	
	public static final String METHOD_GET_ROTATION_X = "getRotationX";
	public static final String METHOD_GET_ROTATION_Y = "getRotationY";
	public static final String METHOD_GET_ROTATION_Z = "getRotationZ";
	
	public static final String METHOD_GET_SCALE_X = "getScaleX";
	public static final String METHOD_GET_SCALE_Y = "getScaleY";
	public static final String METHOD_GET_SCALE_Z = "getScaleZ";
	
	public static final String METHOD_GET_ALPHA = "getAlpha";
	public static final String METHOD_GET_VISIBLE = "getVisible";
	public static final String METHOD_DISPATCH_DRAW = "dispatchDraw";
	public static final String METHOD_DRAW = "draw";	
	
	/**
	 * Empty hook for subclasses, called in dispatchDraw before the listener and only when the
	 * object is visible.
	 */
	public void onDrawStart() {
	}
	
	/**
	 * Empty hook for subclasses, called last in dispatchDraw, after drawing.
	 */
	public void onDrawEnd() {
	}
	
	
	public void setOnDrawListener(OnDrawListener listener) {
		mListenerDraw = listener;
	}
	
	public void setCustomDrawCallback(CustomDrawCallback cb) {
		mCustomDrawCallback = cb;
	}
	
	public void setShaderString(String vertexShader, String fragmentShader) {
		mTarget.setCustomShader(new AdvanceShader(vertexShader, fragmentShader));
	}
	
	/**
	 * Loads both shader sources as text from resources through the engine's context and sets them
	 * on the target as one AdvanceShader.
	 */
	public void setShader(int vertexResId, int fragmentResId) {
		String vertex = ShaderUtils.loadText(Engine.getInstance().getContext(),
				vertexResId);
		String fragment = ShaderUtils.loadText(
				Engine.getInstance().getContext(), fragmentResId);
		mTarget.setCustomShader(new AdvanceShader(vertex, fragment));
	}
	
	/**
	 * Shader names resolve to source text through the theme, then go through setShaderString.
	 */
	public void setShader(String vertexResName, String fragmentResName) {
		setShaderString(mTheme.getShader(vertexResName), mTheme.getShader(fragmentResName));
	}

	/**
	 * Destroys and drops the target, so property accessors and draw must not be used afterwards. A
	 * second call skips the destroy because the target is checked for null.
	 */
	public void recycle() {
		if (mTarget != null) {
			mTarget.destroy();
			mTarget = null;
		}
		mListenerDraw = null;
	}
	/**
	 * Requires the theme to supply a script engine. The object is registered under name before the
	 * isolate is created and the script's init runs, so it is already reachable by that name
	 * during init. Hooks are attached only for callbacks the script defines, and each one forwards
	 * into the same isolate.
	 */
	public void init(String name) {
		//create engine isolate
		mEngine = mTheme.getScriptEngine();
		mModelName = name;
		mEngine.getDispatch().regiestFunction(name, this);
		mIsolate = mEngine.newCommandEnvIsolate();
		mEngine.call(mIsolate, mModelName, "init");
		if(mEngine.hasFunction(mModelName, "onDrawStart")){
			setOnDrawListener(new OnDrawListener() {
				@Override
				public void onDrawStart() {
					mEngine.call(mIsolate, mModelName, "onDrawStart");
				}
			});
		}
		
		// Only onIconStartDrag is checked; once it is present, both drag start and drag end are
		// forwarded to the script.
		if(mEngine.hasFunction(mModelName, "onIconStartDrag")){
			mTheme.getEvent().addOnIconDragListener(new ThemeEvent.OnIconDragListener() {
				@Override
				public void onIconStartDrag() {
					mEngine.call(mIsolate, mModelName, "onIconStartDrag");
				}
				@Override
				public void onIconEndDrag() {
					mEngine.call(mIsolate, mModelName, "onIconEndDrag");
				}
			});
		}
		
		// Only onDesktopEffectStart is checked; once it is present, both effect start and effect
		// end are forwarded.
		if(mEngine.hasFunction(mModelName, "onDesktopEffectStart")){
			mTheme.getEvent().addDesktopEffectListener(new ThemeEvent.OnDesktopEffectListener() {
				@Override
				public void onDesktopEffectStart() {
					mEngine.call(mIsolate, mModelName, "onDesktopEffectStart");
				}
				@Override
				public void onDesktopEffectEnd() {
					mEngine.call(mIsolate, mModelName, "onDesktopEffectEnd");
				}
				
			});
		}
		
		// A script onDraw takes over drawing: dispatchDraw calls it instead of draw(), so the
		// script must call draw itself for the target to render.
		if(mEngine.hasFunction(mModelName, "onDraw")){
			setCustomDrawCallback(new CustomDrawCallback() {
				@Override
				public void onDraw() {
					mEngine.call(mIsolate, mModelName, "onDraw");
				}
			});
		}
		
	}
	/**
	 * Maps a script function name to an accessor. Setters read params by position with no count
	 * check: one value for most, three for setScaleAll and setLightPosition. Getters wrap the
	 * value in a ParameterObject; setters, draw calls and unknown names all return null.
	 */
	@Override
	public ParameterObject dispatch(String functionName,
			ParameterObject... params) {
		if (METHOD_SET_POSITION_X.equals(functionName)) {
			position().x = params[0].mFValue;
		} else if (METHOD_SET_POSITION_Y.equals(functionName)) {
			position().y =  params[0].mFValue;
		} else if (METHOD_SET_POSITION_Z.equals(functionName)) {
			position().z = params[0].mFValue;
		} else if (METHOD_SET_ROTATION_X.equals(functionName)) {
			rotation().x = params[0].mFValue;
		} else if (METHOD_SET_ROTATION_Y.equals(functionName)) {
			rotation().y = params[0].mFValue;
		} else if (METHOD_SET_ROTATION_Z.equals(functionName)) {
			rotation().z = params[0].mFValue;
		} else if (METHOD_SET_SCALE.equals(functionName)) {
			// Going through setScale resets the unit to 1, unlike setScaleX/Y/Z, which write the
			// target's scale vector directly.
			setScale(params[0].mFValue);
		} else if (METHOD_SET_SCALE_X.equals(functionName)) {
			scale().x = params[0].mFValue;
		} else if (METHOD_SET_SCALE_Y.equals(functionName)) {
			scale().y = params[0].mFValue;
		} else if (METHOD_SET_SCALE_Z.equals(functionName)) {
			scale().z = params[0].mFValue;
		} else if (METHOD_SET_SCALE_ALL.equals(functionName)) {
			float scalex = params[0].mFValue;
			float scaley = params[1].mFValue;
			float scalez = params[2].mFValue;
			scale().setAll(scalex, scaley, scalez);
		} else if (METHOD_SET_ALPHA.equals(functionName)) {
			alpha(params[0].mFValue);
		} else if (METHOD_SET_VISIBLE.equals(functionName)) {
			visible(params[0].mBValue);
		} else if(METHOD_SET_SCALEUNIT.equals(functionName)) {
			setScaleUnit(params[0].mFValue);
		} else if (METHOD_SET_DEPTH_TEST_ENABLED.equals(functionName)) {
			depthTestEnabled(params[0].mBValue);
		} else if ( METHOD_SET_RENDERFACETYPE.equals(functionName)){
			// The face type arrives as a float and is truncated, so 2.9 becomes 2.
			setRenderFaceType((int)params[0].mFValue);
		} else if (METHOD_SET_LIGHTPOSITION.equals(functionName)) {
			setLightPosition(params[0].mFValue, params[1].mFValue, params[2].mFValue);
		} else if (METHOD_GET_POSITION_X.equals(functionName)){
			return new ParameterObject(position().x);
		} else if (METHOD_GET_POSITION_Y.equals(functionName)){
			return new ParameterObject(position().y);
		} else if (METHOD_GET_POSITION_Z.equals(functionName)){
			return new ParameterObject(position().z);
		} else if (METHOD_GET_ROTATION_X.equals(functionName)){
			return new ParameterObject(rotation().x);
		} else if (METHOD_GET_ROTATION_Y.equals(functionName)){
			return new ParameterObject(rotation().y);
		} else if (METHOD_GET_ROTATION_Z.equals(functionName)){
			return new ParameterObject(rotation().z);
		} else if (METHOD_GET_SCALE_X.equals(functionName)){
			return new ParameterObject(scale().x);
		} else if (METHOD_GET_SCALE_Y.equals(functionName)){
			return new ParameterObject(scale().y);
		} else if (METHOD_GET_SCALE_Z.equals(functionName)){
			return new ParameterObject(scale().z);
		} else if (METHOD_GET_ALPHA.equals(functionName)){
			return new ParameterObject(alpha());
		} else if (METHOD_GET_VISIBLE.equals(functionName)){
			return new ParameterObject(visible());
		} else if (METHOD_DISPATCH_DRAW.equals(functionName)){
			dispatchDraw();
		} else if (METHOD_DRAW.equals(functionName)){
			draw();
		} 
		return null;
	}
	
	/**
	 * Returns the object untouched if either argument is null. Only keys that are present are
	 * applied, and a malformed number throws NumberFormatException from the parse. Rotation is
	 * read only for x and y.
	 */
	public static SceneObject parseObjectFromAttrs(Map<String, String> attrs, SceneObject object) {
		// parse current
		if(null == object || null == attrs)
			return object;
		if (attrs.containsKey(SCENEOBJECT_ATTR_SCALE)) {
			object.setScale(Float.parseFloat(attrs.get(SCENEOBJECT_ATTR_SCALE)));
		}
		if (attrs.containsKey(SCENEOBJECT_ATTR_ALPHA)) {
			object.alpha(Float.parseFloat(attrs.get(SCENEOBJECT_ATTR_ALPHA)));
		}
		if (attrs.containsKey(SCENEOBJECT_ATTR_ROTATIONX)) {
			object.rotation().x = Float.parseFloat(attrs.get(SCENEOBJECT_ATTR_ROTATIONX));
		}
		if (attrs.containsKey(SCENEOBJECT_ATTR_ROTATIONY)) {
			object.rotation().y = Float.parseFloat(attrs.get(SCENEOBJECT_ATTR_ROTATIONY));
		}

		if (attrs.containsKey(SCENEOBJECT_ATTR_DEPTHTESTENABLED)) {
			object.depthTestEnabled(Boolean.parseBoolean(attrs.get(SCENEOBJECT_ATTR_DEPTHTESTENABLED)));
		}
		if (attrs.containsKey(SCENEOBJECT_ATTR_X)) {
			object.position().x = Float.parseFloat(attrs.get(SCENEOBJECT_ATTR_X));
		}
		if (attrs.containsKey(SCENEOBJECT_ATTR_Y)) {
			object.position().y = Float.parseFloat(attrs.get(SCENEOBJECT_ATTR_Y));
		}
		if (attrs.containsKey(SCENEOBJECT_ATTR_Z)) {
			object.position().z = Float.parseFloat(attrs.get(SCENEOBJECT_ATTR_Z));
		}
		if (attrs.containsKey(SCENEOBJECT_ATTR_FACETYPE)) {
			object.setRenderFaceType(Integer.parseInt(attrs.get(SCENEOBJECT_ATTR_FACETYPE)));
		}
		// Shader names take effect only when both the vertex and the fragment key are present; one
		// alone is ignored.
		if(attrs.containsKey(SCENEOBJECT_ATTR_SHADER_V)&&attrs.containsKey(SCENEOBJECT_ATTR_SHADER_F)){
			object.setShader(attrs.get(SCENEOBJECT_ATTR_SHADER_V),attrs.get(SCENEOBJECT_ATTR_SHADER_F));
		}

		return object;
	}
}
