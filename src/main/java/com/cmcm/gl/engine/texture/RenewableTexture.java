/*
 * Tracks every renewable texture in a shared static map and keeps a running estimate of their
 * memory at width × height × 4 bytes each. prepareTextureStart stamps the current frame as the
 * last use, and prepareTextureEnd adds any size change after the subclass has uploaded. When the
 * estimate reaches the cap, gc deletes the textures stamped longest ago. init must run before any
 * instance is built, because the constructor registers into the static map.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;
import android.util.Log;

import com.cmcm.gl.engine.cache.TextureHashMap;
import com.cmcm.gl.engine.renderer.GLRenderer;
import com.cmcm.gl.engine.utils.ConvertUtils;
import com.cmcm.gl.engine.vos.TextureElement;
import com.cmcm.gl.util.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 可回收纹理：缓存超出上限时，GC 会按空闲帧排序删除最近一帧未使用的纹理。
 * 可在gl线程调用<code>prepareTextureNow()</code>立即准备纹理。
 */
public abstract class RenewableTexture extends StandardTexture {

    public final static int RENEW_LEVEL_OTHER = 0;
    public final static int RENEW_LEVEL_TEXT = 1;
    public final static int RENEW_LEVEL_BITMAP = 2;
    public final static int RENEW_LEVEL_BUBBLE = 3;

    /**
     * Sizes are in bytes: a 23 MB default cap, a live cap that gc can raise above it, and a floor
     * that gc frees down to.
     */
    public static int MAX_CACHE_DEFAULT_RAM_SIZE = 23 * 1024 * 1024;
    public static int MAX_CACHE_RAM_SIZE = MAX_CACHE_DEFAULT_RAM_SIZE;
    public static int MIN_CACHE_RAM_SIZE = 10 * 1024 * 1024;

    public static TextureHashMap<RenewableTexture, TextureElement> mRenewableTexture;

    public static ArrayList<RenewableTexture> mRenewableTextureCompareList;
    public static LevelComparator mLevelComparator;

    /**
     * Estimated bytes held by all uploaded renewable textures; it is changed by prepareTextureEnd,
     * gc and doFrameTime.
     */
    private static int mTextureCacheMemoryByte;

    /**
     * Frame of the last prepareTextureStart call; a smaller value means the texture has been
     * unused for longer.
     */
    private int idleFrame;
    private int mLevel = 0;

    /**
     * Bytes this texture currently adds to the shared estimate; gc sets it to 0 when it deletes
     * the texture.
     */
    private int mSize = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    private int mRecrateTimes = 0;
    private static int mLastFrame;
    private static int mLastGCFrame;

    /**
     * Arguments are in megabytes, and calls where max is not above min are ignored. For example,
     * (30, 12) sets a 30 MB cap and a 12 MB floor.
     */
    public static void setMaxAndMinPoolSize(int max, int min) {
        if (max > min) {
            MAX_CACHE_DEFAULT_RAM_SIZE = max * 1024 * 1024;
            MAX_CACHE_RAM_SIZE = MAX_CACHE_DEFAULT_RAM_SIZE;
            MIN_CACHE_RAM_SIZE = min * 1024 * 1024;
        }
    }

