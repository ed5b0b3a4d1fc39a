/*
 * Logging helpers that write to Android's log only while the static ShowLog flag is true; that one
 * flag gates all three methods.
 */
package com.ixdavan.lib.http;

import android.util.Log;

public class AsyncHttpUtil {
	public static boolean ShowLog = false; // 是否打开日志

	public static final String COMMON_LOG = "debug";

	public static void log(String str) {
		if (ShowLog)
			Log.d(COMMON_LOG, str);
	}

	public static void w(String tag, Throwable t) {
		if (ShowLog)
			Log.w(tag, t);
	}

	public static void w(Throwable t) {
		if (ShowLog)
			Log.w(COMMON_LOG, t);
	}
}
