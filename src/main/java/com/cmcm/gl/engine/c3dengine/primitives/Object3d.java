/*
 * Renders one node of a 3D scene tree with OpenGL ES 2.0: it owns vertex and face buffers,
 * textures, a position/rotation/scale transform and a link to its parent container. A frame
 * reaches it through dispatchDraw. That runs drawShader to pick and bind a shader, then
 * drawMVPMatrix to apply the transform to the shared MatrixStack and upload the MVP matrix. Next,
 * drawShaderExt sets the extra uniforms, and drawElement binds textures and attributes and issues
 * the draw call. GPU buffers are created on first draw and refilled by the update*VBO methods. The
 * MVP kept from the last draw also drives touch picking, which projects a rectangle to screen
 * pixels and tests the touch point against it, while the conversion helpers walk the parent chain
 * to move points, angles and scales between local and global frames.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import android.annotation.SuppressLint;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.button.Button;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.mouse.MouseEventListener;
import com.cmcm.gl.engine.c3dengine.tween.child.TweenChild;
import com.cmcm.gl.engine.c3dengine.tween.target.TweenTarget;
import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.cmcm.gl.engine.c3dengine.vos.AABBPoint;
import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.engine.shader.TextureShader;
import com.cmcm.gl.engine.shader.program.AdvanceShader;
import com.cmcm.gl.engine.shader.program.TextureShaderProgram;
import com.cmcm.gl.engine.shader.utils.ShaderUtils;
import com.cmcm.gl.engine.texture.RenewableTexture;
import com.cmcm.gl.engine.vos.Color4;
import com.cmcm.gl.engine.vos.Number3d;
import com.cmcm.gl.engine.vos.RenderType;
import com.cmcm.gl.engine.vos.TextureElement;
import com.cmcm.gl.engine.vos.Vertices;
import com.cmcm.gl.engine.vos.buffer.ColorBuffer;
import com.cmcm.gl.engine.vos.buffer.FaceBuffer;
import com.cmcm.gl.engine.vos.buffer.UVBuffer;
import com.cmcm.gl.engine.vos.buffer.VertexBuffer;
import com.cmcm.gl.graphics.GraphicsCommander;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

/**
 * Scene node that can be drawn, hit-tested and tweened; TweenTarget is met only by storing and
 * returning a TweenChild, and containers are reached through Object3dContainer, which the hit
 * tests and calAABB detect with instanceof.
 */
public class Object3d implements TweenTarget {
    private final String TAG = "Object3d";
    public TweenChild mTweenChild;

    // AABB
    public float[] TEMP_AABB_TL = new float[4];
    /**
     * The TEMP_AABB_* arrays receive the four rectangle corners after calTouchCollision multiplies
     * them by AABB_MATRIX, so they hold clip-space coordinates and are overwritten on every touch
     * test.
     */
    public float[] TEMP_AABB_TR = new float[4];
    public float[] TEMP_AABB_BL = new float[4];
    public float[] TEMP_AABB_BR = new float[4];
    /**
     * Copy of the MVP matrix written by drawMVPMatrix on each draw; touch tests use it, so a hit
     * test always reflects the transform of the most recent frame in which this object was drawn.
     */
    public float[] AABB_MATRIX = new float[16];
    /**
     * Hit-test rectangle corners in local space as homogeneous points (x, y, z, w); setAABB fills
     * TL=(minX,maxY), TR=(maxX,maxY), BL=(minX,minY), BR=(maxX,minY), and the min/max accessors
     * read and write these slots.
     */
    public float[] AABB_TL = new float[4];
    public float[] AABB_TR = new float[4];
    public float[] AABB_BL = new float[4];
    public float[] AABB_BR = new float[4];
    // 人工辅助碰撞检测点缓存
    public AABBPoint AABB_P1 = new AABBPoint();
    /**
     * Vectors from each projected corner to the touch point, filled by calTouchCollision and kept
     * as fields so no objects are allocated per touch.
     */
    public AABBPoint AABB_P2 = new AABBPoint();
    public AABBPoint AABB_P3 = new AABBPoint();
    public AABBPoint AABB_P4 = new AABBPoint();
    /**
     * Opacity on a 0..255 scale, 255 meaning opaque; drawShader and drawElement divide it by 255
     * and multiply by the MatrixStack color alpha.
     */
    protected float mAlpha = 255.0f;
    /**
     * GL buffer names for each attribute; 0 means no buffer yet, the init*VBO methods create one
     * on first use, and freeVBO deletes it and resets the field to 0.
     */
    private int mVertBufferIndex;
    private int mTexCoordsBufferIndex;
    private int mFaceBufferIndex;
    private int mNormalBufferIndex;
    private int mColorBufferIndex;
    /**
     * Shader chosen by the last drawShader call; drawMVPMatrix, drawShaderExt, drawElement and
     * drawTexture all read it, so they rely on drawShader having run first.
     */
    protected TextureShaderProgram mShader;
    protected Vertices mVertices;
    protected FaceBuffer mFaces;
    protected TextureElement mTexture;
    protected TextureElement mTextureCubemap;
    protected TextureElement mTextureNormal;
    // renewable
    protected RenewableTexture mRenewableTexture;
    /**
     * The renewable sources are kept next to the TextureElements so prepare can refresh their
     * contents each frame.
     */
    protected RenewableTexture mRenewableTextureCubemap;
    protected RenewableTexture mRenewableTextureNormal;
    /**
     * Number of indices, not faces, read from the face buffer's limit in updateFacesVBO and used
     * as the count for the VBO path of glDrawElements.
     */
    private int mFaceCount;

    /**
     * Primitive mode passed to glDrawArrays or glDrawElements through glValue().
     */
    private RenderType mRenderType = RenderType.TRIANGLES;
    private boolean mMouseEnabled = true;
    /**
     * When true, calTouchCollision rebuilds the rectangle from the current points before each
     * test.
     */
    private boolean mMouseAreaDynamic = false;
    private boolean mMouseSkip = false;
    private boolean mUseVBO = true;
    private boolean mVisible = true;
    private boolean mVertexColorsEnabled = false;
    private boolean mDoubleSidedEnabled = false;
    private boolean mNormalsEnabled = true;
    private boolean mColorMaterialEnabled = false;
    /**
     * Depth testing is enabled only around this object's draw call and disabled again afterward,
     * so it does not leak into later objects.
     */
    private boolean mDepthTestEnabled = false;
    private Number3d mPosition = new Number3d(0F, 0F, 0F);
    private Number3d mRotation = new Number3d(0F, 0F, 0F);
    private Number3d mScale = new Number3d(1f, 1f, 1f);
    private Number3d mLightPosition = new Number3d();
    /**
     * Extra factor applied to all three scale axes in drawMVPMatrix; for example scale (2, 1, 1)
     * with unit 0.5 yields glScalef(1, 0.5, 0.5).
     */
    private float mScaleUnit = 1F;
    private String mName;
    private Object3dContainer mParent;
    private Color4 mDefaultColor;
    private boolean mDestroyed = false;
    /**
     * With FACE_TYPE_BACK, drawElement switches the front face to clockwise for this draw, so
     * culling keeps the opposite side of each triangle.
     */
    private int mRenderFaceType = FACE_TYPE_FRONT;
    private TextureShaderProgram mCustomShader;
    private MouseEventListener mMouseEventListener;
    /**
     * Lets touch tests accept the projected rectangle when its winding is reversed, such as when
     * it is seen from behind.
     */
    private boolean doubleSidedClickEnabled  = false;
    public static final int FACE_TYPE_FRONT = 0;
    public static final int FACE_TYPE_BACK = 1;
    /**
     * Scratch array for glGenBuffers shared by every instance; createVBO reads the result right
     * away.
     */
    private static final int[] sVboId = new int[1];
    /**
     * Per-kind buffer counters shared by all instances; freeVBO subtracts one for each buffer of
     * that kind it deletes.
     */
    protected static int sVboVertexCount = 0;
    protected static int sVboFaceCount = 0;
    protected static int sVboTexCoordsCount = 0;
    protected static int sVboColorCount = 0;
    protected static int sVboNormalCount = 0;
    /**
     * Set once calAABB has run; a container's calAABB computes a child's rectangle only when this
     * is still false.
     */
    private boolean isAABBInit = false;

