/*
 * Builds a progressive blur animation from one framebuffer target and draws a chosen point of it.
 * The first blur call after a buffer change runs initKeyFrame. That chains BLUR_DEAFULT_FRAME_SIZE
 * blur levels, each smaller and blurred from the previous one. Each blur(frame) then maps progress
 * in [0,1] to a pair of neighbouring levels plus a blend factor on the shared BlurRectangle, and
 * draw renders it. setFrameBufferTarget must come before blur. Releasing the buffer, or the
 * instance through release, resets all cached state.
 */
package com.cmcm.gl.engine.effect.blur;

import com.cmcm.gl.engine.buffer.FrameBufferElement;
import com.cmcm.gl.engine.buffer.FrameBufferTarget;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.utils.ElementPool;
import com.cmcm.gl.engine.view.RenderProperties;

import java.util.ArrayList;

public class BlurSpirit implements FrameBufferTarget.Callback {

    /**
     * Number of blur levels created per key-frame set.
     */
    public static final int BLUR_DEAFULT_FRAME_SIZE = 4;
    //默认模糊程度为20
    public static final int BLUR_DEAFULT_RADIUS = 20;
    private FrameBufferTarget mBuffer;
    //每个关键帧对应一个模糊对象
    private ArrayList<BlurObject> mBlurObject = new ArrayList<BlurObject>();
    private BlurRectangle mBlurRectangle;
    private int prevHeight = 0;
    private int prevWidth = 0;
    private int prevFrameSize = 0;
    /**
     * The prev* fields record what the current levels were built from, so initKeyFrame can skip
     * rebuilding when nothing changed.
     */
    private float prevBlurSize = 0;
    /**
     * Darkening applied at full blur; it is scaled by progress below.
     */
    private float shadowAlpha = 120;
    private float currectProgress = 0;
    private boolean needInitKeyFrame = true;

    /**
     * Private; instances come only from the pool via acquire.
     */
    private BlurSpirit() {
        mBlurRectangle = new BlurRectangle();
    }

    //画图像模糊的每一帧图片纹理切图在矩形上
    public void draw(RenderProperties properties) {
        mBlurRectangle.draw(properties);
    }

    //返回当前模糊程度[0 - 1]
    public float getBlurLevel() {
        return currectProgress;
    }

    //标记需要重新生成模糊动画的关键帧
    public void onFrameBufferChanged() {
        needInitKeyFrame = true;
    }

    //设置FBO并注册回调
    public void setFrameBufferTarget(FrameBufferTarget frameBufferTarget) {
        this.mBuffer = frameBufferTarget;
        // Registers for onBufferReleased so the levels are discarded when the target's buffer goes
        // away.
        mBuffer.setCallback(this);
    }

    //当FBO释放时，需要重置所有的参数
    @Override
    public void onBufferReleased() {
        reset();
    }

    //当前帧和新来的模糊进度帧，进行对比，不一样则刷新
    public boolean needUpdateFrame(float frame) {
        // Same test blur uses to return early, so callers can skip redraws when this is false.
        return currectProgress != frame || needInitKeyFrame;
    }

