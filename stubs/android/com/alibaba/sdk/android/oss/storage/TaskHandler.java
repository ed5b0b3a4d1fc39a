/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss.storage;

import java.net.HttpURLConnection;

/** Controls one background upload. After cancel() no callback is called. */
public class TaskHandler {

    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public void cancel() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    boolean isCancelled() {
        return cancelled;
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
