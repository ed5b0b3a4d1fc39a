/*
 * Sets up process-wide services when the Android application starts and exposes static accessors
 * for them. onCreate stores the application context first, then configures analytics, installs the
 * crash handler, creates the preferences manager, loads constants, configures the image loader and
 * starts push, in that order. Other code reaches the context, the preferences and the last logged
 * request headers through the static methods, and the context getter returns null until onCreate
 * has run.
 */
package com.pelrenia.originalitytreasure;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;
import com.pelrenia.originalitytreasure.crash.MyCrashHandler;
import com.pelrenia.originalitytreasure.util.PreferencesManager;

public class App extends Application {
    /**
     * Set once in onCreate; the crash handler, Constants and push setup read it through
     * getAppContext, so it must be assigned before any of them run.
     */
    private static Context appContext;
    private static PreferencesManager preferencesManager;
    /** The last request's headers, as HttpClientConfig logged them; shown when a request times out. */
    private static String logContent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must stay first: Constants' static setup builds directory paths from
        // App.getAppContext(), so loading that class before this line would use a null context.
        appContext = getApplicationContext();
        // 友盟统计默认只统计普通场景
        MobclickAgent.setScenarioType(appContext,
                MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 开启加密认证
        MobclickAgent.enableEncrypt(true);
        // 关闭activity页面统计
        MobclickAgent.openActivityDurationTrack(false);
        // 设置未捕获异常的默认处理类
        MyCrashHandler.getInstance().init(getAppContext());
        // 获取偏好设置管理类
        preferencesManager = new PreferencesManager();
        // 初始化常量
        Constants.initValue(this);
        // 初始化图片加载器
        initImageLoader(appContext);
        /**
         * jPush initialize
         */
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getAppContext());
    }

    /**
     * 初始化图片加载器
     * @param context
     */
    private void initImageLoader(Context context) {
        // NORM_PRIORITY - 2 is priority 3. The disk cache is capped at 52,428,800 bytes, with
        // files named by an MD5 of the image URI. Memory keeps one decoded size per image, and
        // LIFO loads the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50*1024*1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static PreferencesManager getPreferencesManager() {
        // Falls back to building one with appContext if it is requested before onCreate has
        // created it.
        if (preferencesManager == null) {
            preferencesManager = new PreferencesManager(appContext);
        }
        return preferencesManager;
    }

    public static void setLogContent(String content) {
        logContent = content;
    }

    public static String getLogContent() {
        return logContent;
    }
}
