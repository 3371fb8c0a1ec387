/*
 * Scene object whose target is a full-screen ripple water surface. After the usual script init,
 * touch down, move and up events from the theme are each passed to the surface as a touch at that
 * point.
 */
package com.engine.parser.lib.widget;

import com.cmcm.gl.engine.c3dengine.widget.RippleWaterRectangle;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.ThemeEvent;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;

import theme_engine.script.CommandParser.ParameterObject;

public class WaterRipple extends TextureSceneObject {
    public WaterRipple(Theme3DProxy theme) {
        super(theme, new RippleWaterRectangle(KSystemUtils.getScreenWidth(), KSystemUtils.getScreenHeight()));
        // Keeps the typed target. The field below has no initializer, so this assignment survives
        // construction.
        mWaterRipple = (RippleWaterRectangle) getTarget();
    }

    private RippleWaterRectangle mWaterRipple;
    public static final String FUNC_ONTOUCH = "onTouch";

    @Override
    public void init(String name) {
        // Touch forwarding is attached after super.init, so the script's init runs before the
        // surface receives any touch.
        super.init(name);
        ThemeEvent.OnTouchListener mTouchListener = new ThemeEvent.OnTouchListener() {
            @Override
            public void onTouchDown(float x, float y) {
                WaterRipple.this.onTouch(x, y);
            }

            @Override
            public void onTouchMove(float x, float y) {
                WaterRipple.this.onTouch(x, y);
            }

            @Override
            public void onTouchUp(float x, float y) {
                WaterRipple.this.onTouch(x, y);
            }
        };
        mTheme.getEvent().addOnTouchListener(mTouchListener);
    }

    public void onTouch(float x, float y) {
        mWaterRipple.touch(x, y);
    }


    @Override
    public ParameterObject dispatch(String functionName, ParameterObject... params) {
        return super.dispatch(functionName, params);
    }
}
