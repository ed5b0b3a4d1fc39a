/*
 * Holds the server's reply to a space purchase as parsed by Gson: status code, message, trade_flag
 * and order number.
 */
package com.pelrenia.originalitytreasure.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BuySpaceResponse implements Serializable {
	
	@Expose
	@SerializedName("msg")
	private String msg;
	/**
	 * 状态 1：成功 其他： 失败
	 */
	@Expose
	@SerializedName("status")
	private int status;
	
	@Expose
	@SerializedName("trade_flag")
	private String trade_flag;
	/**
	 * 订单号
	 */
	@Expose
	@SerializedName("orderno")
	private String orderno;
	
	/**
	 * True only for status 1; any other code, including 0 when the JSON has no status field and
	 * the int keeps its default, counts as failure.
	 */
	public boolean isSuccess(){
		return 1 == status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTrade_flag() {
		return trade_flag;
	}

	public void setTrade_flag(String trade_flag) {
		this.trade_flag = trade_flag;
	}

	public String getOrderno() {
		return orderno;
	}

	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
