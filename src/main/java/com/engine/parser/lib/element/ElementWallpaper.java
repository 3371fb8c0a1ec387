/*
 * Drives the scripted wallpaper layer of a 3D theme. init binds the element to a script model by
 * name. For each handler the script defines, it adds a listener that copies event data into named
 * script parameters and calls that handler; unlike the core element, it calls no script init. Each
 * frame, prepare readies the collected scene objects, and draw records the percent it is given,
 * resets the matrix at full alpha and calls the script's drawWallpaper. The script can read the
 * recorded percent back through dispatch, because the element registers itself as the function
 * target for its model name.
 */
package com.engine.parser.lib.element;

import android.hardware.Sensor;
import android.opengl.GLES20;

import com.cmcm.gl.engine.matrix.MatrixStack;
import com.cmcm.gl.graphics.GraphicsCommander;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;
import com.engine.parser.lib.theme.ThemeFeatures;
import com.engine.parser.lib.widget.SceneObject;

import java.util.ArrayList;

import theme_engine.model.Theme3dModel;
import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;
import theme_engine.script.ScriptEngine;

public class ElementWallpaper implements IElement, IFunction {
    protected Theme3DProxy mTheme;

    /**
     * The listeners are kept in fields as well as added to the theme event object.
     */
    protected ThemeEvent.OnSensorChangedListener mSensorListener;
    protected ThemeEvent.OnIconDragListener mDragListener;
    protected ThemeEvent.OnTouchListener mTouchListener;
    protected ThemeEvent.OnDesktopEffectListener mDesktopEffectListener;
    protected ThemeEvent.OnClickListener mClickListener;
    private String mModelName;
    private ScriptEngine mEngine;
    private int mIsolate;
    /**
     * The percent from the most recent draw; zero until draw first runs.
     */
    private float mWallpaperPrecent;
    private boolean isDepthTestMode = false;
    private ArrayList<SceneObject> mSceneObjects;
    /**
     * Script function name answered by dispatch with the stored percent.
     */
    public final static String METHOD_GET_WALLPAPER_PRECENT = "getWallpaperPrecent";

    public ElementWallpaper(Theme3DProxy proxy) {
        mTheme = proxy;
        mSceneObjects = new ArrayList<SceneObject>();
    }

