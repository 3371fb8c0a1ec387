/*
 * Builds a theme's two scene roots, a wallpaper element and an effect-core element, from a
 * Theme3dModel tree and ties them to a script engine. The constructor creates the sensor, event,
 * variable and resource holders and registers the variable and event objects with the script
 * dispatcher. setResMap and setTheme3dModel must run before buildEffect, which walks the model
 * tree. Resource lookups go to Theme3DRes for mapped files and to the host callback for images and
 * GL-thread posting. destory releases all of it.
 */
package com.engine.parser.lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.engine.parser.lib.element.ElementEffectCore;
import com.engine.parser.lib.element.ElementWallpaper;
import com.engine.parser.lib.element.IElement;
import com.engine.parser.lib.sensor.Sensor;
import com.engine.parser.lib.themes.technology.ThemeTechElementEffectCore;
import com.engine.parser.lib.themes.technology.ThemeTechElementWallpaper;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import theme_engine.model.DValueInterpolator;
import theme_engine.model.Group;
import theme_engine.model.ImageSwitch;
import theme_engine.model.Particle2D;
import theme_engine.model.ParticleEmitter;
import theme_engine.model.ParticlePoint;
import theme_engine.model.Theme3dModel;
import theme_engine.model.Timer;
import theme_engine.model.ValueInterpolator;
import theme_engine.model.WaterRipple;
import theme_engine.model.WaveInterpolator;
import theme_engine.script.ScriptEngine;

public class Theme3DProxy {
	private ElementWallpaper mElementWallpaper;
	private ElementEffectCore mElementEffectCore;

	private Context mContext;
	private ScriptEngine mScriptEngine;
	private Theme3dModel mTheme3dModel;
	private Theme3DRes mTheme3DRes;
	private Theme3DSdk.IResourceCallBack mResourceCallBack;
	private ThemeEvent mEvent;
	private ThemeVariable mVariable;
	private Sensor mSensor;

	/**
	 * The event depends on the sensor, so the sensor is created first. Script code can then reach
	 * the variable and event objects under the names "ThemeVariable" and "ThemeEvent".
	 */
	public Theme3DProxy(Context ctx, Theme3DSdk.IResourceCallBack callback) {
		this.mContext = ctx;
		mSensor = new Sensor(ctx);
		mEvent = new ThemeEvent(mSensor);
		mTheme3DRes = new Theme3DRes();
		mVariable = new ThemeVariable();
		mScriptEngine = new ScriptEngine();
		mScriptEngine.getDispatch().regiestFunction("ThemeVariable", mVariable);
		mScriptEngine.getDispatch().regiestFunction("ThemeEvent", mEvent);
		KSystemUtils.initSysSettings(ctx);
		mResourceCallBack = callback;
	}

	public void onPause() {
		mSensor.onPause();
	}

	public void onResume() {
		mSensor.onResume();
	}

	/**
	 * Resources, sensor and event are released first. The two elements follow if they were built,
	 * and they are nulled so the getters return null afterwards. The script engine is shut down
	 * last.
	 */
	public void destory() {
		mTheme3DRes.destory();
		mSensor.destory();
		mEvent.destory();
		if (mElementEffectCore != null) {
			mElementEffectCore.destory();
			mElementEffectCore = null;
		}
		if (mElementWallpaper != null) {
			mElementWallpaper.destory();
			mElementWallpaper = null;
		}
		mScriptEngine.uninit();
	}

	public ThemeEvent getEvent() {
		return mEvent;
	}

	public ThemeVariable getVariable() {
		return mVariable;
	}

	public ElementWallpaper getElementWallpaper() {
		return mElementWallpaper;
	}

	public ElementEffectCore getElementEffectCore() {
		return mElementEffectCore;
	}

	public ScriptEngine getScriptEngine() {
		return mScriptEngine;
	}

	public void setTheme3dModel(Theme3dModel theme3dModel) {
		mTheme3dModel = theme3dModel;
	}

	public void setResMap(HashMap<String, Object> data) {
		mTheme3DRes.setResMap(data);
	}

	public InputStream getModelResource(String name) {
		return mTheme3DRes.getModelResource(name);
	}

	/**
	 * Looks up the bitmap through the host callback under the "3d_model" folder name, and returns
	 * null when no callback was given.
	 */
	public Bitmap getImageResouce(String name) {
		return getThemeIcon("3d_model", name);
	}

	/**
	 * Uses the same callback route as images but with the "live_images" folder name. Returns null
	 * when there is no callback.
	 */
	public String getLiveWallpaperImagePath(String name) {
		return getImageFilePath("live_images", name);
	}

	public String getShader(String name) {
		return mTheme3DRes.getShader(name);
	}

	/**
	 * Returns "" when no model is set; otherwise returns whatever the model's attribute lookup
	 * gives for the name.
	 */
	public String getAttrs(String name) {
		String out = "";
		if (mTheme3dModel!=null) {
			out = mTheme3dModel.getAttrs().get(name);
		}
		return out;
	}

