/*
 * Sends blocking GET and POST requests through one shared SyncHttpClient, whose failure hook
 * answers with SyncHttpStatus.HOST_LINK_FAILURE. Bundle arguments are flattened into RequestParams
 * before the RequestParams overloads run. Each request is logged, its headers are set on the
 * client just before sending, and its relative URL is made absolute through the HttpClientConfig
 * of the network package.
 */
package com.pelrenia.originalitytreasure.api;

import android.os.Bundle;

import com.ixdavan.lib.http.RequestParams;
import com.pelrenia.originalitytreasure.network.AsyncHttpManager;
import com.pelrenia.originalitytreasure.network.HttpClientConfig;
import com.pelrenia.originalitytreasure.util.LogUtils;

class SyncHttpManager {
    private static final String TAG = AsyncHttpManager.class.getSimpleName();

    /**
     * One client serves every call; it is configured once in the static block below.
     */
    private static SyncHttpClient client = new SyncHttpClient();

    static {
        HttpClientConfig.initHttpClient(client);
    }

    public static String get(String url, Bundle bundle) {
        RequestParams params = getParamsFrameBundle(bundle);
        return get(url, params);
    }

    public static String post(String url, Bundle bundle) {
        RequestParams params = getParamsFrameBundle(bundle);
        return post(url, params);
    }

    /**
     * Copies each Bundle entry as a string via String.valueOf, e.g. an int 5 becomes "5"; null
     * values stay null and a null Bundle gives empty params.
     */
    public static RequestParams getParamsFrameBundle(Bundle bundle) {
        RequestParams params = new RequestParams();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object b = bundle.get(key);
                String value = b == null ? null : String.valueOf(b);
                params.put(key, value);
            }
        }
        return params;
    }

    public static String getDirectUrl(String url, RequestParams params) {
        LogUtils.d("get:" + url);
        LogUtils.d("" + params);
        HttpClientConfig.setHeader(client);
        return client.get(HttpClientConfig.getAbsoluteUrl(url), params);
    }

    public static String get(String url, RequestParams params) {
        LogUtils.d("get:" + url);
        LogUtils.d("" + params);
        HttpClientConfig.setHeader(client);
        return client.get(HttpClientConfig.getAbsoluteUrl(url), params);
    }

    public static String post(String url, RequestParams params) {
        LogUtils.d("post:" + url);
        LogUtils.d("" + params);
        HttpClientConfig.setHeader(client);
        return client.post(HttpClientConfig.getAbsoluteUrl(url), params);
    }


}
