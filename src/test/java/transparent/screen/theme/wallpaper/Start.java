/*
 * Runs the Run test class through JUnit from a main method, prints each failure's trace and exits
 * with 0 only when every test passed. Run boots the application under Robolectric and drives the
 * live wallpaper service frame by frame, printing the scene's state. It then opens the main
 * activity twice, without and with the launcher package installed, taps its apply control and
 * prints the intent that starts. Private fields of the renderer, the theme manager and the script
 * engine are read by reflection to reach state that has no getter.
 */
package transparent.screen.theme.wallpaper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.cm.kinfoc.base.InfocCommonBase;
import com.cmcm.gl.engine.Engine;
import com.cmcm.gl.engine.c3dengine.api.CEngine;
import com.cmcm.gl.engine.c3dengine.primitives.Object3d;
import com.cmcm.gl.engine.c3dengine.primitives.Object3dContainer;
import com.cmcm.gl.engine.c3dengine.primitives.Rectangle;
import com.cmcm.gl.engine.c3dengine.wallpaper.O3DRenderer;
import com.cmcm.gl.engine.c3dengine.wallpaper.OpenGLES2WallpaperService;
import com.engine.parser.lib.Theme3DSdk;
import com.engine.parser.lib.ThemeManager;
import com.engine.parser.lib.theme.EffectInfoManager;
import com.engine.parser.lib.widget.SceneObject;
import com.engine.parser.lib.widget.livewallpaper.KSystemUtils;
import com.telbenex.launcher.theme.ApplyWallPaperHelper;
import com.telbenex.launcher.theme.MainApplication;
import com.telbenex.launcher.theme.ThemeActivity;
import com.telbenex.launcher.theme.livewallpaper.CMLiveWallpaperService;

