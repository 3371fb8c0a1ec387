/*
 * Renders a string into an ARGB bitmap sized to the text. Callers set layout and style through the
 * public fields or setters, then call create, which computes width and height in updateSize and
 * passes them to createTextBitmap. Single-line text is drawn with drawText and cut down with a
 * trailing "..." when it is too wide; multi-line text is wrapped through a StaticLayout. All
 * instances share one static TextPaint that getPaint resets and reconfigures on each call.
 */
package com.cmcm.gl.engine.c3dengine.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TextCreater {

    public int width;

    public int height;

    /**
     * Zero means the width is measured from the text; a non-zero value replaces the measured size
     * in updateSize.
     */
    public int customWidth = 0;

    public int customHeight = 0;

    public int widthOffset;

    public int heightOffset;

    public int xOffset;

    public int yOffset;

    /**
     * Upper bound on width when non-zero; in multi-line mode it is also the bitmap width that
     * create passes on.
     */
    public int maxWidth;

    public int size = 12;

    public int color = 0xffffffff;

    public boolean aligCenterX = false;

    public boolean aligCenterY = true;

    public Typeface typeface;

    public Paint.Style style;

    public boolean fakeBoldText = false;

    public boolean roundBackground = false;
    public float roundRadius = 0;
    public int backgroundColor = 0xa8111111;

    public boolean isMutilLine = false;
    /**
     * One paint reused by every instance, so a paint returned earlier is reset by any later
     * getPaint call.
     */
    private static TextPaint mCustomextPaint;

    public void setWidth(int width) {
        customWidth = width;
    }

    public void setHeight(int height) {
        customHeight = height;
    }

    public void setAligCenterX(boolean value) {
        aligCenterX = value;
    }

    public void setAligCenterY(boolean value) {
        aligCenterY = value;
    }

    public void setWidthOffset(int value) {
        widthOffset = value;
    }

    public void setHeightOffset(int value) {
        heightOffset = value;
    }

    public void setXOffset(int value) {
        xOffset = value;
    }

    public void setYOffset(int value) {
        yOffset = value;
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }

    public void setMutilLineState(boolean value) {
        isMutilLine = value;
    }

    public void setSize(float value) {
        size = (int) value;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setFakeBoldText(boolean value) {
        fakeBoldText = value;
    }

    public void setColor(int value) {
        color = value;
    }

    public void setTypeFace(Typeface value) {
        typeface = value;
    }

    /**
     * Sets width and height without drawing. If both custom sizes are set they are used outright;
     * otherwise each unset dimension is measured, single-line height through getFontHeight and
     * multi-line height through a StaticLayout wrapped at the chosen width, and the width is then
     * clamped to maxWidth. Example: measured width 130 with maxWidth 100 gives width 100.
     */
    public void updateSize(String text) {
        TextPaint paint = getPaint();

        if (customWidth != 0 && customHeight != 0) {
            width = customWidth;
            height = customHeight;
        } else {
            if (isMutilLine) {
                if (customWidth == 0) {
                    // Adds 2 to the measured text width before the int cast, so 57.6 becomes 59.
                    width = maxWidth == 0 ? (int) (paint.measureText(text, 0, text.length()) + 2) : maxWidth;
                } else {
                    width = customWidth;
                }
                Layout.Alignment align;
                if (aligCenterX) {
                    align = Layout.Alignment.ALIGN_CENTER;
                } else {
                    align = Layout.Alignment.ALIGN_NORMAL;
                }
                StaticLayout textLayout = new StaticLayout(text, paint, width, align, 1.0f, 0.0f, false);
                if (customHeight == 0) {
                    height = textLayout.getHeight();
                } else {
                    height = customHeight;
                }
            } else {
                if (customWidth == 0) {
                    width = (int) (paint.measureText(text, 0, text.length()) + 2);
                } else {
                    width = customWidth;
                }

                if (customHeight == 0) {
                    height = getFontHeight(paint);
                } else {
                    height = customHeight;
                }
            }

            if (maxWidth != 0) {
                width = width > maxWidth ? maxWidth : width;
            }
        }

    }

    /**
     * Returns null if updateSize yields a zero width or height. Multi-line mode passes height 0,
     * which makes createTextBitmap build its own layout and height.
     */
    public Bitmap create(String text) {
        Bitmap bitmap = null;
        TextPaint paint = getPaint();
        updateSize(text);

        if (width != 0 && height != 0) {
            int finalWidth;
            if (isMutilLine) {
                // In multi-line mode a non-zero maxWidth becomes the bitmap width even when the
                // text measured narrower.
                finalWidth = maxWidth == 0 ? width : maxWidth;
            } else {
                finalWidth = width;
            }
            bitmap = createTextBitmap(text, finalWidth, isMutilLine ? 0 : height, widthOffset, heightOffset, paint, aligCenterX, aligCenterY, xOffset, yOffset,
                    roundBackground, backgroundColor, roundRadius);
        }

        return bitmap;

    }

    protected TextPaint getPaint() {
        TextPaint paint = getPaint(size, color, typeface);
        if (style != null) {
            paint.setStyle(style);
        }

        paint.setFakeBoldText(fakeBoldText);
        return paint;

    }

    public static int getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from the top of the tallest glyph to the descent line, rounded up, plus 2; top
        // -11.2 and descent 2.9 give ceil(14.1) + 2 = 17.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    private static TextPaint getPaint(float size, int color, Typeface typeface) {
        if (mCustomextPaint == null) {
            mCustomextPaint = new TextPaint();
        }
        // reset also clears the CENTER alignment that createTextBitmap may have set on this same
        // paint.
        mCustomextPaint.reset();
        mCustomextPaint.setColor(color);
        if (typeface != null) {
            mCustomextPaint.setTypeface(typeface);
        }
        mCustomextPaint.setTextSize(size);
        mCustomextPaint.setAntiAlias(true);
        mCustomextPaint.setTextAlign(Paint.Align.LEFT);

        return mCustomextPaint;
    }

    /**
     * maxHeight 0 selects multi-line mode: the text is wrapped in a StaticLayout of width maxWidth
     * + widthOffset, and that layout's height becomes the bitmap height. widthOffset and
     * heightOffset enlarge the bitmap on top of maxWidth and maxHeight. A null title is drawn as a
     * single space.
     */
    public static Bitmap createTextBitmap(String mstrTitle, int maxWidth, int maxHeight, int widthOffset, int heightOffset, TextPaint p, boolean aligCenterX,
                                          boolean aligCenterY, int xOffset, int yOffset, boolean roundBlackground, int backgroundColor, float roundRadius) {

        if (mstrTitle == null) {
            mstrTitle = " ";
        }

        int realMaxWidth = maxWidth;

        float textBaseY;
        StaticLayout textLayout = null;
        boolean isMutilLine = false;
        if (maxHeight == 0) {
            Layout.Alignment alignment;
            if (aligCenterX) {
                alignment = Layout.Alignment.ALIGN_CENTER;
            } else {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            }
            textLayout = new StaticLayout(mstrTitle, p, maxWidth + widthOffset, alignment, 1.0f, 0.0f, false);
            maxHeight = textLayout.getHeight();
            isMutilLine = true;
        }

        Bitmap bmp = Bitmap.createBitmap(maxWidth + widthOffset, maxHeight + heightOffset, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);

        if (roundBlackground) {
            Rect rect = new Rect(0, 0, maxWidth, maxHeight);
            RectF rectF = new RectF(rect);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(backgroundColor);

            canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);
            // Narrows the width by the two corner radii; only the truncation check below uses it,
            // while centering uses realMaxWidth.
            maxWidth -= 2.0f * roundRadius;
        }

        float w = p.measureText(mstrTitle, 0, mstrTitle.length());

        String resultStr = "";
        if (isMutilLine || w <= maxWidth) {
            resultStr = mstrTitle;
        } else {
            // cut the single line text down until it fits, ending with "..."
            int count = mstrTitle.length();

            // Grows the prefix one character at a time and keeps the last prefix plus "..." that
            // still fits. If even the first character plus "..." is too wide, resultStr stays
            // empty and no text is drawn.
            for (int i = 0; i < count; i++) {
                String tempStr = mstrTitle.substring(0, i + 1) + "...";
                float tempWidth = p.measureText(tempStr, 0, tempStr.length());
                if (tempWidth > maxWidth) {
                    break;
                }
                resultStr = tempStr;
            }
        }

        if (isMutilLine) {
            if (aligCenterY) {
                // Here maxHeight came from this same layout, so the first term is 0 and the offset
                // reduces to yOffset.
                textBaseY = (maxHeight - textLayout.getHeight()) / 2.0f + yOffset;
            } else {
                textBaseY = yOffset;
            }

            canvas.translate(0, textBaseY);
            textLayout.draw(canvas);
        } else {

            Paint.FontMetrics fontMetrics = p.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;

            if (aligCenterY) {
                // Centers the font's full top-to-bottom box: maxHeight 20, top -12 and bottom 3
                // give fontHeight 15 and baseline 20 - 2.5 - 3 - 1 = 13.5.
                textBaseY = maxHeight - (maxHeight - fontHeight) / 2 - fontMetrics.bottom - 1;
            } else {
                textBaseY = fontHeight;
            }

            if (aligCenterX) {
                // Changes the shared paint so the x coordinate marks the text's center; the next
                // getPaint call resets it.
                p.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(resultStr, (realMaxWidth / 2) + xOffset, textBaseY + yOffset, p);
            } else {
                canvas.drawText(resultStr, 0 + xOffset, textBaseY + yOffset, p);
            }

        }

        return bmp;
    }

}
