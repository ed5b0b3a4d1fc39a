package com.ixdavan.lib.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The blocking form of AsyncHttpClient (same headers, timeout and cookies): a request runs on the
 * calling thread, so it must not be the UI thread.
 */
public class SyncHttpClient extends AsyncHttpClient {

    /**
     * @return the response body, or onRequestFailed's answer when the request fails
     */
    public String get(String url, RequestParams params) {
        return execute("GET", url, params, null);
    }

    public String post(String url, RequestParams params) {
        return execute("POST", url, params, null);
    }

    public void get(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        execute("GET", url, params, responseHandler);
    }

    public void post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        execute("POST", url, params, responseHandler);
    }

    /**
     * What get/post return when the request fails; null unless a subclass says otherwise.
     */
    public String onRequestFailed(Throwable error, String content) {
        return null;
    }

    private String execute(String method, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        Map<String, String> sent;
        synchronized (headers) {
            sent = new LinkedHashMap<String, String>(headers);
        }
        String form = params == null ? "" : params.getEncoded();
        int code = 0;
        String body = null;
        Throwable error = null;
        try {
            boolean isGet = "GET".equals(method);
            String target = isGet && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url;
            HttpURLConnection conn = open(target, method, sent);
            if (!isGet) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            body = read(conn);
            if (code >= 300) {
                error = new IOException("HTTP " + code);
            }
        } catch (Throwable e) {
            error = e;
        }
        if (error == null) {
            if (responseHandler != null) {
                responseHandler.sendSuccessMessage(code, body);
            }
            return body;
        }
        if (responseHandler != null) {
            responseHandler.sendFailureMessage(error, body);
        }
        return onRequestFailed(error, body);
    }
}
