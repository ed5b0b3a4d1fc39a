/*
 * Receives the result of one text upload and turns it into handler messages for task.activity.
 * Message 2 carries a filled OriginalityInfo on success, and messages 1 and 5 report failure.
 * onProgress only records the total size, which onSuccess later converts into the size field. The
 * md5 comes from the owning TextUploadTask.
 */
package com.pelrenia.originalitytreasure.ui.main;

import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.pelrenia.originalitytreasure.util.LogUtils;
import com.pelrenia.originalitytreasure.model.OriginalityInfo;
import com.pelrenia.originalitytreasure.util.Util;

/**
 * Upload callback. Every result is posted to the activity's mHandler instead of touching views
 * here.
 */
class TextUploadCallback extends SaveCallback {
	final TextUploadTask task;
	private final String content;
    private final String name;
    private final String path;
    /**
     * Written by onProgress and read by onSuccess.
     */
    int _totalSize;
    
   TextUploadCallback(TextUploadTask task,String content,String name,String path){
    	this.task = task;
    	this.content = content;
    	this.name = name;
    	this.path = path;
    }

	@Override
	public void onSuccess(String objectkey) {
		LogUtils.d("success::" + objectkey);
		Message msg = new Message();
		msg.what = 2;
		OriginalityInfo info = new OriginalityInfo();
		info.content = content;
		info.ossObjectkey = objectkey;
		// Converts the last reported total in bytes to megabytes: 2048 bytes gives 2048 / 1024 /
		// 1024 = 0.001953125. If no progress arrived, this is "0.0".
		info.size = String.valueOf(_totalSize / 1024.0 / 1024.0);
		info.md5 = task.md5;

		// An empty title falls back to the first 15 characters of the content.
		if (!TextUtils.isEmpty(name)) {
			info.name = name;
		} else if (content.length() > 15) {
			info.name = content.substring(0, 15);
		} else {
			info.name = content;
		}

		// The save time is taken from the local path given at construction, not from the upload
		// result.
		info.updatetime = Util.getFileSaveTime(path);

		msg.obj = info;
		task.activity.mHandler.sendMessage(msg);
	}

	@Override
	public void onProgress(String objectkey, int byteCount, int totalSize) {
		this._totalSize = totalSize;
		LogUtils.d("progress:: byteCount:" + byteCount + " totalSize:"
				+ totalSize);
	}

	@Override
	public void onFailure(String objectkey, OSSException e) {
		// 403: phone time is wrong
		if (e != null && e.getOssRespInfo() != null
				&& e.getOssRespInfo().getStatusCode() == 403) {
			task.activity.mHandler.sendEmptyMessage(1);
		}
		// Sent on every failure, after message 1 when the status is 403.
		task.activity.mHandler.sendEmptyMessage(5);

		// Detailed logging is limited to OSS_EXCEPTION failures; other failure types are reported
		// only through the handler.
		if (e != null && e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
			String info = e.toString();
			Exception e1 = e.getException();
			LogUtils.w("objectKey:" + objectkey);
			LogUtils.w("info:" + info);
			LogUtils.w(e1);
		}
	}
}
