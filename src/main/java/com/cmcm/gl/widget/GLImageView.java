/*
 * Stores one bitmap, a scale type and a tint, and turns them into a source and a destination
 * rectangle on each draw. Setters request layout only when the bitmap's size may change and
 * otherwise just invalidate. onMeasure asks for the bitmap's size, and onDraw fits the bitmap into
 * whatever size layout gave.
 */
package com.cmcm.gl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cmcm.gl.view.GLView;

/**
 * Shows a bitmap, scaled to the view by its ScaleType. A colour filter tints the whole image with
 * one colour; the recorder reads that colour from getColorFilterColor.
 */
public class GLImageView extends GLView {

    public enum ScaleType {
        /**
         * Whole image, as large as fits, centred.
         */
        FIT_CENTER,
        /**
         * Fills the view, the overflow of the centred image cut off.
         */
        CENTER_CROP
    }

    private Bitmap mBitmap;
    private ScaleType mScaleType = ScaleType.FIT_CENTER;
    /**
     * Stays 0 until setColorFilter runs, and until then the paint has no filter at all.
     */
    private int mColorFilterColor;
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when it is scaled.
     */
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final Rect mSrc = new Rect();
    private final RectF mDst = new RectF();

    public GLImageView(Context context) {
        super(context);
    }

    public void setScaleType(ScaleType scaleType) {
        if (mScaleType != scaleType) {
            mScaleType = scaleType;
            invalidate();
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A first bitmap, a null, or a change of size may change the measured size; a new bitmap
        // of the same size needs only a redraw.
        if (mBitmap == null || bitmap == null || mBitmap.getWidth() != bitmap.getWidth()
                || mBitmap.getHeight() != bitmap.getHeight()) {
            requestLayout();
        }
        mBitmap = bitmap;
        invalidate();
    }

    public void setColorFilter(int color) {
        mColorFilterColor = color;
        // SRC_ATOP paints the colour only where the image has alpha, so transparent areas stay
        // transparent.
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    public int getColorFilterColor() {
        return mColorFilterColor;
    }

    /**
     * The bitmap's size, within the parent's limits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mBitmap != null ? mBitmap.getWidth() : 0;
        int height = mBitmap != null ? mBitmap.getHeight() : 0;
        // With no bitmap the view asks for 0 by 0.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw; this check also keeps the view sizes used in the scale arithmetic below
        // above zero.
        if (mBitmap == null || mBitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int bitmapWidth = mBitmap.getWidth();
        int bitmapHeight = mBitmap.getHeight();
        float width = getWidth();
        float height = getHeight();
        mSrc.set(0, 0, bitmapWidth, bitmapHeight);
        mDst.set(0, 0, width, height);
        if (mScaleType == ScaleType.CENTER_CROP) {
            // CENTER_CROP uses the larger factor so the image covers the view, and shrinks the
            // source evenly on both sides. Example: a 200 x 100 bitmap in a 100 x 100 view gives
            // scale 1, cropX 50 and cropY 0, so src becomes (50, 0, 150, 100).
            float scale = Math.max(width / bitmapWidth, height / bitmapHeight);
            int cropX = Math.round((bitmapWidth - width / scale) / 2);
            int cropY = Math.round((bitmapHeight - height / scale) / 2);
            mSrc.inset(cropX, cropY);
        } else {
            // FIT_CENTER uses the smaller factor so the whole image fits, and shrinks the
            // destination to centre it. Example: the same 200 x 100 bitmap in a 100 x 100 view
            // gives scale 0.5 and insetY 25, so dst becomes (0, 25, 100, 75).
            float scale = Math.min(width / bitmapWidth, height / bitmapHeight);
            float insetX = (width - bitmapWidth * scale) / 2;
            float insetY = (height - bitmapHeight * scale) / 2;
            mDst.inset(insetX, insetY);
        }
        canvas.drawBitmap(mBitmap, mSrc, mDst, mPaint);
    }
}
