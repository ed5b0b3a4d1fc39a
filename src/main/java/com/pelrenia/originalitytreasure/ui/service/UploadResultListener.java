/*
 * Called when an upload finishes with OSS credentials already cached. It stores the object key and
 * the size in megabytes on the details (1048576 bytes gives "1.0"), then posts message 2 so
 * ProxyActivity submits them.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.os.Message;

import com.pelrenia.originalitytreasure.model.TrademarkDetails;
import com.pelrenia.originalitytreasure.oss.OSSUtil;

//upload listener
class UploadResultListener implements OSSUtil.Listener {

	final ProxyActivity outer;
	private final TrademarkDetails details;

	UploadResultListener(ProxyActivity o, TrademarkDetails details) {
		this.outer = o;
		this.details = details;
	}

	@Override
	public void onSuccess(int totalSize, String objectkey) {
		Message msg = new Message();
		msg.what = 2;
		details.setLiceurl(objectkey);
		details.setSize(String.valueOf((totalSize) / (1024.0) / (1024.0)));
		msg.obj = details;
		outer.mHandler.sendMessage(msg);
		
	}
}
