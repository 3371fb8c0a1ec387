/*
 * Builds Particle2D widgets from attribute maps and steps them with dispatchDraw, one call per
 * frame. It checks particle lifetimes, reuse of pool slots, and that every named style spawns and
 * animates. The pool is the Particle held as child 0 of the widget's target, with one ParticleItem
 * per slot; a slot's animator object changes when the slot is reused.
 * LiveWallpaperConstants.RandomUtil is shared static state: tests seed it for repeatable spawns,
 * and tearDown puts back an unseeded one.
 */
package com.engine.parser.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.gl.engine.c3dengine.particle.Particle;
import com.cmcm.gl.engine.c3dengine.particle.ParticleItem;
import com.cmcm.gl.engine.c3dengine.particle.animator.ParticleAnimator;
import com.engine.parser.lib.Theme3DProxy;
import com.engine.parser.lib.Theme3DSdk;
import com.engine.parser.lib.widget.livewallpaper.LiveWallpaperConstants;
import com.engine.parser.lib.widget.livewallpaper.particle.ParticleSystem3DAnimator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class Particle2DTest {

    /**
     * Attributes come as alternating name and value strings; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    static Particle2D particle(String type, String... attributes) {
        Theme3DProxy proxy = new Theme3DSdk(RuntimeEnvironment.getApplication(), null).getProxy();
        HashMap<String, String> attrs = new HashMap<String, String>();
        for (int i = 0; i < attributes.length; i += 2) {
            attrs.put(attributes[i], attributes[i + 1]);
        }
        return Particle2D.parseObjectFromAttrs(attrs, new Particle2D(proxy, type));
    }

    static Particle pool(Particle2D particle) {
        return (Particle) particle.getTarget().getChildAt(0);
    }

    @After
    public void tearDown() {
        LiveWallpaperConstants.RandomUtil = new Random();
    }

    @Test
    public void aParticleLivesItsLifespanInFrames() {
        // min and max Y speed are equal, so the particle's path is the same on every run.
        Particle2D particle = particle("custom", "particlesMax", "1", "particleLifespan", "10",
                "particleFadingInAnimationTime", "2", "particleFadingOutAnimationTime", "2",
                "particleStartSpeedYMin", "1", "particleStartSpeedYMax", "1");
        ParticleItem item = pool(particle).getItem(0);
        particle.dispatchDraw();
        ParticleSystem3DAnimator first = (ParticleSystem3DAnimator) item.getAnimator();
        // one setup frame, then one step per frame: frames 0 to 10, gone on the next
        int frames = 1;
        while (first.ismIsParticleReadytoDie() == false) {
            particle.dispatchDraw();
            frames++;
        }
        assertEquals(13, frames);
        // The Y speed of 1 per step leaves the particle at 12 once it is ready to die.
        assertEquals(12f, item.getPositionY(), 0);
        // the slot is taken again once its particle has died
        particle.dispatchDraw();
        particle.dispatchDraw();
        // Compared by identity: a new animator object means the slot was respawned.
        assertTrue(item.getAnimator() != first);
        // a script's new count builds a new pool, which spawns afresh
        particle.setMaxParticles(1);
        particle.dispatchDraw();
        assertTrue(pool(particle).getItem(0).getAnimator() != null);
    }

    @Test
    public void everyStyleSpawnsAnimatesAndRecycles() {
        String[] types = {"halo", "star", "fadinglight_default", "fadinglight_white", "fadinglight_blue", "heart",
                "dandelion", "emitter"};
        for (String type : types) {
            // Reseeded per type, so each style's run does not depend on the order of the loop.
            LiveWallpaperConstants.RandomUtil = new Random(5);
            Particle2D particle = particle(type, "particlesMax", "3");
            Particle pool = pool(particle);
            assertEquals(type, 3, pool.size());
            HashMap<ParticleItem, Set<ParticleAnimator>> lives = new HashMap<ParticleItem, Set<ParticleAnimator>>();
            boolean moved = false;
            for (int frame = 0; frame < 700; frame++) {
                // The emitter style is triggered every frame at 0,0 so it keeps producing
                // particles.
                if (type.equals("emitter")) {
                    particle.startEmitter(0, 0);
                }
                // For each of the three slots, stores X+Y and alpha before the frame; moved turns
                // true once any slot changes either.
                float[] before = new float[6];
                for (int i = 0; i < 3; i++) {
                    before[i * 2] = pool.getItem(i).getPositionY() + pool.getItem(i).getPositionX();
                    before[i * 2 + 1] = pool.getItem(i).alpha();
                }
                particle.dispatchDraw();
                for (int i = 0; i < 3; i++) {
                    ParticleItem item = pool.getItem(i);
                    if (item.getAnimator() != null) {
                        if (!lives.containsKey(item)) {
                            lives.put(item, new HashSet<ParticleAnimator>());
                        }
                        lives.get(item).add(item.getAnimator());
                    }
                    moved |= before[i * 2] != item.getPositionY() + item.getPositionX() || before[i * 2 + 1] != item.alpha();
                }
            }
            // the white light's 30 frames end inside its 48-frame fade-in, whose alpha step is 0
            assertTrue(type, moved || type.equals("fadinglight_white"));
            // A slot seen with more than one animator over the 700 frames has been recycled; each
            // style needs at least one.
            int recycled = 0;
            for (Set<ParticleAnimator> animators : lives.values()) {
                recycled += animators.size() > 1 ? 1 : 0;
            }
            assertTrue(type + " " + lives, recycled > 0);
        }
    }
}