    public void init(Theme3dModel model) {
        mEngine = mTheme.getScriptEngine();
        mIsolate = mEngine.newCommandEnvIsolate();
        mModelName = model.getName();
        // After this registration, script calls addressed to this model name reach dispatch below.
        mEngine.getDispatch().regiestFunction(mModelName, this);

        // 注册重力传感器
        if (mEngine.hasFunction(mModelName, "onSensorChanged")) {
            mSensorListener = new ThemeEvent.OnSensorChangedListener() {
                @Override
                public void onSensorChanged(float[] value) {
                    // Null readings are skipped; a non-null gravity reading is read as x, y and z
                    // from indices 0 to 2.
                    if (value != null) {
                        // Parameters are added before the call so the handler finds them under the
                        // names "<handler>_<argument>".
                        mEngine.addParameter(mIsolate, "onSensorChanged_sensorX", new ParameterObject(value[0]));
                        mEngine.addParameter(mIsolate, "onSensorChanged_sensorY", new ParameterObject(value[1]));
                        mEngine.addParameter(mIsolate, "onSensorChanged_sensorZ", new ParameterObject(value[2]));
                        mEngine.call(mIsolate, mModelName, "onSensorChanged");
                    }
                }
            };
            mTheme.getEvent().addOnSensorChangedListener(mSensorListener, Sensor.TYPE_GRAVITY);
        }

        // 注册矢量传感器
        if (mEngine.hasFunction(mModelName, "onRotationVectorSensorChanged")) {
            mSensorListener = new ThemeEvent.OnSensorChangedListener() {
                @Override
                public void onSensorChanged(float[] value) {
                    if (value != null) {
                        // The whole rotation-vector array goes to the script as one parameter.
                        mEngine.addParameter(mIsolate, "onRotationVectorSensorChanged_value", new ParameterObject(value));
                        mEngine.call(mIsolate, mModelName, "onRotationVectorSensorChanged");
                    }
                }
            };
            mTheme.getEvent().addOnSensorChangedListener(mSensorListener, Sensor.TYPE_ROTATION_VECTOR);
        }

        // 注册拖动监听
        if (mEngine.hasFunction(mModelName, "onIconStartDrag")) {
            mDragListener = new ThemeEvent.OnIconDragListener() {
                @Override
                public void onIconStartDrag() {
                    mEngine.call(mIsolate, mModelName, "onIconStartDrag");
                }

                @Override
                public void onIconEndDrag() {
                    mEngine.call(mIsolate, mModelName, "onIconEndDrag");
                }
            };
            mTheme.getEvent().addOnIconDragListener(mDragListener);
        }

        // 注册监听桌面特效
        if (mEngine.hasFunction(mModelName, "onDesktopEffectStart")) {
            mDesktopEffectListener = new ThemeEvent.OnDesktopEffectListener() {
                @Override
                public void onDesktopEffectStart() {
                    mEngine.call(mIsolate, mModelName, "onDesktopEffectStart");
                }

                @Override
                public void onDesktopEffectEnd() {
                    mEngine.call(mIsolate, mModelName, "onDesktopEffectEnd");
                }
            };
            mTheme.getEvent().addDesktopEffectListener(mDesktopEffectListener);
        }

        // 注册点击监听
        if (mEngine.hasFunction(mModelName, "onClick")) {
            mClickListener = new ThemeEvent.OnClickListener() {
                @Override
                public void onClick(float x, float y) {
                    mEngine.addParameter(mIsolate, "onClick_x", new ParameterObject(x));
                    mEngine.addParameter(mIsolate, "onClick_y", new ParameterObject(y));
                    mEngine.call(mIsolate, mModelName, "onClick");
                }
            };
            mTheme.getEvent().addOnClickListener(mClickListener);
        }

        // 注册监听触摸
        if (mEngine.hasFunction(mModelName, "onTouchMove") || mEngine.hasFunction(mModelName, "onTouchDown") || mEngine.hasFunction(mModelName, "onTouchUp")) {

            // The static feature flag is set only when onTouchMove itself is defined, and nothing
            // here clears it.
            if (mEngine.hasFunction(mModelName, "onTouchMove")) {
                ThemeFeatures.Wallpaper.onTouchMove = true;
            }

            // Each callback stores its coordinates under its own handler's names, so down, move
            // and up do not overwrite each other's parameters.
            mTouchListener = new ThemeEvent.OnTouchListener() {
                @Override
                public void onTouchDown(float x, float y) {
                    mEngine.addParameter(mIsolate, "onTouchDown_x", new ParameterObject(x));
                    mEngine.addParameter(mIsolate, "onTouchDown_y", new ParameterObject(y));
                    mEngine.call(mIsolate, mModelName, "onTouchDown");
                }

                @Override
                public void onTouchMove(float x, float y) {
                    mEngine.addParameter(mIsolate, "onTouchMove_x", new ParameterObject(x));
                    mEngine.addParameter(mIsolate, "onTouchMove_y", new ParameterObject(y));
                    mEngine.call(mIsolate, mModelName, "onTouchMove");
                }

                @Override
                public void onTouchUp(float x, float y) {
                    mEngine.addParameter(mIsolate, "onTouchUp_x", new ParameterObject(x));
                    mEngine.addParameter(mIsolate, "onTouchUp_y", new ParameterObject(y));
                    mEngine.call(mIsolate, mModelName, "onTouchUp");
                }
            };
            mTheme.getEvent().addOnTouchListener(mTouchListener);
        }
    }

    public final void prepare(GraphicsCommander commander) {
        // 初始化绘制
        for (int i = 0; i < mSceneObjects.size(); i++) {
            SceneObject object = mSceneObjects.get(i);
            object.prepare(commander);
        }
    }

    /**
     * The percent is stored first, so a getWallpaperPrecent call made by the script during
     * drawWallpaper returns this frame's value.
     */
    public final void draw(int width, int height, float precent, float[] matrix) {
        mWallpaperPrecent = precent;
        // Once any added object uses depth testing, the depth buffer is cleared before the script
        // draws.
        if (isDepthTestMode) GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT);
        // The wallpaper always resets the matrix at full alpha, 255, with no fading.
        if (matrix != null) MatrixStack.glResetMatrix(matrix, 255f);
        onDraw(width, height);
    }

    /**
     * Only the width is passed, as drawWallpaper_width, before drawWallpaper is called.
     */
    public void onDraw(int width, int height) {
        mEngine.addParameter(mIsolate, "drawWallpaper_width", new ParameterObject(width));
        mEngine.call(mIsolate, mModelName, "drawWallpaper");
    }

    public float getWallpaperPrecent() {
        return mWallpaperPrecent;
    }

    /**
     * Each scene object is recycled and the list is cleared; the list itself is kept, and the
     * theme reference is dropped.
     */
    public void recycle() {
        for (int i = 0; i < mSceneObjects.size(); i++) {
            SceneObject object = mSceneObjects.get(i);
            object.recycle();
        }
        mSceneObjects.clear();
        mTheme = null;
    }

    @Override
    public void addObject(SceneObject object) {
        mSceneObjects.add(object);
        // The depth-test flag is only ever turned on.
        if (object.depthTestEnabled()) isDepthTestMode = true;
    }

    public void destory() {

    }

    /**
     * Answers getWallpaperPrecent with the stored percent; every other name returns null.
     */
    @Override
    public ParameterObject dispatch(String name, ParameterObject... mParameterList) {
        if (METHOD_GET_WALLPAPER_PRECENT.equals(name)) {
            return new ParameterObject(getWallpaperPrecent());
        }
        return null;
    }
}
