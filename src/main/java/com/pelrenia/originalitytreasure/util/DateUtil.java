/*
 * Formats second counts as HH:mm:ss clock strings and millisecond timestamps as local date-time
 * text, all through SimpleDateFormat in the default time zone.
 */
package com.pelrenia.originalitytreasure.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {

    /*
     * 格式化时间
     * */
    public static String getTime(long mRecordTime) {
        if (mRecordTime == 0) {
            return "00:00:00";
        } else {
            // Subtracting the raw zone offset cancels the shift SimpleDateFormat applies for the
            // default zone, so seconds print as elapsed time: 3725 gives "01:02:05". The hour
            // field wraps after 24 hours.
            long time = mRecordTime * 1000 - TimeZone.getDefault().getRawOffset();
            Date d1=new Date(time);
            SimpleDateFormat formatter=new SimpleDateFormat("HH:mm:ss");
            return  formatter.format(d1);
        }

    }

    /*
    * 获取当前时间的毫秒数
    * */
    public static long getTime() {
        Date d = new Date();
        return d.getTime();
    }

    /* 将秒数格式化为 HH:mm:ss */
    public static String getSoundTime(long time) {
        // Same conversion as getTime(long) but without the zero shortcut.
        time = time * 1000;
        time = time - TimeZone.getDefault().getRawOffset();
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        return timeFormat.format(new Date(time));
    }

    public static String getFileLastModified(long time) {
        // Takes milliseconds since the epoch and prints local time with no offset correction.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return timeFormat.format(new Date(time));
    }
}
