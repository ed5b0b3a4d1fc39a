/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    private int connectTimeout = 15 * 1000;
    private int socketTimeout = 15 * 1000;
    private int maxConnections = 50;

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * The value is only stored and never read, so unlike the SDK no connection limit applies.
     */
    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }
}
