/*
 * Keeps one 1-pixel-tall white stripe texture per stroke width, found by a linear scan over a
 * static list that init must create first. Only the paint's stroke width is compared, so paints
 * that differ in colour or style share a texture. prepareTexture draws the stripe once, while the
 * element id is 0, and uploads it through TextureManager.
 */
package com.cmcm.gl.engine.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.cmcm.gl.engine.texture.RenewableTexture;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.vos.TextureElement;

import java.util.ArrayList;

public class LineCache{

    private static ArrayList<LineTexture> mTextures;

    public static void init(){
        mTextures = new ArrayList<>();
    }

    public static int getTextCacheCount(){
        return mTextures.size();
    }

    public static LineTexture getTexture(Paint paint){

        for (LineTexture texture : mTextures) {
            if(texture.compareAttribute(paint)){
                return texture;
            }
        }
        LineTexture texture = new LineTexture();
        // setPaint must follow construction: it records the width and sets the texture size, which
        // the constructor leaves unset.
        texture.setPaint(paint);
        mTextures.add(texture);
        return texture;
    }

    public static class LineTexture extends RenewableTexture{

        private float mWidth;
        private int mTextureWidth;

        public boolean compareAttribute(Paint paint) {
            return paint.getStrokeWidth() == mWidth ;
        }

        public void setPaint(Paint paint) {
            mWidth = paint.getStrokeWidth();
            // Two extra pixels leave a transparent column on each side: a 3-pixel stroke gives a
            // 5-pixel texture with pixels 1 to 3 white. Fractional widths truncate here, e.g. 2.5
            // gives 4.
            mTextureWidth = (int)mWidth + 2;
            setWidth(mTextureWidth);
            setHeight(1);

        }

        public LineTexture(){
            super(0,new TextureElement(0));
        }

        @Override
        public void prepareTexture(){
            if(mTextureElement.getId() == 0){
                Bitmap bitmap = Bitmap.createBitmap(mTextureWidth, 1, Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                tempCanvas.drawRect(1 - 0, 0, mWidth + 1 - 0, 1, paint);
                TextureManager.replaceTexture(mTextureElement, bitmap , true);
            }
        }
    }


}
