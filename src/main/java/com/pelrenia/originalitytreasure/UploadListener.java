/*
 * Relays a finished OSS upload from an UploadTask. It stores the object key and size on the
 * creation info and posts it as message 2 to the task activity's mHandler for submission.
 */
package com.pelrenia.originalitytreasure;

import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class UploadListener implements OSSUtil.Listener {
    final UploadTask task;
    private final OriginalityInfo info;

    UploadListener(UploadTask task, OriginalityInfo info) {
        this.task = task;
        this.info = info;
    }

    @Override
    public void onSuccess(int totalSize, String objectkey) {
        android.os.Message msg = new android.os.Message();
        msg.what = 2;
        info.ossObjectkey = objectkey;
        // Size is recorded in megabytes as text, e.g. 3145728 bytes gives "3.0".
        info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
        msg.obj = info;
        task.activity.mHandler.sendMessage(msg);
    }
}