    /**
     * Allocates vertex storage for maxPoints points and a face buffer for maxFaces faces; the
     * three flags decide whether uv, normal and color buffers exist, which later controls shader
     * choice and attribute binding.
     */
    public Object3d(int maxPoints, int maxFaces, Boolean hasUvs, Boolean hasNormal, Boolean hasColors) {
        mVertices = new Vertices(maxPoints, hasUvs, hasNormal, hasColors);
        mFaces = new FaceBuffer(maxFaces);
        init();
    }

    public Object3d(int maxPoints, int maxFaces, Boolean hasUvs, Boolean hasNormal, Boolean hasColors,
            final boolean fastBuffer) {
        // fastBuffer is only forwarded to Vertices; the rest matches the other constructor.
        mVertices = new Vertices(maxPoints, hasUvs, hasNormal, hasColors, fastBuffer);
        mFaces = new FaceBuffer(maxFaces);
        init();
    }

    /**
     * Sets w to 1 so the corners transform as points and pick up the translation part of
     * AABB_MATRIX; with w = 0 the rectangle would ignore position.
     */
    private void init() {
        AABB_TL[3] = 1f;
        AABB_TR[3] = 1f;
        AABB_BL[3] = 1f;
        AABB_BR[3] = 1f;
    }

    /**
     * Forwards the redraw request up the parent chain; an object with no parent does nothing.
     */
    public void invalidate() {
        if (mParent != null) {
            mParent.invalidate();
        }
    }

    public Vertices vertices() {
        return mVertices;
    }

    public FaceBuffer faces() {
        return mFaces;
    }

    public TextureElement texture() {
        return mTexture;
    }

    /**
     * Setting a plain texture drops any renewable source, so prepare stops refreshing it.
     */
    public void texture(TextureElement texture) {
        mTexture = texture;
        if (mRenewableTexture != null) {
            mRenewableTexture = null;
        }
    }

    /**
     * Caches the renewable's current TextureElement in mTexture; passing null clears both fields.
     */
    public void texture(RenewableTexture texture) {
        mRenewableTexture = texture;
        if (texture != null) {
            mTexture = texture.getTexture();
        } else {
            mTexture = null;
        }
    }

    /**
     * The argument must be non-null because getTexture is called on it; the cubemap is only bound
     * by drawTextureExt for advance shaders with a cubemap sampler.
     */
    public void textureCubemap(RenewableTexture texture) {
        mRenewableTextureCubemap = texture;
        mTextureCubemap = texture.getTexture();
    }

    /**
     * Same rule as textureCubemap: non-null argument, and it is only used by drawTextureExt when
     * the shader has a normal-map sampler.
     */
    public void textureNormal(RenewableTexture texture) {
        mRenewableTextureNormal = texture;
        mTextureNormal = texture.getTexture();
    }

    public void cleanTexture() {
        mRenewableTexture = null;
        mTexture = null;
    }

    public boolean visible() {
        return mVisible;
    }

    /**
     * Invalidates only when the value actually changes, so repeated calls with the same value
     * cause no redraw.
     */
    public void visible(Boolean visible) {
        if (visible != mVisible) {
            mVisible = visible;
            invalidate();
        }
    }

    /**
     * Does not invalidate; the new winding takes effect on the next draw.
     */
    public void setRenderFaceType(int type) {
        this.mRenderFaceType = type;
    }

    public boolean doubleSidedEnabled() {
        return mDoubleSidedEnabled;
    }

    public void doubleSidedEnabled(boolean doubleSidedEnabled) {
        mDoubleSidedEnabled = doubleSidedEnabled;
        invalidate();
    }

    public boolean colorMaterialEnabled() {
        return mColorMaterialEnabled;
    }

    public void colorMaterialEnabled(boolean colorMaterialEnabled) {
        mColorMaterialEnabled = colorMaterialEnabled;
        invalidate();
    }

    public boolean vertexColorsEnabled() {
        return mVertexColorsEnabled;
    }

    public void vertexColorsEnabled(Boolean vertexColorsEnabled) {
        mVertexColorsEnabled = vertexColorsEnabled;
        invalidate();
    }

    public boolean normalsEnabled() {
        return mNormalsEnabled;
    }

    public void normalsEnabled(boolean normalsEnabled) {
        mNormalsEnabled = normalsEnabled;
        invalidate();
    }

    public RenderType renderType() {
        return mRenderType;
    }

    public void renderType(RenderType type) {
        mRenderType = type;
        invalidate();
    }

    public VertexBuffer points() {
        return mVertices.points();
    }

    public UVBuffer uvs() {
        return mVertices.uvs();
    }

    public VertexBuffer normals() {
        return mVertices.normals();
    }

    public ColorBuffer colors() {
        return mVertices.colors();
    }

    public boolean hasUvs() {
        return mVertices.hasUvs();
    }

    public boolean hasNormal() {
        return mVertices.hasNormals();
    }

    public boolean hasVertexColor() {
        return mVertices.hasColors();
    }

    public boolean hasDestroyed() {
        return mDestroyed;
    }

    public void destroy() {
        destroy(true);
    }

    /**
     * Returns early when already destroyed, so repeated calls are harmless. It clears the point,
     * uv and normal buffers, detaches from the parent, then deletes GL buffers through freeVBO,
     * which needs a current GL context.
     */
    public void destroy(boolean clean) {
        if (mDestroyed) {
            return;
        }
        if (vertices().points() != null) {
            vertices().points().clear();
        }
        if (vertices().uvs() != null) {
            vertices().uvs().clear();
        }
        if (vertices().normals() != null) {
            vertices().normals().clear();
        }

        removeFromParent();
        freeVBO();
        mDestroyed = true;
    }

    /**
     * Values above 255 are stored as 255, e.g. 300 becomes 255; a value of 0 or below makes
     * drawShader skip the object entirely.
     */
    public void alpha(float pAlpha) {
        if (pAlpha > 255) {
            pAlpha = 255;
        }
        mAlpha = pAlpha;
    }

    public float alpha() {
        return mAlpha;
    }

    public Color4 getDefaultColor() {
        return mDefaultColor;
    }

    public void clearDefaultColor() {
        mDefaultColor = null;
    }

    /**
     * A default color makes drawShader choose a color shader when the mesh has no vertex colors;
     * clearDefaultColor resets it without invalidating.
     */
    public void setDefaultColor(Color4 mDefaultColor) {
        this.mDefaultColor = mDefaultColor;
        invalidate();
    }

    /**
     * position, rotation and scale return the live objects; changing their fields alters the
     * transform on the next draw without any invalidate call.
     */
    public Number3d position() {
        return mPosition;
    }

    public Number3d rotation() {
        return mRotation;
    }

    public Number3d scale() {
        return mScale;
    }

    public String name() {
        return mName;
    }

    public void name(String name) {
        mName = name;
    }

    public void setScaleUnit(float scaleUnit) {
        mScaleUnit = scaleUnit;
    }

    public float getScaleUnit() {
        return mScaleUnit;
    }

    public Object3dContainer parent() {
        return mParent;
    }

    /**
     * Asks the container to drop this child before clearing the back-reference, so the container
     * still sees a valid parent link during removal.
     */
    public void removeFromParent() {
        if (mParent != null) {
            mParent.removeChild(this);
            mParent = null;
        }
    }

    /**
     * Only sets the back-reference; it does not add this object to the container's child list.
     */
    public void parent(Object3dContainer parent) {
        mParent = parent;
    }

    public void depthTestEnabled(boolean value) {
        mDepthTestEnabled = value;
    }

    public boolean depthTestEnabled() {
        return mDepthTestEnabled;
    }

