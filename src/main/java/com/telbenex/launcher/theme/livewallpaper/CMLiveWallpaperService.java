/*
 * Runs the theme shipped in the assets as a GLES2 live wallpaper. The first engine request copies
 * the theme to internal storage, parses it with ThemeManager and builds one ThemeObject3d. Every
 * later engine is bound through WEngine to that same object. Touches go to EffectInfoManager for
 * the scripts, and surface visibility pauses and resumes ThemeManager. onDestroy releases
 * ThemeManager and the WEngine only after the base has stopped the engines.
 */
package com.telbenex.launcher.theme.livewallpaper;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.api.WEngine;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.wallpaper.OpenGLES2WallpaperService;
import com.cmcm.gl.graphics.GraphicsCommander;
import com.engine.parser.lib.ThemeManager;
import com.engine.parser.lib.theme.EffectInfoManager;
import com.engine.parser.lib.utils.Product;
import com.engine.parser.lib.widget.livewallpaper.LiveWallpaperConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's live wallpaper. Every engine the system asks for draws the theme shipped in the
 * assets through the one WEngine, and its touches reach the theme's scripts.
 */
public class CMLiveWallpaperService extends OpenGLES2WallpaperService
        implements OpenGLES2WallpaperService.OnTouchEventListener {

    /**
     * The theme folder in the assets, copied to a folder of the same name under getFilesDir(),
     * because the theme engine reads files.
     */
    private static final String THEME_FOLDER = "theme_sample";

    /**
     * Holds what WEngine.getInstance returned for the newest surface; it is read by
     * ThemeObject3d.draw and by onDestroy.
     */
    private WEngine mEngine;
    /**
     * Built once per service instance and reused, so later engines share it and the theme is
     * parsed only once.
     */
    private ThemeObject3d mThemeObject3d;
    private GestureDetector mGestureDetector;

    @Override
    public WallpaperSurface onCreateEngine() {
        WallpaperSurface surface = new LiveWallpaperSurface();
        // The system calls the surface's onCreate after this returns; it hands the engine's
        // renderer on to the GL thread, so the engine must know the surface first.
        mEngine = WEngine.getInstance(this, surface);
        // Guards the one-time setup; later engines skip the copy, the parse and the gesture setup.
        if (mThemeObject3d == null) {
            // the theme's pictures are decoded and posted to the GL thread through the engine,
            // so the theme loads after it
            ThemeManager.getInstance().setProduct(Product.PRODUCT_LIVE_WALLPAPER);
            File themeFolder = new File(getFilesDir(), THEME_FOLDER);
            try {
                // Copies again on every new service instance; FileOutputStream truncates files
                // left from an earlier run.
                copyAssets(THEME_FOLDER, themeFolder);
            } catch (IOException e) {
                // No theme can be drawn without its files, so the failure ends engine creation
                // instead of returning an empty surface.
                throw new IllegalStateException("the theme could not be copied to " + themeFolder, e);
            }
            ThemeManager.getInstance().parserConfigFormFile(this, themeFolder);
            mThemeObject3d = new ThemeObject3d();
            // Created on the thread that calls onCreateEngine; GestureDetector needs that thread
            // to have a Looper.
            mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    EffectInfoManager.setClickPosition(e.getX(), e.getY());
                    return true;
                }
            });
            mEngine.setOnTouchEventListener(this);
        }
        // Runs for every engine, so each new surface shows the shared theme object.
        mEngine.setContentObject3d(mThemeObject3d);
        return surface;
    }

    /**
     * Copies the asset file or folder at path to target. A folder is what open refuses; list
     * gives its entries by name on a device and by path below it under Robolectric, and both
     * resolve under path.
     */
    private void copyAssets(String path, File target) throws IOException {
        InputStream in;
        try {
            in = getAssets().open(path);
        } catch (IOException folder) {
            // For example, "theme_sample" listing "a.png" copies "theme_sample/a.png" to
            // target/a.png, and the same happens recursively for deeper folders.
            for (String name : getAssets().list(path)) {
                copyAssets(path + "/" + name, new File(target, name));
            }
            return;
        }
        // The parents are made here, so a file deep in the tree can be written before any folder
        // above it exists.
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * The scripts read the touches from EffectInfoManager once a frame: down, move and up as they
     * come, and a tap as a click.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                EffectInfoManager.setTouchDown((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                EffectInfoManager.setTouchMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is treated like UP, so a gesture the system takes away still ends the touch
            // for the scripts.
            case MotionEvent.ACTION_CANCEL:
                EffectInfoManager.setTouchUp(event.getX(), event.getY());
                break;
        }
        // Every event is fed to the detector, which is what turns a down/up pair into
        // onSingleTapUp and the click position.
        mGestureDetector.onTouchEvent(event);
    }

    /**
     * The engines are destroyed first, which stops their GL threads; then the theme and the
     * engine are released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ThemeManager.getInstance().destory();
        if (mEngine != null) {
            mEngine.destroy();
        }
    }

    /**
     * A surface whose visibility also pauses and resumes the theme's sensors; its GL thread is
     * paused and resumed by the base.
     */
    public class LiveWallpaperSurface extends WallpaperSurface {
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                ThemeManager.getInstance().onResume();
            } else {
                ThemeManager.getInstance().onPause();
            }
        }
    }

    /**
     * The engine's content: prepares and draws the theme each frame. The theme's objects are no
     * children of the engine's root, so their invalidate never asks for a frame; this asks for
     * the next one, at most FRAMES_PER_SECOND a second: one request is pending at a time, even
     * when other requests draw frames in between.
     */
    class ThemeObject3d extends Object3dContainer {
        /**
         * One Runnable instance, so removeCallbacks can find the request posted by the previous
         * draw.
         */
        private final Runnable mRequestNextFrame = new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        };

        @Override
        public void prepare(GraphicsCommander commander) {
            super.prepare(commander);
            // The base prepare runs first, then the theme's, with the same commander.
            ThemeManager.getInstance().prepare(commander);
        }

        @Override
        public void draw() {
            // The theme is drawn at the full screen size held in CanvasInfo.
            ThemeManager.getInstance().draw(CanvasInfo.SCREEN_WIDTH, CanvasInfo.SCREEN_HEIGHT);
            // The pending request is removed before posting, so frames drawn for other reasons
            // push the next request back instead of adding a second one.
            mEngine.getUIThreadHandler().removeCallbacks(mRequestNextFrame);
            // The delay is 1000 / FRAMES_PER_SECOND rounded up. For example, 30 gives (1000+29)/30
            // = 34 ms, about 29 frames a second, so the rate never goes above the constant.
            mEngine.getUIThreadHandler().postDelayed(mRequestNextFrame,
                    (1000 + LiveWallpaperConstants.FRAMES_PER_SECOND - 1) / LiveWallpaperConstants.FRAMES_PER_SECOND);
        }
    }
}
