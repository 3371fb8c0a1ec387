/*
 * Checks NetworkUtil's answers as the shadow ConnectivityManager's mobile and Wi-Fi states change.
 * Either network connected or connecting makes IsNetworkAvailable true, while
 * IsWifiNetworkAvailable looks only at Wi-Fi.
 */
package com.cm.depends;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Replaces the NetworkInfo for one type; the detailed state is null, and only the State
     * argument changes between calls.
     */
    private void set(int type, NetworkInfo.State state) {
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    @Test
    public void mobileOrWifiConnectedOrConnectingIsAvailable() {
        set(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
        set(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        // Mobile connected is enough, even with Wi-Fi down.
        assertTrue(NetworkUtil.IsNetworkAvailable(context));
        assertFalse(NetworkUtil.IsWifiNetworkAvailable(context));

        set(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        // With both down, no network is available.
        assertFalse(NetworkUtil.IsNetworkAvailable(context));

        set(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
        // Wi-Fi connecting counts as available for both checks.
        assertTrue(NetworkUtil.IsNetworkAvailable(context));
        assertTrue(NetworkUtil.IsWifiNetworkAvailable(context));
    }
}
