/*
 * Gson model of the common reply. Only fields marked Expose take part when Gson is built to
 * require that annotation. Subclasses add payload keys beside these.
 */
package com.pelrenia.originalitytreasure.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer envelope. status 1 means success, any other value failure.
 */
public class BaseResponse<T> implements Serializable {

	/**
	 * 0 when the key is absent, which isSuccess treats as failure.
	 */
	@Expose
	private int status;

	@Expose
	private String msg;

	@Expose
	private T data;

	/** Total count of a paged list. */
	@Expose
	private String total;

	/** Id of a business just created. */
	@Expose
	private String id;

	/**
	 * Accepts either spelling of the key; serializing writes "orderNo".
	 */
	@Expose
	@SerializedName(value = "orderNo", alternate = {"orderno"})
	private String orderNo;

	@Expose
	private String trade_flag;

	/** JSON key "export": the record is already public (exported) and can no longer be changed. */
	@Expose
	private boolean export;

	public boolean isSuccess() {
		return 1 == status;
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public T getData() {
		return data;
	}

	public String getTotal() {
		return total;
	}

	public String getId() {
		return id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTrade_flag() {
		return trade_flag;
	}

	/**
	 * hasExport and isExported read the same field.
	 */
	public boolean hasExport() {
		return export;
	}

	public boolean isExported() {
		return export;
	}
}