    //根据模糊进度设置模糊矩形所用的纹理
    public void blur(float frame) {
        if (currectProgress == frame && !needInitKeyFrame) {
            return;
        }
        // Levels are rebuilt lazily here, on the first blur after a buffer change, and the quad is
        // resized to the framebuffer.
        if (needInitKeyFrame) {
            initKeyFrame(mBuffer.getFrameBuffer(), BLUR_DEAFULT_FRAME_SIZE, BLUR_DEAFULT_RADIUS);
            //把FBO的长宽设置到模糊矩形造型类中
            mBlurRectangle.setSize(mBuffer.getFrameBuffer().width(), mBuffer.getFrameBuffer().height());
            needInitKeyFrame = false;
        }
        currectProgress = frame;
        int max = mBlurObject.size();
        // At full progress the last level is shown alone (lerp 1 selects texture1) with the full
        // shadow.
        if(frame >= 1){
            mBlurRectangle.texture0 = mBlurObject.get(mBlurObject.size() - 2).getTextureId();
            mBlurRectangle.texture1 = mBlurObject.get(mBlurObject.size() - 1).getTextureId();
            mBlurRectangle.lerp = 1;
            mBlurRectangle.shadowAlpha = (int) shadowAlpha;
        }else {
            // With 4 levels, size = 0.25. For frame 0.6, the remainder is about 0.1, index is 2
            // and bili is about 0.4. That blends level 1 into level 2 at 40% with shadowAlpha 120
            // × 0.6 = 72.
            float size = 1.0f / max;
            //求余数
            float yu = frame % size;
            //frame / size 求出当前百分比中占多少个整体
            int index = (int) (frame / size);
            //求出单位数的百分比,如1-1/3百分比
            float bili = yu / size;
            //如果当前为第一个区块，因为blur还没有值，需要跟原图片进行blur；否则，取上一帧和下一帧的blur图片进行分配
            mBlurRectangle.texture0 = index == 0 ? mBuffer.getFrameBuffer().getTextureId() : mBlurObject.get(index - 1).getTextureId();
            mBlurRectangle.texture1 = mBlurObject.get(index).getTextureId();
            mBlurRectangle.lerp = bili;
            mBlurRectangle.shadowAlpha = (int)(shadowAlpha*frame);
        }
    }

    //初始化模糊动画的关键帧
    private void initKeyFrame(FrameBufferElement frameBufferElement, int frameSize, float blurSize) {
        //判断和上一次渲染的数据，是否发生变化
        if (prevWidth != frameBufferElement.width()
                || prevHeight != frameBufferElement.height()
                || frameSize != prevFrameSize
                || prevBlurSize != blurSize) {
            removeAllBlurFrame();
            prevWidth = frameBufferElement.width();
            prevHeight = frameBufferElement.height();
            prevFrameSize = frameSize;
            prevBlurSize = blurSize;
            //blurSize 是模糊像素大小, frameSize 为模糊的图层数量
            float blur = blurSize / frameSize * CanvasInfo.XHD_SCALE;

            //循环每一个n
            for (int i = 0; i < frameSize; i++) {
                //生成i索引位置处的frameBuffer
                int width = (int) (frameBufferElement.width() / blur / (i + 1));
                int height = (int) (frameBufferElement.height() / blur / (i + 1));
                BlurObject blurObject = new BlurObject();
                mBlurObject.add(blurObject);
                // Level 0 blurs the source; each later level blurs the previous level's output, so
                // the blur accumulates down the chain.
                if (i == 0) {
                    //把纹理高斯模糊到FBO里
                    blurObject.blur(frameBufferElement.getTextureId(),
                            frameBufferElement.width(),
                            frameBufferElement.height(), width, height);
                } else {
                    //把纹理高斯模糊到FBO里
                    FrameBufferElement prevElement = mBlurObject.get(i - 1).getFrameBufferElement();
                    blurObject.blur(prevElement.getTextureId(),
                            prevElement.width(),
                            prevElement.height(), width, height);
                }
            }
        }
    }

    /**
     * Removes from the front and destroys each level's framebuffers until the list is empty.
     */
    private void removeAllBlurFrame() {
        while (mBlurObject.size() > 0) {
            //删除列表里第一个
            BlurObject element = mBlurObject.remove(0);
            element.destroy();
        }
    }

    /**
     * Zeroing the prev* fields forces initKeyFrame to rebuild even if the same sizes come back.
     */
    private void reset() {
        removeAllBlurFrame();
        currectProgress = 0;
        prevHeight = 0;
        prevWidth = 0;
        prevFrameSize = 0;
        prevBlurSize = 0;
        needInitKeyFrame = true;
    }

    private static BlurSpiritPool mPool = new BlurSpiritPool();

    public static BlurSpirit acquire() {
        return mPool.acquire();
    }

    /**
     * Reset destroys the GL buffers before the instance goes back into the pool.
     */
    public static void release(BlurSpirit element) {
        element.reset();
        mPool.release(element);
    }

    static class BlurSpiritPool extends ElementPool<BlurSpirit> {
        @Override
        public BlurSpirit createElement() {
            return new BlurSpirit();
        }
    }

}
