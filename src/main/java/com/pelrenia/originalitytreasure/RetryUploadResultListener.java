/*
 * Upload listener used with Md5ComputeTask. On success it writes the OSS object key into reduceurl
 * and the size in megabytes into size, for example "2.0" for 2097152 bytes. It then posts the
 * details as message 2 to the task's activity handler, which starts the server save.
 */
package com.pelrenia.originalitytreasure;

import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class RetryUploadResultListener implements OSSUtil.Listener {
    final Md5ComputeTask task;
    private final PatentDetails info;

    RetryUploadResultListener(Md5ComputeTask task, PatentDetails info) {
        this.task = task;
        this.info = info;
    }

    @Override
    public void onSuccess(int totalSize, String objectkey) {
        android.os.Message message = new android.os.Message();
        message.what = 2;
        info.setReduceurl(objectkey);
        info.setSize((double) totalSize / 1024 / 1024 + "");
        message.obj = info;
        task.activity.mHandler.sendMessage(message);
    }
}
