/*
 * Defines animations applied to a Rectangle. perTransform sets the starting scale and position and
 * precomputes the values transform needs, so it has to run before transform is called with a rate
 * from 0 to 1 for each frame. BaseTransform holds the interpolator that subclasses apply to rate,
 * which is linear by default.
 */
package com.engine.parser.lib.widget.livewallpaper.background.transform;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;

public interface ITransform {

    public static final int STATUS_TYPE_NONE = 0;
    public static final int STATUS_TYPE_PLAYING = 1;
    public static final int STATUS_TYPE_PAUSE = 2;
    public static final int STATUS_TYPE_RESUME = 3;
    public static final int STATUS_TYPE_START = 4;

    /**
     * When the rectangle matches the screen, 1.3 leaves 0.15 of its size off each edge for the
     * pans to use.
     */
    public static final float MAX_SCALE_FACTOR = 1.3f;
    public static final float MIN_SCALE_FACTOR = 1.0f;

    /**
     * 初始化变换效果，预设变换初始参数值
     */
    void perTransform(Rectangle rectangle);

    /**
     * 执行变换
     *
     * @param rate value范围为[0,1]，0为动画当前播放起始位置，1为动画当前播放终点位置。
     */
    void transform(Rectangle rectangle, float rate);

    void setInterpolator(Interpolator interpolator);


    public abstract class BaseTransform implements ITransform {
        protected Interpolator mInterpolator = new LinearInterpolator();

        @Override
        public void setInterpolator(Interpolator interpolator) {
            if (interpolator != null) {
                mInterpolator = interpolator;
            }
        }
    }
}
