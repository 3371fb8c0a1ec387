/*
 * Records textured-quad draw commands into a GLES20RecordingCanvas and also draws textures
 * straight away with OpenGL ES 2.0. The public draw, drawTexture and drawTextTexture overloads
 * that take a canvas and rectangles each reset the shared DrawParams and set their flags. They
 * then call the private draw, which fills a pooled TextureModelRenderContext with mask, color or
 * alpha, sub-rectangle UVs and a vertex transform. It appends a RenderCommand that pairs that
 * context with the single RRendererBitmap, whose applyDraw later chooses a shader from the context
 * flags and issues glDrawElements. The drawTexture overloads without a canvas draw at once instead
 * of recording. Static scratch state (mDrawParams, tempUIMatrix, tempGLMatrix) is overwritten on
 * every call, so calls must not interleave across threads.
 */
package com.cmcm.gl.engine.command.assist;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.opengl.GLES20;

import com.cmcm.gl.engine.cache.TextureCache;
import com.cmcm.gl.engine.command.assist.utils.AssistUtils;
import com.cmcm.gl.engine.command.assist.vertex.AssistVertexBuffer;
import com.cmcm.gl.engine.command.assist.vertex.StandardVertexBuffer;
import com.cmcm.gl.engine.command.assist.vertex.VerticesBuffer;
import com.cmcm.gl.engine.command.context.RenderContext;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.command.node.RenderCommand;
import com.cmcm.gl.engine.command.renderable.TextureModelRenderable;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.matrix.MatrixUtils;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;
import com.cmcm.gl.engine.texture.BitmapTexture;
import com.cmcm.gl.engine.texture.ITexture;
import com.cmcm.gl.engine.texture.ViewTexture;
import com.cmcm.gl.engine.view.RenderProperties;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.buffer.UVBuffer;
import com.cmcm.gl.view.GLES20RecordingCanvas;
import com.cmcm.gl.widget.GLImageView;

public class AssistBitmap {
    public static String TAG = "AssistBitmap";

    /**
     * One renderable instance is shared by every command recorded here; this class adds no fields,
     * so all per-draw data comes from the context handed to applyDraw.
     */
    private static RRendererBitmap mRRendererBitmap = new RRendererBitmap();

    /**
     * Reused by every public overload, each of which resets it before setting flags, so flags from
     * an earlier call never carry over; the private draw reads it before returning and copies what
     * it needs into the context.
     */
    private static DrawParams mDrawParams = new DrawParams();


