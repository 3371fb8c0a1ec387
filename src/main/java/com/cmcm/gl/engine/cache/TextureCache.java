/*
 * Maps each Bitmap to its BitmapTexture with weak keys and weakly referenced values, so an entry
 * disappears once the bitmap is unreachable, and a texture can be collected even while its bitmap
 * lives. getTexture builds and registers a new texture when the reference is empty, otherwise it
 * passes the bitmap to the existing one. init must run first.
 */
package com.cmcm.gl.engine.cache;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.texture.BitmapTexture;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class TextureCache{

    public static void init(){
        mTextureMap = new WeakHashMap<>();
    }

    private static WeakHashMap<Bitmap, WeakReference<BitmapTexture>> mTextureMap;

    public static int getTextCacheCount(){
        return mTextureMap.size();
    }

    public static BitmapTexture getTexture(Bitmap bitmap){
        WeakReference<BitmapTexture> wrTexture = mTextureMap.get(bitmap);
        BitmapTexture texture = null;
        if(wrTexture != null){
            texture = wrTexture.get();
        }

        // Covers both a missing key and a texture that has already been collected.
        if(texture == null){
            texture = new BitmapTexture(bitmap);
            putTexture(bitmap,texture);
        }else{
            texture.setBitmap(bitmap);
        }

        return texture;
    }

    public static void putTexture(Bitmap bitmap, BitmapTexture texture){
        WeakReference<BitmapTexture> wrTexture = new WeakReference<>(texture);
        mTextureMap.put(bitmap, wrTexture);
    }


}
