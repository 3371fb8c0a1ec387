/*
 * Runs CMLiveWallpaperService under Robolectric on a device reporting GL ES 2 and creates engines
 * the way the system does. No surface reaches the GL threads, so the shared renderer is driven by
 * hand from the test thread. Private state is read and written through ReflectionHelpers: the
 * renderer, each GL thread's render-request flag, the script engine's widgets and globals, and
 * TransformFactory's work handler. tearDown destroys every created surface and the current
 * service, clears the WEngine singleton, and resets the shared touch, click and product state so
 * the next test starts fresh.
 */
package com.telbenex.launcher.theme.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.cmcm.gl.engine.c3dengine.api.WEngine;
import com.cmcm.gl.engine.c3dengine.core.CanvasInfo;
import com.cmcm.gl.engine.c3dengine.mouse.MouseEventListener;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dRootContainer;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.c3dengine.wallpaper.O3DRenderer;
import com.cmcm.gl.engine.c3dengine.wallpaper.OpenGLES2WallpaperService.WallpaperSurface;
import com.engine.parser.lib.Theme3DSdk;
import com.engine.parser.lib.ThemeManager;
import com.engine.parser.lib.theme.EffectInfoManager;
import com.engine.parser.lib.utils.Product;
import com.engine.parser.lib.widget.SceneObject;
import com.engine.parser.lib.widget.livewallpaper.background.TransformFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

@RunWith(RobolectricTestRunner.class)
public class CMLiveWallpaperServiceTest {

    /**
     * Replaced when a test builds a new service. tearDown destroys whichever controller is
     * current.
     */
    private ServiceController<CMLiveWallpaperService> mController;
    /**
     * Every engine made through createEngine, so tearDown can destroy them all.
     */
    private final List<WallpaperSurface> mSurfaces = new ArrayList<WallpaperSurface>();
    /**
     * The gestures the test's scene object receives, in arrival order.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() {
        // A device with GL ES 2: each engine's onCreate starts a GL thread with the renderer it was
        // given. No surface reaches those threads here, so they wait; the test draws instead.
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        mController = Robolectric.buildService(CMLiveWallpaperService.class).create();
        // The shared CanvasInfo size is set to zero, so no size left over from another test is
        // used.
        CanvasInfo.size(0, 0);
    }

    @After
    public void tearDown() {
        for (WallpaperSurface surface : mSurfaces) {
            surface.onDestroy();
        }
        mController.destroy();
        // WEngine keeps one static instance across engines and services. Clearing it makes the
        // next test build its own.
        ReflectionHelpers.setStaticField(WEngine.class, "sInstance", null);
        EffectInfoManager.setTouchUp(0, 0);
        EffectInfoManager.resetClickEventState();
        Product.setProduct(Product.PRODUCT_LAUNCHER);
    }

    /**
     * What the system does for a new engine before it has a surface.
     */
    private WallpaperSurface createEngine() {
        // onCreate receives the engine's own surface holder. No surface-created or surface-changed
        // call follows, which is why the GL threads wait.
        WallpaperSurface surface = mController.get().onCreateEngine();
        surface.onCreate(surface.getSurfaceHolder());
        mSurfaces.add(surface);
        return surface;
    }

    private static Object glThread(WallpaperSurface surface) {
        return ReflectionHelpers.getField(surface, "mGLThread");
    }

