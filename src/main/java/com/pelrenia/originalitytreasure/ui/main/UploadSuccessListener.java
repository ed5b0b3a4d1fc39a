/*
 * Handles a successful upload reached from an UploadTask: stores the object key and size in
 * megabytes (totalSize / 1024.0 / 1024.0) on the info, then posts message 2, which makes
 * MainFrag's handler call addCreation.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.os.Message;

import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class UploadSuccessListener implements OSSUtil.Listener {


    private final OriginalityInfo info;
    final UploadTask task;

    UploadSuccessListener(UploadTask task, OriginalityInfo info) {
        this.task = task;
        this.info = info;
    }

    @Override
    public void onSuccess(int totalSize, String objectkey) {
        Message msg = new Message();
        msg.what = 2;
        info.ossObjectkey = objectkey;
        info.size = String.valueOf(totalSize / 1024.0 / 1024.0);
        msg.obj = info;
        task.frag.mHandler.sendMessage(msg);
    }
}
