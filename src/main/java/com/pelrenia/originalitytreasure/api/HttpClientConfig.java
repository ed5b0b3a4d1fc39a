/*
 * Holds the settings applied to an AsyncHttpClient: the base URL that relative paths are appended
 * to, the timeout and cookie store set by initHttpClient, and the headers that setHeader builds
 * from app info and the logged-in user.
 */
package com.pelrenia.originalitytreasure.api;

import android.text.TextUtils;

import com.ixdavan.lib.http.AsyncHttpClient;
import com.pelrenia.originalitytreasure.network.CustomCookieStore;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;

public class HttpClientConfig {
    public static final String BASE_URL = "https://service.example";

    /**
     * Plain concatenation with no separator, so the relative path needs its own leading slash:
     * "/login" becomes BASE_URL followed by "/login".
     */
    public static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static void initHttpClient(AsyncHttpClient client) {
        client.setTimeout(1000 * 30);
        // Each call installs a new CustomCookieStore instance on the client.
        CustomCookieStore cookieStore = new CustomCookieStore();
        client.setCookieStore(cookieStore);
    }

    public static void setHeader(AsyncHttpClient client) {
        client.cleanHeader();
        client.setUserAgent("android");
        client.addHeader("UserAgent", "android");
        client.addHeader("channel", Constants.AppInfo.getPlatform());
        client.addHeader("productId", Constants.AppInfo.getVersionName());
        client.addHeader("userId", null);

        // Only a logged-in user adds userId and registType; registType falls back to "0" when the
        // stored value is null or empty.
        if (Constants.hashLogin()) {
            client.addHeader("userId", Constants.getUserInfo().getId());

            String registtype= Constants.getUserInfo().getRegisttype();
            if(TextUtils.isEmpty(registtype)){
                registtype="0";
            }
            client.addHeader("registType",registtype);
        }

        // Hands the client's resulting header content to the app log.
        App.setLogContent(client.getHeaderCon());

    }


}
