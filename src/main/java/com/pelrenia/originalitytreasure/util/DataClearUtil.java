/*
 * Measures and empties three cache folders: the app's internal cache, its external cache while
 * external storage is mounted, and the folder at Constants.Directorys.CACHE. getTotalCacheSize
 * sums their byte sizes recursively through getFolderSize and formats the total with
 * getFormatSize. clearAllCache walks the same folders with deleteDir.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.os.Environment;

import com.pelrenia.originalitytreasure.Constants;

import java.io.File;
import java.math.BigDecimal;

/**
 * 清除缓存: 应用内部缓存, 外部缓存和 Constants.Directorys.CACHE
 */
public class DataClearUtil {

    /**
     * 缓存总大小, 如 "0K", "1.25MB"
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir may return null; getFolderSize counts null as 0.
            size += getFolderSize(context.getExternalCacheDir());
        }
        size += getFolderSize(new File(Constants.Directorys.CACHE));
        return getFormatSize(size);
    }

    /**
     * 清除全部缓存. The folders themselves are kept, only their contents go.
     */
    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
        deleteDir(new File(Constants.Directorys.CACHE));
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first, because File.delete fails on a folder that isn't
                // empty.
                deleteDir(child);
            }
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable folder, which then counts as 0.
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * 格式化大小: below 1 KB gives "0K", then KB, MB, GB, TB with two decimals
     */
    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kiloByte;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is TB. For example, 1310720
        // bytes is 1280 KB, which becomes 1.25 and gives 1.25MB. Sizes past 1024 TB stay in TB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Scale 2 with ROUND_HALF_UP always prints two decimals, so 1.5 KB gives 1.50KB.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