    private static O3DRenderer startRenderer(WEngine engine) {
        // Surface creation and a 1080x1920 size change are called directly, so onDrawFrame can run
        // on the test thread.
        O3DRenderer renderer = ReflectionHelpers.getField(engine, "mEngineRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        return renderer;
    }

    private static void touch(WallpaperSurface surface, int action, float x, float y) {
        // Down events get event time 0 and all others 50, so a down followed by an up is a short
        // tap. The event is recycled because it came from obtain.
        MotionEvent event = MotionEvent.obtain(0, action == MotionEvent.ACTION_DOWN ? 0 : 50, action, x, y, 0);
        surface.onTouchEvent(event);
        event.recycle();
    }

    private static Theme3DSdk sdk() {
        return ReflectionHelpers.getField(ThemeManager.getInstance(), "mTheme3DSdk");
    }

    /**
     * The script engine's dispatch map holds the theme's widgets by name, such as "background" and
     * "halo".
     */
    private static Map<String, IFunction> widgets() {
        return ReflectionHelpers.getField(sdk().getScriptEngine().getDispatch(), "mFuncMaps");
    }

    private static ParameterObject global(String name) {
        // The theme script's global parameters by name, such as gTransform and gTouching.
        Map<String, ParameterObject> globals = ReflectionHelpers.getField(sdk().getScriptEngine(), "mGlobalParameters");
        return globals.get(name);
    }

    @Test
    public void theSystemCreatesTheServiceAndItsEnginesAndTouchesReachTheScene() {
        WallpaperSurface home = createEngine();
        WEngine engine = ReflectionHelpers.getStaticField(WEngine.class, "sInstance");
        O3DRenderer renderer = ReflectionHelpers.getField(engine, "mEngineRenderer");
        // the engine handed its renderer on before onCreate, which gave it to the GL thread
        assertSame(renderer, ReflectionHelpers.getField(glThread(home), "mRenderer"));
        // Creating the service switches the product id to live wallpaper; tearDown sets it back to
        // launcher.
        assertEquals(Product.PRODUCT_LIVE_WALLPAPER, (int) new Product().dispatch("getProductId").mFValue);
        assertNotNull(ThemeManager.getInstance().getConfig());

        // the picker's preview: a second engine draws with the same engine and content
        WallpaperSurface preview = createEngine();
        assertSame(engine, ReflectionHelpers.getStaticField(WEngine.class, "sInstance"));
        assertSame(renderer, ReflectionHelpers.getField(glThread(preview), "mRenderer"));
        Object3dRootContainer root = ReflectionHelpers.getField(engine, "mObject3dRootContainer");
        // The root still has one child after the second engine, so the content was not loaded
        // twice.
        assertEquals(1, root.children().size());

        // an object in the scene under the finger gets the gesture; the theme gets the touch
        Rectangle button = new Rectangle(200, 200);
        // Computes the rectangle's bounds so the touch hit test can find it.
        button.calAABB();
        button.setMouseEventListener(new MouseEventListener(null) {
            @Override
            public boolean onDown(MotionEvent event) {
                mEvents.add("down");
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                mEvents.add("tap");
                return true;
            }
        });
        ((Object3dContainer) root.getChildAt(0)).addChild(button);
        startRenderer(engine).onDrawFrame(null);
        // The touch goes to the preview engine yet reaches the same shared scene.
        touch(preview, MotionEvent.ACTION_DOWN, 570, 940);
        assertTrue(EffectInfoManager.isTouched());
        touch(preview, MotionEvent.ACTION_UP, 571, 941);
        assertEquals(Arrays.asList("down", "tap"), mEvents);
        assertFalse(EffectInfoManager.isTouched());
        // The click position is taken from the up event, not the down.
        assertArrayEquals(new float[] {571, 941}, EffectInfoManager.getClickPosition(), 0f);
        // the next frame hands the tap to the theme's onClick, which picks the next transform
        renderer.onDrawFrame(null);
        // Drawing the frame consumes the click flag, and the theme's onClick moves gTransform to
        // 1.
        assertFalse(EffectInfoManager.isClicked());
        assertEquals(1f, global("gTransform").mFValue, 0f);

        // a drag is no tap
        touch(home, MotionEvent.ACTION_DOWN, 100, 100);
        // touchY follows the move. An up far from the down therefore sets no click.
        touch(home, MotionEvent.ACTION_MOVE, 400, 700);
        assertEquals(700f, EffectInfoManager.touchY(), 0f);
        touch(home, MotionEvent.ACTION_UP, 400, 700);
        assertFalse(EffectInfoManager.isClicked());

        // the system destroys the service with its engines, which releases the theme; a new
        // service loads it again
        home.onDestroy();
        preview.onDestroy();
        mController.destroy();
        // Destroying the service after its engines releases the theme config. A new service loads
        // it again.
        assertNull(ThemeManager.getInstance().getConfig());
        mController = Robolectric.buildService(CMLiveWallpaperService.class).create();
        createEngine();
        assertNotNull(ThemeManager.getInstance().getConfig());
    }

    /**
     * Waits for the pictures' work thread, whose decoded pictures ask for frames of their own,
     * then clears the home engine's request so that only the frame's own request is seen.
     */
    static void settlePictures(WallpaperSurface home) {
        Handler work = ReflectionHelpers.getField(TransformFactory.getInstance(), "mWorkHandler");
        // Idling the work thread's looper runs the picture decoding. That decoding posts frame
        // requests of its own, which the next line clears.
        shadowOf(work.getLooper()).idle();
        ReflectionHelpers.setField(glThread(home), "mRequestRender", false);
    }

    @Test
    public void eachFrameDrawsTheThemeAndAsksTheCurrentEngineForTheNext() {
        WallpaperSurface home = createEngine();
        WallpaperSurface preview = createEngine();
        // the home screen shows: its engine is the one render requests go to
        home.onVisibilityChanged(true);
        O3DRenderer renderer = startRenderer((WEngine) ReflectionHelpers.getStaticField(WEngine.class, "sInstance"));
        Object3dContainer background = ((SceneObject) widgets().get("background")).getTarget();
        IFunction halo = widgets().get("halo");
        // Before the first frame, the background's first picture has no texture yet.
        assertNull(background.getChildAt(0).texture());
        // Both flags are cleared so that only requests made by the coming frame are seen.
        ReflectionHelpers.setField(glThread(home), "mRequestRender", false);
        ReflectionHelpers.setField(glThread(preview), "mRequestRender", false);

        renderer.onDrawFrame(null);
        // drawWallpaper drew the background, whose first frame gave both pictures a texture;
        // drawCore set the halo's alpha for no touch
        assertNotNull(background.getChildAt(0).texture());
        assertNotNull(background.getChildAt(1).texture());
        assertEquals(128f, halo.dispatch("getAlpha").mFValue, 0f);
        settlePictures(home);
        // the frame asked for the next one a 60th of a second on (17 ms, rounded up), from the home screen's GL thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // At 16 ms the request has not fired; it fires at 17 ms, and only on home's thread.
        assertFalse((Boolean) ReflectionHelpers.getField(glThread(home), "mRequestRender"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue((Boolean) ReflectionHelpers.getField(glThread(home), "mRequestRender"));
        assertFalse((Boolean) ReflectionHelpers.getField(glThread(preview), "mRequestRender"));

        // a touch reaches onTouchDown after the next frame's draws, and drawCore the frame after
        touch(home, MotionEvent.ACTION_DOWN, 100, 100);
        renderer.onDrawFrame(null);
        // The touch is handed to the script during this frame, so gTouching is already set, but
        // the halo alpha only changes on the next frame.
        assertTrue(global("gTouching").mBValue);
        assertEquals(128f, halo.dispatch("getAlpha").mFValue, 0f);
        renderer.onDrawFrame(null);
        assertEquals(255f, halo.dispatch("getAlpha").mFValue, 0f);

        // a frame drawn in between moves the request on: one is pending at a time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
        renderer.onDrawFrame(null);
        settlePictures(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9));
        assertFalse((Boolean) ReflectionHelpers.getField(glThread(home), "mRequestRender"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
        assertTrue((Boolean) ReflectionHelpers.getField(glThread(home), "mRequestRender"));
    }
}
