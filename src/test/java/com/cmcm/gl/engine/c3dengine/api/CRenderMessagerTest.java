/*
 * Checks the order in which the engine's render messager runs posted work. GL-thread posts run on
 * the next onStep in posting order, and so do posts made during that step. After-step posts run on
 * onAfterStep, and type-0 render runnables run when the main looper is idled. Delayed posts first
 * wait on the main looper and only join a later step. The test calls onStep and onAfterStep by
 * hand, and idles the Robolectric main looper to run UI-thread work, so every run is visible in
 * one shared log.
 */
package com.cmcm.gl.engine.c3dengine.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.gl.engine.vos.RenderRunnable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CRenderMessagerTest {

    /**
     * RenderRunnable that appends its text to the shared log. The inherited frame and type fields
     * are set here: the type-0 note is run by the main looper and the type-1 note by a later
     * onStep.
     */
    static class Note extends RenderRunnable {
        final List<String> log;
        final String text;

        Note(List<String> log, String text, int frame, int type) {
            this.log = log;
            this.text = text;
            this.frame = frame;
            this.type = type;
        }

        @Override
        public void run() {
            log.add(text);
        }
    }

    /**
     * Plain Runnable that records its text, so the log order is the run order.
     */
    static Runnable note(final List<String> log, final String text) {
        return new Runnable() {
            @Override
            public void run() {
                log.add(text);
            }
        };
    }

    @Test
    public void runsPostsOnTheirThreadsInOrderAfterTheirDelays() {
        new AEngine(RuntimeEnvironment.getApplication());
        final CRenderMessager messager = CEngine.getRenderMessager();
        final List<String> log = new ArrayList<String>();

        // Posted first but expected last: after-step work waits for onAfterStep.
        messager.postAfterGLThreadRunnable(note(log, "after"));
        messager.postGLThreadRunnable(note(log, "a"));
        messager.postGLThreadRunnable(new Runnable() {
            @Override
            public void run() {
                log.add("b");
                // A post made while a step runs still runs in that same step, right after "b".
                messager.postGLThreadRunnable(note(log, "posted by b"));
            }
        });
        Runnable cancelled = note(log, "cancelled");
        messager.postGLThreadRunnable(cancelled);
        // Cancelled before any step, so it never reaches the log.
        messager.cancelGLRunnable(cancelled);
        messager.postGLThreadRunnable(note(log, "delayed"), 100);
        Runnable cancelledLater = note(log, "cancelled later");
        messager.postGLThreadRunnable(cancelledLater, 100);
        // Cancelling also drops a delayed post that has not fired yet.
        messager.cancelGLRunnable(cancelledLater);
        messager.postRenderRunnable(new Note(log, "second frame", 2, 1));
        messager.postRenderRunnable(new Note(log, "ui", 1, 0));

        messager.onStep();
        messager.onAfterStep();
        assertEquals(Arrays.asList("a", "b", "posted by b", "after"), log);
        // Idling the main looper runs the type-0 note, which becomes entry 4.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ui", log.get(4));

        // a delayed post waits on the UI thread, then joins the next step
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 100 ms the delayed runnable has only been handed on; it stays unlogged until a
        // step runs.
        assertEquals(5, log.size());
        messager.onStep();
        // Two steps later both "delayed" and the frame-2 note have run, in that order.
        messager.onStep();
        assertEquals(Arrays.asList("a", "b", "posted by b", "after", "ui", "delayed", "second frame"), log);
    }
}
