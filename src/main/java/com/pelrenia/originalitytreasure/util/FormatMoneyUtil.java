/*
 * Formats an amount with the format_price_for_float string resource as the format pattern, and
 * returns an empty string when no Context is given.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;

import com.jalneto.enterprise.R;

public class FormatMoneyUtil {

    /**
     * 格式化金额
     * @param money
     * @return
     */
    public static String formatMoney(Context context, double money){
        if (context==null){
            return "";
        }
        return String.format(context.getString(R.string.format_price_for_float),money);
    }

}
