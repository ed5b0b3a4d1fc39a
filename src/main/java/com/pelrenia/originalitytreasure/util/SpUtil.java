package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences by value type. A null file name means the app's common store.
 */
public class SpUtil {

    private static final String COMMON = "common";

    private static SharedPreferences getSp(Context context, String fileName) {
        return context.getSharedPreferences(fileName == null ? COMMON : fileName, Context.MODE_PRIVATE);
    }

    public static <T> void saveToLocal(Context context, String fileName, String key, T t) {
        SharedPreferences.Editor editor = getSp(context, fileName).edit();
        if (t instanceof Boolean) {
            editor.putBoolean(key, (Boolean) t);
        } else if (t instanceof Integer) {
            editor.putInt(key, (Integer) t);
        } else if (t instanceof Long) {
            editor.putLong(key, (Long) t);
        } else if (t instanceof Float) {
            editor.putFloat(key, (Float) t);
        } else {
            editor.putString(key, t == null ? null : t.toString());
        }
        editor.apply();
    }

    /**
     * The stored value, or t when none is stored; t also gives the type to read.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getFromLocal(Context context, String fileName, String key, T t) {
        SharedPreferences sp = getSp(context, fileName);
        if (!sp.contains(key)) {
            return t;
        }
        Object value;
        if (t instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) t);
        } else if (t instanceof Integer) {
            value = sp.getInt(key, (Integer) t);
        } else if (t instanceof Long) {
            value = sp.getLong(key, (Long) t);
        } else if (t instanceof Float) {
            value = sp.getFloat(key, (Float) t);
        } else {
            value = sp.getString(key, (String) t);
        }
        return (T) value;
    }
}
