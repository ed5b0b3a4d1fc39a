/*
 * Holds app-wide static state and builds it at startup: screen size, the server clock offset,
 * version and channel info, the logged-in user and the app's folder paths on external storage.
 * App.onCreate calls initValue once; it measures the screen, logs the user out when the last saved
 * login day is more than seven days old, then loads the cached user and the version data. The user
 * is kept in sUserInfo, which saveUserInfo, logout and initUserInfo rewrite from the encrypted
 * user_info store, and which the getters reload whenever it is null. Loading the class creates the
 * app folders, so it must not load before App has its context.
 */
package com.pelrenia.originalitytreasure;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalneto.enterprise.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.model.LoginUser;
import com.pelrenia.originalitytreasure.model.OSSInfo;
import com.pelrenia.originalitytreasure.util.AppInfoUtil;
import com.pelrenia.originalitytreasure.util.CryptoUtil;
import com.pelrenia.originalitytreasure.util.FileUtil;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 常量及常量拼装
 */
public class Constants {

    // 屏幕分辨率
    public static int screenWidth;

    public static int screenHeight;
    /**
     * 是否已推送
     */
    public static boolean HAS_pushed = false;

    // 时间同步
    public static long timeDelta = 0;

    static {
        Constants.makeDirectoriesIngoreMedia();
    }
    /**
     * Parses an HTTP-style GMT date string and stores server time minus local time; if the server
     * reads 5,000 ms ahead, timeDelta becomes 5000. An unparseable string is only logged and
     * leaves the previous delta, which is 0 at start.
     */
    public static void setTimeDelta(String timeGMT) {
        SimpleDateFormat sourceFormatter = new SimpleDateFormat(
                "EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        sourceFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = sourceFormatter.parse(timeGMT);
            long serverTime = date.getTime();
            long localTime = System.currentTimeMillis();
            timeDelta = serverTime - localTime;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取服务器时间
     * 
     * @return
     */
    public static long getServerTime() {
        long localTime = System.currentTimeMillis();
        // Local clock corrected by the last stored offset: with timeDelta 5000, a local reading of
        // 1,000,000 gives 1,005,000.
        return timeDelta + localTime;
    }


    /**
     * 常量初始化
     * 
     * @param context
     */
    public static void initValue(Context context) {
        // 手机分辨率
        initScreenSize(context);
        // 登陆超过一周以上重新登陆
        checkLoginDate();
        // 用户数据
        initUserInfo();

        AppInfo.init(context);
    }

    /**
     * 保存用户最后登陆的时间
     */
    public static void saveLoginDate() {
        // Only the calendar day is kept, in the default locale and time zone, and checkLoginDate
        // parses it back with the same pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = format.format(new Date());
        App.getPreferencesManager().commonSave("login_date", todayDate);
    }

    /**
     * 登陆超过一周以上重新登陆
     */
    private static void checkLoginDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String lastLoginDate = App.getPreferencesManager().commonGet(
                "login_date", "");
        if (!TextUtils.isEmpty(lastLoginDate)) {
            String todayDate = format.format(new Date());
            try {
                Date beginDate = format.parse(lastLoginDate);
                Date endDate = format.parse(todayDate);
                // Both dates are midnight of their day, so the difference divided by 86,400,000 ms
                // counts whole days. A login saved 8 days ago gives 8 and logs out; one saved
                // exactly 7 days ago does not.
                long day = (endDate.getTime() - beginDate.getTime())
                        / (24 * 60 * 60 * 1000);
                if (day > 7) {
                    logout();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取屏幕分辨率
     * 
     * @param context
     */
    private static void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // 未获取到宽高时使用默认值
        if (screenWidth == 0) {
            screenWidth = 540;
        }
        if (screenHeight == 0) {
            screenHeight = 960;
        }
        LogUtils.d("screenWidth = " + screenWidth);
        LogUtils.d("screenHeight = " + screenHeight);
    }

    /**
     * 用户登录时,保存用户数据.
     * 
     * @param userInfo
     */
    public static void saveUserInfo(LoginUser userInfo) {
        try {
            Gson gson = new Gson();
            String json = gson.toJson(userInfo);
            // The JSON is handed to CryptoUtil under the name user_info. A failure here is only
            // logged, and the reload below then reads whatever was stored before.
            CryptoUtil.encrypting("user_info", json);
        } catch (Exception e) {
            LogUtils.w(e);
        }
        initUserInfo();
    }

    /**
     * 注销
     */
    public static void logout() {
        // 手势修改错误次数
        App.getPreferencesManager().userSave("wrongGestureCount_modify", 0);
        // 手势验证错误次数
        App.getPreferencesManager().userSave("wrongGestureCount_verify", 0);
        // Clears the stored user_info, then reloads so that sUserInfo reflects the cleared store;
        // the gesture counters are reset first so a new login starts from zero.
        FileUtil.writeFile(App.getAppContext(), "user_info", "");
        initUserInfo();
    }

    /**
     * Version, language and channel values are filled by the private init, which only initValue
     * calls; until then the getters return null or 0.
     */
    public static class AppInfo {

        private static String _versionName;

        private static long _versionCode;

        private static String _platform;

        private static String _language;

        public static String getVersionName() {
            return _versionName;
        }

        public static long getVsersionCode() {
            return _versionCode;
        }

        public static String getPlatform() {
            return _platform;
        }

        public static String getLanguage() {
            return _language;
        }

        private static void init(Context context) {
            _versionName = AppInfoUtil.getVsersionName(context);
            _versionCode = AppInfoUtil.getVersionCode(context);
            _language = context.getString(R.string.language);
            try {
                // The channel comes from the UMENG_CHANNEL manifest meta-data. If reading it
                // throws, _platform stays null and startup continues.
                _platform = AppInfoUtil.getMetaDate(context, "UMENG_CHANNEL");
                LogUtils.d("app 渠道:" + _platform);
           } catch (Exception e) {
              LogUtils.e("Manifest文件获得应用渠道失败！！！ error:" + e.toString());
              e.printStackTrace();
           }
        }

    }

    /**
     * Cached logged-in user. Null means either not loaded or not logged in, and the getters reload
     * it from storage each time they find it null.
     */
    private static LoginUser sUserInfo = null;

    private static OSSInfo sOssInfo = null;

    /** 获取 ossInfo对象 */
    public static OSSInfo getOssInfo() {
        return sOssInfo;
    }
    /** 设置OssInfo对象*/
    public static synchronized void setOssInfo(OSSInfo info){
        sOssInfo=info;
    }

    /**
     * 获取用户信息
     * 
     * @return
     */
    public static LoginUser getUserInfo() {
        if (sUserInfo == null) {
            initUserInfo();
        }
        return sUserInfo;
    }

    /**
     * 判断用户是否登陆
     * 
     * @return
     */
    public static boolean hashLogin() {
        if (sUserInfo == null) {
            initUserInfo();
        }
        // Logged in means a user was decoded and its id is non-empty; a stored user with an empty
        // id counts as logged out.
        return sUserInfo != null && !TextUtils.isEmpty(sUserInfo.getId());
    }

    /**
     * 是否企业账号: registtype "1" (registration sends 0 for a personal account, the default)
     */
    public static boolean isCompany() {
        // hashLogin runs first and guarantees sUserInfo is non-null before getRegisttype is
        // called.
        return hashLogin() && "1".equals(sUserInfo.getRegisttype());
    }

    /**
     * 初次加载,将用户信息保存在sUserInfo变量中.
     */
    private static void initUserInfo() {
        // sUserInfo ends null on any of three paths: decryption throws, the text is null or empty,
        // or Gson fails to parse it.
        String userInfoText = null;
        try {
            userInfoText = CryptoUtil.decrypting("user_info");
        }
        catch (Exception e) {
            LogUtils.w(e);
            sUserInfo = null;
        }
        if (!TextUtils.isEmpty(userInfoText)) {
            try {
                sUserInfo = new Gson().fromJson(userInfoText,
                        new TypeToken<LoginUser>() {
                        }.getType());
            } catch (Exception e) {
                LogUtils.e(e.toString());
                sUserInfo=null;
            }
        } else {
            sUserInfo = null;
        }
    }

    /** 应用缓存文件目录 */
    public static class Directorys {

        /**
         * Computed once when Directorys loads. ROOT is this path plus the app_directory_name
         * string, each followed by a separator, and the other folders append their own names to
         * ROOT.
         */
        public static String SDCARD = Environment.getExternalStorageDirectory()
                .toString();
        /**
         * 应用根目录地址
         */
        public static final String ROOT = SDCARD + File.separator
                + App.getAppContext().getString(R.string.app_directory_name)
                + File.separator;
        /**
         * 临时目录
         */
        public static final String TEMP = ROOT + "temp" + File.separator;
        /**
         * 日志存储目录
         */
        public static final String LOG = ROOT + "log" + File.separator;
        /**
         * 缓存目录
         */
        public static final String CACHE = ROOT + "cache" + File.separator;
        /**
         * 下载目录
         */
        public static final String DOWNLOAD = ROOT + "download" + File.separator;
        /**
         * 公司文件下载目录
         */
        public static final String COMPANY = DOWNLOAD + "company" + File.separator;
        /*
         * 文档目录
         */
        public static final String DOCUMENT = ROOT + "document" + File.separator;

        /**
         * 本地原创文件
         */
        public static final String LOCAL = ROOT + "local" + File.separator;
        /**
         * cybDownload 下载目录
         */
        public static final String CYB_DOWNLOAD = SDCARD + File.separator + "cybDownload"+ File.separator;
    }

    /** 创建应用目录 */
    /**
     * A new empty file in the temp folder, named prefix + a unique number + ".jpg"; returns its path.
     */
    public static String creatTempFile(Context context, String prefix) throws java.io.IOException {
        // Recreated here in case the folder was removed after class load; mkdirs does nothing when
        // it already exists. File.createTempFile throws IllegalArgumentException for a prefix
        // shorter than three characters.
        makeDirectoryIngoreMedia(Directorys.TEMP);
        return File.createTempFile(prefix, ".jpg", new File(Directorys.TEMP)).getAbsolutePath();
    }

    /**
     * Creates six of the folders; DOCUMENT and CYB_DOWNLOAD are not created here. It runs from the
     * static initializer, before initValue.
     */
    public static void makeDirectoriesIngoreMedia () {
        makeDirectoryIngoreMedia(Constants.Directorys.TEMP);
        makeDirectoryIngoreMedia(Constants.Directorys.LOG);
        makeDirectoryIngoreMedia(Constants.Directorys.CACHE);
        makeDirectoryIngoreMedia(Constants.Directorys.DOWNLOAD);
        makeDirectoryIngoreMedia(Constants.Directorys.COMPANY);
        makeDirectoryIngoreMedia(Constants.Directorys.LOCAL);
    }

    /** 创建文件夹 */
    public static void makeDirectoryIngoreMedia (String dirName){
        try {
            // The mkdirs result is ignored, so a folder that cannot be created goes unreported;
            // only thrown exceptions are logged.
            new File(dirName).mkdirs();
        } catch (Exception e) {
            LogUtils.w(e);
        }
    }
}
