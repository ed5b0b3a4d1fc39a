/*
 * Double-back-to-exit check: returns true and records the time unless the previous recorded press
 * was within 2000 ms.
 */
package com.ixdavan.lib.util;

public class AppExitUtil {
	private static long mExitTime;

	/**
	 * 判断当前是否可以退出应用,如果传回true则本次不处理，传回false则进行退出
	 */
	public static boolean onBackAction() {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			mExitTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}
}
