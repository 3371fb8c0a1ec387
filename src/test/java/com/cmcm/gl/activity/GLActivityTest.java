/*
 * Drives a GL activity through Robolectric and checks how the engine wraps its content. The
 * window's content holds the engine's root, which holds a hidden overlay group and the render
 * view. The activity's content hangs under the engine's view root. A surface size reported by the
 * renderer lays the content out and lets it record a display list. The first test also checks how
 * the engine singleton lives across two activities and further init calls, and the second steps
 * the renderer's debug modes with volume-down once the debugger is on.
 */
package com.cmcm.gl.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.command.context.RenderNodeContext;
import com.cmcm.gl.engine.renderer.GLRendererCounter;
import com.cmcm.gl.engine.view.DisplayList;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GLActivityTest {

    /**
     * Lays its one child out at (10,20), 100x50.
     */
    static class Content extends GLViewGroup {
        /**
         * The only child, whose render node the recorded display list is checked against.
         */
        final GLView child;

        Content(Context context) {
            super(context);
            child = new GLView(context);
            addView(child);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Exact specs fix the child at 100x50 whatever the content's own size, matching the
            // 10,20 to 110,70 box that layout gives it.
            child.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
            child.layout(10, 20, 110, 70);
        }
    }

    /**
     * super.onCreate runs before setContentView, and the test expects the content to end up under
     * the engine's view root rather than directly in the window.
     */
    public static class ContentActivity extends GLActivity {
        Content content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            content = new Content(this);
            setContentView(content);
        }
    }

    @Test
    public void contentIsAttachedLaidOutToTheSurfaceAndRecorded() {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        ContentActivity activity = controller.get();
        Engine engine = Engine.getInstance();

        // The engine's root is expected as the first child of android.R.id.content. Its two
        // children are the overlay group (index 0, GONE) and the render view (index 1).
        ViewGroup root = (ViewGroup) activity.getRootView();
        assertSame(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(2, root.getChildCount());
        assertSame(engine.getOverlayedViewGroup(), root.getChildAt(0));
        assertEquals(View.GONE, root.getChildAt(0).getVisibility());
        assertSame(engine.getRenderView(), root.getChildAt(1));

        // attached when the render view got its window
        assertSame(activity.content, engine.getGlViewRootImpl().getView());
        assertSame(engine.getGlViewRootImpl(), activity.content.getParent());
        assertSame(activity.content, activity.content.child.getParent());

        // the GL thread reports the surface size
        engine.getRenderer().onSurfaceChanged(null, 480, 800);
        // The layout checks only hold after the main looper is idled, so the surface change
        // reaches the views through queued main-thread work.
        shadowOf(Looper.getMainLooper()).idle();

        // The content takes the full 480x800 surface, while the child keeps the fixed box from
        // onLayout.
        assertEquals(480, activity.content.getMeasuredWidth());
        assertEquals(800, activity.content.getHeight());
        assertEquals(10, activity.content.child.getLeft());
        assertEquals(20, activity.content.child.getTop());
        assertEquals(100, activity.content.child.getWidth());
        // The content records one command, a render-node draw whose node belongs to the child, in
        // a list as wide as the surface.
        DisplayList recorded = activity.content.updateViewTreeDisplayList().getStagingDisplayListData();
        assertEquals(480, recorded.getWidth());
        assertEquals(1, recorded.size());
        assertSame(activity.content.child,
                ((RenderNodeContext) recorded.get(0).context).renderNode.getOwningView());

        // a second init reuses the engine with a new root; the other translucency is refused
        assertSame(engine, Engine.init(activity, false));
        assertNotSame(root, engine.getRootView());
        assertNull(Engine.init(activity, true));
        assertTrue(Engine.log().contains("engine 1.2.6.0"));

        // a second screen over the first shares the engine, and closing it leaves the engine
        Robolectric.buildActivity(ContentActivity.class).setup().pause().stop().destroy();
        assertSame(engine, Engine.getInstance());

        controller.pause().stop().destroy();
        assertNull(Engine.getInstance());
    }

    @Test
    public void volumeDownStepsThroughTheDebugModesOnceEnabled() {
        ActivityController<ContentActivity> controller = Robolectric.buildActivity(ContentActivity.class).setup();
        ContentActivity activity = controller.get();
        ViewGroup root = (ViewGroup) activity.getRootView();
        KeyEvent volumeDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);

        // a key the activity does not use goes on to the system, here to the volume
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown));
        // Before enableDebugger, volume-down is not consumed and the static debug mode stays at
        // NONE.
        assertEquals(GLRendererCounter.DEBUG_INFO_MODE_NONE, GLRendererCounter.DEBUG_INFO_MODE);

        activity.enableDebugger();
        // Expected mode after each press: 1, 2, 3, 4, then back to 0. textShown says whether a
        // TextView is the root's last child, which holds in modes 1 to 3 only.
        int[] modes = {1, 2, 3, 4, 0};
        boolean[] textShown = {true, true, true, false, false};
        for (int i = 0; i < modes.length; i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, volumeDown);
            assertEquals(modes[i], GLRendererCounter.DEBUG_INFO_MODE);
            // Volume-up is sent with the volume-down event object; only the key code differs, and
            // the mode must not move.
            assertEquals(textShown[i], root.getChildAt(root.getChildCount() - 1) instanceof TextView);
            activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volumeDown);
            assertEquals(modes[i], GLRendererCounter.DEBUG_INFO_MODE);
        }
        // DEBUG_INFO_MODE is static and the engine is a singleton, so both are reset here rather
        // than left for later tests.
        Engine.getInstance().disableDebugger();
        controller.pause().stop().destroy();
    }
}
