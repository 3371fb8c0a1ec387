/*
 * Checks the Commons helpers against Robolectric's package manager: isGPAvailable,
 * beInstalledInSystem and the bounds of random.
 */
package com.cm.depends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {

    /**
     * Builds a PackageInfo whose ApplicationInfo carries the same package name and the given
     * flags.
     */
    private static PackageInfo app(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void answersWhatTheReportingSdkAsks() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(context.getPackageManager());

        assertFalse(Commons.isGPAvailable(context));
        packages.installPackage(app("com.android.vending", 0));
        packages.installPackage(app("com.google.android.gsf", 0));
        // Both packages installed without FLAG_SYSTEM still count as unavailable.
        assertFalse(Commons.isGPAvailable(context));
        // Installing the same name again replaces it. This copy's FLAG_SYSTEM is enough on its
        // own, even though the other package stays non-system.
        packages.installPackage(app("com.google.android.gsf", ApplicationInfo.FLAG_SYSTEM));
        assertTrue(Commons.isGPAvailable(context));

        assertFalse(Commons.beInstalledInSystem(context));
        PackageInfo self = app(context.getPackageName(), 0);
        // A source dir under /system/app makes the app count as installed in the system.
        self.applicationInfo.publicSourceDir = "/system/app/theme.apk";
        packages.installPackage(self);
        assertTrue(Commons.beInstalledInSystem(context));

        // 50 draws of random(3, 5) never give 5, so the upper bound is exclusive.
        for (int i = 0; i < 50; i++) {
            int value = Commons.random(3, 5);
            assertTrue(value == 3 || value == 4);
        }
    }
}
