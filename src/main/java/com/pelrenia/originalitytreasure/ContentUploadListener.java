/*
 * Relays a finished OSS upload to the task's activity. It records the object key and size on the
 * creation info, then posts that info as message 2 to the activity's mHandler, which
 * NoCertListAct's handler treats as upload success.
 */
package com.pelrenia.originalitytreasure;

import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class ContentUploadListener implements OSSUtil.Listener {
    final ContentUploadTask task;
    private final OriginalityInfo info;

    ContentUploadListener(ContentUploadTask task, OriginalityInfo info) {
        this.task = task;
        this.info = info;
    }

    @Override
    public void onSuccess(int totalSize, String objectkey) {
        android.os.Message msg = new android.os.Message();
        msg.what = 2;
        info.ossObjectkey = objectkey;
        // Bytes become megabytes as a decimal string, e.g. 1572864 gives "1.5". The double
        // divisors keep the int from being truncated.
        info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
        msg.obj = info;
        task.activity.mHandler.sendMessage(msg);
    }
}
