package com.pelrenia.originalitytreasure.util;

import android.util.Log;

import com.jalneto.enterprise.BuildConfig;

/**
 * 日志工具: logs only in debug builds, under one tag.
 */
public class LogUtils {

    private static final String TAG = "originality";

    public static void v(String msg) {
        if (BuildConfig.DEBUG) Log.v(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (BuildConfig.DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String msg, Throwable t) {
        if (BuildConfig.DEBUG) Log.d(TAG, String.valueOf(msg), t);
    }

    public static void i(String msg) {
        if (BuildConfig.DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (BuildConfig.DEBUG) Log.w(TAG, String.valueOf(msg));
    }

    public static void w(Throwable t) {
        if (BuildConfig.DEBUG) Log.w(TAG, t);
    }

    public static void e(String msg) {
        if (BuildConfig.DEBUG) Log.e(TAG, String.valueOf(msg));
    }
}
