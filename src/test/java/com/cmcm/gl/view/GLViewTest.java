/*
 * Robolectric tests for GLView and GLViewGroup. The first test checks that measure specs share
 * Android's bit layout. The second checks touch routing: a down goes to the topmost child under
 * the pointer, in that child's local coordinates, and a later move can be taken back by the
 * parent, which sends the child a cancel. The third checks that GLViewRootImpl, called from
 * another thread, posts measuring, layout and drawing to the main looper, and that a later frame
 * redraws only the invalidated view. Probe and Group record what they receive into string logs,
 * which the assertions compare.
 */
package com.cmcm.gl.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cmcm.gl.engine.renderer.GLRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Logs the events and recordings it gets; takes every touch.
     */
    static class Probe extends GLView {
        /**
         * Entries are "draw" or the action name plus x,y truncated to int, always in this view's
         * own frame, so they show how the parent translated the point.
         */
        final List<String> log = new ArrayList<String>();
        /**
         * When set, the down asks the parent not to intercept, so the rest of that gesture stays
         * with this child instead of Group taking it on the first move.
         */
        boolean disallowInterceptOnDown;

        Probe(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && disallowInterceptOnDown) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            log.add(MotionEvent.actionToString(event.getActionMasked()) + " " + (int) event.getX() + "," + (int) event.getY());
            // Claiming every event makes this child the target for the rest of the gesture once it
            // takes the down.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            log.add("draw");
        }
    }

    /**
     * Children at fixed frames; takes the gesture back on a move.
     */
    static class Group extends GLViewGroup {
        /**
         * Each entry is left, top, right, bottom for the child at the same index; the constructor
         * adds one Probe per entry, so indices line up.
         */
        final int[][] frames;
        final List<String> log = new ArrayList<String>();

        Group(Context context, int[]... frames) {
            super(context);
            this.frames = frames;
            for (int i = 0; i < frames.length; i++) {
                addView(new Probe(context));
            }
        }

        Probe probe(int i) {
            return (Probe) getChildAt(i);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Child frames come only from frames and ignore the group's own bounds.
            for (int i = 0; i < frames.length; i++) {
                getChildAt(i).layout(frames[i][0], frames[i][1], frames[i][2], frames[i][3]);
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Downs pass through to the children, and the first move of a gesture is taken from
            // the child unless it asked otherwise.
            return event.getActionMasked() == MotionEvent.ACTION_MOVE;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            log.add(MotionEvent.actionToString(event.getActionMasked()));
            // The group claims what it sees, so a down that misses every child ends up logged
            // here.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            log.add("draw");
        }
    }

    /**
     * Down time and meta state are fixed at 0; only the action and the point vary.
     */
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void measureSpecsAreAndroidMeasureSpecs() {
        int[] modes = {GLView.MeasureSpec.UNSPECIFIED, GLView.MeasureSpec.EXACTLY, GLView.MeasureSpec.AT_MOST};
        int[] androidModes = {View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.EXACTLY, View.MeasureSpec.AT_MOST};
        for (int m = 0; m < modes.length; m++) {
            // Sizes run from 0 up to (1 << 30) - 1, the largest size that fits below the two mode
            // bits.
            for (int size : new int[] {0, 1, 480, (1 << 30) - 1}) {
                int spec = GLView.MeasureSpec.makeMeasureSpec(size, modes[m]);
                assertEquals(View.MeasureSpec.makeMeasureSpec(size, androidModes[m]), spec);
                assertEquals(size, View.MeasureSpec.getSize(spec));
                assertEquals(androidModes[m], GLView.MeasureSpec.getMode(spec));
                // (View.resolveSize keeps only 24 bits of size)
                for (int wanted : new int[] {0, 300, 600}) {
                    assertEquals(View.resolveSize(wanted, spec), GLView.resolveSize(wanted, spec) & 0xffffff);
                }
            }
        }
    }

    @Test
    public void aDownGoesToTheTopmostChildUnderThePointerAndTheGestureFollowsIt() {
        // The children overlap over 50..100 on both axes; child 1 is added later, so it is the
        // topmost.
        Group group = new Group(context, new int[] {0, 0, 100, 100}, new int[] {50, 50, 150, 150});
        group.layout(0, 0, 300, 300);

        // Point 60,60 lies in both children; the topmost gets it at local 60-50 = 10.
        group.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, 60));
        group.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, 60));
        assertEquals("[ACTION_DOWN 10,10, ACTION_UP 10,10]", group.probe(1).log.toString());

        // moved right by 100, the second child leaves the point to the first
        group.probe(1).mRenderNode.setTranslationX(100);
        // After the translation, child 1 covers x 150..250, so 60,60 hits only child 0 (local
        // 60,60), and 160,60 hits child 1 at 160-50-100 = 10.
        group.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, 60));
        assertEquals("[ACTION_DOWN 60,60]", group.probe(0).log.toString());
        group.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 60));
        // Index 2 because entries 0 and 1 are the first down and up.
        assertEquals("ACTION_DOWN 10,10", group.probe(1).log.get(2));

        // no child asked otherwise: the group takes the move back and the child gets a cancel
        group.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400, 400));
        // The cancel carries the move's point in child 1's frame: 400-150 = 250 and 400-50 = 350.
        assertEquals("ACTION_CANCEL 250,350", group.probe(1).log.get(3));
        // Group logs only the move it took itself; the cancel went only to the child.
        assertEquals("[ACTION_MOVE]", group.log.toString());

        group.probe(1).disallowInterceptOnDown = true;
        // With the disallow request made on this down, the move skips Group's intercept and
        // reaches the child at 170-150 = 20, 60-50 = 10; the group log stays at one entry.
        group.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 160, 60));
        group.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 170, 60));
        // Index 5: entry 3 is the cancel, entry 4 the new down.
        assertEquals("ACTION_MOVE 20,10", group.probe(1).log.get(5));
        assertEquals(1, group.log.size());

        // outside every child
        group.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 250));
        // Point 20,250 is outside both frames, so child 0 still has only its one earlier entry.
        assertEquals(1, group.probe(0).log.size());
        assertEquals("ACTION_DOWN", group.log.get(1));
    }

    @Test
    public void rootWorkIsPostedToTheMainThreadAndRecordsOnlyInvalidatedViews() throws Exception {
        final GLViewRootImpl root = new GLViewRootImpl(context, null, new GLRenderer(context, null), null);
        Group group = new Group(context, new int[] {0, 0, 100, 100}, new int[] {0, 100, 100, 200});
        // A one-element array lets the anonymous listener count global layouts.
        final int[] layouts = new int[1];
        group.getViewTreeObserver().addOnGlobalLayoutListener(new GLViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layouts[0]++;
            }
        });
        // Attaching makes the root the group's parent, as asserted at the end.
        root.setView(group, null, null);

        // The size change and invalidate are called from a separate thread, so any effect before
        // the main looper runs would mean the work ran inline.
        Thread glThread = new Thread() {
            @Override
            public void run() {
                root.onWinFramwSizeChange(300, 200);
                root.invalidate();
            }
        };
        glThread.start();
        glThread.join();
        // After the join nothing has been measured or drawn yet, since the work is only queued.
        assertEquals(0, group.getMeasuredWidth());
        assertTrue(group.log.isEmpty());

        // Running the queued work measures and lays out at 300x200, fires one global layout and
        // draws the group and each child once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, group.getWidth());
        assertEquals(200, group.getMeasuredHeight());
        assertEquals(1, layouts[0]);
        assertEquals("[draw]", group.log.toString());
        assertEquals("[draw]", group.probe(1).log.toString());

        // Only child 1 is invalidated, so the next frame redraws it alone; the group and child 0
        // logs keep their single draw.
        group.probe(1).invalidate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[draw]", group.log.toString());
        assertEquals("[draw]", group.probe(0).log.toString());
        assertEquals("[draw, draw]", group.probe(1).log.toString());
        assertSame(root, group.getParent());
    }
}
