/*
 * Builds a rotating fire scene: a mountain backdrop and a floor group holding a floor, lava and a
 * rising particle emitter, all under one camera group, plus a separate particle burst started by
 * taps. The camera group's yaw follows the wallpaper page position and its pitch follows the tilt
 * sensor, both eased by interpolators that are read and stepped inside the group's draw listener.
 * Icon drags and desktop effects speed the emitter up and later restore its baseline settings.
 * onDraw scales the scene to the screen width before drawing the group and then the burst.
 */
package com.engine.parser.lib.themes.technology;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.utils.Utils;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;
import com.engine.parser.lib.element.ElementWallpaper;
import com.engine.parser.lib.utils.Calculate;
import com.engine.parser.lib.utils.DValueInterpolator;
import com.engine.parser.lib.widget.Group;
import com.engine.parser.lib.widget.Model;
import com.engine.parser.lib.widget.ParticleEmitter;
import com.engine.parser.lib.widget.ParticlePoint;
import com.engine.parser.lib.widget.SceneObject;

public class ThemeFireElementWallpaper extends ElementWallpaper {
    
    private Model mBg;
    private ParticleEmitter mParticleEmitter;
    private ParticlePoint mParticlePoint;
    private DValueInterpolator mVICameraRotationY;
    private Group mGroup;
    private DValueInterpolator mVICameraRotationX;
    private Group mFloorGroup;
    
    public ThemeFireElementWallpaper(Theme3DProxy theme) {
        super(theme);
        
        init();
        
    }
    
    private void init(){
        
        // Both eased angles are read and stepped only in the draw listener below. X gets the same
        // 0 to 40 limit range as in the effect core.
        mVICameraRotationY = new DValueInterpolator();
        mVICameraRotationY.setSpeed(0.175f);
        mVICameraRotationX = new DValueInterpolator();
        mVICameraRotationX.setSpeed(0.175f);
        mVICameraRotationX.setLimitRange(0, 40);
        
        mGroup = new Group(mTheme);
        
        SceneObject.OnDrawListener listener = new SceneObject.OnDrawListener() {

            @Override
            public void onDrawStart() {
                // The page fraction maps linearly to a yaw, so 0.25 gives 90 degrees.
                // Calculate.nextAngle receives the current eased yaw and this angle, and its
                // result becomes the new target.
                float angleStart = 360 * getWallpaperPrecent();
                final float angleEnd = Calculate.nextAngle(mVICameraRotationY.getValue(),angleStart);
                mVICameraRotationY.setTargetValue(angleEnd);
                // The angles are applied before stepping, so the drawn rotation trails each step
                // by one frame.
                mGroup.rotation().x = mVICameraRotationX.getValue();
                mGroup.rotation().y = mVICameraRotationY.getValue();
                mVICameraRotationY.step();
                mVICameraRotationX.step();
            }
        };
        
        mGroup.setOnDrawListener(listener);
        
        this.addObject(mGroup);
        
        mFloorGroup = new Group(mTheme);
        // The floor group sits CanvasInfo.xxhdpi(600) below the camera group's origin. It is
        // attached to mGroup at the end of init, so it turns with the camera.
        mFloorGroup.position().y = -CanvasInfo.xxhdpi(600);
        this.addObject(mFloorGroup);
        
        Model bg = new Model(mTheme, "fire_theme_bg");
        mBg = bg;
        bg.setTexture("theme_fire_mountain");
        bg.setScale(80);
        bg.position().y = CanvasInfo.xxhdpi(-900);
        bg.depthTestEnabled(true);
        mGroup.addChild(bg);
        // Each model is both a child of a group and registered with addObject.
        this.addObject(bg);
        
        Model floor = new Model(mTheme, "fire_theme_floor");
        floor.setTexture("floor_col_grad");
        floor.setShader("fire_theme_skull_vsh",
                "fire_theme_skull_fsh");
        floor.depthTestEnabled(true);
        floor.setLightPosition(0, 300, 1000);
        floor.setScale(60);
        mFloorGroup.addChild(floor);
        this.addObject(floor);
        
        Model lava = new Model(mTheme, "fire_theme_lava");
        lava.setScale(57);
        lava.setTexture("skull_col_grad");
        lava.setShader("fire_theme_lava_vsh","fire_theme_lava_fsh");
        lava.depthTestEnabled(true);
        lava.setLightPosition(0, 300, 1000);
        mFloorGroup.addChild(lava);
        this.addObject(lava);
        
        mParticleEmitter = new ParticleEmitter(
                mTheme,
                100,
                3000,
                32);
        // Particles drift in X and Z around zero and rise in Y. The particle speed of 20, Y speed
        // of 7 and Y range of 5 set here are restored by both end callbacks in initListener, so
        // change all of these values together.
        mParticleEmitter.setSpeedX(0);
        mParticleEmitter.setSpeedRangeX(10);
        mParticleEmitter.setSpeedReverX(true);
        mParticleEmitter.setSpeedZ(0);
        mParticleEmitter.setSpeedRangeZ(10);
        mParticleEmitter.setSpeedReverZ(true);
        mParticleEmitter.setSpeedY(7);
        mParticleEmitter.setSpeedRangeY(5);
        mParticleEmitter.setSpeedReverY(false);
        mParticleEmitter.setParticleColor(new int[]{
                0xFFA9300D,
                0xFFDB490A,
                0xFFEB600A,
                0xFFEFA045});
        mParticleEmitter.depthTestEnabled(true);
        mParticleEmitter.setParticleSpeed(20);
        mParticleEmitter.position().y = 200;
        mFloorGroup.addChild(mParticleEmitter);
        this.addObject(mParticleEmitter);
        
        
        // Point size and speed both pass through the theme's xxhdpi helper before use, and the
        // same speed is given to all three axes.
        float particlePointSize = mTheme.getVariable().xxhdpi(32);
        float speed = mTheme.getVariable().xxhdpi(20);
        mParticlePoint = new ParticlePoint(mTheme, 50, particlePointSize);
        mParticlePoint.setParticleColor(new int[]{
                0xFFA9300D,
                0xFFDB490A,
                0xFFEB600A,
                0xFFEFA045});
        mParticlePoint.setSpeedParamX(0, speed, true);
        mParticlePoint.setSpeedParamY(0, speed, true);
        mParticlePoint.setSpeedParamZ(0, speed, true);
        // The burst is not a child of mGroup, so the camera rotation does not move it, and onDraw
        // draws it separately after the group.
        this.addObject(mParticlePoint);
        mGroup.addChild(mFloorGroup);
        
        initListener();
    }

