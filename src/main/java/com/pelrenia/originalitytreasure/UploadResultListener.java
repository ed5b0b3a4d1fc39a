/*
 * Upload listener used with FileMd5Task. On success it stores the OSS object key in reduceurl and
 * the size in megabytes, for example "1.5" for 1572864 bytes. It then posts the details as message
 * 2 so the activity saves them on the server.
 */
package com.pelrenia.originalitytreasure;

import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class UploadResultListener implements OSSUtil.Listener {
    final FileMd5Task task;
    private final PatentDetails info;

    UploadResultListener(FileMd5Task task, PatentDetails info) {
        this.task = task;
        this.info = info;
    }

    @Override
    public void onSuccess(int totalSize, String objectkey) {
        android.os.Message message = new android.os.Message();
        message.what = 2;
        info.setReduceurl(objectkey);
        info.setSize(String.valueOf((double) totalSize / 1024 / 1024));
        message.obj = info;
        task.activity.mHandler.sendMessage(message);
    }
}
