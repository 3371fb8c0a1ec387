/*
 * Drives Tween against Robolectric's clock. Tween.to attaches a tween to an object, and each
 * Tween.onStep sets every chosen property to start + (end - start) × eased progress, with progress
 * taken from elapsed clock time. Pausing, resuming and killing change what later steps do. Delayed
 * tweens wait on the main looper, then run through the GL messager's steps, starting from the
 * target's values at that moment.
 */
package com.cmcm.gl.engine.c3dengine.tween;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cmcm.gl.engine.c3dengine.api.AEngine;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.api.CRenderMessager;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TweenTest {

    static void advance(long millis) {
        // Moves SystemClock forward without waiting, so Tween sees the elapsed time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void animatesAnObjectWithEasingPauseAndKill() {
        final List<String> events = new ArrayList<String>();
        Object3d box = new Object3dContainer();
        // The starting values are x 10, rotation z 0, scale y 1 and alpha 255, as the formulas
        // below use.
        box.position().x = 10;
        TweenParam param = new TweenParam() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
        param.setX(30);
        param.setRotationZ(90);
        param.setScaleY(3);
        param.setAlpha(55);
        param.setCompleteRunnable(new Runnable() {
            @Override
            public void run() {
                events.add("done");
            }
        });

        Tween.to(box, 1000, param);
        // With no ease set, EASE_OUT is used.
        assertSame(Easing.EASE_OUT, param.getEase());
        // No time has passed, so only onStart fires.
        Tween.onStep();
        assertEquals(Arrays.asList("start"), events);
        advance(250);
        Tween.onStep();
        float eased = Easing.EASE_OUT.Calculate(0.25f);
        // 250 of 1000 ms gives t 0.25. x runs 10 → 30, so 10 + 20e, and alpha runs 255 → 55, so
        // 255 - 200e.
        assertEquals(10 + 20 * eased, box.position().x, 1e-4f);
        assertEquals(90 * eased, box.rotation().z, 1e-4f);
        assertEquals(1 + 2 * eased, box.scale().y, 1e-4f);
        assertEquals(255 - 200 * eased, box.alpha(), 1e-3f);

        // a paused tween keeps its place
        Tween.pauseTween(box);
        advance(500);
        // Time spent paused is not counted, so after resume the value is unchanged.
        Tween.onStep();
        Tween.resumeTween(box);
        Tween.onStep();
        assertEquals(10 + 20 * eased, box.position().x, 1e-4f);
        // 250 running + 750 = 1000 ms, so every property lands exactly on its target.
        advance(750);
        Tween.onStep();
        assertEquals(30, box.position().x, 0f);
        assertEquals(3, box.scale().y, 0f);
        assertEquals(55, box.alpha(), 0f);
        // onComplete runs before the completion runnable, and the tween is then detached.
        assertEquals(Arrays.asList("start", "complete", "done"), events);
        assertNull(box.getTweenChild());

        // a killed tween stops where it is and reports it
        TweenParam back = new TweenParam();
        back.setEase(Easing.LINEAR_EASE_NONE);
        back.setX(130);
        back.setOnKillRunnable(new Runnable() {
            @Override
            public void run() {
                events.add("killed");
            }
        });
        Tween.to(box, 100, back);
        Tween.onStep();
        advance(50);
        Tween.onStep();
        // Linear from 30 to 130 over 100 ms; at 50 ms, 30 + 100 × 0.5 = 80.
        assertEquals(80, box.position().x, 1e-4f);
        Tween.killTween(box);
        advance(100);
        Tween.onStep();
        assertEquals(80, box.position().x, 1e-4f);
        // The kill runnable is the fourth event, and the value stays where the kill found it.
        assertEquals("killed", events.get(3));
        assertNull(box.getTweenChild());
    }

    /**
     * A delayed tween waits on the GL messager and starts from where its target is by then; one
     * killed while it waits never starts.
     */
    @Test
    public void delayedTweensStartLateUnlessKilled() {
        new AEngine(RuntimeEnvironment.getApplication());
        CRenderMessager messager = CEngine.getRenderMessager();
        Object3d box = new Object3dContainer();
        TweenParam param = new TweenParam();
        param.setX(100);
        param.setTimeout(50);
        Tween.to(box, 100, param);
        // After the 50 ms delay the start waits on the messager, so x set to 40 is what the tween
        // starts from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        box.position().x = 40;
        messager.onStep();
        assertEquals(40, box.position().x, 0f);
        advance(100);
        messager.onStep();
        // 100 ms after that start the tween reaches 100.
        assertEquals(100, box.position().x, 0f);

        TweenParam back = new TweenParam();
        back.setX(0);
        back.setTimeout(50);
        Tween.to(box, 100, back);
        Tween.killTween(box);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        messager.onStep();
        advance(100);
        messager.onStep();
        // Killed while it waited, the tween never starts, and x stays 100.
        assertEquals(100, box.position().x, 0f);
    }
}