    @Override
    public void onDraw(int width, int height) {
        // unit is 1 at a width of 1080 and 0.5 at a width of 540. It scales the backdrop and the
        // floor group.
        final float unit = width / 1080f;
        mBg.setScaleUnit(unit);
        mFloorGroup.setScaleUnit(unit);
        mGroup.dispatchDraw();
        mParticlePoint.dispatchDraw();
    }
    
    public void initListener() {
        
        mClickListener = new ThemeEvent.OnClickListener() {

            @Override
            public void onClick(float x, float y) {
                // Tap coordinates are converted by Utils.conversionCoordinatesSG, and the first
                // two entries of the result become the burst origin.
                float[] sg = Utils.conversionCoordinatesSG(x, y);
                mParticlePoint.start(sg[0], sg[1]);
            }
        };
        mTheme.getEvent().addOnClickListener(mClickListener);

        // Starting a drag boosts the emitter to particle speed 100, Y speed 20 and Y range 7.
        // Ending the drag restores the values from init.
        mDragListener = new ThemeEvent.OnIconDragListener() {

            @Override
            public void onIconStartDrag() {
                mParticleEmitter.setParticleSpeed(100);
                mParticleEmitter.setSpeedY(20);
                mParticleEmitter.setSpeedRangeY(7);

            }

            @Override
            public void onIconEndDrag() {
                mParticleEmitter.setParticleSpeed(20);
                mParticleEmitter.setSpeedY(7);
                mParticleEmitter.setSpeedRangeY(5);
            }
        };
        mTheme.getEvent().addOnIconDragListener(mDragListener);

        mSensorListener = new ThemeEvent.OnSensorChangedListener() {

            // This is the same tilt mapping as in the effect core, and value needs at least three
            // entries. With z positive and y at or below 0, the target is 90 * 9.78 / 10 = 88.02,
            // while the interpolator was given a 0 to 40 limit range.
            @Override
            public void onSensorChanged(float[] value) {
                if (value == null)
                    return;
                float y = value[1];
                float z = value[2];
                if (y < 0) {
                    y = 0;
                }
                if (z < 0 && y < 9) {
                    y = 9;
                }
                // map the device tilt to a camera pitch angle
                float rotateX = 0;
                if (z > 0) {
                    rotateX = 90 * (9.78f - y) / 10f;
                } else {
                    rotateX = 90 * (y - 9.78f) / 10f;
                }

                mVICameraRotationX.setTargetValue(rotateX);
            }
        };
        mTheme.getEvent().addOnSensorChangedListener(mSensorListener, 9);

        // Desktop effects use the same boost and restore values as icon drags. An end callback
        // from either source restores the baseline, even while the other source is still active.
        mDesktopEffectListener = new ThemeEvent.OnDesktopEffectListener() {

            @Override
            public void onDesktopEffectStart() {
                mParticleEmitter.setParticleSpeed(100);
                mParticleEmitter.setSpeedY(20);
                mParticleEmitter.setSpeedRangeY(7);
            }

            @Override
            public void onDesktopEffectEnd() {
                mParticleEmitter.setParticleSpeed(20);
                mParticleEmitter.setSpeedY(7);
                mParticleEmitter.setSpeedRangeY(5);
            }
        };

        mTheme.getEvent().addDesktopEffectListener(mDesktopEffectListener);
    }

}