    /**
     * Draws the src rectangle of the bitmap into the dst rectangle, taking the texture from
     * TextureCache; the paint's alpha becomes the draw alpha.
     */
    public static void draw(GLES20RecordingCanvas canvas,
                            Bitmap bitmap,
                            float srcLeft,
                            float srcTop,
                            float srcRight,
                            float srcBottom,
                            float dstLeft,
                            float dstTop,
                            float dstRight,
                            float dstBottom,
                            Paint paint) {
        mDrawParams.reset();
        // With only withAlpha set, a paint without a PorterDuff filter gives alpha = paint alpha /
        // 255, e.g. 128 becomes about 0.502.
        mDrawParams.withAlpha = true;
        draw(canvas
                , mDrawParams
                , getTexture(bitmap)
                , null
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * Same as the bitmap overload, plus a mask bitmap; at playback the mask is used only on the
     * colored path, that is when the context color reports hasColor().
     */
    public static void draw(GLES20RecordingCanvas canvas,
                            Bitmap bitmap,
                            Bitmap mask,
                            float srcLeft,
                            float srcTop,
                            float srcRight,
                            float srcBottom,
                            float dstLeft,
                            float dstTop,
                            float dstRight,
                            float dstBottom,
                            Paint paint) {
        mDrawParams.reset();
        mDrawParams.withAlpha = true;
        draw(canvas
                , mDrawParams
                , getTexture(bitmap)
                , getTexture(mask)
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * ITexture variant of the alpha-only draw, for textures that are already created.
     */
    public static void draw(GLES20RecordingCanvas canvas,
                            ITexture texture,
                            float srcLeft,
                            float srcTop,
                            float srcRight,
                            float srcBottom,
                            float dstLeft,
                            float dstTop,
                            float dstRight,
                            float dstBottom,
                            Paint paint) {
        mDrawParams.reset();
        mDrawParams.withAlpha = true;
        draw(canvas
                , mDrawParams
                , texture
                , null
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * ITexture variant with a mask texture; alpha is still taken from the paint.
     */
    public static void draw(GLES20RecordingCanvas canvas,
                            ITexture texture,
                            ITexture mask,
                            float srcLeft,
                            float srcTop,
                            float srcRight,
                            float srcBottom,
                            float dstLeft,
                            float dstTop,
                            float dstRight,
                            float dstBottom,
                            Paint paint) {
        mDrawParams.reset();
        mDrawParams.withAlpha = true;
        draw(canvas
                , mDrawParams
                , texture
                , mask
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * Sets withColor as well, so the paint's color int is copied into the context and alpha is
     * fixed at 1, because the private draw tests withColor before withAlpha.
     */
    public static void drawTexture(GLES20RecordingCanvas canvas,
                                   ITexture texture,
                                   float srcLeft,
                                   float srcTop,
                                   float srcRight,
                                   float srcBottom,
                                   float dstLeft,
                                   float dstTop,
                                   float dstRight,
                                   float dstBottom,
                                   Paint paint) {
        mDrawParams.reset();
        mDrawParams.withAlpha = true;
        mDrawParams.withColor = true;
        draw(canvas
                , mDrawParams
                , texture
                , null
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * Masked form of the colored draw; with a color present, playback binds the mask on texture
     * unit 1 and uses the mask shader.
     */
    public static void drawTexture(GLES20RecordingCanvas canvas,
                                   ITexture texture,
                                   ITexture mask,
                                   float srcLeft,
                                   float srcTop,
                                   float srcRight,
                                   float srcBottom,
                                   float dstLeft,
                                   float dstTop,
                                   float dstRight,
                                   float dstBottom,
                                   Paint paint) {
        mDrawParams.reset();
        mDrawParams.withAlpha = true;
        mDrawParams.withColor = true;
        draw(canvas
                , mDrawParams
                , texture
                , mask
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * Colored draw that blends with the texture at mixLevel; COLORTEXTUREMIX is chosen only when
     * there is no mask and the context color has a color.
     */
    public static void drawTextureWithMixColor(GLES20RecordingCanvas canvas,
                                               float mixLevel,
                                               ITexture texture,
                                               float srcLeft,
                                               float srcTop,
                                               float srcRight,
                                               float srcBottom,
                                               float dstLeft,
                                               float dstTop,
                                               float dstRight,
                                               float dstBottom,
                                               Paint paint) {
        mDrawParams.reset();
        mDrawParams.withAlpha = true;
        mDrawParams.withColor = true;
        mDrawParams.withColorMix = true;
        mDrawParams.mixLevel = mixLevel;
        draw(canvas
                , mDrawParams
                , texture
                , null
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * Sets only withColor; since withColor is tested before withAlpha, the private draw takes the
     * same branches as the masked drawTexture.
     */
    public static void drawTextTexture(GLES20RecordingCanvas canvas,
                                       ITexture texture,
                                       ITexture mask,
                                       float srcLeft,
                                       float srcTop,
                                       float srcRight,
                                       float srcBottom,
                                       float dstLeft,
                                       float dstTop,
                                       float dstRight,
                                       float dstBottom,
                                       Paint paint) {
        mDrawParams.reset();
        mDrawParams.withColor = true;
        draw(canvas
                , mDrawParams
                , texture
                , mask
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * Unmasked colored draw; the paint color, not its alpha field alone, decides the tint.
     */
    public static void drawTextTexture(GLES20RecordingCanvas canvas,
                                       ITexture texture,
                                       float srcLeft,
                                       float srcTop,
                                       float srcRight,
                                       float srcBottom,
                                       float dstLeft,
                                       float dstTop,
                                       float dstRight,
                                       float dstBottom,
                                       Paint paint) {
        mDrawParams.reset();
        mDrawParams.withColor = true;
        draw(canvas
                , mDrawParams
                , texture
                , null
                , srcLeft
                , srcTop
                , srcRight
                , srcBottom
                , dstLeft
                , dstTop
                , dstRight
                , dstBottom
                , paint);
    }

    /**
     * Builds one recorded command. Worked UV example for a 200x100 texture with src (50, 0, 150,
     * 100): the rectangle is not the full texture, so vertexUV becomes [0.75,1, 0.25,1, 0.75,0,
     * 0.25,0], the corners in the order right-bottom, left-bottom, right-top, left-top.
     */
    private static void draw(GLES20RecordingCanvas canvas,
                             DrawParams drawParams,
                             ITexture texture,
                             ITexture mask,
                             float srcLeft,
                             float srcTop,
                             float srcRight,
                             float srcBottom,
                             float dstLeft,
                             float dstTop,
                             float dstRight,
                             float dstBottom,
                             Paint paint) {
        // Mask, mix flag and mix level are copied out of drawParams here because the shared
        // DrawParams is reset by the next public call.
        TextureModelRenderContext context = TextureModelRenderContext.acquire();
        context.mask = mask;
        context.mixColor = drawParams.withColorMix;
        context.mixLevel = drawParams.mixLevel;

        if (paint != null) {
            ColorFilter colorFilter = paint.getColorFilter();
            // A PorterDuff filter is honoured only when the canvas's owning view is a GLImageView;
            // the tint then comes from that view's getColorFilterColor(), not from the paint, and
            // hasColorFilter selects COLORFILTERTEXTURE at playback when there is no mask and no
            // mix.
            if (colorFilter != null && colorFilter instanceof PorterDuffColorFilter
                    && canvas.getRenderNode().getOwningView() instanceof GLImageView) {

                GLImageView glImageView = (GLImageView) canvas.getRenderNode().getOwningView();
                int color = glImageView.getColorFilterColor();
                context.color.set(color);
                context.alpha = 1f;
                context.hasColorFilter = true;

            } else {
                // Order matters: withColor wins over withAlpha, and with neither flag set alpha
                // stays at 1.
                if (drawParams.withColor) {
                    context.color.set(paint.getColor());
                    context.alpha = 1f;
                } else if (drawParams.withAlpha) {
                    context.alpha = ((float) paint.getAlpha()) / 255f;
                } else {
                    context.alpha = 1f;
                }
            }
        } else {
            // With no paint, alpha is 1 and the context color is not set here.
            context.alpha = 1f;
        }

        context.texture = texture;

        // Exact float comparison: only a src rectangle equal to (0, 0, width, height) skips custom
        // UVs, and playback then uses the mesh's own texcoord buffer.
        if (srcLeft != 0 || srcTop != 0 || srcRight != texture.getWidth() || srcBottom != texture.getHeight()) {
            float HW = texture.getWidth();
            float HH = texture.getHeight();
            context.customVertexUV = true;
            // Each UV is the pixel edge divided by the texture size, giving a value in 0..1 for a
            // src rectangle that lies inside the texture.
            context.vertexUV[0] = (srcRight) / HW;
            context.vertexUV[1] = (srcBottom) / HH;
            context.vertexUV[2] = (srcLeft) / HW;
            context.vertexUV[3] = (srcBottom) / HH;
            context.vertexUV[4] = (srcRight) / HW;
            context.vertexUV[5] = (srcTop) / HH;
            context.vertexUV[6] = (srcLeft) / HW;
            context.vertexUV[7] = (srcTop) / HH;
        }

        // Passes the canvas's current matrix, found at topIndex in its backing array, along with
        // the dst rectangle, so the context gets its transform for this quad.
        AssistUtils.calRectVertexMatrix(canvas.getCanvasMatrix().matrix,
                canvas.getCanvasMatrix().topIndex,
                context,
                dstLeft,
                dstTop,
                dstRight,
                dstBottom);

        // Assigned after calRectVertexMatrix, so for a ViewTexture this flipped rectangle mesh is
        // the vertex source that stays on the context.
        if (texture instanceof ViewTexture) {
            context.vertex = AssistVertexBuffer.RECT_VERTEX_OVERTURN;
        }

        // Nothing is drawn here; the command pairs the context with the shared renderable and is
        // appended to the canvas's op list.
        RenderCommand command = RenderCommand.acquire();
        command.context = context;
        command.renderable = mRRendererBitmap;
        canvas.addOp(command);
    }

    /**
     * Scratch 4x4 matrices: tempUIMatrix holds the converted bitmap Matrix, and tempGLMatrix is
     * built up by the immediate drawTexture methods; both are overwritten on each call.
     */
    private static float[] tempUIMatrix = new float[16];
    private static float[] tempGLMatrix = new float[16];

    /**
     * Draws the whole bitmap at (0, 0)-(width, height) in its local space, then applies the
     * Android Matrix on top of the canvas transform; no color or alpha is set on the context here.
     */
    public static void draw(GLES20RecordingCanvas canvas,
                            Bitmap bitmap,
                            Matrix matrix,
                            Paint paint) {
        BitmapTexture texture = getTexture(bitmap);

        TextureModelRenderContext context = TextureModelRenderContext.acquire();
        context.texture = texture;

        // Expands the 3x3 Android Matrix into the 4x4 layout that android.opengl.Matrix works
        // with.
        MatrixUtils.matrix3x3To4x4(matrix, tempUIMatrix);

        AssistUtils.calRectVertexMatrix(canvas.getCanvasMatrix().matrix
                , canvas.getCanvasMatrix().topIndex
                , context
                , 0
                , 0
                , texture.getWidth()
                , texture.getHeight());

        // multiplyMM computes lhs times rhs, so the result is tempUIMatrix times the rectangle's
        // matrix, stored back into context.matrix.
        android.opengl.Matrix.multiplyMM(context.matrix, 0, tempUIMatrix, 0, context.matrix, 0);

        RenderCommand command = RenderCommand.acquire();
        command.context = context;
        command.renderable = mRRendererBitmap;
        canvas.addOp(command);
    }

    /**
     * Records an arbitrary textured mesh; the mesh supplies its own positions, texcoords and
     * indices.
     */
    public static void drawVertex(GLES20RecordingCanvas canvas, ITexture texture, VerticesBuffer vertices) {
        TextureModelRenderContext context = getVertexContext(canvas, texture, vertices);
        RenderCommand command = RenderCommand.acquire();
        command.context = context;
        command.renderable = mRRendererBitmap;
        canvas.addOp(command);
    }

    /**
     * Sets shouldUpdateVerticesColor, which makes playback use COLORVERTEXTEXTURE and read
     * per-vertex colors from the mesh's color buffer.
     */
    public static void drawVertex(GLES20RecordingCanvas canvas, ITexture texture, VerticesBuffer vertices, int color) {
        TextureModelRenderContext context = getVertexContext(canvas, texture, vertices);
        context.color.set(color);
        context.shouldUpdateVerticesColor = true;

        RenderCommand command = RenderCommand.acquire();
        command.context = context;
        command.renderable = mRRendererBitmap;
        canvas.addOp(command);
    }

    /**
     * Unlike the rectangle path, the transform is a plain copy of the 16 floats of the canvas's
     * current matrix, and width and height come from the mesh's border.
     */
    private static TextureModelRenderContext getVertexContext(GLES20RecordingCanvas canvas, ITexture texture, VerticesBuffer vertices) {
        TextureModelRenderContext context = TextureModelRenderContext.acquire();
        context.texture = texture;
        context.vertex = vertices;
        context.width = vertices.getBorder()[0];
        context.height = vertices.getBorder()[1];
        System.arraycopy(canvas.getCanvasMatrix().matrix, canvas.getCanvasMatrix().topIndex, context.matrix, 0, 16);
        return context;
    }

    /**
     * Looks the bitmap's texture up through TextureCache.
     */
    private static BitmapTexture getTexture(Bitmap bitmap) {
        return TextureCache.getTexture(bitmap);
    }

    /**
     * Plays back recorded commands: picks a shader from the context flags, sets uniforms, binds
     * textures and buffers, and draws indexed triangles.
     */
    private static class RRendererBitmap extends TextureModelRenderable {
        @Override
        public void applyDraw(int programOffset, RenderContext object) {
            TextureModelRenderContext calObj = (TextureModelRenderContext) object;

            // When rendering is not allowed, nothing is drawn, but endDraw below still runs in
            // both cases.
            if (calObj.allowRenderer) {
                startDraw(calObj);
                prepareResource(calObj);

                // Shader choice: per-vertex color, else with a color a mask, mix, filter or plain
                // color shader, else STANDARD at full alpha or ALPHA otherwise.
                Color4 color = calObj.color;
                if (calObj.shouldUpdateVerticesColor) {
                    calObj.shader = TextureShader.COLORVERTEXTEXTURE;
                    calObj.shader.bind();

                    GLES20.glEnableVertexAttribArray(calObj.shader.maColorHandle);
                    // The client-side color buffer is rewound because glVertexAttribPointer with a
                    // Java buffer reads from the buffer's current position.
                    calObj.vertex.getVertices().colors().buffer().position(0);
                    calObj.shader.uniformAlpha(calObj.calAlpha);
                    GLES20.glVertexAttribPointer(calObj.shader.maColorHandle, 4,
                            GLES20.GL_FLOAT, false,
                            0, calObj.vertex.getVertices().colors().buffer());

                } else {
                    if (color.hasColor()) {
                        // The color is refreshed with the computed alpha first, so the
                        // uniformColor call below sends a value that already includes alpha.
                        color.updateCalAlpha(calObj.calAlpha);
                        if (calObj.mask != null) {
                            calObj.mask.prepareRenderer(object);

                            calObj.shader = TextureShader.TEXTUREMASK;
                            calObj.shader.bind();

                            // Runs after bind so it acts on the mask program; the mask is then
                            // bound to texture unit 1, while the main texture goes to unit 0
                            // further down.
                            TextureShader.TEXTUREMASK.setTexture();

                            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, calObj.mask.getID());
                        } else {
                            if (calObj.mixColor) {
                                calObj.shader = TextureShader.COLORTEXTUREMIX;
                                calObj.shader.bind();
                                TextureShader.COLORTEXTUREMIX.setMixLevel(calObj.mixLevel);
                            } else if (calObj.hasColorFilter) {
                                calObj.shader = TextureShader.COLORFILTERTEXTURE;
                                calObj.shader.bind();
                            } else {
                                calObj.shader = TextureShader.COLORTEXTURE;
                                calObj.shader.bind();
                            }
                        }
                        // Shared by every colored branch: whichever shader was bound receives the
                        // color refreshed above.
                        calObj.shader.uniformColor(calObj.color.glCalColor);

                    } else {
                        // Only an alpha of exactly 1.0 uses STANDARD; any other value, such as
                        // 0.999, goes through ALPHA with its alpha uniform.
                        if (calObj.calAlpha == 1.0) {
                            calObj.shader = TextureShader.STANDARD;
                            calObj.shader.bind();
                        } else {
                            calObj.shader = TextureShader.ALPHA;
                            calObj.shader.bind();
                            calObj.shader.uniformAlpha(calObj.calAlpha);
                        }
                    }
                }

                // Face mode and the MVP upload come after the shader switch because uniform
                // locations belong to the program that is currently bound.
                enableRendererFaceMode(calObj);
                GLES20.glUniformMatrix4fv(calObj.shader.muMVPMatrixHandle, 1, false, calObj.calMatrix, 0);

                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, calObj.texture.getID());

                //Vertex
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, calObj.vertex.getVertBufferIndex());
                GLES20.glEnableVertexAttribArray(calObj.shader.maPositionHandle);
                // Three floats per vertex, read from offset 0 of the bound vertex buffer; the
                // attribute keeps that buffer, so unbinding just after does not detach it, and the
                // custom UV path below needs no array buffer bound to pass a client buffer.
                GLES20.glVertexAttribPointer(calObj.shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
                GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

                //UVS
                if (calObj.customVertexUV) {
                    // Writes the four corner UVs into the mesh's UV storage in the vertexUV pair
                    // order, then points the texcoord attribute at that client buffer from
                    // position 0.
                    UVBuffer uvBuffer = calObj.vertex.getVertices().uvs();
                    uvBuffer.set(0, calObj.vertexUV[0], calObj.vertexUV[1]);
                    uvBuffer.set(1, calObj.vertexUV[2], calObj.vertexUV[3]);
                    uvBuffer.set(2, calObj.vertexUV[4], calObj.vertexUV[5]);
                    uvBuffer.set(3, calObj.vertexUV[6], calObj.vertexUV[7]);
                    uvBuffer.buffer().position(0);
                    GLES20.glVertexAttribPointer(calObj.shader.maTextureHandle, 2,
                            GLES20.GL_FLOAT, false, 0,
                            uvBuffer.buffer());
                    GLES20.glEnableVertexAttribArray(calObj.shader.maTextureHandle);
                } else {
                    // Default path: texcoords come from the mesh's own texcoord buffer object.
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, calObj.vertex.getTexCoordsBufferIndex());
                    GLES20.glVertexAttribPointer(calObj.shader.maTextureHandle, 2,
                            GLES20.GL_FLOAT, false, 0, 0);
                    GLES20.glEnableVertexAttribArray(calObj.shader.maTextureHandle);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                }

                //Face
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, calObj.vertex.getFaceBufferIndex());
                // Indices are unsigned shorts read from the bound element buffer, and the face
                // count is passed as the index count.
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, calObj.vertex.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
                GLRendererCounter.onDrawTexture(TAG, calObj.texture.getID(), calObj.texture.getWidth(), calObj.texture.getHeight());
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

                // Attributes are disabled so the next draw, possibly with another program, does
                // not keep these arrays enabled.
                GLES20.glDisableVertexAttribArray(calObj.shader.maPositionHandle);
                GLES20.glDisableVertexAttribArray(calObj.shader.maTextureHandle);

                // A handle of -1 means the bound program has no color attribute, so there is
                // nothing to disable.
                if (calObj.shader.maColorHandle != -1) {
                    GLES20.glDisableVertexAttribArray(calObj.shader.maColorHandle);
                }
            }

            endDraw(calObj);
        }
    }

    /**
     * Draws a texture at once, with no recording, using the status matrix and alpha. The unit
     * rectangle is scaled to width x height: if RECT_VERTEX spans W units across, scalex is width
     * / W.
     */
    public static void drawTexture(RenderProperties status,
                                   int textureID,
                                   int width,
                                   int height) {

        StandardVertexBuffer vertbuffer;
        TextureShaderProgram shader;
        float scalex = 0f, scaley = 0f;
        float alpha = status.calAlpha;

        // An alpha of exactly 1.0 uses STANDARD; otherwise ALPHA with the alpha uniform, as in
        // playback.
        if (alpha == 1.0) {
            shader = TextureShader.STANDARD;
            shader.bind();
        } else {
            shader = TextureShader.ALPHA;
            shader.bind();
            shader.uniformAlpha(alpha);
        }

        status.enableRendererFaceMode();

        scalex = width / AssistVertexBuffer.RECT_VERTEX.width();
        scaley = height / AssistVertexBuffer.RECT_VERTEX.height();

        float tempX = 0f, tempY = 0f;

        // The status matrix is copied first so the translate and scale below do not alter
        // status.matrix.
        System.arraycopy(status.matrix, 0, tempGLMatrix, 0, 16);

        vertbuffer = AssistVertexBuffer.RECT_VERTEX_OVERTURN;
        // prepare() runs before its buffer indices are read in drawTextureAssist.
        vertbuffer.prepare();

        // tempX and tempY are both 0 here, so this translation leaves the matrix unchanged.
        android.opengl.Matrix.translateM(tempGLMatrix, 0, tempX, -tempY, 0);
        android.opengl.Matrix.scaleM(tempGLMatrix, 0, scalex, scaley, 1.0f);

        GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, tempGLMatrix, 0);

        drawTextureAssist(shader, textureID, vertbuffer, width, height);
    }

    /**
     * Common bind-and-draw sequence; the caller must already have bound the shader and set its MVP
     * uniform, since this only binds the texture, attributes and indices.
     */
    private static void drawTextureAssist(TextureShaderProgram shader,
                                          int textureID,
                                          VerticesBuffer vertbuffer,
                                          int width,
                                          int height) {

        //Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

        //Vertex
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertbuffer.getVertBufferIndex());
        GLES20.glEnableVertexAttribArray(shader.maPositionHandle);
        GLES20.glVertexAttribPointer(shader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertbuffer.getTexCoordsBufferIndex());
        GLES20.glVertexAttribPointer(shader.maTextureHandle, 2,
                GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(shader.maTextureHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //Face
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vertbuffer.getFaceBufferIndex());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertbuffer.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLRendererCounter.onDrawTexture(TAG, textureID, width, height);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(shader.maPositionHandle);
        GLES20.glDisableVertexAttribArray(shader.maTextureHandle);
    }


    /**
     * Draws with STANDARD at (x, y) in scene space.
     */
    public static void drawTexture(int textureID, float width, float height, int x, int y) {
        drawTexture(TextureShader.STANDARD, textureID, width, height, x, y);
    }

    /**
     * Starts from the scene matrix, since identity times rSceneMatrix copies it, then translates
     * by (x, -y), so y = 20 moves the quad by -20 on the GL y axis, and scales the unit rectangle
     * to width x height.
     */
    public static void drawTexture(TextureShaderProgram program, int textureID, float width, float height, int x, int y) {

        android.opengl.Matrix.setIdentityM(tempGLMatrix, 0);
        android.opengl.Matrix.multiplyMM(tempGLMatrix, 0, MatrixStack.rSceneMatrix, 0, tempGLMatrix, 0);

        program.bind();

        // Face culling is switched on for this draw.
        GLES20.glEnable(GLES20.GL_CULL_FACE);

        float scalex = 0;
        float scaley = 0;
        scalex = width / AssistVertexBuffer.RECT_VERTEX.width();
        scaley = height / AssistVertexBuffer.RECT_VERTEX.height();

        StandardVertexBuffer vertbuffer = AssistVertexBuffer.RECT_VERTEX;
        // The plain RECT_VERTEX mesh is used here, not the flipped one used by the
        // RenderProperties overload.
        vertbuffer.prepare();

        android.opengl.Matrix.translateM(tempGLMatrix, 0, x, -y, 0);
        android.opengl.Matrix.scaleM(tempGLMatrix, 0, scalex, scaley, 1.0f);

        GLES20.glUniformMatrix4fv(program.muMVPMatrixHandle, 1, false, tempGLMatrix, 0);

        //Texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureID);

        //Vertex
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertbuffer.getVertBufferIndex());
        GLES20.glEnableVertexAttribArray(program.maPositionHandle);
        GLES20.glVertexAttribPointer(program.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertbuffer.getTexCoordsBufferIndex());
        GLES20.glVertexAttribPointer(program.maTextureHandle, 2,
                GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(program.maTextureHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        //Face
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, vertbuffer.getFaceBufferIndex());
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, vertbuffer.getFaceCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        GLES20.glDisableVertexAttribArray(program.maPositionHandle);
        GLES20.glDisableVertexAttribArray(program.maTextureHandle);
    }

    /**
     * Per-call flags read only by the private draw; mixLevel matters only when withColorMix is
     * set.
     */
    static class DrawParams {
        public boolean withColor;
        public boolean withAlpha;

        public boolean withColorMix;
        public float mixLevel = 0;

        /**
         * Brings every flag back to false and mixLevel to 0, so each public overload starts from
         * the same defaults.
         */
        public void reset() {
            this.withColor = false;
            this.withAlpha = false;
            this.withColorMix = false;
            this.mixLevel = 0;
        }
    }
}