	/**
	 * The built-in technology elements are used only when no model is set and the flag is true.
	 * Every other case parses the model, so a null model with the flag false yields false unless
	 * elements from an earlier build are still held.
	 */
	public boolean buildEffect(boolean isTechnoloogy) {
		boolean isSucess = false;

		if (mTheme3dModel == null && isTechnoloogy)
		{
			mElementEffectCore = new ThemeTechElementEffectCore(this);
			mElementWallpaper = new ThemeTechElementWallpaper(this);
			isSucess = true;
		} else {
			isSucess = parseTheme3dModel(mTheme3dModel);
		}


		return isSucess;
	}


	/**
	 * When there is no host callback, the runnable is dropped without running.
	 */
	public void postGLThread(Runnable run) {
		if (mResourceCallBack!=null) {
			mResourceCallBack.postGLThread(run);
		}	
	}

	public Context getContext() {
		return mContext;
	}

	public void setDebug(boolean isDebug) {
		mScriptEngine.setDebug(isDebug);
	}

	private String getImageFilePath(String modelName,String filename) {
		if (mResourceCallBack!=null) {
			return mResourceCallBack.getImageFilePath(modelName, filename);
		}else {
			return null;
		}
	}

	private Bitmap getThemeIcon(String modelName,String filename) {
		if (mResourceCallBack!=null) {
			return mResourceCallBack.getThemeIcon(modelName, filename);
		}else {
			return null;
		}
	}

	/**
	 * Children are read by position: index 0 is the wallpaper tree and index 1 the effect-core
	 * tree. A model with fewer than two children makes List.get throw. Success means at least one
	 * element exists.
	 */
	private boolean parseTheme3dModel(Theme3dModel theme3dModel) {
		if(theme3dModel != null)
		{

			mElementWallpaper = parseElementWallpaper(theme3dModel.getChildren().get(0));
			mElementEffectCore = parseElementCore(theme3dModel.getChildren().get(1));
		}
		return mElementWallpaper != null || mElementEffectCore != null;
	}

	/**
	 * Returns null when the subtree or its child list is missing. Otherwise each child is parsed
	 * into the new element in list order.
	 */
	private ElementWallpaper parseElementWallpaper(Theme3dModel wallpaperModels) {
		ElementWallpaper elementWallpaper = null;
		if (wallpaperModels != null && wallpaperModels.getChildren() != null) {
			elementWallpaper = new ElementWallpaper(this);
			elementWallpaper.init(wallpaperModels);
			List<Theme3dModel> wallpaperObjects = wallpaperModels.getChildren();
			for (Theme3dModel model : wallpaperObjects) {
				parseModel(model, elementWallpaper);
			}
		}
		return elementWallpaper;
	}

	/**
	 * Unlike the wallpaper path, this method has no null checks, so coreModels and its child list
	 * must be non-null.
	 */
	private ElementEffectCore parseElementCore(Theme3dModel coreModels) {
		ElementEffectCore elementEffectCore = new ElementEffectCore(this);
		elementEffectCore.init(coreModels);
		List<Theme3dModel> models = coreModels.getChildren();
		for (Theme3dModel model : models) {
			parseModel(model, elementEffectCore);
		}
		return elementEffectCore;
	}

	/**
	 * The first matching instanceof branch wins. Interpolators and timers are not attached to
	 * parent; instead they are registered as script functions under the model's name. Every other
	 * model becomes an object under parent, and any unmatched type is handled as a plain scene
	 * object.
	 */
	private void parseModel(Theme3dModel model, IElement parent) {
		if (model instanceof ValueInterpolator) {
			com.engine.parser.lib.utils.ValueInterpolator interpolator = ThemeFactory.createValueInterpolator(model);
			mScriptEngine.getDispatch().regiestFunction(model.getName(), interpolator);
		}
		else if(model instanceof DValueInterpolator) {
			com.engine.parser.lib.utils.DValueInterpolator interpolator = ThemeFactory.createDValueInterpolator(model);
			mScriptEngine.getDispatch().regiestFunction(model.getName(), interpolator);
		}
		else if(model instanceof WaveInterpolator){
			com.engine.parser.lib.utils.WaveInterpolator interpolator = ThemeFactory.createWaveInterpolator(model);
			mScriptEngine.getDispatch().regiestFunction(model.getName(), interpolator);
		}
		else if (model instanceof Timer) {
			com.engine.parser.lib.utils.Timer timer = ThemeFactory.createTimer(model);
			timer.setScriptEngine(mScriptEngine);
			timer.setProxy(this);
			mScriptEngine.getDispatch().regiestFunction(model.getName(), timer);
		} 
		else if(model instanceof Group)
		{
			ThemeFactory.createGroup(this, model, parent);
		}
		else if(model instanceof ParticleEmitter)
		{
			ThemeFactory.createParticleEmitter(this, model, parent);
		}
		else if(model instanceof ParticlePoint)
		{
			ThemeFactory.createParticlePoint(this, model, parent);
		}
		else if(model instanceof Particle2D)
		{
			ThemeFactory.createParticle2D(this,model,parent);
		}
		else if(model instanceof ImageSwitch)
		{
			ThemeFactory.createImageSwitch(this,model,parent);
		}
		else if(model instanceof WaterRipple)
		{
			ThemeFactory.createWaterRipple(this,model,parent);
		}
		else
		{
			ThemeFactory.createSceneObject(this, model, parent);
		}
	}

}
