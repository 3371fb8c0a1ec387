/*
 * Builds a scene of two overlapping rectangles and a two-item button and renders one 1080 × 1920
 * frame through O3DRenderer so that positions are in place. It then sends MotionEvents to the root
 * container and records which listener receives each down, move and tap. Tap points are screen
 * pixels: the scene origin is (540, 960), and screen y grows downwards while scene y grows
 * upwards, so the button at y -700 is tapped at 960 + 700.
 */
package com.cmcm.gl.engine.c3dengine.primitives;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.api.AEngine;
import com.cmcm.gl.engine.c3dengine.button.Button;
import com.cmcm.gl.engine.c3dengine.button.ButtonItem;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.mouse.MouseEventListener;
import com.cmcm.gl.engine.c3dengine.wallpaper.O3DRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Object3dRootContainerTest {

    /**
     * Events in arrival order, cleared before each tap.
     */
    final List<String> mEvents = new ArrayList<String>();

    /**
     * A move is logged with the x distance from the down event, truncated to int.
     */
    MouseEventListener recorder(final String name) {
        return new MouseEventListener(null) {
            @Override
            public boolean onDown(MotionEvent event) {
                mEvents.add(name + " down");
                return true;
            }

            @Override
            public boolean onMove(MotionEvent down, MotionEvent event) {
                mEvents.add(name + " move " + (int) (event.getX() - down.getX()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                mEvents.add(name + " tap");
                return true;
            }
        };
    }

    static void touch(Object3dRootContainer root, int action, float x, float y) {
        // The down event has time 0 and every other event time 50 ms; metaState is 0.
        MotionEvent event = MotionEvent.obtain(0, action == MotionEvent.ACTION_DOWN ? 0 : 50, action, x, y, 0);
        root.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Screen pixels of a 1080 x 1920 surface; the scene's origin is the screen centre.
     */
    List<String> tap(Object3dRootContainer root, float x, float y) {
        mEvents.clear();
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        touch(root, MotionEvent.ACTION_UP, x, y);
        // Copied so that later clears cannot change the returned list.
        return new ArrayList<String>(mEvents);
    }

    @Test
    public void touchesReachTheTopmostObjectOrButtonItemUnderThePointer() {
        AEngine engine = new AEngine(RuntimeEnvironment.getApplication());
        Object3dContainer scene = new Object3dContainer();
        // The back rectangle spans -200..200 on both axes. The front one spans 0..200 in x, and
        // being added later it is the topmost.
        Rectangle back = new Rectangle(400, 400);
        back.calAABB();
        back.setMouseEventListener(recorder("back"));
        Rectangle front = new Rectangle(200, 200);
        front.position().x = 100;
        front.calAABB();
        front.setMouseEventListener(recorder("front"));
        Button button = new Button(2, 100, 256);
        button.position().y = -700;
        for (int i = 0; i < 2; i++) {
            ButtonItem item = button.getItem(i);
            // With a 100-unit cell each item is one cell square. Item 0 covers x -200..-100 and
            // item 1 covers x 100..200, both over y -750..-650.
            item.setTextureAllAndMathSizePX(i, 0, 1, 1);
            item.position().x = i == 0 ? -150 : 150;
            item.updateAll();
            item.setMouseEventListener(recorder("item" + i));
        }
        scene.addChild(back);
        scene.addChild(front);
        scene.addChild(button);
        engine.setContentObject3d(scene);
        Object3dRootContainer root = (Object3dRootContainer) scene.parent();

        // a frame places everything where the hit tests look (surface of a new process)
        CanvasInfo.size(0, 0);
        O3DRenderer renderer = new O3DRenderer(engine);
        renderer.setContentObject3d(root);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);

        // Scene point (150, 0) lies in both rectangles, and the front one wins.
        assertEquals(Arrays.asList("front down", "front tap"), tap(root, 540 + 150, 960));
        assertEquals(Arrays.asList("back down", "back tap"), tap(root, 540 - 150, 960));
        assertEquals(Arrays.asList("item1 down", "item1 tap"), tap(root, 540 + 150, 960 + 700));
        // Scene point (-180, -660) lies inside item 0.
        assertEquals(Arrays.asList("item0 down", "item0 tap"), tap(root, 540 - 180, 960 + 660));
        // Scene point (0, -700) falls in the gap between the items, so no listener hears it.
        assertEquals(Arrays.asList(), tap(root, 540, 960 + 700));

        // the object under the first touch keeps the gesture
        mEvents.clear();
        touch(root, MotionEvent.ACTION_DOWN, 540 - 150, 960);
        touch(root, MotionEvent.ACTION_MOVE, 540 + 150, 960);
        // The move ends over the front rectangle but still goes to back, and 300 = 150 - (-150).
        assertEquals(Arrays.asList("back down", "back move 300"), mEvents);
    }
}
