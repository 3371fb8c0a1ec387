/*
 * Provides one white rounded-rectangle texture per exact (rx, ry) corner radius pair. Lookup is a
 * linear scan over a static list that init must create and that only grows. Each texture is twice
 * the rounded-up radii wide and high. prepareTexture draws it once, while the element id is 0,
 * before uploading it through TextureManager.
 */
package com.cmcm.gl.engine.cache;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cmcm.gl.engine.texture.RenewableTexture;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.vos.TextureElement;

import java.util.ArrayList;

public class RoundRectCache{

    private static ArrayList<RoundRectTexture> mTextures;

    public static void init(){
        mTextures = new ArrayList<>();
    }

    public static int getTextCacheCount(){
        return mTextures.size();
    }

    public static RoundRectTexture getTexture(float rx , float ry){

        for (RoundRectTexture texture : mTextures) {
            if(texture.compareAttribute(rx,ry)){
                return texture;
            }
        }
        RoundRectTexture texture = new RoundRectTexture(rx,ry);
        mTextures.add(texture);
        return texture;
    }

    public static class RoundRectTexture extends RenewableTexture{
        /**
         * Rounded-up radii, equal to half the texture width and height, at or past the point where
         * each corner curve ends.
         */
        public int mDivX;
        public int mDivY;

        private float mRx;
        private float mRy;
        private int mWidth;
        private int mHeight;

        private static RectF mTempRect = new RectF();

        public RoundRectTexture(float rx , float ry){
            super(0,new TextureElement(0));
            mRx = rx;
            mRy = ry;
            mDivX =(int) Math.ceil(rx);
            mDivY =(int) Math.ceil(ry);

            // Example: rx 3.2 gives mDivX 4 and an 8-pixel width, while the shape drawn below is
            // only 6.4 wide, leaving the rest transparent.
            mWidth = mDivX * 2;
            mHeight = mDivY * 2;
            setWidth(mWidth);
            setHeight(mHeight);
        }

        public boolean compareAttribute(float rx , float ry) {
            return rx == mRx && ry == mRy ;
        }

        @Override
        public void prepareTexture(){
            if(mTextureElement.getId() == 0){
                Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bitmap);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                // The shape extent is twice the radii, so the corner curves meet with no straight
                // edge between them.
                mTempRect.set(0, 0, mRx * 2, mRy * 2);
                tempCanvas.drawRoundRect(mTempRect, mRx, mRy, paint);
                TextureManager.replaceTexture(mTextureElement, bitmap , true);
            }
        }
    }


}
