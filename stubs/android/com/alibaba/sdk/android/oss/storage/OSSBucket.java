/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;

public class OSSBucket {

    private final OSSService service;
    private final String bucketName;

    public OSSBucket(OSSService service, String bucketName) {
        this.service = service;
        this.bucketName = bucketName;
    }

    OSSService getService() {
        return service;
    }

    String getBucketName() {
        return bucketName;
    }
}
