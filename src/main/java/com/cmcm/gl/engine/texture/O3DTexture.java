/*
 * Uploads either a fixed bitmap or bitmaps produced by a creator. The fixed bitmap is uploaded
 * when no texture id exists and uploaded again when its generation id changes. Otherwise the
 * creator is asked for a bitmap when a recreate has been flagged or when no texture exists.
 * AsyncBitmapCreater lets the bitmap arrive later: create requests it once through a callback and
 * returns null until setBitmap delivers it.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.vos.TextureElement;

public class O3DTexture extends RenewableTexture {
    private Bitmap mBitmap;
    private int mGenerationId;
    private BitmapCreater mBitmapCreater;
    /**
     * Set by recreateTexture and setBitmapCreater when a creator exists; cleared after each
     * creator attempt or by recycle.
     */
    private boolean mRecreateTexture = false;

    public O3DTexture() {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
    }

    public O3DTexture(Bitmap bitmap) {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
        this.mBitmap = bitmap;
    }

    public O3DTexture(BitmapCreater bitmapCreater) {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
        setBitmapCreater(bitmapCreater);
    }

    @Override
    public void prepareTexture() {
        // While a recreate is flagged this branch is skipped even if a fixed bitmap exists, so the
        // creator path runs instead.
        if (mBitmap != null && !mRecreateTexture) {
            if (getTexture().getId() != 0) {
                if (mBitmap.getGenerationId() != mGenerationId && !mBitmap.isRecycled()) {
                    mGenerationId = mBitmap.getGenerationId();
                    TextureManager.replaceTexture(mTextureElement, mBitmap, false);
                }
            } else {
                if (!mBitmap.isRecycled() && mBitmap.getWidth() != 0 && mBitmap.getHeight() != 0) {
                    onRecreateTexture(mBitmap);
                    TextureManager.replaceTexture(mTextureElement, mBitmap, false);
                    mGenerationId = mBitmap.getGenerationId();
                }
            }
        } else if (mRecreateTexture || (getTexture().getId() == 0 && mBitmapCreater != null)) {
            Bitmap b = mBitmapCreater.create();
            // The flag is cleared even when the creator returns null. A null result is then
            // retried only while the texture id is still 0.
            mRecreateTexture = false;
            if (b != null) {
                onRecreateTexture(b);
                TextureManager.replaceTexture(mTextureElement, b, true);
                // For AsyncBitmapCreater this releases the delivered bitmap, so the next recreate
                // requests a fresh one.
                mBitmapCreater.onPrepareTextureComplete();
            }
        }
    }

    public void setBitmapCreater(BitmapCreater bitmapCreater) {
        this.mBitmapCreater = bitmapCreater;
        recreateTexture();
    }

    public void recreateTexture() {
        if (mBitmapCreater != null) {
            mRecreateTexture = true;
        }
    }

    /**
     * The fixed bitmap is recycled but the reference is kept. Later prepareTexture calls find it
     * recycled and skip the upload.
     */
    public void recycle() {
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        mBitmapCreater = null;
        mRecreateTexture = false;
    }

    public static abstract class BitmapCreater {
        public abstract Bitmap create();

        public void onPrepareTextureComplete() {

        }
    }

    public static class AsyncBitmapCreater extends BitmapCreater {
        private Bitmap mBitmap = null;
        private boolean isRequested = false;
        private Callback mCallback;

        public AsyncBitmapCreater() {
        }

        @Override
        public Bitmap create() {
            // Synchronized with setBitmap and onPrepareTextureComplete, so all three see the same
            // mBitmap and isRequested.
            synchronized (this) {
                if (mBitmap != null) {
                    return mBitmap;
                }
                // The callback fires once per pending request, and setBitmap resets isRequested.
                // Without a callback, create keeps returning null.
                if (!isRequested && mCallback != null) {
                    mCallback.onRequestBitmap();
                    isRequested = true;
                }
                return mBitmap;
            }
        }

        public void setCallback(Callback callback) {
            this.mCallback = callback;
        }

        public void setBitmap(Bitmap bitmap) {
            synchronized (this) {
                this.isRequested = false;
                this.mBitmap = bitmap;
            }
        }

        @Override
        public void onPrepareTextureComplete() {
            synchronized (this) {
                mBitmap = null;
            }
        }

        public static abstract class Callback {
            public abstract void onRequestBitmap();
        }
    }

}
