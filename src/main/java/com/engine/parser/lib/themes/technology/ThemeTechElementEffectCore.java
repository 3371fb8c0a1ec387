/*
 * Renders a textured sphere, a light-ray model around it and two light tails, and animates them
 * from theme events. Icon-drag, desktop-effect and sensor listeners registered in init and its
 * helpers only write fields. Per-object draw listeners turn those fields into rotations just
 * before each object draws. onDraw steps the shared camera tilt, runs the grow/shrink and fade of
 * the ball and its light ray, and draws in a fixed order. Tails go first with face type 1, then
 * the ball and light ray, then the tails again with face type 0.
 */
package com.engine.parser.lib.themes.technology;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.tween.Easing;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;
import com.engine.parser.lib.element.ElementEffectCore;
import com.engine.parser.lib.utils.ValueInterpolator;
import com.engine.parser.lib.widget.LightTail;
import com.engine.parser.lib.widget.Model;
import com.engine.parser.lib.widget.SceneObject;
import com.engine.parser.lib.widget.Sphere;

public class ThemeTechElementEffectCore extends ElementEffectCore {

    private Sphere mBall;
    private Model mBallLight;
    private LightTail mTail1;
    private LightTail mTail2;

    // Value Start
    private float mValueBallRotationY, mValueBallRotationX;
    private float mValueBallSourceRotationY, mValueBallSourceRotationX;
    private float mValueBallStartWallpaperOffset;

    /**
     * Counts frames of the grow-in easing while an icon is dragged; it is reset to 0 at each drag
     * start and holds at 40.
     */
    private int mValueGlobalTweenLightModeFrame = 0;
    /**
     * Set only by the drag listener registered in init; it picks the grow or shrink branch in
     * onDraw.
     */
    private boolean mGlobalBallDragingIcon = false;

    /**
     * True between desktop-effect start and end; while no icon is dragged, the ball's Y rotation
     * then follows the wallpaper offset instead of spinning.
     */
    private boolean mValueBallEffectRunning = false;
    private boolean mValueBallDragingIcon;

    private float mValueLightBallRotationX;
    private float mValueLightBallSourceRotationX;

    private float mValueLightBallRotationY;
    private float mValueLightBallSourceRotationY;

    private boolean mValueLightBallDragingIcon = false;
    
    /**
     * Smoothed camera tilt from the sensor, added to the X rotation of both the ball and the light
     * ray; it is stepped once per frame in onDraw.
     */
    private ValueInterpolator mVICameraRotationX;

    // Value End

    public ThemeTechElementEffectCore(Theme3DProxy theme) {
        super(theme);
        init();
    }

    public void init() {
        initBall();
        initLightBall();
        initLightTail();
        
        // Created after the init helpers, whose draw listeners read it; it therefore exists before
        // the first onDraw.
        mVICameraRotationX = new ValueInterpolator();
        mVICameraRotationX.setSpeed(0.175f);
        
        ThemeEvent.OnIconDragListener listener = new ThemeEvent.OnIconDragListener() {

            @Override
            public void onIconStartDrag() {
                mGlobalBallDragingIcon = true;
                mValueGlobalTweenLightModeFrame = 0;
            }

            @Override
            public void onIconEndDrag() {
                mGlobalBallDragingIcon = false;
            }
        };
        mTheme.getEvent().addOnIconDragListener(listener);
        
        ThemeEvent.OnSensorChangedListener l = new ThemeEvent.OnSensorChangedListener() {
			
			@Override
			public void onSensorChanged(float[] value) {
				if(value != null){
					// Only indices 1 and 2 are read, so the array must hold at least three values.
					float valueX = value[1];
					float valueY = value[2];
					if(valueX < 0) {
						valueX = 0;
					}
					if(valueY < 0 && valueX < 9){
						valueX = 9;
					}
					// Maps the reading to a tilt angle at 9 degrees per unit. For valueX 9.78 the
					// result is 0. For valueX 0 with positive valueY it is 88.02. For valueX 5
					// with negative valueY, valueX is raised to 9, giving (9 - 9.78) * 9 = -7.02.
					float fix = 0;
					if (valueY > 0) {
						fix = (9.78f - valueX) * 90f / 10;
					} else {
						fix = (valueX - 9.78f) * 90f / 10;
					}

					mVICameraRotationX.setTargetValue(fix);
				}
			}
		};
		mTheme.getEvent().addOnSensorChangedListener(l, 9);
    }

