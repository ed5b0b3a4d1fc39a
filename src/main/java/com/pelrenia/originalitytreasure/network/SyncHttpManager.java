/*
 * Blocking GET and POST helpers that share one SyncHttpClient, which the static initializer sets
 * up once with the timeout and cookie store from HttpClientConfig. Each call logs the URL and
 * parameters, rebuilds the headers, resolves the relative URL against the base URL and runs the
 * request on the calling thread, so callers must be off the main thread.
 */
package com.pelrenia.originalitytreasure.network;

import com.ixdavan.lib.http.RequestParams;
import com.ixdavan.lib.http.ResponseHandlerInterface;
import com.ixdavan.lib.http.SyncHttpClient;
import com.pelrenia.originalitytreasure.util.LogUtils;

/**
 * 同步版本的http请求  需要在线程里面工作
 */
class SyncHttpManager {

    private static final String TAG = SyncHttpManager.class.getSimpleName();

    private static SyncHttpClient client = new SyncHttpClient();

    static {
        HttpClientConfig.initHttpClient(client);
    }

    /**
     * Resolves through getAbsoluteUrl exactly as get does.
     */
    public static void getDirectUrl(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        LogUtils.d("get:" + url);
        LogUtils.d("" + params);
        // Headers are reset on every call because the client is shared, so the userId header
        // follows the current login state.
        HttpClientConfig.setHeader(client);
        client.get(HttpClientConfig.getAbsoluteUrl(url), params, responseHandler);
    }

    /**
     * 同步get请求  需要在线程里面工作
     * @param url
     * @param params
     * @param responseHandler
     */
    public static void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        LogUtils.d("get:" + url);
        LogUtils.d("" + params);
        HttpClientConfig.setHeader(client);
        client.get(HttpClientConfig.getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        LogUtils.d("post:" + url);
        LogUtils.d("" + params);
        HttpClientConfig.setHeader(client);
        client.post(HttpClientConfig.getAbsoluteUrl(url), params, responseHandler);
    }

}
