/*
 * Wraps where a wallpaper image comes from, a file path or a drawable resource id, and turns it
 * into a Bitmap. Each subclass hands its source value to WallpaperBitmapUtil in createBitmap.
 * RectangleBitmap is the value TransformFactory gets back from
 * WallpaperBitmapUtil.loadBitmapFromSource. It pairs the decoded bitmap with the width and height
 * that the drawing rectangle is resized to.
 */
package com.engine.parser.lib.widget.livewallpaper.background;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

import java.io.File;

/**
 * 用于表述加载本地壁纸信息；基类，如果扩展可加类型可以在这里添加
 */

public abstract class BitmapSource<E> {
    public E mSource;

    public BitmapSource(E source) {
        mSource = source;
    }

    public E getSource() {
        return mSource;
    }

    /**
     * Looked up through the global context from KSystemUtils on every call rather than stored.
     */
    public Resources getResources() {
        return KSystemUtils.getContext().getResources();
    }

    public abstract Bitmap createBitmap(Bitmap.Config config);

    /**
     * 加载得到的用于显示的Bitmap及矩形的大小
     */
    public static class RectangleBitmap {
        private Bitmap mFinalBitmap;
        /**
         * Index 0 is the width and index 1 the height. TransformFactory passes both to
         * Rectangle.resize.
         */
        private float[] mRectangleSize;

        public void setFinalBitmap(Bitmap mFinalBitmap) {
            this.mFinalBitmap = mFinalBitmap;
        }

        public void setRectangleSize(float[] mRectangleSize) {
            this.mRectangleSize = mRectangleSize;
        }

        public Bitmap getFinalBitmap() {
            return mFinalBitmap;
        }

        public float[] getRectangleSize() {
            return mRectangleSize;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Prints -1 for a missing bitmap or size, so partially filled results can be logged
            // without a NullPointerException.
            sb.append("finalBitmap w = ").append(mFinalBitmap == null ? -1 : mFinalBitmap.getWidth())
             .append(" h = ").append(mFinalBitmap == null ? -1 : mFinalBitmap.getHeight());
            sb.append("; rectangleSize w = ").append(mRectangleSize == null ? -1 : mRectangleSize[0])
             .append(" h = ").append(mRectangleSize == null ? -1 : mRectangleSize[1]);
            return sb.toString();
        }
    }

    public static class FilePathSource extends BitmapSource<String> {
        private Bitmap.Config mConfig = Bitmap.Config.ARGB_8888;

        public FilePathSource(String path) {
            super(path);
        }

        @Override
        public Bitmap createBitmap(Bitmap.Config config) {
            // Decodes the file at the path, bounded by the screen width and height, using the
            // caller's config.
            return WallpaperBitmapUtil.loadDiskBitmap(new File(getSource()), KSystemUtils.getScreenWidth(), KSystemUtils
                    .getScreenHeight(), config);
        }
    }

    public static class DrawableResource extends BitmapSource<Integer> {
        public DrawableResource(Integer redId) {
            super(redId);
        }

        @Override
        public Bitmap createBitmap(Bitmap.Config config) {
            // Here the source is a drawable resource id, not a path.
            return WallpaperBitmapUtil.loadResourceBitmap(getSource(), config);
        }
    }
}
