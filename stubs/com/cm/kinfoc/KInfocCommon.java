package com.cm.kinfoc;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stands in for KInfocCommon of the infoc reporting SDK (proprietary, not to be had here): only
 * the device facts this app asks it for.
 */
public class KInfocCommon {

    /**
     * The device's language code, e.g. "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The mobile country code: the first three digits of the SIM's operator, else of the network's;
     * "" when neither is known.
     */
    public static String getMCC(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        String operator = manager.getSimOperator();
        if (TextUtils.isEmpty(operator) || operator.length() < 3) {
            operator = manager.getNetworkOperator();
        }
        if (TextUtils.isEmpty(operator) || operator.length() < 3) {
            return "";
        }
        return operator.substring(0, 3);
    }
}