    @Override
    public void onDraw(int width, int height, float coreAlpha) {
        // Scale relative to a 1032-pixel-wide canvas: 1032 gives 1.0, and 1080 gives about 1.047.
        float mScaleUnit = width / 1032f;

        mVICameraRotationX.step();
        
        mBall.setScaleUnit(mScaleUnit);
        mBallLight.setScaleUnit(mScaleUnit);

        if (mGlobalBallDragingIcon) { // Icon 拖拽时 显示光效和Ball的放大动画
            float time = 1;
            // Once 40 frames have passed, time stays at 1, so the ball holds at scale 1.3 and the
            // light ray at alpha 255.
            if (mValueGlobalTweenLightModeFrame == 40) {
                time = 1;
            } else {
                time = Easing.BACK_EASE_IN2.Calculate(mValueGlobalTweenLightModeFrame / 40f);
                mValueGlobalTweenLightModeFrame++;
            }
            // Maps the eased time to a scale between 1 and 1.3.
            float scaleFactor = 1f + time * 0.3f;

            mBall.scale().setAll(scaleFactor, scaleFactor, scaleFactor);
            mBallLight.scale().setAll(scaleFactor, scaleFactor, scaleFactor);

            mBallLight.alpha((255f * time));
        } else { // Icon拖拽结束 显示光效和Ball的缩小动画
            // Eases the scale 20% of the way back toward 1 each frame, so 1.3 becomes 1.24, then
            // 1.192. Within 0.005 of 1 it snaps to exactly 1.
            float scale = mBall.scale().x;
            float diff = 1f - scale;
            scale += diff * 0.2f;

            if (Math.abs(1f - scale) < 0.005) {
                scale = 1f;
            }

            mBall.scale().setAll(scale, scale, scale);
            mBallLight.scale().setAll(scale, scale, scale);

            // Fades the light ray by 20% per frame, so 255 becomes 204, then 163.2. Below 0.5 it
            // snaps to 0, which stops the decay from going on without end.
            float alpha = mBallLight.alpha();
            float diffAlpha = 0 - alpha;
            alpha += diffAlpha * 0.2f;

            if (Math.abs(0 - alpha) < 0.5f) {
                alpha = 0;
            }

            mBallLight.alpha(alpha);
        }

        // First tail pass: back faces (type 1) at 100/255 of the core alpha, drawn before the
        // ball. The tails are stepped only after the second pass, so both passes use the same tail
        // state.
        float trialAlpha = 100f * coreAlpha;
        mTail1.setRenderFaceType(1);
        mTail1.alpha(trialAlpha);
        mTail1.dispatchDraw();
        mTail2.setRenderFaceType(1);
        mTail2.alpha(trialAlpha);
        mTail2.dispatchDraw();
        
        mBall.dispatchDraw();
        mBall.alpha(255f * coreAlpha);
        mBallLight.dispatchDraw();
        
        // Second tail pass: face type 0 at full core alpha, drawn after the ball and light ray.
        // Each tail then advances by one step.
        trialAlpha = 255f * coreAlpha;
        mTail1.setRenderFaceType(0);
        mTail1.alpha(trialAlpha);
        mTail1.dispatchDraw();
        mTail1.step();
        mTail2.setRenderFaceType(0);
        mTail2.alpha(trialAlpha);
        mTail2.dispatchDraw();
        mTail2.step();
    }

