/*
 * Shares depth and stencil renderbuffers among framebuffers of the same width and height,
 * allocating them on first request and deleting them once their last user is released. getBuffer
 * scans the cached items for a size match and registers the framebuffer on it; otherwise it takes
 * an item from a static pool and allocates renderbuffers through createBuffer. releaseBuffer
 * unregisters a framebuffer and deletes the renderbuffers when the item has no users left. The
 * static BUFFER_MODE records whether the combined depth-stencil format worked: the first
 * allocation probes it, and later allocations reuse the mode it chose.
 */
package com.cmcm.gl.engine.buffer;

import android.opengl.GLES20;

import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.utils.ElementPool;

import java.util.ArrayList;
import java.util.Iterator;

public class BufferCache {

    /**
     * Static, and reset to NONE by every constructor call, so a new cache probes the format again
     * on its first allocation.
     */
    public static int BUFFER_MODE = -1;
    private final static String TAG_BUFFER_MODE_SINGLE = "BUFFER_MODE_SINGLE";
    private final static String TAG_BUFFER_MODE_DOUBBLE = "BUFFER_MODE_DOUBBLE";

    private final static int BUFFER_MODE_NONE = -1;
    private final static int BUFFER_MODE_SINGLE = 0;
    private final static int BUFFER_MODE_DOUBBLE = 1;

    private final static int DEPTH24_STENCIL_FORMAT = 0x88F0;
    private final static int STENCIL_FORMAT = 0x8D48;
    private final static int DEPTH_FORMAT = 0x81A5;//GL_DEPTH_COMPONENT16


    /**
     * Only getBuffer adds entries, and only when no entry of that size exists, so each
     * width/height pair appears at most once.
     */
    private ArrayList<CacheItem> mCaches;
    private static CacheItemPool mPool = new CacheItemPool();

    private ShaderUtils.GLErrorCallback mErrorCallback;

    public BufferCache(){
        mCaches = new ArrayList<CacheItem>();
        BufferCache.BUFFER_MODE = BufferCache.BUFFER_MODE_NONE;

        // Error reports raised during allocation get both the framebuffer manager state and this
        // cache's state appended.
        mErrorCallback = new ShaderUtils.GLErrorCallback() {
            @Override
            public String getErrorLog() {
                return FrameBufferManager.log() + "  " + BufferCache.this.log();
            }
        };
    }

    public String log(){
        String log = "--buffer cache--";
        log += "\n";

        log += "  cache: " + mCaches.size() + "  bufferMode:" + BUFFER_MODE + " \n";
        for(int i = 0; i < mCaches.size() ; i++){
            CacheItem item = mCaches.get(i);
            log += "    cache:" + i + "  width:" + item.width + "  height:" + item.height + "\n";
        }
        return log;
    }

    /**
     * Example: two 512x256 framebuffers share one item; the second call finds the match, adds
     * itself to the item's list and reuses its depthId and stencilId without any GL allocation.
     */
    public CacheItem getBuffer(FrameBufferElement framebuffer){
        CacheItem item = null;
        Iterator<CacheItem> it = mCaches.iterator();
        while(it.hasNext()){
            item = it.next();
            if(item.width == framebuffer.width() && item.height == framebuffer.height()){
                item.apply(framebuffer);
                return item;
            }
        }

        // width and height are set before allocation because later lookups and log() read them
        // from the item.
        item = CacheItem.acquire();
        item.width = framebuffer.width();
        item.height = framebuffer.height();
        item.apply(framebuffer);

        createBuffer(BUFFER_MODE, item, framebuffer);

        mCaches.add(item);
        return item;
    }

