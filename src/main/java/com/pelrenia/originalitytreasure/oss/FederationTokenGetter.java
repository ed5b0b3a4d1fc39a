/*
 * Makes one blocking form POST of user_name and pwd to the url from APIClient.getOSSToken. It
 * reads the whole reply and parses it with Gson as a BaseResponse wrapping a FederationToken. Any
 * failure ends in null rather than an exception: a network error, a non-200 status, unparsable
 * JSON or a response that reports no success. The connection is disconnected on every path.
 */
package com.pelrenia.originalitytreasure.oss;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.BaseResponse;
import com.pelrenia.originalitytreasure.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 从服务器获取 OSS STS 令牌. Runs synchronously on the caller's thread (the OSS SDK calls it
 * from its own worker).
 */
public class FederationTokenGetter {

    /**
     * Fifteen seconds, used for both connect and read, so a stalled server fails the call after at
     * most that long per phase.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * @param userName 用户名
     * @param pwd      MD5 后的密码
     * @return the token, or null when the request fails or the server refuses it
     */
    public static FederationToken getToken(String userName, String pwd) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(APIClient.getOSSToken()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Both values are URL-encoded, so "a b&c" goes out as "a+b%26c". A null userName or
            // pwd throws inside encode and ends in null through the catch.
            String body = "user_name=" + URLEncoder.encode(userName, "UTF-8")
                    + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // getResponseCode blocks until the status line arrives. Calling it again for the log
            // reuses the stored value.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.w("getOSSToken http " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            in.close();
            Type type = new TypeToken<BaseResponse<FederationToken>>() {
            }.getType();
            // The anonymous TypeToken keeps the generic argument, so Gson builds a FederationToken
            // inside data. An empty body makes fromJson return null, which the check below
            // handles.
            BaseResponse<FederationToken> response = new Gson().fromJson(content.toString("UTF-8"), type);
            if (response == null || !response.isSuccess()) {
                return null;
            }
            return response.getData();
        } catch (Exception e) {
            LogUtils.w(e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
