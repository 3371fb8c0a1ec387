/*
 * Static registry that hands FrameBufferElements to FrameBufferTargets, moves them between targets
 * of equal size, tracks their estimated memory and frees them by idle time or memory budget. A
 * target registers through onBindFrameBufferElement when it gets an element and unregisters on
 * release. getFrameBufferElement takes an element from a registered target not used this frame, or
 * else creates one. bindFrameBuffer and unbindFrameBufferTexture keep a stack of bound elements,
 * so nested render-to-texture restores the outer framebuffer. init must run before any other call,
 * because it creates every list.
 */
package com.cmcm.gl.engine.buffer;

import android.opengl.GLES20;

import com.cmcm.gl.engine.renderer.GLRenderer;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FrameBufferManager {

    /**
     * Stack entry for bound elements; entries are recycled through mBindPool instead of being
     * allocated on every bind.
     */
    static class BindItem{
        public FrameBufferElement element;
        public BindItem(FrameBufferElement element){
            this.element = element;
        }

        public void reset(){
            element = null;
        }
    }

    /**
     * Targets currently holding an element; gc reorders this list by idleFrame.
     */
    private static ArrayList<FrameBufferTarget> mFrameBufferTargetList;
    /**
     * Elements created here and not yet deleted, reported as fbe in the log.
     */
    private static ArrayList<FrameBufferElement> mFrameBufferElementList;
    private static ArrayList<FrameBufferTarget> mFrameBufferTargetIdleList;
    private static ArrayList<BindItem> mBindLists;
    private static ArrayList<BindItem> mBindPool;

    private static BufferCache mBufferCache;

    private static int mLastGCFrame = 0;


    /**
     * Default budget of 8 MiB (8388608 bytes); updateSize replaces it.
     */
    public final static int MAX_CACHE_DEFAULT_RAM_SIZE = 8 * 1024 * 1024;//8M
    public static int MAX_CACHE_RAM_SIZE = MAX_CACHE_DEFAULT_RAM_SIZE;
    private static int mTextureCacheMemoryByte;


    public static LevelComparator mLevelComparator = new LevelComparator();

    public static void init(){
        mBufferCache = new BufferCache();
        mFrameBufferTargetList = new ArrayList<FrameBufferTarget>();
        mFrameBufferElementList = new ArrayList<FrameBufferElement>();
        mFrameBufferTargetIdleList = new ArrayList<FrameBufferTarget>();
        mBindLists = new ArrayList<BindItem>();
        mBindPool = new ArrayList<BindItem>();
        mTextureCacheMemoryByte = 0;
    }

    public static BufferCache getBufferCache(){
        return mBufferCache;
    }

    public static float getMemoryByte(int byteValue){
        return ConvertUtils.byteToMB(byteValue);
    }

    public static void updateSize(int width, int height){
        // Budget of two RGBA screens, e.g. 1080x1920 gives 1080*1920*4*2 = 16588800 bytes.
        MAX_CACHE_RAM_SIZE = width * height * 4 * 2;
    }

    public static String log(){
        String log = "\n--framebuffer--";
        log += " \n";

        log += "  memory:" + getMemoryByte(mTextureCacheMemoryByte) + "   maximum:" + getMemoryByte(MAX_CACHE_RAM_SIZE)
                + "  fbt:" + mFrameBufferTargetList.size() + "  fbe:"
                + mFrameBufferElementList.size() + "  rfbe:"  + FrameBufferElement.getTotalElementCount();
        log += " \n";


        for (int i = 0; i < mFrameBufferTargetList.size(); i++) {
            FrameBufferTarget element = mFrameBufferTargetList.get(i);

            log += "     buffer width:" + element.width() + "  height:" + element.height()
                    + "  id:" + element.getFrameBuffer().getFrameBufferId()
                    + "  idleFrame:" + (GLRenderer.getFrame() - element.idleFrame)
                    + "  idleTime:" + ((GLRenderer.getFrameTime() - element.idleTime)/1000L)  + " \n";
        }
        log += mBufferCache.log();
        return log;
    }


    /**
     * Compared against GLRenderer.getFrameTime differences.
     */
    private static final int MAXIMUM_IDLE_TIME = 15 * 1000;

    /**
     * Frees a target once it is past the idle time and more than one frame away from its last
     * prepareBufferStart. Candidates are collected first because releaseAndDeleteBuffer removes
     * the target from mFrameBufferTargetList, which would shift indices inside the scanning loop.
     */
    public static void cleanIdleBuffer(){
        int count = mFrameBufferTargetList.size();
        int frame = GLRenderer.getFrame();
        for(int i = 0; i < count; i++){
            FrameBufferTarget element = mFrameBufferTargetList.get(i);

            //超过设定的时间没有引用的缓冲需要放到idle list里面进行缓存回收
            if(GLRenderer.getFrameTime() - element.idleTime > MAXIMUM_IDLE_TIME
                    && Math.abs(frame - element.idleFrame) > 1){
                mFrameBufferTargetIdleList.add(element);
            }
        }

        count = mFrameBufferTargetIdleList.size();
        for(int i = 0; i < count; i++){
            FrameBufferTarget buffer = mFrameBufferTargetIdleList.get(i);
            buffer.releaseAndDeleteBuffer();
        }
        mFrameBufferTargetIdleList.clear();
    }


    /**
     * A matching target not stamped this frame gives up its element through releaseBuffer, which
     * also fires that target's callback. Example: target A (256x256) was last prepared in frame
     * 10; at frame 12 a 256x256 request gets A's element and A's buffer becomes null.
     */
    public static FrameBufferElement getFrameBufferElement(int width, int height){
        FrameBufferElement result = null;
        int i, count = mFrameBufferTargetList.size();
        for(i = 0; i < count; i++){
            FrameBufferTarget element = mFrameBufferTargetList.get(i);
            if(element.idleFrame != GLRenderer.getFrame()
                    && element.width() == width && element.height() == height){
                result = element.releaseBuffer();
                return result;
            }
        }

        result = createFrameBufferElement(width, height);
        return result;
    }

    public static FrameBufferElement createFrameBufferElement(int width, int height){
        FrameBufferElement result = new FrameBufferElement(width, height);
        mFrameBufferElementList.add(result);
        // deleteFrameBufferElement subtracts the same size, keeping the tally equal to the sum
        // over mFrameBufferElementList.
        mTextureCacheMemoryByte += result.size();
        return result;
    }

    public static void deleteFrameBufferElement(FrameBufferElement element){
        mFrameBufferElementList.remove(element);
        element.release();
        mTextureCacheMemoryByte -= element.size();
    }

    public static void onUnbindFrameBufferElement(FrameBufferTarget element){
        mFrameBufferTargetList.remove(element);
    }

    public static void onBindFrameBufferElement(FrameBufferTarget element){
        mFrameBufferTargetList.add(element);
    }

    /**
     * Clears color, depth and stencil by default.
     */
    public static void bindFrameBuffer(FrameBufferElement element){
        bindFrameBuffer(element, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
    }

    /**
     * Binds, verifies completeness, clears, then pushes the element onto the bind stack; each call
     * must later be paired with one unbindFrameBufferTexture.
     */
    public static void bindFrameBuffer(FrameBufferElement element, int clearType){

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, element.getFrameBufferId());

        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            String log = "FrameBuffer create faild :" + status + "  width:" + element.width() + "  height:" + element.height() + " id:" + element.getFrameBufferId() + " texture:" + element.getTextureId() + "\n";
            log += "bufferCacheDetail:" + element.getLog() + "\n";
            log += "frameBufferDetail:" + FrameBufferManager.log() + "\n";
            ShaderUtils.checkGlError(log);

            throw new RuntimeException(log);
        }


        GLES20.glClear(clearType);
        BindItem item = applyBindItem(element);
        mBindLists.add(item);
    }

    public static void rebindFrameBuffer(FrameBufferElement element){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, element.getFrameBufferId());
    }



    /**
     * Pops the top entry; calling it with an empty stack throws, since remove(-1) is out of range.
     * The outer element, if any, is rebound without clearing, so its earlier content is preserved.
     */
    public static void unbindFrameBufferTexture(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        releaseBindItem(mBindLists.remove(mBindLists.size() - 1));

        if(mBindLists.size() > 0){
            BindItem item = mBindLists.get(mBindLists.size() - 1);
            rebindFrameBuffer(item.element);
        }
    }

    /**
     * Reuses an entry from the front of the pool, or allocates one when the pool is empty.
     */
    private static BindItem applyBindItem(FrameBufferElement element){
        BindItem item;
        if(mBindPool.isEmpty()){
            item = new BindItem(element);
        }
        else{
            item = mBindPool.remove(0);
            item.element = element;
        }
        return item;
    }

    private static void releaseBindItem(BindItem item){
        item.reset();
        mBindPool.add(item);
    }


    /**
     * Sorts in ascending idleFrame order, so gc frees the least recently prepared targets first; a
     * null target counts as frame 0.
     */
    private static class LevelComparator implements Comparator<FrameBufferTarget>{

        @Override
        public int compare(FrameBufferTarget lhs, FrameBufferTarget rhs) {
            return (lhs != null ? lhs.idleFrame : 0) - (rhs != null ? rhs.idleFrame : 0);
        }

    }

    /**
     * Runs at most once per frame, and only when the tally has reached the budget. It then deletes
     * targets not stamped this frame until the tally is no longer above budget. Example: with the
     * 8 MiB budget and three 1024x1024 elements (4194304 bytes each, 12582912 in total), it
     * deletes the oldest unused one, leaving 8388608, which stops the loop.
     */
    public static void gc(){
        int frame = GLRenderer.getFrame();
        if(mTextureCacheMemoryByte >= MAX_CACHE_RAM_SIZE
                && mLastGCFrame != frame){

            Collections.sort(mFrameBufferTargetList, mLevelComparator);
            mLastGCFrame = frame;
            for(int i = 0; i < mFrameBufferTargetList.size()
                    && mTextureCacheMemoryByte > MAX_CACHE_RAM_SIZE;i++){
                FrameBufferTarget element = mFrameBufferTargetList.get(i);
                if(element.idleFrame != frame){
                    element.releaseAndDeleteBuffer();
                    // releaseAndDeleteBuffer removes this target from the list, shifting the next
                    // one into index i, so i is stepped back.
                    i--;
                }
            }
        }
    }
}