    /**
     * Scratch array reused by every gen and delete call in this class instead of allocating one
     * per call.
     */
    static int [] buffers = new int[1];
    private void createBuffer(int mode, CacheItem item, FrameBufferElement framebuffer){
        switch (mode){
            case BUFFER_MODE_NONE:
            {
                // try a combined depth/stencil buffer first, fall back to separate buffers
                try {
                    // BUFFER_MODE becomes SINGLE only if the combined allocation completes without
                    // an exception.
                    createBuffer(BUFFER_MODE_SINGLE, item, framebuffer);
                    BufferCache.BUFFER_MODE = BUFFER_MODE_SINGLE;
                }
                catch (Exception e){
                    // The renderbuffer generated by the failed combined attempt is deleted before
                    // the DOUBBLE path overwrites depthId and stencilId. BUFFER_MODE is set first,
                    // so later getBuffer calls skip the probe.
                    ShaderUtils.debugCheckGlError(TAG_BUFFER_MODE_SINGLE);
                    {
                        buffers[0] = item.depthId;
                        GLES20.glDeleteRenderbuffers(1, buffers, 0);
                    }

                    BufferCache.BUFFER_MODE = BUFFER_MODE_DOUBBLE;
                    createBuffer(BUFFER_MODE_DOUBBLE, item, framebuffer);

                    ShaderUtils.debugCheckGlError(TAG_BUFFER_MODE_SINGLE);
                }
            }
            break;
            case BUFFER_MODE_SINGLE:
            {
                ShaderUtils.checkGlError(TAG_BUFFER_MODE_SINGLE);

                // One renderbuffer serves both attachments, so depthId equals stencilId;
                // releaseBuffer relies on that equality to delete it only once.
                GLES20.glGenRenderbuffers(1, buffers, 0);
                item.depthId = buffers[0];
                item.stencilId = buffers[0];

                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, item.depthId);

                ShaderUtils.checkGlError(TAG_BUFFER_MODE_SINGLE, framebuffer.width(), framebuffer.height(),
                                    item.stencilId,item.depthId, mErrorCallback);
                GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER,
                        DEPTH24_STENCIL_FORMAT, framebuffer.width(), framebuffer.height());

                // Unbinding leaves the renderbuffer binding at 0 for whatever GL code runs next.
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

                ShaderUtils.checkGlError(TAG_BUFFER_MODE_SINGLE, framebuffer.width(), framebuffer.height(),
                        item.stencilId,item.depthId, mErrorCallback);
            }
            break;
            case BUFFER_MODE_DOUBBLE:
            {
                ShaderUtils.checkGlError(TAG_BUFFER_MODE_DOUBBLE);

                // Two separate renderbuffers, depth first and then stencil, each sized to the
                // framebuffer; the ids then differ, and releaseBuffer deletes both.
                GLES20.glGenRenderbuffers(1, buffers, 0);
                item.depthId = buffers[0];
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, item.depthId);
                GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, DEPTH_FORMAT,
                        framebuffer.width(), framebuffer.height());
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

                ShaderUtils.checkGlError(TAG_BUFFER_MODE_SINGLE, framebuffer.width(), framebuffer.height(),
                        item.stencilId,item.depthId, mErrorCallback);

                GLES20.glGenRenderbuffers(1, buffers, 0);
                item.stencilId = buffers[0];
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, item.stencilId);
                GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, STENCIL_FORMAT,
                        framebuffer.width(), framebuffer.height());
                GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);

                ShaderUtils.checkGlError(TAG_BUFFER_MODE_SINGLE, framebuffer.width(), framebuffer.height(),
                        item.stencilId,item.depthId, mErrorCallback);
            }
            break;
        }
    }


    /**
     * Renderbuffers are deleted only when no framebuffer still uses the item, so other
     * framebuffers of the same size keep valid attachments.
     */
    public void releaseBuffer(CacheItem item, FrameBufferElement element){
        item.release(element);
        if(item.isEmpty()){
            {
                ShaderUtils.debugCheckGlError(TAG_BUFFER_MODE_SINGLE);
                buffers[0] = item.depthId;
                GLES20.glDeleteRenderbuffers(1, buffers, 0);
                // Skips a second delete of the single combined renderbuffer.
                if (item.depthId != item.stencilId) {
                    buffers[0] = item.stencilId;
                    GLES20.glDeleteRenderbuffers(1, buffers, 0);
                }
                ShaderUtils.debugCheckGlError(TAG_BUFFER_MODE_SINGLE);
            }
            mCaches.remove(item);
        }
    }




    /**
     * Holds the renderbuffer ids for one size and the framebuffers currently attached to them; an
     * id of 0 means none has been allocated yet.
     */
    public static class CacheItem{
        int width;
        int height;
        int stencilId = 0;
        int depthId = 0;
        public ArrayList<FrameBufferElement> buffers;

        public CacheItem(){
            buffers = new ArrayList<FrameBufferElement>();
        }

        public void apply(FrameBufferElement elements){
            buffers.add(elements);
        }

        public void release(FrameBufferElement elements){
            buffers.remove(elements);
        }

        public boolean isEmpty(){
            return buffers.isEmpty();
        }

        /**
         * Returns every field to the state of a newly constructed item.
         */
        public void reset(){
            width = 0;
            height = 0;
            stencilId = 0;
            depthId = 0;
            buffers.clear();
        }

        /**
         * Items come from a pool shared by all BufferCache instances.
         */
        public static CacheItem acquire(){
            return (CacheItem) mPool.acquire();
        }

        public static void release(CacheItem element){
            mPool.release(element);
        }
    }


    /**
     * Gives ElementPool its factory: createElement builds a fresh CacheItem with an empty user
     * list.
     */
    static class CacheItemPool extends ElementPool<CacheItem> {
        @Override
        public CacheItem createElement() {
            return new CacheItem();
        }
    }
}
