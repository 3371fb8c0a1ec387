/*
 * Process-wide entry point that loads a theme from a directory and forwards rendering and
 * lifecycle calls to the Theme3DSdk it builds. Either parse method does the same steps. It creates
 * a resource callback and constructs the SDK with it. Then it parses the configurations into a
 * SparseArray, hands the MIX entry to the SDK as its resource map, builds the effect and marks
 * itself parsed. The draw, prepare, pause and resume methods do nothing until a parse has created
 * the SDK.
 */
package com.engine.parser.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.graphics.GraphicsCommander;
import com.engine.parser.lib.theme.ThemeConfigUtil;
import com.engine.parser.lib.theme.ThemeConstants;
import com.engine.parser.lib.utils.Product;

import java.io.File;
import java.util.HashMap;

public class ThemeManager {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ThemeManager mInstance;
    private Theme3DSdk.IResourceCallBack mResourceCallBack;
    private SparseArray<Object> mConfigs;
    private boolean isParsered = false;
    private Theme3DSdk mTheme3DSdk;

    private ThemeManager() {}

    public static ThemeManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThemeManager();
        }
        return mInstance;
    }

    /**
     * Reads the configuration through parseCMTConfigs, which also takes the context;
     * parserConfigFormFile differs only by using parseCMTThemeConfigs.
     */
    public void parserCMTFormAssest(final Context context, File rootDir) {
        mResourceCallBack = new Theme3DSdk.IResourceCallBack() {

            @Override
            public void postGLThread(Runnable r) {
                // Resource requests that need GL run through the engine's render messager.
                CEngine.getRenderMessager().postGLThreadRunnable(r);
            }

            @Override
            public Bitmap getThemeIcon(String name, String path) {
                // mConfigs is assigned only after the config parse returns, so a lookup made
                // during parsing, or after destory, returns null.
                if (mConfigs != null) {
                    return ThemeConfigUtil.getThemeBitmap(context, name, path, 320, mConfigs);
                }
                return null;
            }

            @Override
            public String getImageFilePath(String imagepath, String themeName) {
                if (mConfigs != null) {
                    return ThemeConfigUtil.getImageFilePath(imagepath, themeName, mConfigs);
                }
                return null;
            }
        };
        mTheme3DSdk = new Theme3DSdk(context, mResourceCallBack);
        mConfigs = ThemeConfigUtil.parseCMTConfigs(context, rootDir, mTheme3DSdk);
        // SparseArray.get returns null when no MIX entry exists, and a non-HashMap value throws
        // ClassCastException at the raw cast.
        mTheme3DSdk.setResMap((HashMap) mConfigs.get(ThemeConstants.ThemeType.MIX));
        mTheme3DSdk.buildEffect(false);
        // Set last, so the flag turns true only when every earlier step finished without an
        // exception.
        isParsered = true;
    }
    
    public void setProduct(int product){
        Product.setProduct(product);
    }

    public SparseArray<Object> getConfig() {
        return mConfigs;
    }

    public void drawWallpaper(int width, int height) {
        if (mTheme3DSdk != null && mTheme3DSdk.getElementWallpaper() != null) {
            mTheme3DSdk.getElementWallpaper().draw(width, height, 0f, null);
        }
    }

    public void drawCore(int width, int height) {
        if (mTheme3DSdk != null && mTheme3DSdk.getElementEffectCore() != null) {
            mTheme3DSdk.getElementEffectCore().draw(width, height, 0, 0, null);
        }
    }

    /**
     * Draws the wallpaper layer first and the effect core over it, then fires the effect-draw
     * event.
     */
    public void draw(int width, int height) {
        drawWallpaper(width, height);
        drawCore(width, height);
        if (mTheme3DSdk != null) {
            mTheme3DSdk.getEvent().onEffectDraw();
        }
    }

    /**
     * Each layer is prepared with the given GraphicsCommander only when the SDK exposes it.
     */
    public void prepare(GraphicsCommander gl) {
        if (mTheme3DSdk != null) {
            if (mTheme3DSdk.getElementWallpaper() != null) {
                mTheme3DSdk.getElementWallpaper().prepare(gl);
            }

            if (mTheme3DSdk.getElementEffectCore() != null) {
                mTheme3DSdk.getElementEffectCore().prepare(gl);
            }

        }
    }

    public void onPause() {
        if (mTheme3DSdk != null) {
            mTheme3DSdk.onPause();
        }
    }

    public void onResume() {
        if (mTheme3DSdk != null) {
            mTheme3DSdk.onResume();
        }
    }

    public boolean isParsered() {
        return isParsered;
    }

    /**
     * Releases the SDK and drops the configs, so later icon and path lookups through the callback
     * return null.
     */
    public void destory() {
    	if(mTheme3DSdk != null){
    		mTheme3DSdk.destory();
    	}
    	mConfigs = null;
    }
    public void parserConfigFormFile(final Context context, File rootDir) {
        mResourceCallBack = new Theme3DSdk.IResourceCallBack() {

            @Override
            public void postGLThread(Runnable r) {
                CEngine.getRenderMessager().postGLThreadRunnable(r);
            }

            @Override
            public Bitmap getThemeIcon(String name, String path) {
                if (mConfigs != null) {
                    return ThemeConfigUtil.getThemeBitmap(context, name, path, 320, mConfigs);
                }
                return null;
            }

            @Override
            public String getImageFilePath(String imagepath, String themeName) {
                if (mConfigs != null) {
                    return ThemeConfigUtil.getImageFilePath(imagepath, themeName, mConfigs);
                }
                return null;
            }
        };
        mTheme3DSdk = new Theme3DSdk(context, mResourceCallBack);
        mConfigs = ThemeConfigUtil.parseCMTThemeConfigs(rootDir, mTheme3DSdk);
        mTheme3DSdk.setResMap((HashMap) mConfigs.get(ThemeConstants.ThemeType.MIX));
        mTheme3DSdk.buildEffect(false);
        isParsered = true;
    }
}
