/*
 * Rasterises strings into pooled, lazily uploaded textures and reuses them across draws.
 * getTextTexture looks for an entry with the same text, text size and shadow state, plus the same
 * colour when shadowed. On a miss it measures the string with the caller's paint, fills a
 * TextTexture from the pool and appends it; nothing here removes entries, and init must run first.
 * prepareTexture later draws into a bitmap of the stored size, using the held Paint's state at
 * that moment.
 */
package com.cmcm.gl.engine.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.cmcm.gl.engine.texture.RenewableTexture;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.vos.TextureElement;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.widget.GLTextViewExt;

import java.util.ArrayList;

public class TextCache{

    private static ArrayList<TextTexture> mTextTextures;

    public static void init(){
        mTextTextures = new ArrayList<>();
    }

    public static int getTextCacheCount(){
        return mTextTextures.size();
    }

    /**
     * Returns a cached texture when text, text size and shadow state match. Color is part of
     * the key only for shadowed text. Returns null when the measured width or height rounds to
     * 0, e.g. for an empty
     * string.
     */
    public static TextTexture getTextTexture(String string , Paint paint , GLES20RecordingCanvas canvas){
        int width = 0;
        int height =0;

        for(int i =0;i< mTextTextures.size();i++){
            TextTexture textTexture = mTextTextures.get(i);
            if(textTexture.compareAttribute(string, paint, canvas)){
                return textTexture;
            }
        }

        Rect bounds = new Rect();
        paint.getTextBounds(string, 0, string.length(), bounds);

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Width is the rounded advance from measureText.
        width = Math.round(paint.measureText(string));
        // Height spans the full font box from top to bottom so ascenders and descenders fit; e.g.
        // top -30.2 and bottom 7.8 give 38.
        height = Math.round(fm.bottom - fm.top);

        // Nothing is cached for a zero size, so an empty string is re-measured on every call.
        if(width == 0 || height == 0)
            return null;

        TextTexture textTexture = TextTexture.acquire();

        textTexture.text = string;
        textTexture.setPaint(canvas, paint);
        // Baseline y inside the bitmap: with height 38 and bottom 7.8, round(30.2) gives 30,
        // leaving the descent below it.
        textTexture.textY = Math.round(height - fm.bottom);

        textTexture.setWidth(width);
        textTexture.setHeight(height);
        mTextTextures.add(textTexture);

        return textTexture;
    }

    public static class TextTexture extends RenewableTexture{

        public String text;
        /**
         * One pool shared by all instances; acquire is the only way to obtain one, since the
         * constructor is private.
         */
        private static TextTexturePool mPool = new TextTexturePool();
        public float size;
        /**
         * Held by reference and read again at prepare time.
         */
        public Paint paint;
        public int color;
        public int textY;
        public boolean hasShadow = false;

        static class TextTexturePool extends ElementPool<TextTexture>{
            @Override
            public TextTexture createElement() {
                return new TextTexture();
            }
        }

        private TextTexture() {
            super(1,new TextureElement(0,true));
        }

        public static TextTexture acquire(){
            return mPool.acquire();
        }

        /**
         * Clears every field before giving the instance back to the pool; the result is the
         * negation of the pool's answer.
         */
        private static boolean release(TextTexture element){
            element.reset();
            return !mPool.release(element);
        }

        private void reset(){
            size = 0;
            text = null;
            paint = null;
            color = 0;
            textY = 0;
            hasShadow = false;
        }

        /**
         * Text must be non-null or equals throws. Size is compared exactly, and the shadow flag is
         * recomputed from the canvas each time; e.g. "OK" at 14 in red and in blue without shadow
         * share one texture.
         */
        public boolean compareAttribute(String string , Paint paint, GLES20RecordingCanvas canvas) {
            return string.equals(this.text)
                    && this.size == paint.getTextSize()
                    && this.hasShadow == hasShadow(canvas)
                    && (!this.hasShadow || this.color == paint.getColor());
        }

        public void setPaint(GLES20RecordingCanvas canvas, Paint paint) {
            this.size = paint.getTextSize();
            this.paint = paint;
            this.color = paint.getColor();
            hasShadow = hasShadow(canvas);
        }

        @Override
        public void prepareTexture(){
            if(mTextureElement.getId() == 0){
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bitmap);

                // Unshadowed text is drawn white, then the caller's colour is restored on the
                // shared Paint; shadowed text keeps its colour, which is why colour joins the key
                // in that case.
                if (!hasShadow) {
                    int oldColor = this.paint.getColor();
                    this.paint.setColor(Color.WHITE);
                    tempCanvas.drawText(text, 0, textY, this.paint);
                    this.paint.setColor(oldColor);
                } else {
                    tempCanvas.drawText(text, 0, textY, this.paint);
                }
                onRecreateTexture(bitmap);

                TextureManager.replaceTexture(mTextureElement, bitmap , true);
            }
        }

        /**
         * True only when the canvas's owning view is a GLTextViewExt whose shadow colour has
         * nonzero alpha and whose shadow radius is positive.
         */
        private boolean hasShadow(GLES20RecordingCanvas canvas) {
            boolean hasShadow = false;
            if (canvas.getRenderNode().getOwningView() instanceof GLTextViewExt) {
                GLTextViewExt textView = (GLTextViewExt) canvas.getRenderNode().getOwningView();
                int shadowColor = textView.getShadowColor();
                float shadowRadius = textView.getShadowRadius();
                if (Color.alpha(shadowColor) != 0 && shadowRadius > 0) {
                    hasShadow = true;
                }
            }
            return hasShadow;
        }
    }

}
