/*
 * Shows the static system wallpaper as this view's image. It loads it with WallpaperManager,
 * resizes it to the raw screen size, runs it through ImageUtils.getFilterBlackBorder and displays
 * it center-cropped. A receiver for ACTION_WALLPAPER_CHANGED runs the same update. The receiver is
 * registered at construction, unregistered and nulled on detach, and registered again on the next
 * attach.
 */
package com.cmcm.gl.engine.view.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cmcm.gl.util.ImageUtils;
import com.cmcm.gl.util.ScreenSizeUtils;
import com.cmcm.gl.widget.GLImageView;

/**
 * Shows the static system wallpaper, resized to the raw screen size and center-cropped. It listens
 * for wallpaper-change broadcasts while it is not detached.
 */
public class WallpaperView extends GLImageView {

	private WallpaperManager mWallpaperManager;
	private Bitmap mWallpaperBitmap;
	/**
	 * Target size for every resize, read once in init from index 0 (width) and index 1 (height) of
	 * the ScreenSizeUtils result and never reassigned.
	 */
	private int SCREEN_RAW_WIDTH;
	private int SCREEN_RAW_HEIGHT;
	/**
	 * Null only between a detach and the next attach; onAttachedToWindow treats null as the signal
	 * to register a new receiver and reload the wallpaper.
	 */
	private WallpaperBroadcastReceiver mBroadcastReceiver;

	public WallpaperView(Activity context) {
		super(context);
		init(context);
	}

	private void init(Activity context) {
		mWallpaperManager = WallpaperManager.getInstance(context);
		mBroadcastReceiver = new WallpaperBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
		// Registering here leaves the field non-null, so the first attach does not register a
		// second receiver.
		getContext().registerReceiver(mBroadcastReceiver, intentFilter);
		int[] screenRawSize = ScreenSizeUtils.getScreenRawSize(context);
		SCREEN_RAW_WIDTH = screenRawSize[0];
		SCREEN_RAW_HEIGHT = screenRawSize[1];
		this.setScaleType(ScaleType.CENTER_CROP);
		updateWallpaper();
	}

	/**
	 * The receiver registered at construction is released when the view leaves the window, and
	 * registered again, with the current wallpaper, when it returns.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new WallpaperBroadcastReceiver();
			getContext().registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
			updateWallpaper();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
	}

	private void updateWallpaper() {
		System.currentTimeMillis();
		// Kept so the previous bitmap can be recycled only after the new one is on screen.
		Bitmap oldWallpaperBitmap = mWallpaperBitmap;
		BitmapDrawable drawable = loadWallpapaer(mWallpaperManager);
		System.currentTimeMillis();
		if (drawable != null) {
			Bitmap originWallpaperBitmap = drawable.getBitmap();
			System.currentTimeMillis();
			// A recycled source cannot be resized, so the update is abandoned and the current
			// image stays.
			if (originWallpaperBitmap.isRecycled())
				return;
			mWallpaperBitmap = ImageUtils.resizeAndFillImage(originWallpaperBitmap, SCREEN_RAW_WIDTH, SCREEN_RAW_HEIGHT);
			mWallpaperBitmap = ImageUtils.getFilterBlackBorder(mWallpaperBitmap);
			setImageBitmap(mWallpaperBitmap);
			// The identity check keeps the bitmap now being displayed from being recycled.
			if (oldWallpaperBitmap != null && oldWallpaperBitmap != mWallpaperBitmap) {
				oldWallpaperBitmap.recycle();
			}
			System.currentTimeMillis();
		}
	}

	/**
	 * Returns null for a live wallpaper, for a drawable that is not a BitmapDrawable, or when
	 * getDrawable throws.
	 */
	private static BitmapDrawable loadWallpapaer(WallpaperManager wallpaperManager) {
		WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
		if (wallpaperInfo != null) {
			// live wallpaper: no static bitmap to show
			wallpaperInfo.getComponent();
		} else {
			try {
				Drawable wallpaperDrawable = wallpaperManager.getDrawable();
				if (wallpaperDrawable instanceof BitmapDrawable) {
					return (BitmapDrawable) wallpaperDrawable;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	class WallpaperBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Without a handler argument, registerReceiver delivers this on the main thread, so
			// the reload and setImageBitmap run there.
			updateWallpaper();
		}
	}
}
