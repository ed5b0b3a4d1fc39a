/*
 * Builds parameters pairing a business id (key "bussinessId") with the URL of an uploaded payment
 * voucher.
 */
package com.pelrenia.originalitytreasure.api.request;

import com.ixdavan.lib.http.RequestParams;

/**
 * 上传缴费凭证
 */
public class UploadCostCheckedRequest extends RequestParams {

	public UploadCostCheckedRequest(String id, String reduceUrl) {
		put("bussinessId", id);
		put("reduceUrl", reduceUrl);
	}
	

}
