/*
 * Checks LibLoader.loadLibrary: with no lib<name>.so in the app's files dir it falls back to
 * System.loadLibrary, and once a copy from that dir is loaded, further calls load nothing.
 */
package com.cm.depends;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibLoaderTest {

    @Test
    public void loadsTheAppsOwnCopyOnceElseAsksTheSystem() throws Exception {
        try {
            LibLoader.getInstance().loadLibrary("absent");
            fail("no copy and no system library: System.loadLibrary throws");
        } catch (UnsatisfiedLinkError expected) {
        }

        // any small native library of the running JDK serves as the app's own copy
        File library = new File(System.getProperty("java.home"), "lib/libsyslookup.so");
        // Copied as libown.so into getFilesDir, the place where loadLibrary("own") is expected to
        // look.
        Files.copy(library.toPath(),
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "libown.so").toPath());
        LibLoader.getInstance().loadLibrary("own");
        // once loaded, later calls load nothing
        LibLoader.getInstance().loadLibrary("absent");
    }
}
