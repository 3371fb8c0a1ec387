/*
 * Checks the GLView overloads in ApiCompatibilityUtils. isLayoutRtl follows the application's
 * current locale, which Robolectric qualifiers switch. removeOnGlobalLayoutListener, called from
 * inside a layout callback, detaches only that listener. The recorded call list shows both the
 * order and the count of calls across two dispatches.
 */
package com.telbenex.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewTreeObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiCompatibilityUtilsGLViewTest {

    @Test
    public void glViewIsRtlWithTheConfigurationAndLosesTheRemovedListener() {
        GLView view = new GLView(RuntimeEnvironment.getApplication());
        assertFalse(ApiCompatibilityUtils.isLayoutRtl(view));
        // The same view is asked again after the configuration changes, so the direction must be
        // read from the current configuration and not from one captured when the view was built.
        RuntimeEnvironment.setQualifiers("ar"); // a right-to-left locale
        assertTrue(ApiCompatibilityUtils.isLayoutRtl(view));

        final List<String> calls = new ArrayList<String>();
        GLViewTreeObserver.OnGlobalLayoutListener kept = new GLViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calls.add("kept");
            }
        };
        GLViewTreeObserver.OnGlobalLayoutListener once = new GLViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calls.add("once");
                // The listener removes itself during the dispatch that is calling it. The listener
                // added after it must still be called in that same dispatch.
                ApiCompatibilityUtils.removeOnGlobalLayoutListener(view, this);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(once);
        view.getViewTreeObserver().addOnGlobalLayoutListener(kept);
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        // "once" runs only on the first dispatch and "kept" runs on both, in the order the
        // listeners were added.
        assertEquals("[once, kept, kept]", calls.toString());
    }
}
