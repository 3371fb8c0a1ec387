/*
 * Checks that getFilesDir(null) returns the application's files dir, and that addSlash adds a
 * trailing slash only when it is missing and gives a lone slash for null.
 */
package com.cm.depends;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void filesDirFallsBackToTheAppAndPathsEndInASlash() {
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), FileUtils.getFilesDir(null));
        assertEquals("a/b/", FileUtils.addSlash("a/b"));
        assertEquals("a/b/", FileUtils.addSlash("a/b/"));
        assertEquals("/", FileUtils.addSlash(null));
    }
}
