/*
 * Gives the upload result to ProxyAct: it stores the object key and the size in MB on the record
 * and posts it to the activity's handler as message 2, which submits it.
 */
package com.pelrenia.originalitytreasure;

import android.os.Message;

import com.pelrenia.originalitytreasure.model.PatentDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

class ProxyOssUploadListener implements OSSUtil.Listener {
    final ProxyAct owner;
    private final PatentDetails info;

    ProxyOssUploadListener(ProxyAct owner, PatentDetails info) {
        this.owner=owner;
        this.info = info;
    }

    public void onSuccess(int totalSize, String objectkey) {
        Message msg = new Message();
        msg.what = 2;
        this.info.setLiceurl(objectkey);
        // Size in MB as text: 2097152 bytes gives "2.0", replacing the byte count set before the
        // upload.
        this.info.setSize(String.valueOf((double)totalSize / 1024.0D / 1024.0D));
        msg.obj = this.info;
        owner.mHandler.sendMessage(msg);
    }
}
