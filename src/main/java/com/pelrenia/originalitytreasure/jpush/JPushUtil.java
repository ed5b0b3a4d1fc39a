/*
 * Static checks used around JPush: a blank-string test, a tag/alias format test and a
 * network-connected test.
 */
package com.pelrenia.originalitytreasure.jpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 极光推送工具
 */
public class JPushUtil {

    /** Letters, digits, '_', '@', '!', '#', '$', '&', '*', '+', '=', '.', '|' and Chinese characters. */
    private static final Pattern TAG_OR_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

    public static boolean isEmpty(String s) {
        // Also rejects strings made only of whitespace, which TextUtils.isEmpty lets through; null
        // stops at TextUtils.isEmpty, so trim is never called on it.
        return TextUtils.isEmpty(s) || s.trim().length() == 0;
    }

    /**
     * 校验Tag Alias 只能是数字,英文字母和中文
     */
    public static boolean isValidTagAndAlias(String s) {
        return !isEmpty(s) && TAG_OR_ALIAS.matcher(s).matches();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
