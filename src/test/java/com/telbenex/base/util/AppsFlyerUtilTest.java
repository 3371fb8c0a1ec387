/*
 * Checks that starting the app has already tracked with AppsFlyer. The last entry in the library's
 * recorded tracking list must combine the package name, the dev key and the currency.
 */
package com.telbenex.base.util;

import static org.junit.Assert.assertEquals;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerUtilTest {

    @Test
    public void appStartTracksWithTheKeyAndCurrency() {
        List<String> tracking = AppsFlyerLib.getTracking();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName()
                + " key=YOUR_APPSFLYER_DEV_KEY currency=CNY", tracking.get(tracking.size() - 1));
    }
}
