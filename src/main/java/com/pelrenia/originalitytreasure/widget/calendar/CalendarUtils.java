/*
 * Gives the weekday of the first day of a month, which places day 1 in a month grid.
 */
package com.pelrenia.originalitytreasure.widget.calendar;

import java.util.Calendar;

/**
 * Date helpers of the month grid.
 */
public class CalendarUtils {

    /**
     * @param month 0-based, as Calendar.MONTH
     * @return the weekday of the month's first day, 1 = Sunday ... 7 = Saturday (Calendar.DAY_OF_WEEK),
     * which is also its 1-based column in a grid whose weeks start on Sunday
     */
    public static int getFirstDayWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time and other fields, so only the year, month and day decide
        // the result.
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
