/*
 * Builds parameters pairing a business id (key "bussinessId") with an uploaded power-of-attorney
 * URL under "liceUrl".
 */
package com.pelrenia.originalitytreasure.api.request;

import com.ixdavan.lib.http.RequestParams;

/**
 * 上传代理委托书
 */
public class UploadProxyRequest extends RequestParams{

	public UploadProxyRequest(String id, String liceurl) {
		put("bussinessId", id);
		put("liceUrl", liceurl);
	}

}
