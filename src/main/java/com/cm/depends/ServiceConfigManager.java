/*
 * Stores reporting state as key/value pairs in one private SharedPreferences file, reached through
 * a single shared instance. Each getter reads with a fixed default, so a key that was never
 * written reads as false, 0, an empty string or "0". Each setter writes through apply(), which
 * updates the in-memory values at once and writes to disk in the background. Keys ending in an
 * underscore are prefixes: joined with a caller's name, one prefix holds one value per name.
 */
package com.cm.depends;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The reporting settings, kept in the app's SharedPreferences file "service_config".
 */
public class ServiceConfigManager {

    private static final String PREFS_NAME = "service_config";

    private static final String SSL_EXCEPTION = "ssl_exception";
    private static final String LAST_BATCH_REPORT_TIME = "last_batch_report_time";
    private static final String ALLOWED_REPORT_INFO = "allowed_report_info";
    private static final String FIRST_INSTALL_TIME = "first_install_time";
    private static final String INFOC_PUBLIC_DATA = "infoc_public_data_";
    private static final String VERSION_CODE = "version_code";
    private static final String LAST_REPORT_ACTIVE_TIME = "last_report_active_time_";
    private static final String SO_FAILED_CRASH_REPORTED = "so_failed_crash_reported";
    private static final String REPORT_INTERVAL = "report_interval";
    private static final String INFOC_REP_PRIVATE_DATA_AVAL = "infoc_rep_private_data_aval";

    /**
     * Read and replaced only inside the synchronized getInstanse, so two threads never build two
     * managers at once.
     */
    private static ServiceConfigManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private ServiceConfigManager(Context context) {
        mContext = context;
        // MODE_PRIVATE limits the file to this app.
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One manager per application context.
     */
    public static synchronized ServiceConfigManager getInstanse(Context context) {
        Context appContext = context.getApplicationContext();
        // The key is the application context, which is one object for every caller in a process,
        // so in practice the first manager is kept; a different application context gets a new
        // manager over the same file.
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new ServiceConfigManager(appContext);
        }
        return sInstance;
    }

    public boolean getSSLException() {
        return mPrefs.getBoolean(SSL_EXCEPTION, false);
    }

    public void setSSLException(boolean exception) {
        mPrefs.edit().putBoolean(SSL_EXCEPTION, exception).apply();
    }

    public long getLastBatchReportTime() {
        return mPrefs.getLong(LAST_BATCH_REPORT_TIME, 0L);
    }

    public void setLastBatchReportTime(long time) {
        mPrefs.edit().putLong(LAST_BATCH_REPORT_TIME, time).apply();
    }

    public boolean isAllowedReportInfo() {
        // Defaults to true: reporting counts as allowed until false has been stored under this
        // key.
        return mPrefs.getBoolean(ALLOWED_REPORT_INFO, true);
    }

    /**
     * The time of the first call, kept from then on.
     */
    public long getFirstInstallTime() {
        long time = mPrefs.getLong(FIRST_INSTALL_TIME, 0L);
        // A stored 0 counts as never set, so the first caller's clock becomes the install time and
        // every later call returns that same value.
        if (time == 0L) {
            time = System.currentTimeMillis();
            mPrefs.edit().putLong(FIRST_INSTALL_TIME, time).apply();
        }
        return time;
    }

    public void setInfocPublicData(String secName, String data) {
        // The key is the prefix plus secName, so secName "abc" is stored under
        // "infoc_public_data_abc" and each name keeps its own value.
        mPrefs.edit().putString(INFOC_PUBLIC_DATA + secName, data).apply();
    }

    public String getInfocPublicData(String secName) {
        return mPrefs.getString(INFOC_PUBLIC_DATA + secName, "");
    }

    public int getVersionCode() {
        return mPrefs.getInt(VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        mPrefs.edit().putInt(VERSION_CODE, versionCode).apply();
    }

    public long getLastReportActiveTime(String actName) {
        // One time per actName, stored under the prefix plus the name; reads 0 when nothing was
        // stored for that name.
        return mPrefs.getLong(LAST_REPORT_ACTIVE_TIME + actName, 0L);
    }

    public void setLastReportActiveTime(String actName, long time) {
        mPrefs.edit().putLong(LAST_REPORT_ACTIVE_TIME + actName, time).apply();
    }

    public void setSoFailedCrashReported(boolean reported) {
        mPrefs.edit().putBoolean(SO_FAILED_CRASH_REPORTED, reported).apply();
    }

    public boolean getSoFailedCrashReported() {
        return mPrefs.getBoolean(SO_FAILED_CRASH_REPORTED, false);
    }

    /**
     * Takes any key of this file. A key that holds a value other than a long, such as
     * "report_interval" (an int), makes SharedPreferences throw ClassCastException.
     */
    public long getLongValue(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void setLongValue(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public int getReportInterval() {
        return mPrefs.getInt(REPORT_INTERVAL, 0);
    }

    public void setReportInterval(int reportInterval) {
        mPrefs.edit().putInt(REPORT_INTERVAL, reportInterval).apply();
    }

    /**
     * "<time of the last answer>-<1 may report | 0 may not>"; "0" (a time, no answer) until the
     * first answer, as its reader parses the time before it looks for the answer.
     */
    public String getInfocRepPrivateDataAval() {
        return mPrefs.getString(INFOC_REP_PRIVATE_DATA_AVAL, "0");
    }

    public void setInfocRepPrivateDataAval(long time, String flag) {
        // The flag is written as given: time 1000 with flag "1" stores "1000-1".
        mPrefs.edit().putString(INFOC_REP_PRIVATE_DATA_AVAL, time + "-" + flag).apply();
    }
}
