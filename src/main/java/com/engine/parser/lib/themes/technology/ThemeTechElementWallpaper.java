/*
 * Builds the wallpaper scene: a spinning floor disc, a wall model and a dock model in one rotating
 * group, plus a separate spinning background image. Each frame, the group's draw listener turns it
 * about Y from the wallpaper offset plus a drag-driven angle, and about X from a smoothed sensor
 * tilt. onDraw updates that drag angle and scales the objects to the canvas width. It then draws
 * the group before the background.
 */
package com.engine.parser.lib.themes.technology;

import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.vos.Number3d;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;
import com.engine.parser.lib.element.ElementWallpaper;
import com.engine.parser.lib.utils.Calculate;
import com.engine.parser.lib.utils.ValueInterpolator;
import com.engine.parser.lib.widget.Group;
import com.engine.parser.lib.widget.Image;
import com.engine.parser.lib.widget.Model;
import com.engine.parser.lib.widget.SceneObject;

public class ThemeTechElementWallpaper extends ElementWallpaper {

    private Image mBg;
    private Model mWall;
    private Model mDock;
    private Group mGroup;
    private Image mDockBottom;

    /**
     * Value of mWallpaperAngle saved at drag start; the drag offset is added to it.
     */
    private float mSourceWallpaperAngle;
    /**
     * Extra Y rotation added on top of the wallpaper offset; it changes only while an icon is
     * dragged.
     */
    private float mWallpaperAngle = 0;
    private ValueInterpolator mVICameraRotationY;
    private ValueInterpolator mVICameraRotationX;

    public ThemeTechElementWallpaper(Theme3DProxy theme) {
        super(theme);
        init();
    }

    private void init() {
        mVICameraRotationY = new ValueInterpolator();
        mVICameraRotationY.setSpeed(0.175f);
        
        mVICameraRotationX = new ValueInterpolator();
        mVICameraRotationX.setSpeed(0.175f);
        
        mGroup = new Group(mTheme);

        final SceneObject.OnDrawListener l = new SceneObject.OnDrawListener() {

            @Override
            public void onDrawStart() {
                // Target Y rotation in degrees: an offset of 0.5 with an extra angle of 30 gives
                // 210, adjusted against the current value by Calculate.nextAngle before smoothing.
                float wU = getWallpaperPrecent();
                float diffAngle = wU * 360 + mWallpaperAngle;
                diffAngle = Calculate.nextAngle(mVICameraRotationY.getValue(), diffAngle);
                mVICameraRotationY.setTargetValue(diffAngle);
                mVICameraRotationY.step();
                mGroup.rotation().y = mVICameraRotationY.getValue();
                
                mVICameraRotationX.step();
                mGroup.rotation().x = mVICameraRotationX.getValue();
            }
        };
        mGroup.setOnDrawListener(l);
        addObject(mGroup);

        final Image bottom = new Image(mTheme, 1000f, 1000f);
        mDockBottom = bottom;
        bottom.setTexture("dock_bottom_texture");
        // Laid flat by the -90 degree X rotation; its draw listener keeps it a fixed scaled
        // distance below the canvas bottom and turns it 0.3 degrees per frame.
        bottom.rotation().x = -90f;
        bottom.setScale(1f);
        final SceneObject.OnDrawListener l1 = new SceneObject.OnDrawListener() {

            private float mAngle = 0;
            // Converted once when the listener is created, so later changes to the canvas density
            // are not picked up.
            private float distance = mTheme.getVariable().xxhdpi(250f);

            @Override
            public void onDrawStart() {

                bottom.position().y = mTheme.getVariable().getCanvasBottom() + distance;

                bottom.rotation().z = mAngle;
                mAngle -= 0.3f;
            }
        };
        bottom.setOnDrawListener(l1);
        mGroup.addChild(bottom);
        addObject(bottom);

        final Model wall = new Model(mTheme, "model_wall");
        mWall = wall;
        wall.setTexture("wall_texture");
        wall.setScale(5.f);
        wall.position().y = -CanvasInfo.xxhdpi(200f);
        wall.setRenderFaceType(1);
        mGroup.addChild(wall);
        addObject(wall);

        final Model dock = new Model(mTheme, "model_dock");
        mDock = dock;
        dock.setTexture("dock_texture");
        dock.setScale(3f);
        dock.depthTestEnabled(true);
        SceneObject.OnDrawListener l2 = new SceneObject.OnDrawListener() {

            private float distance = mTheme.getVariable().xxhdpi(310f);

            @Override
            public void onDrawStart() {
                // Re-placed on every draw, so the dock follows changes to the canvas bottom.
                dock.position().y = mTheme.getVariable().getCanvasBottom() + distance;
            }
        };
        dock.setOnDrawListener(l2);
        mGroup.addChild(dock);
        addObject(dock);

        final Image bg = new Image(mTheme, 1100f, 1100f);
        mBg = bg;
        bg.setTexture("light_bg_texture");
        bg.setScale(1f);
        bg.alpha(200f);
        // The background is not added to the group, so it ignores the camera rotation and only
        // spins 0.2 degrees per frame about its own Z axis.
        final SceneObject.OnDrawListener l3 = new SceneObject.OnDrawListener() {

            @Override
            public void onDrawStart() {
                Number3d rotation = bg.rotation();
                rotation.z += 0.2;
            }
        };
        bg.setOnDrawListener(l3);
        addObject(bg);

        initListener();
    }

    @Override
    public void onDraw(int width, int height) {
        
        if(mTheme.getEvent().isIconDraging()){
            // Horizontal drag as a fraction of the width: a quarter-width drag adds 90 degrees to
            // the angle saved at drag start.
            float dragOffset = mTheme.getVariable().getDragIconX() - mTheme.getVariable().getDragIconStartX();
            float offsetPrecent = dragOffset / mTheme.getVariable().getCanvasWidth();
            mWallpaperAngle = mSourceWallpaperAngle + 360f * offsetPrecent;
        }
        
        // Scale relative to a 1080-pixel-wide canvas; the effect core uses 1032 instead.
        float mScaleUnit = width / 1080f;
        mDock.setScaleUnit(mScaleUnit);
        mDockBottom.setScaleUnit(mScaleUnit);
        mWall.setScaleUnit(mScaleUnit);
        mBg.setScaleUnit(mScaleUnit);

        mGroup.dispatchDraw();
        mBg.dispatchDraw();
    }

    public void initListener() {
        mDragListener = new ThemeEvent.OnIconDragListener() {

            @Override
            public void onIconStartDrag() {
                mSourceWallpaperAngle = mWallpaperAngle;
            }

            @Override
            public void onIconEndDrag() {}
        };
        mTheme.getEvent().addOnIconDragListener(mDragListener);
        
        
        // Uses the same tilt mapping as the effect core, 9 degrees per sensor unit. It is stored
        // in an inherited field.
        mSensorListener = new ThemeEvent.OnSensorChangedListener() {
			
			@Override
			public void onSensorChanged(float[] value) {
				if(value != null){
					float valueX = value[1];
					float valueY = value[2];
					if(valueX < 0) {
						valueX = 0;
					}
					if(valueY < 0 && valueX < 9){
						valueX = 9;
					}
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
		mTheme.getEvent().addOnSensorChangedListener(mSensorListener, 9);
    }
}
