/*
 * Puts a plain Android view inside a GL wrapper and checks four things. The wrapped view moves
 * into a container in the engine's overlay group. The wrapper takes the wrapped view's measured
 * size. The wrapper records one textured draw of the view as a 120x60 texture. Invalidation
 * records again from the main thread, while from another thread it only sets a flag. A touch on
 * the render view is logged first by the wrapped view and then by the wrapper, both in
 * wrapper-local coordinates, in the static touches list. Detaching the GL view root empties the
 * overlay.
 */
package com.cmcm.gl.engine.view.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.gl.activity.GLActivity;
import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.command.context.TextureModelRenderContext;
import com.cmcm.gl.engine.view.DisplayList;
import com.cmcm.gl.view.GLViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLViewWrapperTest {

    /**
     * Shared by Target and Wrapper so that the order of entries shows dispatch order; it is
     * static, so it is cleared before the touch is sent.
     */
    static final List<String> touches = new ArrayList<String>();

    /**
     * Wants 120x60.
     */
    static class Target extends View {
        Target(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the specs, so every size the test checks traces back to 120x60.
            setMeasuredDimension(120, 60);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touches.add("target " + (int) event.getX() + "," + (int) event.getY());
            return true;
        }
    }

    static class Wrapper extends GLViewWrapper {
        Wrapper(Context context) {
            super(context);
        }

        /**
         * Logs the touch and returns false. The expected log lists it after the target's entry.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            touches.add("wrapper " + (int) event.getX() + "," + (int) event.getY());
            return false;
        }
    }

    /**
     * Places the wrapper at (30,40) with the size it asks for.
     */
    static class Host extends GLViewGroup {
        final Wrapper wrapper;

        Host(Context context) {
            super(context);
            wrapper = new Wrapper(context);
            wrapper.setView(new Target(context));
            addView(wrapper);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // AT_MOST with the host's size lets the wrapper report its view's 120x60. Placing it
            // at (30,40) makes a touch at (40,50) arrive at (10,10).
            wrapper.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.AT_MOST));
            wrapper.layout(30, 40, 30 + wrapper.getMeasuredWidth(), 40 + wrapper.getMeasuredHeight());
        }
    }

    public static class HostActivity extends GLActivity {
        Host host;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            host = new Host(this);
            setContentView(host);
        }
    }

    @Test
    public void aWrappedViewSizesTakesTouchesFirstAndIsDrawnFromItsBitmap() throws Exception {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        Engine engine = Engine.getInstance();
        Wrapper wrapper = controller.get().host.wrapper;
        ViewGroup overlay = engine.getOverlayedViewGroup();
        // One container sits in the overlay, and the wrapped view is its first child.
        assertEquals(1, overlay.getChildCount());
        assertSame(wrapper.getView(), ((ViewGroup) overlay.getChildAt(0)).getChildAt(0));

        engine.getRenderer().onSurfaceChanged(null, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        // The wrapper's size, and the wrapped view's width after layout, both follow Target's
        // 120x60.
        assertEquals(120, wrapper.getMeasuredWidth());
        assertEquals(60, wrapper.getHeight());
        assertEquals(120, wrapper.getView().getWidth());
        // the container keeps its place when its parent measures it
        View container = overlay.getChildAt(0);
        // Even under an AT_MOST 480 width spec, the container still measures 120, the wrapped
        // view's width.
        container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.AT_MOST), 0);
        assertEquals(120, container.getMeasuredWidth());

        // The wrapper records a single TextureModelRenderContext whose texture has the view's
        // 120x60 size.
        DisplayList recorded = wrapper.updateViewTreeDisplayList().getStagingDisplayListData();
        assertEquals(1, recorded.size());
        TextureModelRenderContext bitmapDraw = (TextureModelRenderContext) recorded.get(0).context;
        assertEquals(120, bitmapDraw.texture.getWidth());
        assertEquals(60, bitmapDraw.texture.getHeight());

        // a change in the wrapped view records the wrapper again
        assertFalse(wrapper.isInvalidate);
        // Changing the wrapped view on the main thread sets the wrapper's isInvalidate flag, and
        // the next recording produces a new staging list object.
        wrapper.getView().setBackgroundColor(Color.RED);
        assertTrue(wrapper.isInvalidate);
        DisplayList redrawn = wrapper.updateViewTreeDisplayList().getStagingDisplayListData();
        assertNotSame(recorded, redrawn);
        recorded = redrawn;

        // off the main thread only the flag is set; the next recording renders the view again
        final Wrapper offThread = wrapper;
        // invalidate is called from a separate thread and joined before checking, so the flag is
        // already set when it is read.
        Thread glThread = new Thread() {
            @Override
            public void run() {
                offThread.invalidate();
            }
        };
        glThread.start();
        glThread.join();
        assertTrue(wrapper.isInvalidate);
        // After the off-thread invalidate, recording again returns the same staging list object as
        // before.
        assertSame(recorded, wrapper.updateViewTreeDisplayList().getStagingDisplayListData());

        touches.clear();
        long now = SystemClock.uptimeMillis();
        // The wrapper sits at (30,40), so a down event at (40,50) on the render view reaches both
        // views as (10,10), and the render view reports it as handled.
        assertTrue(engine.getRenderView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 50, 0)));
        assertEquals("[target 10,10, wrapper 10,10]", touches.toString());

        // Detaching the engine's view root takes the container out of the overlay; this happens
        // before the activity is destroyed.
        engine.getGlViewRootImpl().dispatchDetachedFromWindow();
        assertEquals(0, overlay.getChildCount());
        controller.pause().stop().destroy();
    }
}
