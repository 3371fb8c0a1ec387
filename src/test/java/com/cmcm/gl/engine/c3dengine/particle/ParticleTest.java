/*
 * Steps particle emitters one frame at a time with dispatchDraw and checks position, alpha,
 * visibility and buffer contents after each step. A single emitter revives its pooled items in
 * order and fades each near the end of its life. The tail emitter keeps the previous and current
 * centres in two buffers. The click container reuses finished bursts, and the last test overrides
 * the VBO update hooks to count which buffer is refreshed after a colour change.
 */
package com.cmcm.gl.engine.c3dengine.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.vos.Number3d;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

    /**
     * Compares each axis within 1e-3.
     */
    static void assertAt(Number3d point, float x, float y, float z) {
        assertEquals(x, point.x, 1e-3f);
        assertEquals(y, point.y, 1e-3f);
        assertEquals(z, point.z, 1e-3f);
    }

    /**
     * 60 a second for 100 ms: a pool of 6, one revived about every frame, each living 6.25
     * frames; speeds without random range.
     */
    @Test
    public void emitterMovesFadesAndRevivesItsParticles() {
        // 60 per second over 100 ms gives 60 × 0.1 = 6 pool slots.
        Particle3DEmitter emitter = Particle3DEmitter.make(60, 100, 10);
        emitter.setSpeedParamX(2, 0, false);
        assertEquals(6, emitter.size());
        ParticleItem first = emitter.getItem(0);

        // First frame: item 0 is still hidden, and it is revived on the second.
        emitter.dispatchDraw();
        assertFalse(first.visible());
        emitter.dispatchDraw();
        // revived and stepped once: damped speed, gravity on y; the quad centre follows
        assertTrue(first.visible());
        // 1.96 is 2 × 0.98 and -0.049 is -0.05 × 0.98.
        assertEquals(1.96f, first.getPositionX(), 1e-4f);
        assertEquals(-0.049f, first.getPositionY(), 1e-4f);
        assertAt(emitter.normals().getAsNumber3dPX(first.pointIndex1), 1.96f, -0.049f, 0);
        assertEquals(255, first.alpha(), 0f);
        // Frames 3 to 7 bring the item to 6 steps since revival, leaving 0.25 of its 6.25 frames.
        // Over a fade of the last 1.25 frames that is 0.25 / 1.25 = 0.2 of full alpha.
        for (int frame = 3; frame <= 7; frame++) {
            emitter.dispatchDraw();
        }
        // the last fifth of its life fades it
        assertEquals(255 * 0.2f, first.alpha(), 0.01f);
        // Past its life, so it is hidden.
        emitter.dispatchDraw();
        assertFalse(first.visible());
        // its slot is the first free one, taken by the next emission
        emitter.dispatchDraw();
        assertTrue(first.visible());
        assertEquals(1.96f, first.getPositionX(), 1e-4f);
        assertEquals(255, first.alpha(), 0f);
    }

    /**
     * Each tail quad stretches from the previous to the current centre; the item's turn about y
     * is in degrees, as for every particle item.
     */
    @Test
    public void tailParticlesKeepTheirLastCentreAndTurnInDegrees() {
        TailParticle3DEmitter emitter = TailParticle3DEmitter.make(60, 1000, 10);
        emitter.setSpeedParamX(1, 0, false);
        emitter.setSpeedParamRY(90, 0, false);
        ParticleItem first = emitter.getItem(0);
        emitter.dispatchDraw();
        emitter.dispatchDraw();
        // spawned 20 speeds out, not yet turned
        assertAt(emitter.getCurrPositionBuffer().getAsNumber3dPX(first.pointIndex1), 20, 0, 0);

        emitter.dispatchDraw();
        // Over this step the centre moves 0.998 along x and turns 90 × 0.998 degrees about y.
        // Math.toRadians is needed because the item angle is in degrees, and a turn about y of
        // (x,0,0) gives (x cos, 0, -x sin).
        float x = 20.998f;
        double turn = Math.toRadians(90 * 0.998f);
        // The previous-position buffer still holds the centre from before the step.
        assertAt(emitter.getPrevPositionBuffer().getAsNumber3dPX(first.pointIndex4), 20, 0, 0);
        assertAt(emitter.getCurrPositionBuffer().getAsNumber3dPX(first.pointIndex4),
                (float) (x * Math.cos(turn)), 0, (float) (-x * Math.sin(turn)));
    }

    @Test
    public void clickBurstsFlyAlongTheirOwnAxesAndAreReused() {
        Particle3DClickContainer clicks = new Particle3DClickContainer(3, 10);
        clicks.setSpeedParamX(2, 0, false);
        // start creates a burst placed at the given x and y.
        clicks.start(100, 50);
        Particle3DClick burst = (Particle3DClick) clicks.getChildAt(0);
        assertEquals(100, burst.position().x, 0f);

        clicks.dispatchDraw();
        ParticleItem item = burst.getItem(0);
        // The burst's first step matches the emitter's: 1.96 and -0.049, relative to the burst.
        assertEquals(1.96f, item.getPositionX(), 1e-4f);
        assertEquals(-0.049f, item.getPositionY(), 1e-4f);
        // the first burst lives on after its first step
        clicks.dispatchDraw();
        assertTrue(burst.isAlive());
        assertTrue(item.visible());

        // a finished burst is taken again by the next click
        for (int frame = 0; frame < 200 && burst.isAlive(); frame++) {
            clicks.dispatchDraw();
        }
        assertFalse(burst.isAlive());
        clicks.start(-10, 0);
        // No new child is made; the finished burst is restarted at -10.
        assertEquals(1, clicks.children().size());
        assertTrue(burst.isAlive());
        assertEquals(-10, burst.position().x, 0f);
    }

    /**
     * The VBO refreshed after a colour change must be the colour one.
     */
    @Test
    public void changedColoursAreUploadedAsColours() {
        // Slot 0 counts uv uploads and slot 1 counts colour uploads.
        final int[] uploads = new int[2];
        Particle particle = new Particle(2) {
            @Override
            public void updateUvsVBO() {
                uploads[0]++;
            }

            @Override
            public void updateColorVBO() {
                uploads[1]++;
            }
        };
        ParticleTriangle triangles = new ParticleTriangle(2) {
            @Override
            public void updateUvsVBO() {
                uploads[0]++;
            }

            @Override
            public void updateColorVBO() {
                uploads[1]++;
            }
        };
        Object3d[] meshes = {particle, triangles};
        for (Object3d mesh : meshes) {
            // The first draw uploads everything, so the counters are reset before the change under
            // test.
            mesh.dispatchDraw();
        }
        uploads[0] = uploads[1] = 0;
        particle.getItem(1).setColor(0xff00ff00);
        triangles.getItem(0).setColor(0x8000ff00);
        for (Object3d mesh : meshes) {
            mesh.dispatchDraw();
        }
        assertEquals(0, uploads[0]);
        // Exactly one colour refresh per mesh and no uv refresh.
        assertEquals(2, uploads[1]);
    }
}
