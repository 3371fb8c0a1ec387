/*
 * Static helpers used by the reporting adapter: random numbers, install-location and Play services
 * checks, the SDK level and quiet closing of resources. random() draws from a shared time-seeded
 * generator under a lock. The int overloads share a second generator that is created on first use,
 * without locking. Package lookups turn any failure into false, null or an empty path instead of
 * throwing.
 */
package com.cm.depends;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.util.Random;
import java.util.zip.ZipFile;

public class Commons {

	private static Random mRandObj = new Random(System
			.currentTimeMillis());
	private static String sCH2 = null;
	public static final int ANDROID_VERSION_44 = 19;
	static Random randomG = null;
	
	public static double random() {
		synchronized (mRandObj){
			return mRandObj.nextDouble();
		}
	}
	
	/**
	 * With ct fixed at 0, second is 0, neither range branch applies, and 0 is returned.
	 */
	public static int getCampaignTrackingTimeSeconds(){
		int tst = -1;
        final long ct = 0L;
        if (-1 == ct) {
            tst = -1;
        } else {
            long second = (ct / 1000);
            if (second < 0) {
                tst = -2;
            } else if (second > Integer.MAX_VALUE) {
                tst = Integer.MAX_VALUE;
            } else {
                tst = (int) second;
            }
        }
        return tst;
	}
	
	/**
	 * True only when the app's public source path begins with /system/app/; a package that is not
	 * found gives an empty path and so false.
	 */
	public static boolean beInstalledInSystem(Context context) {
		String installPath = Commons
				.getSourceDir(context, context.getPackageName());

		if (TextUtils.isEmpty(installPath)) {
			return false;
		} else {
			return installPath.startsWith("/system/app/");
		}
	}
	
	public static String getSourceDir(Context ctx, String pkgName) {
		String path = "";
		if (TextUtils.isEmpty(pkgName)) {
			path = "";
		} else {
			try {
				final PackageManager pkgManager = ctx.getPackageManager();
				ApplicationInfo appInfo = pkgManager.getApplicationInfo(
						pkgName, PackageManager.GET_META_DATA);
				path = appInfo.publicSourceDir;
			} catch (PackageManager.NameNotFoundException e) {
				path = "";
				e.printStackTrace();
			}
		}

		return path;
	}
	
	public static int getCompeteProductMask(Context ctx) {
		return 0;
	}
	
	public static int getDataVersionInt() {
		return 0;
	}

	public static synchronized String getCMIDString(){
		return "";
	}
	
	/**
	 * Needs the com.android.vending package to exist and com.google.android.gsf to carry the
	 * system flag; if the gsf package is missing, the result stays false.
	 */
	public static boolean isGPAvailable(Context ctx){
		boolean available = false;
		if (isHasPackage(ctx, "com.android.vending")) {
            PackageInfo packageInfo = getPackageInfo(ctx, "com.google.android.gsf");
            if (packageInfo != null) {
                available = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
            }
        }
        return available;
	}

	/**
	 * A null context or name gives false without any lookup; any exception from the lookup,
	 * including package not found, also gives false.
	 */
	public static boolean isHasPackage(final Context c, final String packageName) {
        boolean result = c != null && packageName != null;
        if (result) {
            try {
                c.getPackageManager().getPackageInfo(packageName,
                        256);
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

	public static PackageInfo getPackageInfo(final Context c, final String packageName) {
        PackageInfo pi = null;
        try {
            pi = (c != null && packageName != null) ? c.getPackageManager().getPackageInfo(packageName,
                            256) : null;
        } catch (Exception e) {
        }
        return pi;
    }
	
	/**
	 * Returns a value from 0 to max-1; max must be positive, or nextInt throws.
	 */
	public static int random(int max) {
		if (randomG == null) {
			randomG = new Random(System.currentTimeMillis());
		}
		return randomG.nextInt(max);
	}

	public static int random(int min, int max) {
		if (randomG == null) {
			randomG = new Random(System.currentTimeMillis());
		}
		// 此处得到的是min到max的随机整数，包括min，不包括max
		return randomG.nextInt(max - min) + min;
	}
	
	public static int GetSDKLevel() {
		return android.os.Build.VERSION.SDK_INT;
	}
	
	/**
	 * Null is ignored and any exception from close is swallowed; the ZipFile and Cursor overloads
	 * behave the same way.
	 */
	public static void closeSilently(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }
	
	public static void closeSilently(ZipFile zipFile) {
        try {
            if (zipFile != null) {
                zipFile.close();
            }
        } catch ( Exception e ) {
          //ignore
        }
    }
	
	public static void closeSilently(Cursor cursor) {
      	try {
            if (cursor != null) {
              	cursor.close();
            }
        } catch (Exception ignored) {
        }
  	}
}
