/*
 * Draws a blurred crop of a shared target texture, then covers it with a fixed-color rect. The
 * caller fills in the target as a WallpaperTextureInfo. mTexture blurs the whole target once, and
 * again whenever the target's textureChanged flag is set. At render time it maps its UVs to the
 * part of the target lying under this drawable. WallpaperTextureInfo turns a render context's
 * matrix into a pixel offset from the viewport center, and both infos must use that same space.
 */
package com.cmcm.gl.graphics.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.effect.blur.BlurObject;
import com.cmcm.gl.engine.texture.ITexture;
import com.cmcm.gl.engine.texture.StandardTexture;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class BlurTextureDrawable extends Drawable {

    private Paint mPaint = new Paint();
    private Rect mSrc = new Rect();
    private Rect mDst = new Rect();

    private BlurObject mBlurObject = null;
    private StandardTexture mTexture = null;
    private WallpaperTextureInfo mTargetTextureInfo = null;
    private WallpaperTextureInfo mSelfTextureInfo = null;

    public BlurTextureDrawable(WallpaperTextureInfo info) {
        mTargetTextureInfo = info;
        mBlurObject = new BlurObject();
        mSelfTextureInfo = new WallpaperTextureInfo();

        mTexture = new StandardTexture() {
            @Override
            public void prepareTexture() {
                // A blur runs when there is no output yet or the target changed, but only once the
                // target has a texture id; clearing the flag first means one change triggers one
                // blur.
                if (mBlurObject.getTextureId() == 0 || mTargetTextureInfo.textureChanged) {
                    if (mTargetTextureInfo.texture.getID() != 0) {
                        mTargetTextureInfo.textureChanged = false;
                        mBlurObject.blur(mTargetTextureInfo.texture.getID(), mTargetTextureInfo.texture.getWidth(), mTargetTextureInfo.texture.getHeight(), 16);
                    }
                }
            }

            @Override
            public void prepareRenderer(RenderContext context) {
                TextureModelRenderContext m = (TextureModelRenderContext) context;
                mSelfTextureInfo.updateMatrixInfo(m);

                m.customVertexUV = true;
                final float texture_width = mTargetTextureInfo.width;
                final float texture_height = mTargetTextureInfo.height;
                final float width = m.width;
                final float height = m.height;
                // Offsets are measured from the target's position, with y reversed because GL y
                // grows upward, so moving down the screen raises v. For example, a 1080x1920
                // target at (0,0) and a 270x480 drawable at (540,-960) give u and v both from 0.5
                // to 0.75.
                final float x = mSelfTextureInfo.x - mTargetTextureInfo.x;
                final float y = mTargetTextureInfo.y - mSelfTextureInfo.y;

                m.vertexUV[0] = (x + width) / texture_width;
                m.vertexUV[1] = (y + height) / texture_height;
                m.vertexUV[2] = (x) / texture_width;
                m.vertexUV[3] = (y + height) / texture_height;
                m.vertexUV[4] = (x + width) / texture_width;
                m.vertexUV[5] = (y) / texture_height;
                m.vertexUV[6] = (x) / texture_width;
                m.vertexUV[7] = (y) / texture_height;
            }

            @Override
            public boolean hasTexture() {
                return mTargetTextureInfo.texture.getID() != 0;
            }

            @Override
            public int getWidth() {
                return getBounds().width();
            }

            @Override
            public int getHeight() {
                return getBounds().height();
            }

            // Returns 0 while the target has no texture id, whatever the blur object holds.
            @Override
            public int getID() {
                return hasTexture() ? mBlurObject.getTextureId() : 0;
            }
        };
    }

    @Override
    public void draw(Canvas canvas) {
        GLES20RecordingCanvas c = (GLES20RecordingCanvas) canvas;
        mSrc.set(0, 0, mTexture.getWidth(), mTexture.getHeight());
        mDst.set(getBounds());
        // The fixed color is drawn over the whole bounds after the blurred texture.
        mPaint.setColor(0x99333333);
        c.drawTexture(mTexture, mSrc, mDst, null);
        c.drawRect(getBounds(), mPaint);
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

    public static class WallpaperTextureInfo {

        public ITexture texture;
        public float x;
        public float y;
        public float width;
        public float height;
        public boolean textureChanged = true;

        /**
         * Static, so every instance shares this scratch viewport buffer, and updateMatrixInfo must
         * run where a GL context is current.
         */
        private static int[] calViewport = new int[4];
        private final float[] vetrx = {0, 0, 0, 1};
        private float[] calTemp = {0, 0, 0, 1};

        public WallpaperTextureInfo() {

        }

        public void updateMatrixInfo(TextureModelRenderContext m) {
            width = m.width;
            height = m.height;
            Matrix.multiplyMV(calTemp, 0, m.calMatrix, 0, vetrx, 0);
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, calViewport, 0);
            // The matrix maps the local origin to clip space. After dividing by w, scaling by half
            // the viewport gives pixels from the viewport center; x 0.5 in a 1080-wide viewport
            // gives 270. The half sizes use integer division.
            x = (calTemp[0] / calTemp[3]) * (calViewport[2] / 2);
            y = (calTemp[1] / calTemp[3]) * (calViewport[3] / 2);
        }
    }
}
