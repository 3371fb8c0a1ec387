/*
 * Bitmap helpers built on android.graphics: byte decoding, a four-corner perspective draw, mask
 * cut-outs, fit and fill resizing, trimming of transparent side borders, one-row and one-column
 * stretching, a neighbour-averaging blur and a circle sprite. Ownership matters here. resizeImage,
 * resizeAndFillImage, getFilterBlackBorder, fixBitmap, scaleBitmap and both ninePath steps recycle
 * the input whenever they do not return that same object, so callers must switch to the result.
 * resizeAndFillImageNoRecycle, resizeAndFillWallpaper, blurBitmap, mapsBitmap, maskBitmap and
 * circle never recycle what they are given.
 */
package com.cmcm.gl.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ImageUtils {
    /**
     * Returns null for a null array and also when decoding fails, whether decodeByteArray throws
     * or returns null for unreadable data.
     */
    public static Bitmap byteToBitmap(byte[] icon) {
        Bitmap bmp = null;
        if (icon != null) {
            try {
                bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
            } catch (Exception e) {
            }
        }
        return bmp;
    }

    /**
     * psrc gives the destination points for the bitmap corners in the order top-left, top-right,
     * bottom-right, bottom-left, so it needs at least eight floats as x,y pairs.
     */
    public static void mapsBitmap(Canvas canvas, Bitmap icon, float[] psrc, Paint paint) {
        int h = icon.getHeight();
        int w = icon.getWidth();
        float[] src = new float[]{0.0f, 0.0f, (float) w, 0.0f, (float) w, (float) h, 0.0f, (float) h};
        Matrix matrix = new Matrix();
        // src.length >> 1 is 8 >> 1 = 4 point pairs, the most setPolyToPoly takes, which yields a
        // perspective warp rather than only an affine one.
        matrix.setPolyToPoly(src, 0, psrc, 0, src.length >> 1);
        canvas.drawBitmap(icon, matrix, paint);
    }

    public static void maskBitmap(Canvas canvas, Bitmap mask, int x, int y) {
        // DST_OUT erases existing canvas pixels in proportion to the mask's alpha, so opaque mask
        // areas become holes.
        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        Paint pt = new Paint();
        pt.setAntiAlias(true);
        pt.setXfermode(mode);
        // save and restore undo the translate, so the clearing rects below are in plain canvas
        // coordinates.
        canvas.save();
        canvas.translate((float) x, (float) y);
        canvas.drawBitmap(mask, 0.0f, 0.0f, pt);
        canvas.restore();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int maskW = mask.getWidth();
        int maskH = mask.getHeight();
        // When the canvas is at least as wide or as tall as the mask, everything outside the
        // mask's rectangle is then cleared. For example, a 100x100 canvas with a 20x20 mask at
        // (10, 30) keeps only x 10 to 30 and y 30 to 50.
        if (width >= maskW || height >= maskH) {
            Paint pt1 = new Paint();
            pt1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawRect(0.0f, 0.0f, (float) x, (float) height, pt1);
            canvas.drawRect((float) (x + maskW), 0.0f, (float) width, (float) height, pt1);
            canvas.drawRect(0.0f, 0.0f, (float) width, (float) y, pt1);
            canvas.drawRect(0.0f, (float) (y + maskH), (float) width, (float) height, pt1);
        }
    }

    /**
     * Fits the whole image inside w by h at its own aspect ratio, centred on transparent padding.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        if (bitmap == null) {
            return null;
        }
        // Ratios are compared as exact floats; only unequal ratios take the padded path, while
        // equal ones get a plain scale.
        if (((float) bitmap.getWidth()) / ((float) bitmap.getHeight()) != ((float) w) / ((float) h)) {
            if (bitmap.getWidth() == w && bitmap.getHeight() == h) {
                return bitmap;
            }
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float sx = ((float) w) / ((float) width);
            float sy = ((float) h) / ((float) height);
            // The smaller ratio makes the image fit: 200x100 into 100x100 gives s = 0.5, a 100x50
            // image at tx 0, ty 25.
            float s = Math.min(sx, sy);
            float tx = (((float) w) - (((float) width) * s)) / 2.0f;
            float ty = (((float) h) - (((float) height) * s)) / 2.0f;
            canvas.translate(tx, ty);
            canvas.scale(s, s);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            // The source is recycled here, so callers must use only the returned bitmap.
            bitmap.recycle();
            return result;
        } else {
            Bitmap result2 = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // createScaledBitmap may return the same object when no scaling is needed, and
            // recycling it then would destroy the result.
            if (bitmap == result2) {
                return result2;
            }
            bitmap.recycle();
            return result2;
        }
    }

    /**
     * Reads only the top row, left to right, for the first pixel with nonzero alpha, then crops
     * that many columns from both the left and the right. For example, width 100 with the first
     * visible pixel at x 10 gives an 80-wide copy drawn at x -10.
     */
    public static Bitmap getFilterBlackBorder(Bitmap bitmap) {
        int left = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int i = 0;
        while (i < width) {
            if (Color.alpha(bitmap.getPixel(i, 0)) != 0) {
                left = i;
                break;
            }
            i++;
        }
        // left stays 0 when pixel 0 is visible or when the whole top row is transparent; both
        // cases return the input untouched.
        if (left == 0) {
            return bitmap;
        }
        // The width stays positive only while left is below width / 2, since createBitmap throws
        // for zero or negative sizes.
        Bitmap target = Bitmap.createBitmap(width + (-2 * left), height, Bitmap.Config.ARGB_8888);
        new Canvas(target).drawBitmap(bitmap, (float) (-left), 0.0f, null);
        bitmap.recycle();
        return target;
    }

    /**
     * Scales to cover the target using the larger ratio, so the image fills the target height
     * while the output width may differ from targetWidth.
     */
    public static Bitmap resizeAndFillImage(Bitmap bitmap, int targetWidth, int targetHeigh) {
        if (bitmap == null) {
            return null;
        }
        Bitmap dest;
        int outWidth = targetWidth;
        int outHeight = targetHeigh;
        int sourceWidth = bitmap.getWidth();
        int sourceHeigh = bitmap.getHeight();
        if (((float) sourceWidth) / ((float) sourceHeigh) != ((float) outWidth) / ((float) outHeight)) {
            if (bitmap.getWidth() == outWidth && bitmap.getHeight() == outHeight) {
                return bitmap;
            }
            sourceWidth = bitmap.getWidth();
            sourceHeigh = bitmap.getHeight();
            float sx = ((float) outWidth) / ((float) sourceWidth);
            float sy = ((float) outHeight) / ((float) sourceHeigh);
            // Only an image smaller than the target in both dimensions keeps the exact target
            // size, centred with its overflow cropped.
            boolean isSmallImage = sourceWidth < outWidth && sourceHeigh < outHeight;
            float s = Math.max(sx, sy);
            float w = ((float) sourceWidth) * s;
            float h = ((float) sourceHeigh) * s;
            float tx;
            float ty;
            if (isSmallImage) {
                tx = (((float) outWidth) - w) / 2.0f;
                ty = (((float) outHeight) - h) / 2.0f;
            } else {
                // Otherwise the output is as wide as the scaled image, capped at twice
                // targetWidth. For example, 400x300 into 100x100 gives s 1/3 and a 133x100 result;
                // 1000x100 gives s 1 and a 200x100 result with tx -400, cropping both sides
                // equally.
                if (w > ((float) (outWidth * 2))) {
                    outWidth *= 2;
                } else {
                    outWidth = (int) w;
                }
                tx = (((float) outWidth) - w) / 2.0f;
                ty = (((float) outHeight) - h) / 2.0f;
            }
            dest = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            // Flags 3 sets Paint.ANTI_ALIAS_FLAG (1) and Paint.FILTER_BITMAP_FLAG (2) for every
            // draw on this canvas, smoothing the scaled bitmap.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.translate(tx, ty);
            canvas.scale(s, s);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            bitmap.recycle();
            return dest;
        } else if (outWidth == bitmap.getWidth() && outHeight == bitmap.getHeight()) {
            dest = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.recycle();
            return dest;
        } else {
            dest = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
            // Guards against recycling the result when createScaledBitmap hands back the source
            // itself.
            if (bitmap == dest) {
                return dest;
            }
            bitmap.recycle();
            return dest;
        }
    }

    /**
     * Uses the same sizing as resizeAndFillImage, but the source is never recycled here, so the
     * caller keeps it and must release it; it may also come back as the result itself.
     */
    public static Bitmap resizeAndFillImageNoRecycle(Bitmap bitmap, int targetWidth, int targetHeigh) {
        if (bitmap == null) {
            return null;
        }
        int outWidth = targetWidth;
        int outHeight = targetHeigh;
        int sourceWidth = bitmap.getWidth();
        int sourceHeigh = bitmap.getHeight();
        if (((float) sourceWidth) / ((float) sourceHeigh) != ((float) outWidth) / ((float) outHeight)) {
            if (bitmap.getWidth() == outWidth && bitmap.getHeight() == outHeight) {
                return bitmap;
            }
            sourceWidth = bitmap.getWidth();
            sourceHeigh = bitmap.getHeight();
            float sx = ((float) outWidth) / ((float) sourceWidth);
            float sy = ((float) outHeight) / ((float) sourceHeigh);
            boolean isSmallImage = sourceWidth < outWidth && sourceHeigh < outHeight;
            float s = Math.max(sx, sy);
            float w = ((float) sourceWidth) * s;
            float h = ((float) sourceHeigh) * s;
            float tx;
            float ty;
            if (isSmallImage) {
                tx = (((float) outWidth) - w) / 2.0f;
                ty = (((float) outHeight) - h) / 2.0f;
            } else {
                if (w > ((float) (outWidth * 2))) {
                    outWidth *= 2;
                } else {
                    outWidth = (int) w;
                }
                tx = (((float) outWidth) - w) / 2.0f;
                ty = (((float) outHeight) - h) / 2.0f;
            }
            Bitmap dest = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.translate(tx, ty);
            canvas.scale(s, s);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            return dest;
        } else if (outWidth == bitmap.getWidth() && outHeight == bitmap.getHeight()) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
        }
    }

    /**
     * Works like resizeAndFillImageNoRecycle, with two differences. The unequal-ratio path returns
     * unchanged a source exactly twice targetWidth wide and targetHeigh tall, and an equal-ratio
     * source of target size is returned itself rather than copied.
     */
    public static Bitmap resizeAndFillWallpaper(Bitmap bitmap, int targetWidth, int targetHeigh) {
        if (bitmap == null) {
            return null;
        }
        int outWidth = targetWidth;
        int outHeight = targetHeigh;
        int sourceWidth = bitmap.getWidth();
        int sourceHeigh = bitmap.getHeight();
        if (((float) sourceWidth) / ((float) sourceHeigh) != ((float) outWidth) / ((float) outHeight)) {
            // For example, a 1080x960 source for a 540x960 target is returned directly, matching
            // the doubled width the cropping branch can produce.
            if (bitmap.getWidth() == outWidth * 2 && bitmap.getHeight() == outHeight) {
                return bitmap;
            }
            sourceWidth = bitmap.getWidth();
            sourceHeigh = bitmap.getHeight();
            float sx = ((float) outWidth) / ((float) sourceWidth);
            float sy = ((float) outHeight) / ((float) sourceHeigh);
            boolean isSmallImage = sourceWidth < outWidth && sourceHeigh < outHeight;
            float s = Math.max(sx, sy);
            float w = ((float) sourceWidth) * s;
            float h = ((float) sourceHeigh) * s;
            float tx;
            float ty;
            if (isSmallImage) {
                tx = (((float) outWidth) - w) / 2.0f;
                ty = (((float) outHeight) - h) / 2.0f;
            } else {
                if (w > ((float) (outWidth * 2))) {
                    outWidth *= 2;
                } else {
                    outWidth = (int) w;
                }
                tx = (((float) outWidth) - w) / 2.0f;
                ty = (((float) outHeight) - h) / 2.0f;
            }
            Bitmap dest = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            canvas.translate(tx, ty);
            canvas.scale(s, s);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
            return dest;
        }
        if (outWidth == sourceWidth && outHeight == sourceHeigh) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
    }

    /**
     * Scales to fit within the target at the original aspect ratio when either side reaches its
     * target; a bitmap smaller on both sides comes back unchanged. For example, 400x200 into
     * 100x100 gives s 0.25 and a 100x50 result.
     */
    public static Bitmap fixBitmap(Bitmap bmp, int targetWidth, int targetHeigh) {
        Bitmap result = bmp;
        if (bmp.getWidth() >= targetWidth || bmp.getHeight() >= targetHeigh) {
            int w = bmp.getWidth();
            int h = bmp.getHeight();
            float sx = ((float) targetWidth) / ((float) w);
            float sy = ((float) targetHeigh) / ((float) h);
            float s = Math.min(sx, sy);
            // The casts truncate, so a very thin source can end up with a side of 0, which
            // createScaledBitmap rejects.
            w = (int) (((float) w) * s);
            h = (int) (((float) h) * s);
            result = Bitmap.createScaledBitmap(bmp, w, h, true);
            if (bmp != result) {
                bmp.recycle();
            }
        }
        return result;
    }

    /**
     * Resizes to exactly w by h without keeping the aspect ratio, recycling the source only when a
     * new bitmap results.
     */
    public static Bitmap scaleBitmap(Bitmap b, int w, int h) {
        if (b == null) {
            return null;
        }
        if (b.getWidth() == w && b.getHeight() == h) {
            return b;
        }
        Bitmap result = Bitmap.createScaledBitmap(b, w, h, true);
        if (b == result) {
            return b;
        }
        b.recycle();
        return result;
    }

    /**
     * Stretches column rh to reach width w, then row rv of that result to reach height h. A width
     * no-op passes the source on unchanged, but a height no-op recycles whatever it gets and
     * yields null, so this returns null whenever h is not greater than the source height or rv is
     * out of range.
     */
    public static Bitmap ninePathBitmap(Bitmap b, int rh, int rv, int w, int h) {
        return ninePathBitmapHeight(ninePathBitmapWidth(b, rh, w), rv, h);
    }

    public static Bitmap ninePathBitmapWidth(Bitmap b, int rh, int w) {
        int oldW = b.getWidth();
        int h = b.getHeight();
        // An out-of-range rh, or a width not larger than oldW, returns b itself without recycling
        // it.
        if (rh > oldW || rh < 0 || w <= oldW) {
            return b;
        }
        Bitmap bb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bb);
        // The strip widths rh and oldW - rh - 1 must be positive for createBitmap, so rh has
        // to lie between 1 and oldW - 2.
        Bitmap left = Bitmap.createBitmap(b, 0, 0, rh, h);
        c.drawBitmap(left, 0.0f, 0.0f, null);
        left.recycle();
        // The one-pixel column at rh is stretched to w - oldW + 1 pixels, so it stands for itself
        // plus all the added width.
        Bitmap middle1 = Bitmap.createBitmap(b, rh, 0, 1, h);
        // The width grows from 1 to at least 2 here, so scaleBitmap recycles middle1, and left now
        // names the stretched strip.
        left = scaleBitmap(middle1, (w - oldW) + 1, h);
        // Example: oldW = 10, rh = 4, w = 20 puts the stretched column 11 wide at x = 4, and the
        // right part at x = 15.
        c.drawBitmap(left, (float) rh, 0.0f, null);
        left.recycle();
        Bitmap right = Bitmap.createBitmap(b, rh + 1, 0, oldW - rh - 1, h);
        c.drawBitmap(right, (float) (((rh + w) - oldW) + 1), 0.0f, null);
        right.recycle();
        // On success the source is recycled, and only the returned bitmap stays valid.
        b.recycle();
        return bb;
    }

    public static Bitmap ninePathBitmapHeight(Bitmap b, int rv, int h) {
        int oldW = b.getWidth();
        int oldH = b.getHeight();
        // Unlike the width step, these cases recycle b and return null. rv must also lie between 1
        // and oldH - 2 so that both strip heights below are positive.
        if (rv > oldH || rv < 0 || h <= oldH) {
            b.recycle();
            return null;
        }
        Bitmap bb = Bitmap.createBitmap(oldW, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bb);
        Bitmap top = Bitmap.createBitmap(b, 0, 0, oldW, rv);
        c.drawBitmap(top, 0.0f, 0.0f, null);
        top.recycle();
        Bitmap middle1 = Bitmap.createBitmap(b, 0, rv, oldW, 1);
        // Row rv becomes h - oldH + 1 rows. With oldH 10, rv 4 and h 20 it covers y 4 to 14, and
        // the bottom five rows start at y 15.
        top = scaleBitmap(middle1, oldW, (h - oldH) + 1);
        c.drawBitmap(top, 0.0f, (float) rv, null);
        top.recycle();
        Bitmap bottom = Bitmap.createBitmap(b, 0, rv + 1, oldW, oldH - rv - 1);
        c.drawBitmap(bottom, 0.0f, (float) (((rv + h) - oldH) + 1), null);
        bottom.recycle();
        b.recycle();
        return bb;
    }

    /**
     * Allocates seven ints per pixel. Zero or fewer passes copy the source unchanged.
     */
    public static Bitmap blurBitmap(Bitmap bmpSource, int passes) {
        // pixels holds packed colours, while the two raw arrays hold red, green and blue as three
        // ints per pixel, so pixel i's channels sit at 3i, 3i+1 and 3i+2.
        int[] pixels = new int[(bmpSource.getWidth() * bmpSource.getHeight())];
        int[] pixelsRawSource = new int[((bmpSource.getWidth() * bmpSource.getHeight()) * 3)];
        int[] pixelsRawNew = new int[((bmpSource.getWidth() * bmpSource.getHeight()) * 3)];
        int sumColor = 0;
        bmpSource.getPixels(pixels, 0, bmpSource.getWidth(), 0, 0, bmpSource.getWidth(), bmpSource.getHeight());
        // Each pass starts from the previous pass's output, so passes compound.
        for (int k = 1; k <= passes; k++) {
            for (int i = 0; i < pixels.length; i++) {
                pixelsRawSource[(i * 3) + 0] = Color.red(pixels[i]);
                pixelsRawSource[(i * 3) + 1] = Color.green(pixels[i]);
                pixelsRawSource[(i * 3) + 2] = Color.blue(pixels[i]);
            }
            // Copying first leaves every unvisited entry at its source value, and all reads in the
            // pass use the old values, never ones written in the same pass.
            System.arraycopy(pixelsRawSource, 0, pixelsRawNew, 0, pixelsRawSource.length);
            // The index starts one row and one pixel in; because it is incremented before use, the
            // first entry written is width*3 + 4.
            int CurrentPixel = (bmpSource.getWidth() * 3) + 3;
            // height - 3 rows of width*3 entries are walked as one flat run, so entries at the
            // ends of a row take their left or right neighbour from the adjacent row.
            for (int row = 0; row < bmpSource.getHeight() - 3; row++) {
                for (int j = 0; j < bmpSource.getWidth() * 3; j++) {
                    CurrentPixel++;
                    // Each entry becomes the average of the same channel in the pixels above,
                    // left, right and below, leaving out the entry itself.
                    sumColor = pixelsRawSource[CurrentPixel - (bmpSource.getWidth() * 3)];
                    sumColor += pixelsRawSource[CurrentPixel - 3];
                    sumColor += pixelsRawSource[CurrentPixel + 3];
                    // The division is integer, so the average is truncated before Math.round sees
                    // it: 10 + 10 + 10 + 11 = 41 gives 10.
                    pixelsRawNew[CurrentPixel] = Math.round((sumColor + pixelsRawSource[(bmpSource.getWidth() * 3) + CurrentPixel]) / 4);
                }
            }
            for (int i = 0; i < pixels.length; i++) {
                // Color.rgb sets alpha to 255, so any pass makes the result fully opaque.
                pixels[i] = Color.rgb(pixelsRawNew[(i * 3) + 0], pixelsRawNew[(i * 3) + 1], pixelsRawNew[(i * 3) + 2]);
            }
        }
        // The source is not recycled, so the caller owns both bitmaps.
        Bitmap bmpReturn = Bitmap.createBitmap(bmpSource.getWidth(), bmpSource.getHeight(), Bitmap.Config.ARGB_8888);
        bmpReturn.setPixels(pixels, 0, bmpSource.getWidth(), 0, 0, bmpSource.getWidth(), bmpSource.getHeight());
        return bmpReturn;
    }

    /**
     * Draws an anti-aliased filled circle in a square bitmap with a one-pixel transparent margin
     * on every side. The radius comes from the truncated diameter: radius 10.4 gives w 20, a 22x22
     * bitmap, centre (11, 11) and radius 10.
     */
    public static Bitmap circle(float radius, int color) {
        int w = (int) (2.0f * radius);
        float cx = ((float) w) / 2.0f;
        float cy = ((float) w) / 2.0f;
        Bitmap bm = Bitmap.createBitmap(w + 2, w + 2, Bitmap.Config.ARGB_8888);
        Canvas thumbCanvas = new Canvas(bm);
        thumbCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        Paint thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setColor(color);
        thumbCanvas.drawCircle(1.0f + cx, 1.0f + cy, cx, thumbPaint);
        return bm;
    }
}
