/*
 * Process-wide singleton that cycles through the wallpaper picture paths, caches one O3DTexture
 * per path, and builds pan or zoom ITransform instances by index. Textures load lazily: when the
 * engine requests a bitmap, the file is decoded on a dedicated HandlerThread and handed to the
 * texture. The owning rectangle is then resized on the GL thread to the reported size. Until
 * buildPicsQueue has run, getCurPic returns an empty string. LoopQueue is the circular array used
 * both for the paths and for CrossFadeRectangleContainer's two rectangles.
 */
package com.engine.parser.lib.widget.livewallpaper.background;

import android.os.Handler;
import android.os.HandlerThread;

import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.texture.O3DTexture;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToBottomTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToLeftBottomTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToLeftTopTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToLeftTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToRightBottomTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToRightTopTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToRightTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.CenterToTopTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.ITransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.ZoomInTransform;
import com.engine.parser.lib.widget.livewallpaper.background.transform.ZoomOutTransform;

import java.util.HashMap;

public class TransformFactory {

    /**
     * Order matters: createTransform picks by position, and a random index is drawn below
     * transforms.length.
     */
    public static Class[] transforms = {
            ZoomOutTransform.class, CenterToLeftTransform.class, CenterToTopTransform.class,
            CenterToRightTransform.class, CenterToBottomTransform.class, ZoomInTransform.class,
            CenterToLeftTopTransform.class, CenterToLeftBottomTransform.class,
            CenterToRightTopTransform.class, CenterToRightBottomTransform.class,
    };

    /**
     * Keyed by picture path, grows by one entry per distinct path, and this class only adds to it.
     */
    private HashMap<String, O3DTexture> mO3DTextures = new HashMap<>();

    private static final String TEXTURE_THREAD_NAME = "O3dTread";

    private final Handler mWorkHandler;

    private LoopQueue<String> mPicLoopQueue;//加载所有的图片

    private TransformFactory() {
        // The worker thread starts once, together with the singleton. Its looper backs
        // mWorkHandler, so decoding runs off the calling thread.
        HandlerThread workThread = new HandlerThread(TEXTURE_THREAD_NAME);
        workThread.start();
        mWorkHandler = new Handler(workThread.getLooper());
    }

    public void buildPicsQueue(String[] pics) {
        // Replaces any earlier queue and restarts at the first path. LoopQueue keeps the given
        // array itself.
        mPicLoopQueue = new LoopQueue<String>(pics);
    }

    //获取当前图片的数量
    public int getPicsSize(){
        return mPicLoopQueue == null ? 0 : mPicLoopQueue.size();
    }

    public static TransformFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getCurPic() {
        // Returns the path at the cursor and advances it. For pics {a,b,c}, calls return a, b, c,
        // a. An empty array yields null.
        return mPicLoopQueue == null ? "" : mPicLoopQueue.dequeue();
    }

    public O3DTexture getCurTexture(final Rectangle rectangle, final String curPicId) {
        O3DTexture texture = mO3DTextures.get(curPicId);
        if (texture == null) {
            // On a cache miss, the texture is built around an async creator. The bitmap is only
            // decoded when the engine calls onRequestBitmap.
            final O3DTexture.AsyncBitmapCreater asyncBitmapCreater = new O3DTexture.AsyncBitmapCreater();
            texture = new O3DTexture(asyncBitmapCreater);
            asyncBitmapCreater.setCallback(new O3DTexture.AsyncBitmapCreater.Callback() {
                @Override
                public void onRequestBitmap() {
                    mWorkHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the worker thread, and setBitmap is called there too. The
                            // resize is posted so that it runs on the GL thread.
                            final BitmapSource.RectangleBitmap rectangleBitmap = WallpaperBitmapUtil.loadBitmapFromSource(new
                                    BitmapSource.FilePathSource(curPicId));
                            asyncBitmapCreater.setBitmap(rectangleBitmap.getFinalBitmap());
                            CEngine.getRenderMessager().postGLThreadRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // This rectangle is captured from the first call for this
                                    // path. Later calls with the same path get the cached texture
                                    // and never resize their own rectangle.
                                    rectangle.resize(rectangleBitmap.getRectangleSize()[0], rectangleBitmap.getRectangleSize()[1]);
                                }
                            });
                        }
                    });
                }
            });
            mO3DTextures.put(curPicId, texture);
        }
        return texture;
    }

    public static void transform() {

    }

    public static ITransform createTransform(int index) {
        ITransform transform = null;
        try {
            // An index outside 0..transforms.length-1 throws ArrayIndexOutOfBoundsException, which
            // is not caught here.
            transform = (ITransform) transforms[index].newInstance();
            return transform;
        } catch (InstantiationException e) {
            e.printStackTrace();
            if (transform == null) {
                // On a reflection failure, ZoomOutTransform is returned as the fallback.
                transform = new ZoomOutTransform();
            }
            return transform;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            if (transform == null) {
                transform = new ZoomOutTransform();
            }
            return transform;
        } finally {
            if (transform == null) {
                transform = new ZoomOutTransform();
            }
        }
    }

    /**
     * Holder idiom: INSTANCE, and with it the worker thread, is created on the first getInstance
     * call. Class initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final TransformFactory INSTANCE = new TransformFactory();
    }

    /**
     * After every dequeue, mIndex stays within 0..length-1. getCurrent reads mIndex and getNext
     * reads the following slot. With two elements {a,b}, these give a and b before a dequeue and b
     * and a after it.
     */
    public static class LoopQueue<E> {

        private E[] mArray;
        private int mIndex;

        /**
         * A null or empty array makes every getter return null and size return 0.
         */
        public LoopQueue(E... array) {
            this.mArray = array;
            mIndex = 0;
        }

        //得到第一个值并且将其指向下一个
        public E dequeue() {
            E value = null;
            if (mArray != null && mArray.length != 0) {
                value = mArray[mIndex];
                // Wraps around: with length 3, index 2 becomes 0.
                mIndex = (mIndex + 1) % mArray.length;
            }
            return value;
        }

        //得到当前位置的值
        public E getCurrent() {
            E value = null;
            if (mArray != null && mArray.length != 0) {
                value = mArray[mIndex % mArray.length];
            }
            return value;
        }

        //得到下一个
        public E getNext() {
            E value = null;
            if (mArray != null && mArray.length != 0) {
                int index = mIndex;
                index = (index + 1) % mArray.length;

                value = mArray[index];
            }
            return value;
        }

        public int size(){
            return mArray == null ? 0 : mArray.length;
        }

    }
}
