/*
 * Handles a successful retried OSS upload: stores the returned object key and the size in
 * megabytes on the shared OriginalityInfo, then posts it as message 2 so the fragment's handler
 * calls addCreation. For example, totalSize 3145728 gives size "3.0".
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.os.Message;

import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class RetryUploadListener implements OSSUtil.Listener {

    final ErrorActionListener actionListener;
    private final OriginalityInfo info;

    RetryUploadListener(ErrorActionListener actionListener, OriginalityInfo info) {
        this.actionListener = actionListener;
        this.info = info;
    }

    @Override
    public void onSuccess(int totalSize, String objectkey) {
        Message msg = new Message();
        msg.what = 2;
        info.ossObjectkey = objectkey;
        info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
        msg.obj = info;
        actionListener.task.frag.mHandler.sendMessage(msg);
    }
}
