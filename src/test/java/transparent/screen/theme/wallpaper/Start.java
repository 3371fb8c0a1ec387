package transparent.screen.theme.wallpaper;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telbenex.launcher.theme.MainApplication;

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
        public void start() {
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName()
                    + ", context set: " + (MainApplication.getAppContext() != null));
        }
    }
}
