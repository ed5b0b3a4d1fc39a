/*
 * Keeps BaseResponse's status and message, and reads its payload from the JSON key "date" instead
 * of "data".
 */
package com.pelrenia.originalitytreasure.api.response;

import com.google.gson.annotations.Expose;

/**
 * An envelope whose payload comes under the key "date" (the older endpoints' OSS config).
 */
public class BaseDateResponse<T> extends BaseResponse<Object> {

	@Expose
	private T date;

	public T getDate() {
		return date;
	}
}