    private void initBall() {

        // The sphere keeps two textures; the custom draw callback below chooses between them by
        // texture index.
        mBall = new Sphere(mTheme, 336f, 20, 20);
        mBall.setTexture("outer_ball_texture");
        mBall.setTexture2("inner_texture");

        // 拖拽开始时记录Ball的起始角度
        ThemeEvent.OnIconDragListener onDragListener = new ThemeEvent.OnIconDragListener() {

            @Override
            public void onIconStartDrag() {
                // Saves the wallpaper offset and current angles, so drag rotation is applied
                // relative to where the ball was when the drag began.
                mValueBallStartWallpaperOffset = mTheme.getElementWallpaper().getWallpaperPrecent();
                mValueBallSourceRotationX = mValueBallRotationX;
                mValueBallSourceRotationY = mValueBallRotationY;
                mValueBallDragingIcon = true;
            }

            @Override
            public void onIconEndDrag() {
                mValueBallDragingIcon = false;
            }
        };
        mTheme.getEvent().addOnIconDragListener(onDragListener);

        // 开始Desktop动画时y轴自动转
        ThemeEvent.OnDesktopEffectListener listener = new ThemeEvent.OnDesktopEffectListener() {

            @Override
            public void onDesktopEffectStart() {
                // Captures the same start values as a drag, so the Y rotation during the effect is
                // an offset from this moment.
                mValueBallEffectRunning = true;
                mValueBallStartWallpaperOffset = mTheme.getElementWallpaper().getWallpaperPrecent();
                mValueBallSourceRotationX = mValueBallRotationX;
                mValueBallSourceRotationY = mValueBallRotationY;
            }

            @Override
            public void onDesktopEffectEnd() {
                mValueBallEffectRunning = false;
            }
        };
        mTheme.getEvent().addDesktopEffectListener(listener);

        // 绘制前主动更新VALUE
        SceneObject.OnDrawListener currentListener = new SceneObject.OnDrawListener() {

            @Override
            public void onDrawStart() {
                
                // Applies rotations computed on the previous frame, then updates the values for
                // the next one, so input shows up one frame late.
                mBall.rotation().x = mValueBallRotationX + mVICameraRotationX.getValue();
                mBall.rotation().y = mValueBallRotationY;
                
                if (mValueBallDragingIcon) { // 拖拽Icon，响应角度
                    // Drag distance as a fraction of the canvas maps to degrees: dragging half the
                    // canvas height gives +180 about X, and a full width gives +360 about Y.
                    float deltaX = mTheme.getVariable().getDragIconX() - mTheme.getVariable().getDragIconStartX();
                    float deltaY = mTheme.getVariable().getDragIconY() - mTheme.getVariable().getDragIconStartY();
                    float pX = (deltaX / mTheme.getVariable().getCanvasWidth());
                    float pY = (deltaY / mTheme.getVariable().getCanvasHeight());
                    mValueBallRotationX = mValueBallSourceRotationX + 360 * pY;
                    mValueBallRotationY = mValueBallSourceRotationY + 360 * pX;
                } else if (mValueBallEffectRunning) {// 播放Desktop动画
                    // A wallpaper offset change of 0.25 turns the ball 90 degrees about Y.
                    float deltaX = mTheme.getElementWallpaper().getWallpaperPrecent() - mValueBallStartWallpaperOffset;
                    mValueBallRotationY = mValueBallSourceRotationY + 360 * deltaX;
                } else { // 自动旋转
                    // Idle: spins 0.3 degrees per frame about Y and decays the X rotation 20% per
                    // frame toward 0. For example, 50 becomes 40, then 32.
                    mValueBallRotationY += 0.3f;
                    // 角度渐变归0
                    float x = mValueBallRotationX;
                    x += (0 - mValueBallRotationX) * 0.2f;
                    mValueBallRotationX = x;
                }
            }
        };
        mBall.setOnDrawListener(currentListener);

        // Ball draw callback
        SceneObject.CustomDrawCallback callback = new SceneObject.CustomDrawCallback() {

            @Override
            public void onDraw() {
                // Draws the sphere twice: first face type 1 with texture index 1, then face type 0
                // with texture index 0.
                mBall.setRenderFaceType(1);
                mBall.setTextureIndex(1);
                mBall.draw();
                mBall.setRenderFaceType(0);
                mBall.setTextureIndex(0);
                mBall.draw();

            }
        };
        mBall.setCustomDrawCallback(callback);
        
        addObject(mBall);
    }
    

    private void initLightBall() {
        // The light-ray model starts fully transparent; onDraw raises its alpha only while an icon
        // is dragged.
        mBallLight = new Model(mTheme, "model_light_ray");
        mBallLight.setTexture("light_ray_texture");
        mBallLight.setScale(3.5f);
        mBallLight.alpha(0f);

        SceneObject.OnDrawListener listener = new SceneObject.OnDrawListener() {

            @Override
            public void onDrawStart() {
                // Unlike the ball, the light ray only turns while an icon is dragged. It keeps its
                // angle after release and has no idle spin.
                mBallLight.rotation().x = mValueLightBallRotationX + mVICameraRotationX.getValue();
                mBallLight.rotation().y = mValueLightBallRotationY;
                if (mValueLightBallDragingIcon) {
                    float deltaX = mTheme.getVariable().getDragIconX() - mTheme.getVariable().getDragIconStartX();
                    float deltaY = mTheme.getVariable().getDragIconY() - mTheme.getVariable().getDragIconStartY();

                    float pX = (deltaX / mTheme.getVariable().getCanvasWidth());
                    float pY = (deltaY / mTheme.getVariable().getCanvasHeight());
                    mValueLightBallRotationX = mValueLightBallSourceRotationX + 360 * pY;
                    mValueLightBallRotationY = mValueLightBallSourceRotationY + 360 * pX;
                }
            }
        };
        mBallLight.setOnDrawListener(listener);

        ThemeEvent.OnIconDragListener onDragListener = new ThemeEvent.OnIconDragListener() {

            @Override
            public void onIconStartDrag() {
                mValueLightBallDragingIcon = true;
                mValueLightBallSourceRotationX = mValueLightBallRotationX;
                mValueLightBallSourceRotationY = mValueLightBallRotationY;
            }

            @Override
            public void onIconEndDrag() {
                mValueLightBallDragingIcon = false;
            }
        };
        mTheme.getEvent().addOnIconDragListener(onDragListener);
        
        addObject(mBallLight);
    }
    
    /**
     * Two tails share texture and length but move at different X and Z speeds, 4.8/0.8 versus
     * 3.2/0.53, so they stay apart.
     */
    private void initLightTail(){
        mTail1 = new LightTail(mTheme, CanvasInfo.xxhdpi(460f), "light_tail_texture");
        mTail1.setSpeedX(4.8f);
        mTail1.setSpeedZ(0.8f);
        addObject(mTail1);
        
        mTail2 = new LightTail(mTheme, CanvasInfo.xxhdpi(460f), "light_tail_texture");
        mTail2.setSpeedX(3.2f);
        mTail2.setSpeedZ(0.53f);
        addObject(mTail2);
    }

}
