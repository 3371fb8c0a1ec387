/*
 * Draws a live blur of whatever was rendered beneath the drawable. draw only records a texture
 * draw of mTexture on a GLES20RecordingCanvas. When that draw is rendered,
 * mTexture.prepareRenderer finds the drawable on screen, copies that framebuffer region into its
 * own texture, blurs it with mBlurObject and points the draw at the blur output. The result is
 * either mixed toward black or drawn through a mask texture loaded from a resource id.
 */
package com.cmcm.gl.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.command.assist.AssistBitmap;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.effect.blur.BlurObject;
import com.cmcm.gl.engine.texture.StandardTexture;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.utils.CoordinateUtils;
import com.cmcm.gl.engine.vos.TextureElement;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class BlurLivingDrawable extends Drawable {

    private int mMaskResourceId = 0;
    private int[] mViewport = new int[4];
    private int mFrame = 0;
    private Paint mPaint = new Paint();
    private BlurObject mBlurObject = new BlurObject();
    private BlurTextureDrawable.WallpaperTextureInfo mSelfTextureInfo = new BlurTextureDrawable.WallpaperTextureInfo();
    private Rect mSrc = new Rect();
    private Rect mDst = new Rect();
    /**
     * Its own texture id holds the raw framebuffer copy, while getID() returns mBlurObject's
     * texture, so the recorded draw samples the blurred result.
     */
    private StandardTexture mTexture = new StandardTexture() {

        private Rect calScreenRect = new Rect();
        private Rect calBlurRect = new Rect();
        private int[] calScreenCoordinate = new int[2];

        @Override
        public void prepareRenderer(RenderContext context) {
            TextureModelRenderContext m = (TextureModelRenderContext) context;
            mSelfTextureInfo.updateMatrixInfo(m);

            int x = (int) mSelfTextureInfo.x;
            int y = (int) mSelfTextureInfo.y;
            int width = (int) mSelfTextureInfo.width;
            int height = (int) mSelfTextureInfo.height;

            // The copy texture is created once, while its id is still 0, sized by the width and
            // height seen on that call.
            if (getTexture().getId() == 0) {
                int id = TextureManager.createTextureID(width, height, GLES20.GL_RGB, true);
                getTexture().setId(id);
                getTexture().setSize(width, height);
            }

            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, mViewport, 0);

            calScreenCoordinate[0] = x;
            calScreenCoordinate[1] = y;
            // The position from updateMatrixInfo is converted by glToScreen using the viewport
            // size; calBlurRect then spans width by height from that point.
            CoordinateUtils.glToScreen(calScreenCoordinate, mViewport[2], mViewport[3]);

            calScreenRect.set(mViewport[0], mViewport[1], mViewport[2], mViewport[3]);
            calBlurRect.set(calScreenCoordinate[0], calScreenCoordinate[1], calScreenCoordinate[0] + width, calScreenCoordinate[1] + height);

            // offset of the visible part inside the texture when the area is clipped by the viewport
            float oldHeight = calBlurRect.height();
            // intersect clips calScreenRect to the overlap and returns false, leaving it
            // unchanged, when there is none. For example, a 200-pixel-high area with 50 pixels
            // outside the viewport clips to 150, which gives augHeight 50 and a copy starting 50
            // rows into the texture.
            boolean isInter = calScreenRect.intersect(calBlurRect);
            int augHeight = 0;
            if (isInter) {
                augHeight = (int) Math.abs(calScreenRect.height() - oldHeight);
            }

            // With no overlap nothing is copied or blurred, and whatever mBlurObject last produced
            // stays in use.
            if (calScreenRect.height() != 0 && isInter) {

                // glCopyTexSubImage2D addresses the framebuffer from its bottom-left corner, and
                // upsidedown is given the viewport height for that conversion.
                CoordinateUtils.upsidedown(calScreenRect, mViewport[3]);

                long time1 = System.currentTimeMillis();

                // The stencil test is switched off for the copy and blur passes and switched back
                // on afterwards only if it was on before.
                boolean isEnableStencil = GLES20.glIsEnabled(GLES20.GL_STENCIL_TEST);
                if (isEnableStencil) {
                    GLES20.glDisable(GLES20.GL_STENCIL_TEST);
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getTexture().getId());
                GLES20.glCopyTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, augHeight, calScreenRect.left, calScreenRect.top, calScreenRect.width(), calScreenRect.height());
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

                mFrame++;
                time1 = System.currentTimeMillis();
                mBlurObject.blur(getTexture().getId(), getTexture().getWidth(), getTexture().getHeight(), 16);
                if (isEnableStencil) {
                    GLES20.glEnable(GLES20.GL_STENCIL_TEST);
                }
            }

            // Full-texture UVs are set on every call, whether or not a copy ran; for the same
            // vertex order, the v values run opposite to those in BlurTextureDrawable.
            m.customVertexUV = true;

            m.vertexUV[0] = 1;
            m.vertexUV[1] = 0;
            m.vertexUV[2] = 0;
            m.vertexUV[3] = 0;
            m.vertexUV[4] = 1;
            m.vertexUV[5] = 1;
            m.vertexUV[6] = 0;
            m.vertexUV[7] = 1;

        }

        @Override
        public boolean hasTexture() {
            return getTexture().getId() != 0;
        }

        @Override
        public int getWidth() {
            return getBounds().width();
        }

        @Override
        public int getHeight() {
            return getBounds().height();
        }

        @Override
        public int getID() {
            return mBlurObject.getTextureId();
        }
    };
    private StandardTexture mMask;

    public BlurLivingDrawable() {
    }

    /**
     * The mask texture object is built once. Its bitmap load runs only while getID() is 0, so
     * changing the id after the first load keeps the old mask.
     */
    public void setMaskResourceId(int maskResourceId) {
        mMaskResourceId = maskResourceId;
        if (mMask == null) {
            mMask = new StandardTexture() {
                @Override
                public void prepareRenderer(RenderContext context) {
                    if (getID() == 0) {
                        Bitmap bitmap = Utils.makeBitmapFromResourceId(Engine.getInstance().getContext(), mMaskResourceId);
                        TextureElement element = TextureManager.createTexture(bitmap);
                        getTexture().setSize(element.getWidth(), element.getHeight());
                        getTexture().setId(element.getId());
                        bitmap.recycle();
                    }
                }
            };
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Assumes a GLES20RecordingCanvas; any other canvas fails this cast.
        GLES20RecordingCanvas c = (GLES20RecordingCanvas) canvas;
        mSrc.set(0, 0, mTexture.getWidth(), mTexture.getHeight());
        mDst.set(0, 0, mTexture.getWidth(), mTexture.getHeight());
        mPaint.setColor(Color.argb(255, 0, 0, 0));
        // Id 0 means no mask, and the blur is then mixed toward the black paint by the 0.3 factor.
        if (mMaskResourceId == 0) {
            AssistBitmap.drawTextureWithMixColor(c, 0.3f, mTexture, mSrc.left, mSrc.top, mSrc.right, mSrc.bottom, mDst.left, mDst.top, mDst.right, mDst.bottom, mPaint);
        } else {
            // The mask shader tints rather than mixes, so 70% grey darkens as the 0.3 mix with black does.
            mPaint.setColor(Color.argb(255, 179, 179, 179));
            AssistBitmap.drawTexture(c, mTexture, mMask, mSrc.left, mSrc.top, mSrc.right, mSrc.bottom, mDst.left, mDst.top, mDst.right, mDst.bottom, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