    /**
     * Stored values are sent to AdvanceShader's light-direction uniform in drawShaderExt.
     */
    public void setLightPosition(float x, float y, float z) {
        mLightPosition.setAll(x, y, z);
    }

    /**
     * The start and end hooks run only for visible objects and wrap the whole draw sequence.
     */
    public void dispatchDraw() {
        if (mVisible) {
            onDrawStart();
            draw();
            onDrawEnd();
        }
    }

    public void onDrawStart() {
        // Override this method
    }

    public void onDrawEnd() {
        // Override this method
    }

    /**
     * For each renewable texture present, either hands it to the commander or runs
     * prepareTextureStart, prepareTexture and prepareTextureEnd in that order right away; call it
     * before drawing so the textures are ready.
     */
    public void prepare(GraphicsCommander commander) {
        if (mRenewableTexture != null) {
            if (commander != null) {
                commander.prepareTexture(mRenewableTexture);
            } else {
                mRenewableTexture.prepareTextureStart();
                mRenewableTexture.prepareTexture();
                mRenewableTexture.prepareTextureEnd();
            }
        }
        if (mRenewableTextureCubemap != null) {
            if (commander != null) {
                commander.prepareTexture(mRenewableTextureCubemap);
            } else {
                mRenewableTextureCubemap.prepareTextureStart();
                mRenewableTextureCubemap.prepareTexture();
                mRenewableTextureCubemap.prepareTextureEnd();
            }
        }
        if (mRenewableTextureNormal != null) {
            if (commander != null) {
                commander.prepareTexture(mRenewableTextureNormal);
            } else {
                mRenewableTextureNormal.prepareTextureStart();
                mRenewableTextureNormal.prepareTexture();
                mRenewableTextureNormal.prepareTextureEnd();
            }
        }
    }

    /**
     * A custom shader takes precedence over every built-in choice in drawShader until
     * resetDefaultShader clears it.
     */
    public void setCustomShader(TextureShaderProgram shader) {
        mCustomShader = shader;
    }

    public TextureShaderProgram getCustomShader() {
        return mCustomShader;
    }

    public void resetDefaultShader() {
        mCustomShader = null;
    }

    public float[] getAABBMatrix() {
        return AABB_MATRIX;
    }

    /**
     * Order matters: drawShader binds the program that the later uniform uploads go to, and an
     * early false return leaves the MatrixStack untouched. drawMVPMatrix applies this object's
     * transform to the current stack top without pushing or popping it.
     */
    public void draw() {
        boolean shaderReady = drawShader();
        if (!shaderReady) {
            return;
        }
        drawMVPMatrix();
        drawShaderExt();
        drawElement();
    }

    public TextureShaderProgram getShader() {
        return mShader;
    }

    /**
     * Returns false, binding nothing, when the combined alpha is 0 or less. Otherwise it picks the
     * first match: custom shader, vertex colors (with or without texture), default color (filtered
     * texture or plain), ALPHA when the alpha is not exactly 1, and STANDARD otherwise.
     */
    public boolean drawShader() {
        ShaderUtils.debugCheckGlError(TAG);
        boolean drawOk = false;
        float driftAlpha = MatrixStack.glColor().alpha;
        // For example mAlpha 128 with stack alpha 1.0 gives about 0.502, which selects the ALPHA
        // shader when no colors apply.
        float objectAlpha = mAlpha / 255.0f * driftAlpha;

        if (objectAlpha > 0.0f) {
            if (mCustomShader != null) {
                mShader = mCustomShader;
                mShader.bind();
            } else if (vertices().hasColors()) {
                if (hasTexture()) {
                    mShader = TextureShader.COLORVERTEXTEXTURE;
                } else {
                    mShader = TextureShader.COLORVERTEX;
                }

                mShader.bind();
            } else if (mDefaultColor != null && mDefaultColor.hasColor()) {
                // The color branch applies only without vertex colors and with a default color
                // that reports hasColor.
                if (hasTexture()) {
                    mShader = TextureShader.COLORFILTERTEXTURE;
                } else {
                    mShader = TextureShader.COLOR;
                }
                mShader.bind();
                // The alpha is folded into the color before upload, so this uniform carries both
                // tint and opacity.
                mDefaultColor.updateCalAlpha(objectAlpha);
                mShader.uniformColor(mDefaultColor.glCalColor);
            } else if (objectAlpha != 1.0f) {
                mShader = TextureShader.ALPHA;
                mShader.bind();
            } else {
                mShader = TextureShader.STANDARD;
                mShader.bind();
            }
            drawOk = true;
            ShaderUtils.debugCheckGlError(TAG);
        }
        return drawOk;
    }

    /**
     * Scratch matrices shared by all instances, filled and read within one drawShaderExt call.
     */
    private static float[] sCalMatrix = new float[16];
    private static float[] sMVMatrix = new float[16];
    private static float[] sTMVMatrix = new float[16];
    private static float[] sNormalMatrix = new float[16];
    public static final float[] calMatrix = new float[16];

    /**
     * Only for AdvanceShader programs. The stack keeps just the MVP, so model-view is recovered as
     * inverse projection times MVP. The transposed model-view and the normal matrix (transpose of
     * the inverse) are derived from it, and each uniform is uploaded only when its handle exists.
     */
    private final void drawShaderExt() {
        if (mShader instanceof AdvanceShader) {
            AdvanceShader advanceShader = (AdvanceShader) mShader;
            // The model-view product is needed only by the three uniforms below that use it, so it
            // is skipped when none of their handles exist.
            if (advanceShader.muModelViewMatrixHandle != -1 ||
                    advanceShader.muNormalMatrixHandle != -1 ||
                    advanceShader.muMATRIX_T_MVHandle != -1) {
                // MV = P^-1 * MVP
                android.opengl.Matrix.multiplyMM(sMVMatrix, 0,
                        MatrixStack.rInvProjMatrix, 0,
                        MatrixStack.rMVPMatrix, 0);
            }
            if (advanceShader.muMATRIX_P_Handle != -1) {
                // p
                GLES20.glUniformMatrix4fv(advanceShader.muMATRIX_P_Handle, 1, false,
                        MatrixStack.rProjMatrix, 0);
                ShaderUtils.debugCheckGlError(TAG);
            }
            if (advanceShader.muModelViewMatrixHandle != -1) {
                GLES20.glUniformMatrix4fv(advanceShader.muModelViewMatrixHandle, 1, false,
                        sMVMatrix, 0);
                ShaderUtils.debugCheckGlError(TAG);
            }
            if (advanceShader.muMATRIX_T_MVHandle != -1) {
                // t mv
                android.opengl.Matrix.transposeM(sTMVMatrix, 0, sMVMatrix, 0);
                GLES20.glUniformMatrix4fv(advanceShader.muMATRIX_T_MVHandle, 1, false,
                        sTMVMatrix, 0);
                ShaderUtils.debugCheckGlError(TAG);
            }
            // The normal matrix keeps normals perpendicular to surfaces under non-uniform scale.
            if (advanceShader.muNormalMatrixHandle != -1) {
                // inv_mv
                android.opengl.Matrix.invertM(sCalMatrix, 0, sMVMatrix, 0);
                // t(inv_mv)
                android.opengl.Matrix.transposeM(sNormalMatrix, 0, sCalMatrix, 0);
                GLES20.glUniformMatrix4fv(advanceShader.muNormalMatrixHandle, 1, false,
                        sNormalMatrix, 0);
                ShaderUtils.debugCheckGlError(TAG);
            }
            if (advanceShader.muLightDirHandle != -1) {
                GLES20.glUniform3f(advanceShader.muLightDirHandle, mLightPosition.x, mLightPosition.y,
                        mLightPosition.z);
                ShaderUtils.debugCheckGlError(TAG);
            }
            // seconds within the current minute, passed as (t / 20, 2t, 3t, 1)
            if (advanceShader.muTimeHandle != -1) {
                // Example: 45,500 ms into the current minute gives t = 45.5, sent as (2.275, 91,
                // 136.5, 1); the value drops back to 0 at each new minute.
                long currentTime = (System.currentTimeMillis() % 60000L);
                float fCurrentTime = currentTime / 1000.0f;
                GLES20.glUniform4f(advanceShader.muTimeHandle, fCurrentTime / 20f, fCurrentTime * 2.0f,
                        fCurrentTime * 3.0f, 1.0f);
                ShaderUtils.debugCheckGlError(TAG);
            }

            // Runs after the standard uniforms, so the shader can read this object's state and set
            // or override its own uniforms.
            advanceShader.onShaderBind(this);
            ShaderUtils.debugCheckGlError(TAG);
        }
    }

