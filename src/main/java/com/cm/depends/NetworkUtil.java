/*
 * Reports network availability from ConnectivityManager's per-type NetworkInfo. CONNECTING counts
 * the same as CONNECTED, so true can come before traffic flows.
 */
package com.cm.depends;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /*
     * 判断WIFI网络是否可用
     */
    public static boolean IsWifiNetworkAvailable(Context ctx) {
        // False when the service is missing, when the Wi-Fi lookup throws NullPointerException, or
        // when no Wi-Fi info exists. Otherwise the result is true only for the connected or
        // connecting states.
        boolean tag = false;
        ConnectivityManager conmgr = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conmgr != null) {
            NetworkInfo networkinfo = null;
            try {
                networkinfo = conmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            } catch (NullPointerException e) {
                return tag;
            }
            if (networkinfo == null) {
                return tag;
            }

            NetworkInfo.State wifistate = networkinfo.getState();
            if (wifistate == NetworkInfo.State.CONNECTED
                    || wifistate == NetworkInfo.State.CONNECTING) {
                tag = true;
            }
        }
        return tag;
    }

    public static boolean IsNetworkAvailable(Context context) {

        // Mobile is checked first and returns at once if it is up, then Wi-Fi is checked.
        // Exceptions from either lookup are swallowed and count as not connected.
        boolean connected = false;

        ConnectivityManager conmgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conmgr == null)
            return connected;

        try {
            NetworkInfo networkinfo = conmgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != networkinfo) {
                NetworkInfo.State mobilestate = networkinfo.getState();
                if (mobilestate == NetworkInfo.State.CONNECTED
                        || mobilestate == NetworkInfo.State.CONNECTING) {
                    connected = true;
                    return connected;
                }
            }
        } catch (Exception ex) {
        }
        try {
            // Only the mobile and Wi-Fi types are queried, so a device that is up only on some
            // other network type gets false.
            NetworkInfo networkinfo = conmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != networkinfo) {

                NetworkInfo.State wifistate = networkinfo.getState();
                if (wifistate == NetworkInfo.State.CONNECTED
                        || wifistate == NetworkInfo.State.CONNECTING) {
                    connected = true;
                }
            }
        } catch (Exception ex) {
        }

        return connected;
    }

}
