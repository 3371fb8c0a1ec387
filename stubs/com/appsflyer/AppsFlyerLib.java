/*
 * sendTracking only appends a string to a static list that is never cleared, where the AppsFlyer
 * SDK sends the launch to its servers.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the static API of the AppsFlyer attribution SDK (its old jar is served by no
 * registry here). It keeps what it is given; no attribution server is reached.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";

    private static String sAppsFlyerKey;
    private static String sCurrencyCode;
    private static final List<String> sTracking = new ArrayList<String>();

    public static void setAppsFlyerKey(String key) {
        sAppsFlyerKey = key;
    }

    public static void setCurrencyCode(String currencyCode) {
        sCurrencyCode = currencyCode;
    }

    /**
     * Records one launch of the app of context, with the key and currency set before; without a
     * key nothing is tracked.
     */
    public static void sendTracking(Context context) {
        if (sAppsFlyerKey == null) {
            Log.w(TAG, "sendTracking before setAppsFlyerKey");
            return;
        }
        synchronized (sTracking) {
            sTracking.add(context.getPackageName() + " key=" + sAppsFlyerKey + " currency="
                    + sCurrencyCode);
        }
    }

    /**
     * The launches tracked so far, oldest first, each "package key=... currency=...".
     */
    public static List<String> getTracking() {
        synchronized (sTracking) {
            return new ArrayList<String>(sTracking);
        }
    }
}
