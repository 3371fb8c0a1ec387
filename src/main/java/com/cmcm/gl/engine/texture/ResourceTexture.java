/*
 * Loads a drawable resource into a texture lazily and shares instances per resource id through a
 * pool of weak references. instance returns the pooled texture while it is still reachable;
 * otherwise it builds and registers a new one. It then purges pool entries whose textures were
 * collected. Without prepareNow the constructor only reads the image bounds, so width and height
 * are known before the upload. prepareTexture decodes, uploads and recycles the bitmap whenever
 * the element is invalid or the target id has changed.
 */
package com.cmcm.gl.engine.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.vos.TextureElement;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ResourceTexture extends RenewableTexture {
    private static String TAG = "ResourceTexture";

    /**
     * Keyed by resource id. The values are weak references, so a texture nothing else uses can be
     * collected.
     */
    private static HashMap<Integer, WeakReference<ResourceTexture>> mResourceTexturePool = new HashMap<Integer, WeakReference<ResourceTexture>>();
    private static ReferenceQueue<ResourceTexture> mReferenceQueue = new ReferenceQueue<ResourceTexture>();

    private int mCurrectResourceId = 0;
    private int mTargetResourceId = 0;
    private final Context mContext;
    private boolean isRepeatTexture = false;

    public static ResourceTexture instance(Context context, int resourceid) {
        return instance(context, resourceid, false);
    }

    public static ResourceTexture instance(Context context, int resourceid, boolean prepareNow) {
        WeakReference<ResourceTexture> wr = mResourceTexturePool.get(resourceid);
        ResourceTexture resourceTexture = null;
        if (wr != null) {
            resourceTexture = wr.get();
        }

        if (resourceTexture == null) {
            resourceTexture = new ResourceTexture(context, resourceid, prepareNow);
            // Registering with the queue lets later calls find and drop references that have been
            // cleared.
            mResourceTexturePool.put(resourceid, new WeakReference<ResourceTexture>(resourceTexture, mReferenceQueue));
        }
        while (true) {
            Reference<? extends ResourceTexture> ref = mReferenceQueue.poll();
            if (ref == null) {
                break;
            } else {
                // A cleared reference no longer says which key it belonged to, so it is removed
                // through the values view. WeakReference equality is identity.
                mResourceTexturePool.values().remove(ref);
            }
        }
        return resourceTexture;
    }

    public ResourceTexture(Context context, int resourceid) {
        this(context, resourceid, false);
    }

    public ResourceTexture(Context context, int resourceid, boolean prepareNow) {
        super(RenewableTexture.RENEW_LEVEL_BITMAP, new TextureElement(0, true));
        mTargetResourceId = resourceid;
        mContext = context;
        // Resource id 0 leaves the size at 0 and defers everything to prepareTexture.
        if (mTargetResourceId != 0) {
            if (prepareNow) {
                // Only valid on the GL thread; anywhere else prepareTextureNow throws.
                prepareTextureNow();
            } else {
                BitmapFactory.Options option = Utils.makeOptionsFromResourceId(mContext, mTargetResourceId);
                setHeight(option.outHeight);
                setWidth(option.outWidth);
            }
        }
    }

    public void setTextureRepeat(boolean isTextRepeat) {
        this.isRepeatTexture = isTextRepeat;
    }

    @Override
    public void prepareTexture() {
        if (!mTextureElement.isValid() || mCurrectResourceId != mTargetResourceId) {
            Bitmap b = Utils.makeBitmapFromResourceId(mContext, mTargetResourceId);
            TextureManager.replaceTexture(mTextureElement, b, false, isRepeatTexture);
            // The bitmap is recycled right after upload, so every rebuild decodes the resource
            // again.
            b.recycle();
            mCurrectResourceId = mTargetResourceId;
            // The size now comes from the uploaded element and replaces the bounds read in the
            // constructor.
            setHeight(mTextureElement.getHeight());
            setWidth(mTextureElement.getWidth());
        }

    }

}
