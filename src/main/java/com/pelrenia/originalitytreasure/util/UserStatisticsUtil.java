/*
 * Collects app and device details into a new UserStatistics: channel metadata and version name
 * from AppInfoUtil, and phone type, device id and OS version from PhoneInfoUtil. The channel stays
 * "" when the metadata lookup throws NameNotFoundException, and deviceId can be null when
 * PhoneInfoUtil cannot read it. Phone type has the form "manufacturer,model" and system type
 * "release,sdk".
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelrenia.originalitytreasure.model.UserStatistics;

public class UserStatisticsUtil {
    public static UserStatistics getUserStatistics(Context context) {
        UserStatistics userStatistics = new UserStatistics();

        String channel = "";
        try {
            channel = AppInfoUtil.getMetaDate(context, "UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = AppInfoUtil.getVsersionName(context);

        userStatistics.setVersionName(versionName);
        userStatistics.setChannel(channel);

        String phoneType = PhoneInfoUtil.getPhoneType();
        String deviceId = PhoneInfoUtil.getDeviceId(context);
        String systemType = PhoneInfoUtil.getAndroidVersion();

        userStatistics.setPhoneType(phoneType);
        userStatistics.setDeviceId(deviceId);
        userStatistics.setSystemType(systemType);

        return userStatistics;
    }
}
