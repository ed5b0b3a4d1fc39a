/*
 * Reads device and OS identity from android.os.Build and from TelephonyManager. getPhoneType joins
 * manufacturer and model with a comma, and getAndroidVersion joins release name and SDK level, for
 * example "10,29" on Android 10. getDeviceId returns null on any failure instead of throwing.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInfoUtil {

    /**
     * 获取手机的类型
     *
     * @return
     */
    public static final String getPhoneType() {
        StringBuffer sb = new StringBuffer();
        // StringBuffer appends a null field as the text "null", so the result always contains the
        // comma.
        sb.append(getVendor()).append(",").append(getModel());
        return sb.toString();
    }

    /**
     * 获取手机的厂商
     *
     * @return
     */
    public static final String getVendor() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取设备型号
     *
     * @return
     */
    public static final String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取操作系统
     *
     * @return
     */
    public static final String getAndroidVersion() {
        StringBuffer sb = new StringBuffer();
        sb.append(getAndroidVersionName()).append(",").append(getAndroidVersionCode());
        return sb.toString();
    }

    /**
     * 获取手机的Android版本名
     *
     * @return
     */
    public static final String getAndroidVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机的Android版本号
     *
     * @return
     */
    public static final int getAndroidVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Any exception is caught and yields null, including a SecurityException when the phone-state
     * permission is missing or a NullPointerException if no telephony service is returned, so
     * callers must handle null.
     */
    public static final String getDeviceId(Context con) {
        String DeviceId = null;
        try {
            TelephonyManager TelephonyMgr = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            DeviceId = TelephonyMgr.getDeviceId();
        } catch (Exception e) {
            // 获取失败时返回null
        }
        return DeviceId;
    }
}
