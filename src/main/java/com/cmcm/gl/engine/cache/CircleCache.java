/*
 * Hands out one lazily drawn white circle or ellipse texture for each exact (rx, ry) size.
 * getTexture scans a static list and appends a new CircleTexture on a miss, so entries are never
 * evicted, and init must run first or the list is null. Each texture fixes its bitmap size at
 * construction, and prepareTexture paints the shape and uploads it through TextureManager only
 * while the element id is still 0.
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

public class CircleCache{

    private static ArrayList<CircleTexture> mTextures;

    public static void init(){
        mTextures = new ArrayList<>();
    }

    public static int getTextCacheCount(){
        return mTextures.size();
    }

    /**
     * Linear search with exact float equality: 10f and 10.0001f produce two separate textures.
     */
    public static CircleTexture getTexture(float rx , float ry){

        for (CircleTexture texture : mTextures) {
            if(texture.compareAttribute(rx,ry)){
                return texture;
            }
        }
        CircleTexture texture = new CircleTexture(rx,ry);
        mTextures.add(texture);
        return texture;
    }

    public static class CircleTexture extends RenewableTexture{

        private static RectF mTempRect = new RectF();

        private float mRWidth;
        private float mRheight;
        private float mRadius;
        private int mWidth;
        private int mHeight;

        private static Paint mTempPaint = new Paint();

        public CircleTexture(float rx , float ry){
            super(0,new TextureElement(0));
            mRWidth = rx;
            mRheight = ry;
            // Bitmap size rounds up so the float shape fits, e.g. rx 10.5 gives an 11-pixel-wide
            // bitmap.
            mWidth =(int) Math.ceil(rx);
            mHeight =(int) Math.ceil(ry);
            // Radius is set only in the circle case; ovals leave it 0 and take the drawOval branch
            // instead.
            if(mRWidth == mRheight){
                mRadius = mRWidth /2;
            }
            setWidth(mWidth);
            setHeight(mHeight);
        }

        public boolean compareAttribute(float rx , float ry) {
            return mRWidth == rx && mRheight == ry;
        }

        @Override
        public void prepareTexture(){
            // An id of 0 means nothing has been uploaded yet; later calls skip the redraw.
            if(mTextureElement.getId() == 0){
                Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(bitmap);
                mTempPaint.setColor(Color.WHITE);
                mTempPaint.setAntiAlias(true);
                if(mRWidth == mRheight){
                    tempCanvas.drawCircle(mRadius, mRadius, mRadius, mTempPaint);
                }else {
                    mTempRect.set(0, 0, mRWidth, mRheight);
                    tempCanvas.drawOval(mTempRect, mTempPaint);
                }
                TextureManager.replaceTexture(mTextureElement, bitmap , true);
            }
        }
    }


}
