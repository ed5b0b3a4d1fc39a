package com.pelrenia.originalitytreasure.network;

import android.content.Context;
import android.text.TextUtils;

import com.ixdavan.lib.http.AsyncHttpClient;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.util.LogUtils;

/**
 * http网络请求的配置
 */
public class HttpClientConfig {

    public static final String BASE_URL = "https://api.example";

    public static final String BASE_TEST_URL = "https://api-test.example";


    /**
     * 正式环境使用
     * @param relativeUrl
     * @return
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        // BASE_URL has no trailing slash, so relativeUrl must start with "/"; for example
        // "/user/info" becomes BASE_URL + "/user/info". A base URL saved by BaseUrlSetActivity
        // (preferences "test_url", key "url") is used instead when one is saved.
        String testUrl = App.getAppContext().getSharedPreferences("test_url", Context.MODE_PRIVATE).getString("url", "");
        return (TextUtils.isEmpty(testUrl) ? BASE_URL : testUrl) + relativeUrl;
    }


    public static void initHttpClient(AsyncHttpClient client){
        // 30 * 1000 = 30000 ms, a 30 second timeout.
        client.setTimeout(30 * 1000);
        client.setCookieStore(new CustomCookieStore());
    }

    public static void setHeader(AsyncHttpClient client) {
        // The client is shared and reused, so old headers are cleared first; otherwise every call
        // would add duplicates and a userId would remain after logout.
        client.removeAllHeaders();
        client.setUserAgent("android");
        client.addHeader("UserAgent", "android");
        client.addHeader("productName", "enterprise");
        client.addHeader("channel", Constants.AppInfo.getPlatform());
        client.addHeader("language", Constants.AppInfo.getLanguage());
        client.addHeader("productId", Constants.AppInfo.getVersionName());

        // userId is sent only while logged in.
        if (Constants.hashLogin()) {
            LogUtils.d("userId:" + Constants.getUserInfo().getId());
            client.addHeader("userId", Constants.getUserInfo().getId());
        }
    }
}
