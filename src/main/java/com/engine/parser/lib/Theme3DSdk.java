/*
 * Public entry point that creates one Theme3DProxy and forwards each call to it. The proxy needs
 * setResMap and setTheme3dModel before buildEffect, after which the elements, event, variable and
 * script engine can be read. onPause and onResume reach the sensor, and destory frees everything.
 */
package com.engine.parser.lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.engine.parser.lib.element.ElementEffectCore;
import com.engine.parser.lib.element.ElementWallpaper;

import java.util.HashMap;

import theme_engine.model.Theme3dModel;
import theme_engine.script.ScriptEngine;

public class Theme3DSdk {
	/**
	 * Supplied by the host: bitmaps and file paths looked up by folder name and file name, plus a
	 * way to run code on the GL thread. Without a callback, the proxy returns null or drops the
	 * runnable.
	 */
	public interface IResourceCallBack{
		Bitmap getThemeIcon(String modelName,String filename);
		String getImageFilePath(String modelName,String filename);
		void postGLThread(Runnable run);
	}
	private Theme3DProxy mTheme3DProxy;
	
	public Theme3DSdk(Context ctx,IResourceCallBack callback) {
		mTheme3DProxy = new Theme3DProxy(ctx,callback);
	}
	
	public Theme3DProxy getProxy() {
		return mTheme3DProxy;
	}
	
	public void setDebug(boolean isDebug) {
		mTheme3DProxy.setDebug(isDebug);
	}
	
	public void onPause() {
		mTheme3DProxy.onPause();
	}

	public void onResume() {
		mTheme3DProxy.onResume();
	}

	public void destory() {
		mTheme3DProxy.destory();
	}
	
	public boolean buildEffect(boolean isTechnology) {
		return mTheme3DProxy.buildEffect(isTechnology);
	}
	
	public ElementWallpaper getElementWallpaper() {
		return mTheme3DProxy.getElementWallpaper();
	}
	
	public ElementEffectCore getElementEffectCore() {
		return mTheme3DProxy.getElementEffectCore();
	}
	
	public ThemeEvent getEvent() {
		return mTheme3DProxy.getEvent();
	}
	
	public ThemeVariable getVariable() {
		return mTheme3DProxy.getVariable();
	}
	
	public ScriptEngine getScriptEngine() {
		return mTheme3DProxy.getScriptEngine();
	}
	
	public void setResMap(HashMap<String,Object> data) {
		mTheme3DProxy.setResMap(data);
	}
	
	public String getAttrs(String key) {
		return mTheme3DProxy.getAttrs(key);
	}
	
	public void setTheme3dModel(Theme3dModel theme3dModel) {
		mTheme3DProxy.setTheme3dModel(theme3dModel);
	}

}
