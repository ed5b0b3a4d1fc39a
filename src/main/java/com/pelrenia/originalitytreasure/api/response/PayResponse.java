/*
 * A reply whose only extra field is "payinfo", read as a string.
 */
package com.pelrenia.originalitytreasure.api.response;

import com.google.gson.annotations.Expose;

/**
 * The signed order string to hand to the payment SDK.
 */
public class PayResponse extends BaseResponse<Object> {

	@Expose
	private String payinfo;

	public String getPayinfo() {
		return payinfo;
	}
}
