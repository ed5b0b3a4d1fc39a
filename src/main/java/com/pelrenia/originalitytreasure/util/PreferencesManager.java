/*
 * Saves and reads typed values through SpUtil, either in a shared store, where the file name
 * passed is null, or in a per-user store named after the current user's id from Constants. When no
 * Context was given, the application context is fetched on first use and kept. Without a current
 * user, userSave stores nothing and userGet returns the default it was given.
 */
package com.pelrenia.originalitytreasure.util;

import android.content.Context;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;

public class PreferencesManager {

    private Context context;

    public PreferencesManager() {
        super();
    }

    public PreferencesManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * 保存公共数据
     *
     * @param key
     * @param t
     */
    public <T> void commonSave(String key, T t) {
        save(null, key, t);
    }

    /**
     * 保存用户数据
     *
     * @param key
     * @param t
     */
    public <T> void userSave(String key, T t) {
        // Values are keyed by user id, so each user reads back only what was saved while they were
        // current; a call with no user is dropped silently.
        if (Constants.getUserInfo() != null) {
            String userFileName = Constants.getUserInfo().getId();
            save(userFileName, key, t);
        }
    }

    private <T> void save(String fileName, String key, T t) {
        if (context == null) {
            // The application context is kept in the field, so later calls reuse it.
            context = App.getAppContext();
        }
        SpUtil.saveToLocal(context, fileName, key, t);
    }

    /**
     * 获取公共保存的数据
     *
     * @param t
     * @return
     */
    public <T> T commonGet(String key, T t) {
        return get(null, key, t);
    }

    /**
     * 获取用户保存的数据
     *
     * @param t
     * @return
     */
    public <T> T userGet(String key, T t) {
        if (Constants.getUserInfo() != null) {
            String userFileName = Constants.getUserInfo().getId();
            // t is both the default and the result: it is returned unchanged without a user,
            // otherwise replaced by what SpUtil returns, with t passed to SpUtil as well.
            t = get(userFileName, key, t);
        }
        return t;
    }

    private <T> T get(String fileName, String key, T t) {
        if (context == null) {
            context = App.getAppContext();
        }
        return SpUtil.getFromLocal(context, fileName, key, t);
    }

    /**
     * 上次登录名 (the older register screen keeps it for the login form)
     */
    public void setOldLoginName(String loginName) {
        // Uses the common store, so the value survives a change of logged-in user.
        commonSave("old_login_name", loginName);
    }
}
