/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    /** Each call gives a service with its own settings (the app makes one per storage host). */
    public static OSSService getService() {
        return new OSSService();
    }
}
