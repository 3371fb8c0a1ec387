/*
 * Collects display sizes for the GL engine. The constructor derives density scale factors into
 * static fields and reads the physical screen size. setSize records the surface size the renderer
 * actually draws into, together with its halves. Raw and rendered sizes are kept apart: raw size
 * comes from the display, rendered size only from setSize.
 */
package com.cmcm.gl.engine.renderer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * GL一些相关的尺寸属性
 */
public class GLRenderInfo {

	//该变量不会在运行时改变
	public static float DISPLAY_DENSITY;
	/**
	 * These scales are static, so each new instance overwrites them for every reader. For example,
	 * density 3.0 gives HD_SCALE 1.5, XHD_SCALE 1.0 and SCALE 2.0.
	 */
	public static float HD_SCALE;
	public static float XHD_SCALE;
	public static float SCALE;
	protected int SCREEN_WIDTH;
	protected int SCREEN_HEIGHT;
	protected int SCREEN_RAW_HEIGHT;
	protected int SCREEN_RAW_WIDTH;
	protected int SCREEN_HALF_HEIGHT;
	protected int SCREEN_HALF_WIDTH;

	public GLRenderInfo(Context context){
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		DISPLAY_DENSITY = dm.density;
		HD_SCALE  = DISPLAY_DENSITY / 2;
		XHD_SCALE = DISPLAY_DENSITY / 3;
		SCALE = DISPLAY_DENSITY / 1.5f;
		initScreenRawSize(context);
	}
	
	public void setSize(int width, int height) {
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height;

		// Integer division: an odd size such as 1081 yields 540.
		SCREEN_HALF_WIDTH  = width  / 2;
		SCREEN_HALF_HEIGHT = height / 2;
	}

	public float getXHDSCALE(){
		return XHD_SCALE;
	}

	public int getScreenRawWidth() {
		return SCREEN_RAW_WIDTH;
	}
	
	public int getScreenRawHeight() {
		return SCREEN_RAW_HEIGHT;
	}

	public int getScreenWidth() {
		return SCREEN_WIDTH;
	}

	public int getScreenHeight() {
		return SCREEN_HEIGHT;
	}
	
	public int getScreenHalfWidth(){
		return SCREEN_HALF_WIDTH;
	}
	
	public int getScreenHalfHeight(){
		return SCREEN_HALF_HEIGHT;
	}
	
	public float getDisplayDensity(){
		return DISPLAY_DENSITY;
	}

	@SuppressLint("NewApi")
	public void initScreenRawSize(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();


		// On both paths here, the raw size is stored with the shorter side as width; for example,
		// a 1920x1080 landscape reading becomes width 1080, height 1920. Any exception in this
		// block, including a missing reflected method, is swallowed and leaves the fields at zero.
		try{
			if(Build.VERSION.SDK_INT>=17){
				// API17以上才有
				display.getRealMetrics(dm);

				if(dm.widthPixels<dm.heightPixels){
					SCREEN_RAW_WIDTH  = dm.widthPixels;
					SCREEN_RAW_HEIGHT = dm.heightPixels;
				}else{
					SCREEN_RAW_WIDTH  = dm.heightPixels;
					SCREEN_RAW_HEIGHT = dm.widthPixels;
				}

			}else{
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				// include navigation bar
				try {
					int widthPixels = (Integer) mGetRawW.invoke(display);
					int heightPixels = (Integer) mGetRawH.invoke(display);
					if(widthPixels<heightPixels){
						SCREEN_RAW_WIDTH = widthPixels;
						SCREEN_RAW_HEIGHT = heightPixels;
					}else{
						SCREEN_RAW_WIDTH = heightPixels;
						SCREEN_RAW_HEIGHT = widthPixels;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}catch(Exception e){
		}

		// Fallback when the paths above left a zero. These values come straight from getMetrics
		// and are not reordered, so width may exceed height here.
		if (SCREEN_RAW_WIDTH==0 || SCREEN_RAW_HEIGHT==0){
			// 只拿到getMetrics高度
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			SCREEN_RAW_HEIGHT = metrics.heightPixels;
			SCREEN_RAW_WIDTH= metrics.widthPixels;

		}

	}
}