    /**
     * True only when a texture is set and it reports a nonzero GL name; 0 is GL's name for no
     * texture.
     */
    public boolean hasTexture() {
        return mTexture != null && mTexture.onDrawTexture() != 0;
    }

    /**
     * Applies translate, then rotation about X, Y and Z, then scale to the current MatrixStack
     * top, skipping zero rotations. MVP is the view-projection matrix times that top. It is saved
     * for touch tests and uploaded to mShader, which drawShader must already have bound.
     */
    public void drawMVPMatrix() {
        ShaderUtils.debugCheckGlError(TAG);
        MatrixStack.glTranslatef(mPosition.x, mPosition.y, mPosition.z);

        if (mRotation.x != 0) {
            MatrixStack.glRotatef(mRotation.x, 1f, 0f, 0f);
        }
        if (mRotation.y != 0) {
            MatrixStack.glRotatef(mRotation.y, 0f, 1f, 0f);
        }
        if (mRotation.z != 0) {
            MatrixStack.glRotatef(mRotation.z, 0f, 0f, 1f);
        }
        // The unit factor is multiplied in only when it differs from 1, so the common case passes
        // the scale unchanged.
        if (mScaleUnit != 1.0f) {
            MatrixStack.glScalef(mScale.x * mScaleUnit, mScale.y * mScaleUnit, mScale.z * mScaleUnit);
        } else {
            MatrixStack.glScalef(mScale.x, mScale.y, mScale.z);
        }

        // topIndex is the offset of the current top matrix inside MatrixStack.matrix.
        Matrix.multiplyMM(MatrixStack.rMVPMatrix, 0, MatrixStack.rGLViewVPMatrix, 0,
                MatrixStack.matrix, MatrixStack.topIndex);

        // Saving the MVP here is what lets calTouchCollision project the hit rectangle without
        // recomputing the transform.
        System.arraycopy(MatrixStack.rMVPMatrix, 0, AABB_MATRIX, 0, 16);
        GLES20.glUniformMatrix4fv(mShader.muMVPMatrixHandle, 1, false, MatrixStack.rMVPMatrix, 0);
        ShaderUtils.debugCheckGlError(TAG);
    }

    public int getVertBufferIndex() {
        return mVertBufferIndex;
    }

    public int getCoordsBufferIndex() {
        return mTexCoordsBufferIndex;
    }

    public int getFaceBufferIndex() {
        return mFaceBufferIndex;
    }

    public int getFaceCount() {
        return mFaceCount;
    }

    /**
     * Generates one buffer name through the shared scratch array and returns it; the buffer holds
     * no data until the matching update method uploads it.
     */
    private int createVBO() {
        GLES20.glGenBuffers(1, sVboId, 0);
        return sVboId[0];
    }

    /**
     * Nothing is drawn when the shader has a texture attribute but no texture is available, or
     * when there are no points.
     */
    private boolean elementVisible() {
        return (mShader.maTextureHandle == -1 || hasTexture()) && points().size() > 0;
    }

    /**
     * Sets culling, depth test and winding, binds textures, then binds each attribute the shader
     * uses from a VBO or from rewound client buffers. It uploads alpha, draws and disables the
     * attributes. Winding and depth test are then restored and the advance shader's unbind hook
     * runs, while the cull-face state stays as set here.
     */
    @SuppressLint("NewApi")
    public void drawElement() {
        if (elementVisible()) {
            // Double-sided objects turn culling off so both sides of each triangle are drawn.
            if (doubleSidedEnabled()) {
                GLES20.glDisable(GLES20.GL_CULL_FACE);
            } else {
                GLES20.glEnable(GLES20.GL_CULL_FACE);
            }

            if (mDepthTestEnabled) {
                GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            }

            if (mRenderFaceType == FACE_TYPE_BACK) {
                GLES20.glFrontFace(GLES20.GL_CW);
            }

            // Textures are bound before attributes and the draw call so the samplers see them.
            drawTexture();

            // Positions are 3 tightly packed floats per vertex. In the VBO path the array buffer
            // can be unbound right after glVertexAttribPointer because GL records the bound buffer
            // at that call.
            if (mShader.maPositionHandle != -1) {
                if (useVBO()) {
                    initVertexVBO();
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertBufferIndex);
                    GLES20.glEnableVertexAttribArray(mShader.maPositionHandle);
                    GLES20.glVertexAttribPointer(mShader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                } else {
                    GLES20.glEnableVertexAttribArray(mShader.maPositionHandle);
                    GLES20.glVertexAttribPointer(mShader.maPositionHandle, 3, GLES20.GL_FLOAT, false, 0,
                            bindVertextBuffer());
                }
                ShaderUtils.debugCheckGlError(TAG);
            }

            // UVs, 2 floats per vertex, are bound only when the shader has a texture attribute and
            // the mesh has uvs.
            if ((mShader.maTextureHandle != -1) && hasUvs()) {
                if (useVBO()) {
                    initUvsVBO();
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordsBufferIndex);
                    GLES20.glVertexAttribPointer(mShader.maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, 0);
                    GLES20.glEnableVertexAttribArray(mShader.maTextureHandle);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                } else {
                    GLES20.glVertexAttribPointer(mShader.maTextureHandle, 2, GLES20.GL_FLOAT, false, 0,
                            bindUvBuffer());
                    GLES20.glEnableVertexAttribArray(mShader.maTextureHandle);
                }
                ShaderUtils.debugCheckGlError(TAG);
            }

            // Normals, 3 floats per vertex, are bound whenever the shader declares a normal
            // attribute.
            if (mShader.maNormalHandle != -1) {
                if (useVBO()) {
                    initNormalVBO();
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mNormalBufferIndex);
                    GLES20.glVertexAttribPointer(mShader.maNormalHandle, 3, GLES20.GL_FLOAT, false, 0, 0);
                    GLES20.glEnableVertexAttribArray(mShader.maNormalHandle);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                } else {
                    GLES20.glEnableVertexAttribArray(mShader.maNormalHandle);
                    GLES20.glVertexAttribPointer(mShader.maNormalHandle, 3, GLES20.GL_FLOAT, false, 0,
                            bindNormalBuffer());
                }
                ShaderUtils.debugCheckGlError(TAG);
            }

