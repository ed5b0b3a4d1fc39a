/*
 * Reads this app's own package data from PackageManager: the version name and code, giving null or
 * 0 when the lookup fails, and manifest meta-data values.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息: version and manifest meta-data.
 */
public class AppInfoUtil {

    public static String getVsersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int widened to long; 0 stands for a failed lookup.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * A meta-data value of the application in the manifest.
     */
    public static String getMetaDate(Context context, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        // Returns null only when the application has no meta-data at all. A missing key comes back
        // as the text "null" through String.valueOf, and a number as its decimal text.
        return info.metaData == null ? null : String.valueOf(info.metaData.get(key));
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(e);
            return null;
        }
    }
}
