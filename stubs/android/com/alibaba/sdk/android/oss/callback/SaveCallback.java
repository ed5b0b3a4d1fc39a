/*
 * Stand-in for the old Aliyun OSS Android SDK (com.alibaba.sdk.android.oss, 1.x API), used because only the
 * new 2.x API is served (as an AAR). A working replacement: files are PUT over HTTP to
 * http://<hostId>/<bucketName>/<objectKey>, where the app's backend stand-in serves storage. Only the members the app uses.
 */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/** Upload callbacks; they are called on the upload's background thread. */
public abstract class SaveCallback {

    public abstract void onSuccess(String objectKey);

    public abstract void onProgress(String objectKey, int byteCount, int totalSize);

    public abstract void onFailure(String objectKey, OSSException ossException);
}
