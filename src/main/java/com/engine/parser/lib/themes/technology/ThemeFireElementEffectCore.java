/*
 * Builds a skull, a jaw and a flame model under one group and animates them every frame. Two wave
 * interpolators swing the group's yaw and the jaw's pitch. A tilt-sensor listener sets the target
 * for the group's pitch, and desktop-effect events set the flame's target alpha. onDraw copies the
 * current interpolator values onto the models, then steps all four interpolators and draws the
 * group, so each frame shows the values from before that frame's step.
 */
package com.engine.parser.lib.themes.technology;

import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;
import com.engine.parser.lib.element.ElementEffectCore;
import com.engine.parser.lib.utils.DValueInterpolator;
import com.engine.parser.lib.utils.ValueInterpolator;
import com.engine.parser.lib.utils.WaveInterpolator;
import com.engine.parser.lib.widget.Group;
import com.engine.parser.lib.widget.Model;
import com.engine.parser.lib.widget.SceneObject;

public class ThemeFireElementEffectCore extends ElementEffectCore {
    
    private Model mSkull;
    private Model mJaw;
    private WaveInterpolator mWaveInterpolatorX;
    private WaveInterpolator mWaveInterpolatorY;
    private Group mSkullContainer;
    private DValueInterpolator mVICameraRotationX;
    private ValueInterpolator mVIFlameAlpha;
    private Model mFlame;
    
    public ThemeFireElementEffectCore(Theme3DProxy theme) {
        super(theme);
        init();
    }
    
    /**
     * initSkull must run first, because onDraw and the listeners below dereference the models it
     * creates. The listeners only set interpolator targets and leave the motion to the step calls
     * in onDraw.
     */
    public void init(){
        
        initSkull();
        
        mWaveInterpolatorX = new WaveInterpolator();
        // The X wave drives the jaw's pitch and the Y wave drives the group's yaw. Neither is
        // reconfigured anywhere else in this class.
        mWaveInterpolatorX.setFrequency(3000);
        mWaveInterpolatorX.setAmplitude(30);
        mWaveInterpolatorX.setReverse(false);
        mWaveInterpolatorY = new WaveInterpolator();
        mWaveInterpolatorY.setFrequency(5000);
        mWaveInterpolatorY.setAmplitude(20);
        
        mVICameraRotationX = new DValueInterpolator();
        mVICameraRotationX.setSpeed(0.175f);
        mVICameraRotationX.setLimitRange(0, 40);
        
        mVIFlameAlpha = new ValueInterpolator();
        mVIFlameAlpha.setSpeed(0.175f);
        mVIFlameAlpha.setCritical(0.5f);
        
        
        ThemeEvent.OnSensorChangedListener sensorListener = new ThemeEvent.OnSensorChangedListener() {

            @Override
            public void onSensorChanged(float[] value) {
                // value must hold at least three entries, because indexes 1 and 2 are read. A null
                // array is ignored.
                if(value == null)return;
                float y = value[1];
                float z = value[2];
                // A negative y is raised to 0, and when z is negative, y is raised to at least 9.
                if(y<0){
                    y = 0;
                }
                if(z<0&&y<9){
                    y = 9;
                }
                // map the device tilt to a camera pitch angle
                float rotateX =0;
                // With z positive and y 4.89, the target is 90 * 4.89 / 10 = 44.01. With z
                // negative and y raised to 9, it is 90 * (9 - 9.78) / 10 = -7.02. The target can
                // therefore lie outside the 0 to 40 limit range given to the interpolator above.
                if(z>0){
                    rotateX = 90 * (9.78f - y) /10f;
                }else{
                    rotateX = 90 * (y - 9.78f) /10f;
                }
                mVICameraRotationX.setTargetValue(rotateX);
            }
        };
        
        mTheme.getEvent().addOnSensorChangedListener(sensorListener, 9);
        
        ThemeEvent.OnDesktopEffectListener effectListener = new ThemeEvent.OnDesktopEffectListener() {
            
            @Override
            public void onDesktopEffectStart() {
                // The flame alpha moves toward 255 or 0 through mVIFlameAlpha, and onDraw copies
                // its value to the flame each frame.
                mVIFlameAlpha.setTargetValue(255);
            }

            @Override
            public void onDesktopEffectEnd() {
                mVIFlameAlpha.setTargetValue(0);
            }
        };
        
        mTheme.getEvent().addDesktopEffectListener(effectListener);
        
    }
    
    @Override
    public void onDraw(int width, int height,float alpha) {
        
        // unit is 1 at a width of 1032 and 0.5 at a width of 516, and it scales the whole group
        // through setScaleUnit.
        final float unit = width / 1032f;
        
        mFlame.alpha(mVIFlameAlpha.getValue());
        
        mSkullContainer.rotation().x = mVICameraRotationX.getValue();
        mSkullContainer.rotation().y = mWaveInterpolatorY.getValue();
        mJaw.rotation().x = mWaveInterpolatorX.getValue();
        
        // The steps come after the reads above, so the drawn values trail each step by one frame.
        mVICameraRotationX.step();
        mWaveInterpolatorX.step();
        mWaveInterpolatorY.step();
        mVIFlameAlpha.step();
        
        mSkullContainer.setScaleUnit(unit);
        mSkullContainer.dispatchDraw();
        
        mSkullContainer.alpha(255 * alpha);
    }
    
    private void initSkull(){
        
        mSkullContainer = new Group(mTheme);
        mSkullContainer.setScale(70);
        
        SceneObject.OnDrawListener onDrawListener = new SceneObject.OnDrawListener() {

            @Override
            public void onDrawStart() {
                
            }
        };
        
        mSkullContainer.setOnDrawListener(onDrawListener);
        
        // The container and each model are registered with addObject, and the models are also
        // added as children of the container at the end of this method.
        this.addObject(mSkullContainer);
        
        mSkull = new Model(mTheme, "fire_theme_skull");
        mSkull.setTexture("skull_col_grad");
        mSkull.depthTestEnabled(true);
        mSkull.setLightPosition(0, 300, 1000);
        mSkull.setShader("fire_theme_skull_vsh",
                "fire_theme_skull_fsh");
        this.addObject(mSkull);
        
        mJaw = new Model(mTheme, "fire_theme_jaw");
        mJaw.setTexture("skull_col_grad");
        mJaw.depthTestEnabled(true);
        mJaw.setLightPosition(0, 300, 1000);
        mJaw.setShader("fire_theme_skull_vsh",
                "fire_theme_skull_fsh");
        this.addObject(mJaw);
        
        mFlame = new Model(mTheme, "fire_theme_flame");
        mFlame.setTexture("flame_col_grad");
        mFlame.setShader("fire_theme_flame_vsh", "fire_theme_flame_fsh");
        mFlame.depthTestEnabled(true);
        // The flame sits 4.5 units lower inside the group and starts at alpha 0, so it stays
        // hidden until a desktop effect raises its target.
        mFlame.position().y = -4.5f;
        mFlame.setLightPosition(0, 300, 1000);
        mFlame.alpha(0);
        this.addObject(mFlame);
        
        mSkullContainer.addChild(mSkull);
        mSkullContainer.addChild(mJaw);
        mSkullContainer.addChild(mFlame);
    }

}