import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import theme_engine.script.CommandParser.ParameterObject;
import theme_engine.script.IFunction;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, which stands in for the device: it launches what
 * Android would launch and prints what came out. Run with {@code mvn -q test-compile exec:exec@start}.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws InterruptedException {
            // Prints which Application class Robolectric created and whether MainApplication holds
            // its context.
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                    + ", context set: " + (MainApplication.getAppContext() != null));
            wallpaper();
            activity();
        }

        /**
         * The live wallpaper as the system runs it: the service, its engine on the whole screen,
         * and a few frames of the sample theme with a touch and a tap in between. The device has
         * no GL ES 2 here, so no GL thread runs: the renderer the engine got is driven as that
         * thread would.
         */
        private void wallpaper() throws InterruptedException {
            ServiceController<CMLiveWallpaperService> controller = Robolectric.buildService(CMLiveWallpaperService.class);
            // onCreateEngine returns the wallpaper surface. The calls after it follow the system's
            // order: create, surface created, surface sized to the screen, then made visible.
            OpenGLES2WallpaperService.WallpaperSurface surface = controller.create().get().onCreateEngine();
            SurfaceHolder holder = surface.getSurfaceHolder();
            surface.onCreate(holder);
            surface.onSurfaceCreated(holder);
            int width = KSystemUtils.getScreenWidth();
            int height = KSystemUtils.getScreenHeight();
            surface.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
            surface.onVisibilityChanged(true);
            // The renderer is private to the surface. Its surface callbacks are called here with
            // null GL arguments before any frame is drawn.
            O3DRenderer renderer = ReflectionHelpers.getField(surface, "mRenderer");
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);

            Theme3DSdk sdk = ReflectionHelpers.getField(ThemeManager.getInstance(), "mTheme3DSdk");
            // mFuncMaps maps script names to dispatchers, so the theme's widgets such as
            // background and halo are looked up there by name.
            Map<String, IFunction> widgets = ReflectionHelpers.getField(sdk.getScriptEngine().getDispatch(), "mFuncMaps");
            Map<String, ParameterObject> globals = ReflectionHelpers.getField(sdk.getScriptEngine(), "mGlobalParameters");
            // background is a SceneObject whose target container holds the two rectangles printed
            // each frame.
            Object3dContainer background = ((SceneObject) widgets.get("background")).getTarget();
            // Both events share one down time, so the press at frame 3 and the release at frame 5
            // form one gesture at (300, 800).
            long down = SystemClock.uptimeMillis();
            for (int frame = 1; frame <= 6; frame++) {
                if (frame == 3) {
                    surface.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300, 800, 0));
                } else if (frame == 5) {
                    surface.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300, 800, 0));
                }
                // Draws one frame, as the GL thread would.
                renderer.onDrawFrame(null);
                System.out.println("frame " + CEngine.getSFrame() + ": touched " + EffectInfoManager.isTouched()
                        + ", gTouching " + globals.get("gTouching").mBValue + ", gTransform " + globals.get("gTransform").mFValue
                        + ", halo alpha " + widgets.get("halo").dispatch("getAlpha").mFValue
                        + ", background " + picture(background.getChildAt(0)) + " and " + picture(background.getChildAt(1)));
                // the frame asked for the next one a 60th of a second on; the pictures decode meanwhile
                Thread.sleep(20);
                // Advances the main looper clock by 16 ms (1000 / 60 truncated), so the posted
                // request for the next frame runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 60));
            }

            // Teardown mirrors setup: hidden, surface destroyed, engine destroyed, then the
            // service.
            surface.onVisibilityChanged(false);
            surface.onSurfaceDestroyed(holder);
            surface.onDestroy();
            controller.destroy();
            System.out.println("wallpaper destroyed: theme configs " + ThemeManager.getInstance().getConfig());
        }

        /**
         * The app's screen as its launcher icon opens it: the apply control drawn in the GL view,
         * the launcher's state and what a tap on the control starts, first on this device, which
         * has no launcher, then with the launcher installed; and the behaviour rows reported.
         */
        private void activity() {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent names the activity the launcher icon starts, resolved from the
            // package's launcher entry.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launcher icon opens " + launch.getComponent().getShortClassName());
            // Version code 0 installs nothing. The second round installs the launcher package at
            // the lowest version the helper supports.
            for (int versionCode : new int[] {0, ApplyWallPaperHelper.SUPPORT_MIN_LAUNCHER_VERSION_CODE}) {
                if (versionCode > 0) {
                    PackageInfo launcher = new PackageInfo();
                    launcher.packageName = ApplyWallPaperHelper.CM_LAUNCHER_PACKAGE_NAME;
                    launcher.versionCode = versionCode;
                    shadowOf(app.getPackageManager()).installPackage(launcher);
                }
                // setup() takes the activity through create, start and resume, so its GL view
                // exists.
                ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class, launch).setup();
                View surface = Engine.getInstance().getRenderView();
                // Sizing the renderer to 480x800 and idling the main looper lets the apply control
                // be laid out before it is read.
                Engine.getInstance().getRenderer().onSurfaceChanged(null, 480, 800);
                shadowOf(Looper.getMainLooper()).idle();
                Button apply = controller.get().findViewById(R.id.theme_apply);
                System.out.println("screen 480x800 shows \"" + apply.getText() + "\" at " + apply.getLeft() + ","
                        + apply.getTop() + " " + apply.getWidth() + "x" + apply.getHeight() + "; launcher "
                        + ApplyWallPaperHelper.getInstance().verifyCMLauncherInstalled());
                // The tap goes to the GL render view at the control's centre, with the release 50
                // ms after the press.
                int x = apply.getLeft() + apply.getWidth() / 2;
                int y = apply.getTop() + apply.getHeight() / 2;
                long down = SystemClock.uptimeMillis();
                surface.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                surface.onTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app).getNextStartedActivity();
                // If the started intent carries a live wallpaper component, that component is
                // printed; otherwise its data string and package are printed.
                ComponentName wallpaper = started.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
                System.out.println("tap starts " + started.getAction() + " " + (wallpaper != null
                        ? wallpaper.flattenToShortString() : started.getDataString() + " in " + started.getPackage()));
                // The activity is closed before the next round, so only one controller is live at
                // a time.
                controller.pause().stop().destroy();
            }
            System.out.println("reports " + InfocCommonBase.getInstance().getReports());
        }

        /**
         * A background rectangle: its picture as a texture (id, size), its width, scale and alpha.
         */
        private static String picture(Object3d rectangle) {
            // The child is cast to Rectangle to read its width, so only a Rectangle may be passed.
            return "[texture " + rectangle.texture().getId() + " " + rectangle.texture().getWidth() + "x"
                    + rectangle.texture().getHeight() + ", width " + ((Rectangle) rectangle).width() + ", scale "
                    + rectangle.scale().x + ", alpha " + rectangle.alpha() + "]";
        }
    }
}