            // Colors are 4 floats per vertex (RGBA).
            if (mShader.maColorHandle != -1) {
                if (useVBO()) {
                    initColorVBO();
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferIndex);
                    GLES20.glVertexAttribPointer(mShader.maColorHandle, 4, GLES20.GL_FLOAT, false, 0, 0);
                    GLES20.glEnableVertexAttribArray(mShader.maColorHandle);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                } else {
                    GLES20.glEnableVertexAttribArray(mShader.maColorHandle);
                    GLES20.glVertexAttribPointer(mShader.maColorHandle, 4, GLES20.GL_FLOAT, false, 0,
                            bindColorBuffer());
                }
                ShaderUtils.debugCheckGlError(TAG);
            }

            // Setup alpha
            if (mShader.muAlphaHandle != -1) {
                // Same combined alpha as in drawShader, uploaded for shaders that have an alpha
                // uniform.
                float objectAlpha = mAlpha / 255.0f * MatrixStack.glColor().alpha;
                mShader.uniformAlpha(objectAlpha);
                ShaderUtils.debugCheckGlError(TAG);
            }

            // Without faces every point is drawn in order; with faces the buffer is read as 16-bit
            // indices.
            if (faces().size() == 0) {
                GLES20.glDrawArrays(renderType().glValue(), 0, points().size());
            } else {
                // The VBO path uses mFaceCount fixed at upload time, so changed faces need
                // updateFacesVBO before they show.
                if (useVBO()) {
                    initFaceVBO();
                    ShaderUtils.debugCheckGlError(TAG);
                    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mFaceBufferIndex);
                    ShaderUtils.debugCheckGlError(TAG);
                    GLES20.glDrawElements(renderType().glValue(), mFaceCount,
                            GLES20.GL_UNSIGNED_SHORT, 0);
                    ShaderUtils.debugCheckGlError(TAG);
                    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                    ShaderUtils.debugCheckGlError(TAG);
                } else {
                    // The client-buffer path counts three indices per face, e.g. 2 faces draw 6
                    // indices.
                    GLES20.glDrawElements(renderType().glValue(), faces().size() * 3,
                            GLES20.GL_UNSIGNED_SHORT, bindFaceBuffer());
                    ShaderUtils.debugCheckGlError(TAG);
                }
            }

            // Disabling the attributes keeps a later object whose shader uses fewer attributes
            // from reading this object's arrays.
            if (mShader.maPositionHandle != -1) {
                GLES20.glDisableVertexAttribArray(mShader.maPositionHandle);
            }
            if (mShader.maTextureHandle != -1) {
                GLES20.glDisableVertexAttribArray(mShader.maTextureHandle);
            }
            if (mShader.maColorHandle != -1) {
                GLES20.glDisableVertexAttribArray(mShader.maColorHandle);
            }
            if (mShader.maNormalHandle != -1) {
                GLES20.glDisableVertexAttribArray(mShader.maNormalHandle);
            }

            // Restores counter-clockwise, GL's default front face, so the flip affects only this
            // object.
            if (mRenderFaceType == FACE_TYPE_BACK) {
                GLES20.glFrontFace(GLES20.GL_CCW);
            }

            if (mDepthTestEnabled) {
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            }

            // Lets an advance shader undo whatever it set in onShaderBind.
            if (mShader instanceof AdvanceShader) {
                AdvanceShader advanceShader = (AdvanceShader) mShader;
                advanceShader.onShaderUnbind();
            }
        }
    }

    /**
     * Advance texture shaders bind up to three textures on separate units through drawTextureExt;
     * every other case binds only the main 2D texture, and only when hasTexture is true.
     */
    public void drawTexture() {
        if (mShader instanceof AdvanceShader) {
            AdvanceShader scubemapShader = (AdvanceShader) mShader;
            if (scubemapShader.isAdvanceTextureShader()) {
                drawTextureExt();
            } else {
                if (hasTexture()) {
                    drawTextureStandard();
                }
            }
        } else {
            if (hasTexture()) {
                drawTextureStandard();
            }
        }
    }

    /**
     * Binds the main texture to unit 0.
     */
    private void drawTextureStandard() {
        int texture = mTexture.onDrawTexture();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0); // texture unit 0
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
    }

    /**
     * Handles the main, cubemap and normal textures in that order. A texture is bound only when
     * its sampler handle exists and the texture has a nonzero name. Each bound texture gets a unit
     * from bindTexture, activates it, binds to the matching target and points the sampler uniform
     * at that unit.
     */
    private void drawTextureExt() {
        AdvanceShader scubemapShader = (AdvanceShader) mShader;
        // texture 0 使用 texture sampler unit
        if (scubemapShader.muTextureHandle0 != -1) {
            if (mTexture != null && mTexture.onDrawTexture() != 0) {
                int textureUnitId = scubemapShader.bindTexture();
                GLES20.glActiveTexture(AdvanceShader.glTexture(textureUnitId));
                int texture = mTexture.onDrawTexture();
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glUniform1i(scubemapShader.muTextureHandle0, textureUnitId);
                ShaderUtils.debugCheckGlError(TAG);
            }
        }

        // cube map texture
        if (scubemapShader.muTextureCubemapHandle0 != -1) {
            // Cube maps bind to GL_TEXTURE_CUBE_MAP rather than GL_TEXTURE_2D.
            if (mTextureCubemap != null &&
                    mTextureCubemap.onDrawTexture() != 0) {
                int textureUnitId = scubemapShader.bindTexture();
                GLES20.glActiveTexture(AdvanceShader.glTexture(textureUnitId));
                GLES20.glBindTexture(GLES20.GL_TEXTURE_CUBE_MAP, mTextureCubemap.onDrawTexture());
                GLES20.glUniform1i(scubemapShader.muTextureCubemapHandle0, textureUnitId);
                ShaderUtils.debugCheckGlError(TAG);
            }
        }

        // normal map texture
        if (scubemapShader.muTextureNormalHandle0 != -1) {
            if (mTextureNormal != null &&
                    mTextureNormal.onDrawTexture() != 0) {
                int textureUnitId = scubemapShader.bindTexture();
                GLES20.glActiveTexture(AdvanceShader.glTexture(textureUnitId));
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureNormal.onDrawTexture());
                GLES20.glUniform1i(scubemapShader.muTextureNormalHandle0, textureUnitId);
                ShaderUtils.debugCheckGlError(TAG);
            }
        }
    }

    /**
     * Each bind*Buffer method rewinds its buffer to position 0 because GL reads client and upload
     * data from the buffer's current position.
     */
    public FloatBuffer bindVertextBuffer() {
        points().buffer().position(0);
        return points().buffer();
    }

    public FloatBuffer bindUvBuffer() {
        uvs().buffer().position(0);
        return uvs().buffer();
    }

    public FloatBuffer bindNormalBuffer() {
        normals().buffer().position(0);
        return normals().buffer();
    }

    public FloatBuffer bindColorBuffer() {
        colors().buffer().position(0);
        return colors().buffer();
    }

    public ShortBuffer bindFaceBuffer() {
        faces().buffer().position(0);
        return faces().buffer();
    }

    /**
     * Switching this after buffers exist does not delete them; freeVBO does that.
     */
    public boolean useVBO() {
        return mUseVBO;
    }

    public void useVBO(Boolean useVBO) {
        mUseVBO = useVBO;
    }

    /**
     * Deletes each buffer that was created and resets its name to 0, so the next VBO draw creates
     * and uploads it again; needs a current GL context.
     */
    public void freeVBO() {
        int[] tempBuf = new int[1];

        if (mVertBufferIndex != 0) {
            tempBuf[0] = mVertBufferIndex;
            GLES20.glDeleteBuffers(1, tempBuf, 0);
            mVertBufferIndex = 0;
            sVboVertexCount--;
        }

        if (mFaceBufferIndex != 0) {
            tempBuf[0] = mFaceBufferIndex;
            GLES20.glDeleteBuffers(1, tempBuf, 0);
            mFaceBufferIndex = 0;
            sVboFaceCount--;
        }

        if (mTexCoordsBufferIndex != 0) {
            tempBuf[0] = mTexCoordsBufferIndex;
            GLES20.glDeleteBuffers(1, tempBuf, 0);
            mTexCoordsBufferIndex = 0;
            sVboTexCoordsCount--;
        }

        if (mColorBufferIndex != 0) {
            tempBuf[0] = mColorBufferIndex;
            GLES20.glDeleteBuffers(1, tempBuf, 0);
            mColorBufferIndex = 0;
            sVboColorCount--;
        }

        if (mNormalBufferIndex != 0) {
            tempBuf[0] = mNormalBufferIndex;
            GLES20.glDeleteBuffers(1, tempBuf, 0);
            mNormalBufferIndex = 0;
            sVboNormalCount--;
        }
    }

    // initialize the vbo
    private void initVertexVBO() {
        // Creates and fills the buffer only once; later changes to the points reach the GPU only
        // through updatePointsVBO.
        if (mVertBufferIndex == 0) {
            // create buffer
            mVertBufferIndex = createVBO();
            updatePointsVBO();
        }
    }

    /**
     * Does nothing before the first VBO draw, since initVertexVBO uploads then. It uploads the
     * whole buffer capacity, not just the used part, with STATIC_DRAW, then invalidates the parent
     * chain.
     */
    public void updatePointsVBO() {
        if (mVertBufferIndex == 0) {
            return;
        }
        // bind vbo's buffer
        ShaderUtils.debugCheckGlError(TAG);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertBufferIndex);
        // Capacity counts floats, at 4 bytes each; e.g. 300 floats (100 points) upload 1200 bytes.
        final int bufferLen = points().buffer().capacity() * 4;
        // map the data
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferLen, bindVertextBuffer(),
                GLES20.GL_STATIC_DRAW);  // static
        // unbind it
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ShaderUtils.debugCheckGlError(TAG);

        invalidate();
    }

    /**
     * Same lazy create-and-upload pattern as the vertex buffer, for the color data.
     */
    private void initColorVBO() {
        if (mColorBufferIndex == 0) {
            // create buffer
            mColorBufferIndex = createVBO();
            updateColorVBO();
        }
    }

    /**
     * Uploads the full color capacity at 4 bytes per float; a no-op until the color buffer exists.
     */
    public void updateColorVBO() {
        if (mColorBufferIndex == 0) {
            return;
        }
        // bind vbo's buffer
        ShaderUtils.debugCheckGlError(TAG);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mColorBufferIndex);
        final int bufferLen = colors().buffer().capacity() * 4;
        // map the data
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferLen, bindColorBuffer(),
                GLES20.GL_STATIC_DRAW);
        // unbind it
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ShaderUtils.debugCheckGlError(TAG);

        invalidate();
    }

    /**
     * Same lazy create-and-upload pattern, for the uv data.
     */
    private void initUvsVBO() {
        if (mTexCoordsBufferIndex == 0) {
            // create buffer
            mTexCoordsBufferIndex = createVBO();
            updateUvsVBO();
        }
    }

    /**
     * Same as updatePointsVBO for uvs, except a failed upload is printed and the method still
     * unbinds and invalidates.
     */
    public void updateUvsVBO() {
        if (mTexCoordsBufferIndex == 0) {
            return;
        }
        // bind vbo's buffer
        ShaderUtils.debugCheckGlError(TAG);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mTexCoordsBufferIndex);
        final int bufferLen = uvs().buffer().capacity() * 4;
        // map the data
        try {
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, bufferLen, bindUvBuffer(),
                    GLES20.GL_STATIC_DRAW);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // unbind it
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        ShaderUtils.debugCheckGlError(TAG);

        invalidate();
    }

    /**
     * Same lazy create-and-upload pattern, for the face indices.
     */
    private void initFaceVBO() {
        if (mFaceBufferIndex == 0) {
            // create buffer
            mFaceBufferIndex = createVBO();
            updateFacesVBO();
        }
    }

    /**
     * Records the buffer's limit as the index count for drawing, then uploads the full capacity at
     * 2 bytes per short.
     */
    public void updateFacesVBO() {
        if (mFaceBufferIndex == 0) {
            return;
        }
        // bind vbo's buffer
        ShaderUtils.debugCheckGlError(TAG);
        // For example 2 written faces give a limit of 6, so glDrawElements reads 6 indices even
        // when the capacity is larger.
        mFaceCount = faces().buffer().limit();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mFaceBufferIndex);

        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, faces().buffer().capacity() * 2,
                bindFaceBuffer(), GLES20.GL_STATIC_DRAW);

        // unbind it
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        ShaderUtils.debugCheckGlError(TAG);

        invalidate();
    }

    /**
     * Same lazy create-and-upload pattern, for the normals.
     */
    private void initNormalVBO() {
        if (mNormalBufferIndex == 0) {
            // create buffer
            mNormalBufferIndex = createVBO();
            updateNormalVBO();
        }
    }

    public void updateNormalVBO() {
        if (mNormalBufferIndex == 0) {
            return;
        }
        // bind vbo's buffer
        ShaderUtils.debugCheckGlError(TAG);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mNormalBufferIndex);
        // Normals upload at 4 bytes per float over the full capacity; a no-op until the buffer
        // exists.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, normals().buffer().capacity() * 4,
                bindNormalBuffer(), GLES20.GL_STATIC_DRAW);
        // unbind it
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        ShaderUtils.debugCheckGlError(TAG);

        invalidate();
    }

    /**
     * Adds this object's and every ancestor's Euler angles component-wise into the argument, which
     * is changed in place and returned; e.g. z = 0 with own z 30 and parent z 45 gives 75.
     */
    public Number3d localRotationToGlobal(Number3d rotation) {
        Object3d target = this;
        do {
            Number3d p = target.rotation();
            rotation.x += p.x;
            rotation.y += p.y;
            rotation.z += p.z;

            target = target.parent();
        } while (target != null);
        return rotation;
    }

    /**
     * Divides the argument in place by the scale of every object from the root down to this one;
     * e.g. global 1 with parent scale 2 and own scale 0.5 gives 1 / 2 / 0.5 = 1. A zero scale
     * component yields an infinite or NaN result.
     */
    public Number3d globalScaleToLocal(Number3d scale) {
        Number3d global = scale;
        // collect this object and its ancestors
        Object3d target = this;
        ArrayList<Object3d> layers = new ArrayList<Object3d>();
        do {
            layers.add(target);
            target = target.parent();
        } while (target != null);

        // obtain local scale, from the root down
        int count = layers.size();
        for (int i = count - 1; i > -1; i--) {
            Number3d n = layers.get(i).scale();
            global.x /= n.x;
            global.y /= n.y;
            global.z /= n.z;

        }

        return global;
    }

    /**
     * Subtracts every angle in the chain from the argument in place; e.g. global z 75 with parent
     * 45 and own 30 gives 0.
     */
    public Number3d globalRotationToLocal(Number3d rotation) {
        Number3d global = rotation;
        // get rotation layers
        Object3d target = this;
        ArrayList<Object3d> layers = new ArrayList<Object3d>();
        do {
            layers.add(target);
            target = target.parent();
        } while (target != null);

        // obtain local rotation
        int count = layers.size();
        for (int i = count - 1; i > -1; i--) {
            Number3d n = layers.get(i).rotation();
            global.x -= n.x;
            global.y -= n.y;
            global.z -= n.z;
        }

        return global;
    }

    /**
     * Multiplies the argument in place by this object's and each ancestor's scale; e.g. 1 with own
     * 0.5 and parent 2 gives 1.
     */
    public Number3d localScaleToGlobale(Number3d local) {
        Object3d target = this;
        do {
            Number3d p = target.scale();
            local.x *= p.x;
            local.y *= p.y;
            local.z *= p.z;
            target = target.parent();
        } while (target != null);

        return local;
    }

    /**
     * At each level it rotates by that object's rotation, adds its position, then multiplies by
     * the next parent's scale. Own scale is never applied. Example: (1,0,0) with own position
     * (2,0,0), no rotation, and a parent of scale 2 at the origin gives (3,0,0), then (6,0,0).
     */
    public Number3d localToGlobal(Number3d local) {
        Object3d target = this;
        do {
            Number3d p = target.position();

            // rotation
            Number3d r = target.rotation();
            local.rotateAll(r);

            local.x += p.x;
            local.y += p.y;
            local.z += p.z;

            target = target.parent();
            if (target != null) {
                Number3d s = target.scale();
                local.x *= s.x;
                local.y *= s.y;
                local.z *= s.z;
            }
        } while (target != null);

        return local;
    }

    /**
     * From the root down, each layer subtracts that object's position, divides by its scale and
     * reverse-rotates by its rotation. The argument is changed in place. Example: (6,0,0) with a
     * root of scale 2 at the origin gives (3,0,0), then own position (2,0,0) and scale 1 give
     * (1,0,0).
     */
    public Number3d globalToLocal(Number3d global) {
        Number3d local = global;
        // collect this object and its ancestors
        Object3d target = this;
        ArrayList<Object3d> layers = new ArrayList<Object3d>();
        do {
            layers.add(target);
            target = target.parent();
        } while (target != null);

        // undo each layer's transform, from the root down
        int count = layers.size();
        for (int i = count - 1; i > -1; i--) {
            Number3d p = layers.get(i).position();

            Number3d s = layers.get(i).scale();
            local.x -= p.x;
            local.y -= p.y;
            local.z -= p.z;
            global.x /= s.x;
            global.y /= s.y;
            global.z /= s.z;

            // rotation
            Number3d n = layers.get(i).rotation();
            global.rotateReverseAll(n);
        }

        return local;
    }

    public void doubleSidedClickEnabled(boolean enabled) {
        doubleSidedClickEnabled = enabled;
    }

    public boolean doubleSidedClickEnabled(){
        return doubleSidedClickEnabled;
    }
    
    /**
     * x and y must be in the same centered pixel frame the corners are projected into. Each corner
     * is multiplied by the last MVP, divided by w and scaled by the half screen size. The touch
     * point then counts as inside when the vectors to the corners give consistent AABBPoint.mul
     * signs for triangle (TL,TR,BL) or (TR,BL,BR).
     */
    public boolean calTouchCollision(float x, float y) {
        if (mouseAreaDynamic()) {
            calAABB();
        }
        // 算AABB數值
        Matrix.multiplyMV(TEMP_AABB_TL, 0, AABB_MATRIX, 0, AABB_TL, 0);
        Matrix.multiplyMV(TEMP_AABB_TR, 0, AABB_MATRIX, 0, AABB_TR, 0);
        Matrix.multiplyMV(TEMP_AABB_BL, 0, AABB_MATRIX, 0, AABB_BL, 0);
        Matrix.multiplyMV(TEMP_AABB_BR, 0, AABB_MATRIX, 0, AABB_BR, 0);

        // Multiplying normalized device coordinates (-1..1) by the half sizes gives pixels
        // measured from the screen center.
        int halfScreen = CanvasInfo.SCREEN_HALF_WIDTH;
        int halfScreenHeight = CanvasInfo.SCREEN_HALF_HEIGHT;
        // Example: a clip corner (0.25, 0.5, z, 0.5) becomes (0.5, 1.0), and with half sizes 540
        // and 960 that is (270, 960).
        float tlx = (TEMP_AABB_TL[0] / TEMP_AABB_TL[3]) * halfScreen;
        float tly = (TEMP_AABB_TL[1] / TEMP_AABB_TL[3]) * (halfScreenHeight);
        float trx = (TEMP_AABB_TR[0] / TEMP_AABB_TR[3]) * halfScreen;
        float try2 = (TEMP_AABB_TR[1] / TEMP_AABB_TR[3]) * (halfScreenHeight);
        float blx = (TEMP_AABB_BL[0] / TEMP_AABB_BL[3]) * halfScreen;
        float bly = (TEMP_AABB_BL[1] / TEMP_AABB_BL[3]) * (halfScreenHeight);
        float brx = (TEMP_AABB_BR[0] / TEMP_AABB_BR[3]) * halfScreen;
        float bry = (TEMP_AABB_BR[1] / TEMP_AABB_BR[3]) * (halfScreenHeight);
        // Each vector runs from a projected corner to the touch point.
        AABB_P1.set(x - tlx, y - tly);
        AABB_P2.set(x - trx, y - try2);
        AABB_P3.set(x - blx, y - bly);
        AABB_P4.set(x - brx, y - bry);
        // test the triangles (TL, TR, BL) and (TR, BL, BR)
        if (AABBPoint.mul(AABB_P1, AABB_P2) <0 && AABBPoint.mul(AABB_P2, AABB_P3) < 0
                    && AABBPoint.mul(AABB_P3, AABB_P1) < 0 || (doubleSidedClickEnabled && AABBPoint.mul(AABB_P1, AABB_P2) > 0 && 
                        AABBPoint.mul(AABB_P2, AABB_P3) > 0 && AABBPoint.mul(AABB_P3, AABB_P1) > 0)) {
            return true;
        } else {
            // The second triangle uses the opposite sign for its normal test; with double-sided
            // clicks the reversed signs count for either triangle.
            if (AABBPoint.mul(AABB_P2, AABB_P3) > 0 && AABBPoint.mul(AABB_P3, AABB_P4) > 0
                        && AABBPoint.mul(AABB_P4, AABB_P2) > 0 || (doubleSidedClickEnabled && AABBPoint.mul(AABB_P2, AABB_P3) < 0 && 
                            AABBPoint.mul(AABB_P3, AABB_P4) < 0 && AABBPoint.mul(AABB_P4, AABB_P2) < 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a rectangle centered on the origin at z = 0; e.g. 200 by 100 gives corners from
     * (-100, -50) to (100, 50).
     */
    public void setAABB(float x, float y) {
        x = x / 2.0f;
        y = y / 2.0f;
        setAABB(-x, -y, 0, x, y, 0);
    }

    /**
     * The four corners form a rectangle in the plane z = minZ, with w reset to 1 so they stay
     * valid points for the MVP multiply.
     */
    public void setAABB(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        AABB_TL[0] = minX;
        AABB_TL[1] = maxY;
        AABB_TL[2] = minZ;
        AABB_TL[3] = 1.0f;

        AABB_TR[0] = maxX;
        AABB_TR[1] = maxY;
        AABB_TR[2] = minZ;
        AABB_TR[3] = 1.0f;

        AABB_BL[0] = minX;
        AABB_BL[1] = minY;
        AABB_BL[2] = minZ;
        AABB_BL[3] = 1.0f;

        AABB_BR[0] = maxX;
        AABB_BR[1] = minY;
        AABB_BR[2] = minZ;
        AABB_BR[3] = 1.0f;
    }

    /**
     * Copies the corner values, so the two objects do not share arrays afterward.
     */
    public void copyAABB(Object3d obj3d) {
        AABB_TL[0] = obj3d.AABB_TL[0];
        AABB_TL[1] = obj3d.AABB_TL[1];
        AABB_TL[2] = obj3d.AABB_TL[2];
        AABB_TL[3] = obj3d.AABB_TL[3];

        AABB_TR[0] = obj3d.AABB_TR[0];
        AABB_TR[1] = obj3d.AABB_TR[1];
        AABB_TR[2] = obj3d.AABB_TR[2];
        AABB_TR[3] = obj3d.AABB_TR[3];

        AABB_BL[0] = obj3d.AABB_BL[0];
        AABB_BL[1] = obj3d.AABB_BL[1];
        AABB_BL[2] = obj3d.AABB_BL[2];
        AABB_BL[3] = obj3d.AABB_BL[3];

        AABB_BR[0] = obj3d.AABB_BR[0];
        AABB_BR[1] = obj3d.AABB_BR[1];
        AABB_BR[2] = obj3d.AABB_BR[2];
        AABB_BR[3] = obj3d.AABB_BR[3];
    }

    public float minX() {
        return AABB_TL[0];
    }

    /**
     * Each setter writes both corners that share the coordinate, e.g. minX updates TL and BL,
     * keeping the four corners a rectangle.
     */
    public void minX(float value) {
        AABB_TL[0] = value;
        AABB_BL[0] = value;
    }

    public float minY() {
        return AABB_BL[1];
    }

    public void minY(float value) {
        AABB_BL[1] = value;
        AABB_BR[1] = value;
    }

    public float minZ() {
        return AABB_TL[2];
    }

    public void minZ(float value) {
        AABB_TL[2] = value;
        AABB_TR[2] = value;
        AABB_BL[2] = value;
        AABB_BR[2] = value;
    }

    public float maxX() {
        return AABB_TR[0];
    }

    public void maxX(float value) {
        AABB_TR[0] = value;
        AABB_BR[0] = value;
    }

    public float maxY() {
        return AABB_TL[1];
    }

    public void maxY(float value) {
        AABB_TL[1] = value;
        AABB_TR[1] = value;
    }


    public float maxZ() {
        return AABB_TL[2];
    }
    public void maxZ(float value) {}
    /**
     * Fits the hit rectangle to the geometry. A container starts its bounds at 0 and merges each
     * child's rectangle shifted by that child's position, computing it first if needed. Own points
     * are then merged, with the first point seeding the bounds only when there are no children.
     * Each bound is finally multiplied by its axis factor.
     */
    public void calAABB(float scaleX, float scaleY, float scaleZ) {
        isAABBInit = true;
        float minX = 0, maxX = 0, minY = 0, maxY = 0, maxZ = 0, minZ = 0;

        int containerChildCount  = 0;
        if (this instanceof Object3dContainer) {
            Object3dContainer container = (Object3dContainer) this;
            containerChildCount = container.children().size();
        }
        // Because container bounds start at 0, the rectangle of a container always includes its
        // local origin; child rotation and scale are not applied.
        if (containerChildCount > 0) {
            Object3dContainer container = (Object3dContainer) this;
            int count = container.children().size();
            for (int i = 0; i < count; i++) {
                Object3d obj3d = container.children().get(i);
                if (obj3d.isAABBInit == false) {
                    obj3d.calAABB();
                }

                //最小XY
                minX = Math.min(minX, obj3d.AABB_TL[0] + obj3d.position().x);
                minY = Math.min(minY, obj3d.AABB_BL[1] + obj3d.position().y);
                minZ = Math.min(minZ, obj3d.AABB_TL[2] + obj3d.position().z);

                //最大XY
                maxX = Math.max(maxX, obj3d.AABB_TR[0] + obj3d.position().x);
                maxY = Math.max(maxY, obj3d.AABB_TL[1] + obj3d.position().y);
                maxZ = Math.max(maxZ, obj3d.AABB_TL[2] + obj3d.position().z);
            }
        }

        // Example: points with x from -2 to 3 and scaleX 2 give minX -4 and maxX 6. With no points
        // and no children every bound stays 0.
        int vc = points().size();
        for (int i = 0; i < vc; i++) {
            Number3d n3d = points().getAsNumber3dPX(i);
            if (i == 0 && containerChildCount == 0) {
                minX = n3d.x;
                minY = n3d.y;
                minZ = n3d.z;
                maxX = n3d.x;
                maxY = n3d.y;
                maxZ = n3d.z;
            } else {
                //最小XY
                minX = Math.min(minX, n3d.x);
                minY = Math.min(minY, n3d.y);
                minZ = Math.min(minZ, n3d.z);

                //最大XY
                maxX = Math.max(maxX, n3d.x);
                maxY = Math.max(maxY, n3d.y);
                maxZ = Math.max(maxZ, n3d.z);
            }
        }
        setAABB(minX * scaleX, minY * scaleY, minZ * scaleZ, 
                    maxX * scaleX, maxY * scaleY, maxZ * scaleZ);
    }


    public void calAABB() {
        calAABB(1.0f, 1.0f, 1.0f);
    }

    /**
     * Turning this on makes each touch test scan every point, so it costs more per touch.
     */
    public void mouseAreaDynamic(boolean mouseAreaDynamic) {
        mMouseAreaDynamic = mouseAreaDynamic;
    }

    public boolean mouseAreaDynamic() {
        return mMouseAreaDynamic;
    }

    public void mouseEnabled(boolean enabled) {
        mMouseEnabled = enabled;
    }

    public boolean mouseEnabled() {
        return mMouseEnabled;
    }

    /**
     * In getHittingTarget a skipped object does not test its own rectangle and searches its
     * children instead.
     */
    public void mouseSkip(boolean skip) {
        mMouseSkip = skip;
    }

    public boolean mouseSkip() {
        return mMouseSkip;
    }

    public void setMouseEventListener(MouseEventListener mouseEventListener) {
        mMouseEventListener = mouseEventListener;
    }

    public MouseEventListener getMouseEventListener() {
        return mMouseEventListener;
    }

    /**
     * Converts the event to coordinates through Utils and runs the coordinate-based search.
     */
    public Object3d getHittingObjectTarget(MotionEvent event, boolean isInternalCall) {
        float[] coordinates = Utils.conversionCoordinatesSG(event);
        return getHittingObjectTarget(coordinates[0],  coordinates[1], isInternalCall);
    }

    /**
     * Invisible objects return null. An external call returns this object when its own rectangle
     * is hit, without looking at children. On a miss it repeats as an internal call, which
     * searches a container's children from last to first and returns null for a non-container.
     */
    public Object3d getHittingObjectTarget(float x, float y, boolean isInternalCall) {
        Object3d touchObject = this;
        if (visible()) {
            if (!isInternalCall) {
                if (!calTouchCollision(x, y)) {
                    return getHittingObjectTarget(x, y, true);
                }
            } else {
                int containerChildCount  = 0;
                if (this instanceof Object3dContainer) {
                    Object3dContainer container = (Object3dContainer) this;
                    containerChildCount = container.children().size();
                } else {
                    return null;
                }
                // Children are tried from the end of the list, so later children win when they
                // overlap earlier ones.
                for(int i = containerChildCount - 1; i > -1; i--) {
                    Object3dContainer container = (Object3dContainer) this;
                    Object3d obj3d = container.children().get(i);
                    touchObject = obj3d.getHittingObjectTarget(x, y, false);
                    if (touchObject != null) {
                        return touchObject;
                    }
                }
                return null;
            }
        } else {
            touchObject = null;
        }
        return touchObject;
    }

    public Object3d getHittingTarget(float x, float y, boolean isInternalCall) {
        Object3d touchObject = this;
        if (mouseEnabled() && visible()) {
            // Only objects with a listener or of type Button, not marked skip, test their own
            // rectangle: a hit returns this, a miss returns null. All other objects pass the
            // search to their children from last to first, and a non-container returns null.
            if ((getMouseEventListener() != null || this instanceof Button) && !mouseSkip() && !isInternalCall) {
                if (!calTouchCollision(x, y)) {
                    touchObject = null;
                }
            } else {
                int containerChildCount  = 0;
                if (this instanceof Object3dContainer) {
                    Object3dContainer container = (Object3dContainer) this;
                    containerChildCount = container.children().size();
                } else {
                    return null;
                }
                for(int i = containerChildCount - 1; i > -1; i--) {
                    Object3dContainer container = (Object3dContainer) this;
                    Object3d obj3d = container.children().get(i);

                    touchObject = obj3d.getHittingTarget(x, y, false);
                    if (touchObject != null) {
                        return touchObject;
                    }
                }
                return null;
            }
        } else {
            touchObject = null;
        }
        return touchObject;
    }

    /**
     * Removes this object from its parent and adds it back through addChild; hit searches look at
     * children from the end of the list.
     */
    public void setZOrderOnTop() {
        if (parent() != null) {
            Object3dContainer container = parent();
            container.removeChild(this);
            container.addChild(this);
        }
    }

    //遍历所有点移动
    public void moveAllPoints(float x, float y, float z) {
        // Shifts each vertex by the offset in the CPU-side buffer only. When the object draws
        // through a VBO, updatePointsVBO must be called before the new positions reach the GPU.
        int count = points().size();
        for (int i = 0; i < count; i++) {
            Number3d point = points().getAsNumber3dPX(i);
            point.x += x;
            point.y += y;
            point.z += z;
            points().setPX(i, point);
        }
        invalidate();
    }

    /**
     * TweenTarget support only stores and returns the TweenChild; this class does not call it.
     */
    @Override
    public TweenChild getTweenChild() {
        return mTweenChild;
    }

    @Override
    public void setTweenChild(TweenChild tweenChild) {
        mTweenChild = tweenChild;
    }
}