    public static String log() {
        String log = "--renewable texture--\n";
        log += "  memory:" + getTextureCacheMemoryByte() + "  maximum:" + getTextureCacheMaximumMemoryByte()
                + "  count:" + mRenewableTexture.size();
        return log;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public RenewableTexture(int level, TextureElement texture) {
        super(texture);
        this.initInstance(level);
    }

    private void initInstance(int level) {
        mRenewableTexture.put(this, mTextureElement);
        this.mLevel = level;
    }

    public void onRecreateTexture(Bitmap bitmap) {
        mRecrateTimes++;
    }

    public int getRecreateTimes() {
        return mRecrateTimes;
    }


    @Override
    public void prepareTextureStart() {
        idleFrame = GLRenderer.getFrame();
    }


    @Override
    public void prepareTextureEnd() {
        // Counts 4 bytes per pixel, so 256 × 128 gives 131072 bytes. Only the difference from the
        // last recorded size is added, so repeating a call with the same size changes nothing.
        int size = getTexture().getWidth() * getTexture().getHeight() * 4;
        if (mSize != size) {
            float diff = (float) size - mSize;
            // A shrink is logged as an error but still applied to the total.
            if (diff < 0) {
                Debug.e("prepareTextureEnd error:" + size + "   " + mSize + "   " + diff);
            }
            mTextureCacheMemoryByte += diff;
            mSize = size;

        }
    }

    public static void init() {
        mRenewableTexture = new TextureHashMap<RenewableTexture, TextureElement>();
        mRenewableTextureCompareList = new ArrayList<RenewableTexture>();
        mLevelComparator = new LevelComparator();
        mTextureCacheMemoryByte = 0;
    }

    private static void log(String log) {
        Log.w("dddd", "=======texture:     " + log);
    }

    public static float convertByteToMB(int size) {
        return Math.round((size / 1024f / 1024f) * 100f) / 100f;
    }

    public static void gc() {
        // Once more than 300 frames have passed since the last collection, a raised cap drops by 5
        // MB on each call until it is back at the default.
        if (GLRenderer.getFrame() - mLastGCFrame > 300) {
            if (MAX_CACHE_RAM_SIZE != MAX_CACHE_DEFAULT_RAM_SIZE) {
                MAX_CACHE_RAM_SIZE -= 5 * 1024 * 1024;
            }

        }

        // Eviction runs at most once per frame.
        if (mTextureCacheMemoryByte >= MAX_CACHE_RAM_SIZE) {
            if (mLastGCFrame == GLRenderer.getFrame()) {
                return;
            }

            // Two collections within 300 frames raise the cap by 5 MB, so 23 MB becomes 28 MB and
            // frequent collections loosen the limit.
            if (GLRenderer.getFrame() - mLastGCFrame < 300) {
                MAX_CACHE_RAM_SIZE += 5 * 1024 * 1024;
            }

            mLastGCFrame = GLRenderer.getFrame();
            int startByte = mTextureCacheMemoryByte;

            mRenewableTexture.size();
            log("============ Start GC - currentSize:" + convertByteToMB(mTextureCacheMemoryByte) + "   maxSize:"
                    + MAX_CACHE_RAM_SIZE);
            Set<Map.Entry<RenewableTexture, TextureElement>> entryset = mRenewableTexture.entrySet();
            Iterator<Map.Entry<RenewableTexture, TextureElement>> iterator = entryset.iterator();

            while (iterator.hasNext()) {
                Map.Entry<RenewableTexture, TextureElement> entry = iterator.next();
                RenewableTexture key = entry.getKey();
                // Keys are copied into a reusable list so they can be sorted; the list is cleared
                // at the end.
                mRenewableTextureCompareList.add(key);
            }

            // Sorted by ascending idle frame, so the textures unused the longest are deleted
            // first.
            Collections.sort(mRenewableTextureCompareList, mLevelComparator);
            log("sortList size:" + mRenewableTextureCompareList.size());

            int count = 0;
            for (int i = 0; i < mRenewableTextureCompareList.size(); i++) {
                // Stops once the estimate is at or below the floor. With 25 MB used and a 10 MB
                // floor, textures are deleted until at most 10 MB remain.
                if (mTextureCacheMemoryByte <= MIN_CACHE_RAM_SIZE) {
                    break;
                }

                RenewableTexture key = mRenewableTextureCompareList.get(i);
                if (key != null) {
                    TextureElement value = key.getTexture();
                    // Textures without a GL id are skipped, and so are textures stamped in the
                    // frame that doFrameTime recorded, which keeps anything used in that frame.
                    if (value.getId() != 0 && key.idleFrame != mLastFrame) {
                        mTextureCacheMemoryByte -= key.mSize;
                        // Zeroing mSize means that after a re-upload, prepareTextureEnd adds the
                        // full size back.
                        key.mSize = 0;
                        TextureManager.deleteTexture(value);
                        count++;
                    }
                }
            }

            mRenewableTextureCompareList.clear();
            log("============ End GC - currentSize:" + convertByteToMB(mTextureCacheMemoryByte) + "   deleteCount:"
                    + count + "   releaseSize:" + convertByteToMB(startByte - mTextureCacheMemoryByte));

        }
    }

    public static int getTextureCacheSize() {
        return mRenewableTexture.size();
    }

    public static float getTextureCacheMemoryByte() {
        return ConvertUtils.byteToMB(mTextureCacheMemoryByte);
    }

    public static float getTextureCacheMaximumMemoryByte() {
        return ConvertUtils.byteToMB(MAX_CACHE_RAM_SIZE);
    }

    private static class LevelComparator implements Comparator<RenewableTexture> {

        @Override
        public int compare(RenewableTexture lhs, RenewableTexture rhs) {
            int l = 0;
            RenewableTexture lkey = lhs;
            if (lkey != null) {
                l = lkey.idleFrame;
            }

            int r = 0;
            RenewableTexture rkey = rhs;
            if (rkey != null) {
                r = rkey.idleFrame;
            }

            // Plain subtraction of frame numbers; a null entry counts as frame 0 and sorts first.
            return l - r;
        }

    }

    public static void doFrameTime() {
        mLastFrame = GLRenderer.getFrame();
        // Entries the map drops by itself are subtracted using their element's width × height × 4,
        // not the owner's mSize.
        List<TextureElement> removes = mRenewableTexture.gc();
        TextureElement remove = null;
        for (int i = 0; i < removes.size(); i++) {
            remove = removes.get(i);
            Debug.i("RenewableTexture", "==========RenewableTexture remove ===========" + remove.getId() + "  w:"
                    + remove.getWidth() + "  h:" + remove.getHeight());
            mTextureCacheMemoryByte -= (remove.getWidth() * remove.getHeight() * 4);
        }
        removes.clear();
    }

    /**
     * prepare texture now, only call this method in gl thread.
     */
    public void prepareTextureNow() {
        // A thread id of 0 means no GL thread has been recorded yet, so the call throws in that
        // case too.
        if (GLRenderer.sThreadId == 0L || GLRenderer.sThreadId != Thread.currentThread().getId()) {
            throw new RuntimeException("Only the GL thread can prepareTextureNow.");
        }
        prepareTexture();
    }
}
