/*
 * Opens one private SharedPreferences file under the name the subclass passes in. It gives the
 * subclass string reads with a default and string writes.
 */
package com.ixdavan.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of an app's settings store: one SharedPreferences file, named by the subclass.
 */
public class BasePerferencesManager {

    private final SharedPreferences mPreferences;

    protected BasePerferencesManager(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    protected void saveString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }
}
