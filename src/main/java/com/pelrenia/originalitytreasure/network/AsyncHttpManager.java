/*
 * Sends every POST through one shared AsyncHttpClient, which HttpClientConfig configures once when
 * the class loads.
 */
package com.pelrenia.originalitytreasure.network;

import com.ixdavan.lib.http.AsyncHttpClient;
import com.ixdavan.lib.http.AsyncHttpResponseHandler;
import com.ixdavan.lib.http.RequestParams;
import com.pelrenia.originalitytreasure.util.LogUtils;

/**
 * 异步版本的http请求
 */
public class AsyncHttpManager {

    /**
     * One client serves every call, and each call rewrites its headers before sending.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Runs once per process, before the first post can use the client.
        HttpClientConfig.initHttpClient(client);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        LogUtils.d("post:" + url);
        LogUtils.d("" + params);
        // Headers are set on the shared client right before each request, so each send carries
        // whatever HttpClientConfig.setHeader writes at that moment. The url is made absolute just
        // after.
        HttpClientConfig.setHeader(client);
        client.post(HttpClientConfig.getAbsoluteUrl(url), params, responseHandler);
    }
}
