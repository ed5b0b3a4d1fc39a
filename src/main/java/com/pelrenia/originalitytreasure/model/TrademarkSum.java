/*
 * Gson model holding five string values read from or written to JSON under the keys payed, nonpay,
 * total, pass and apply, with a getter and setter for each. Implementing Serializable lets an
 * instance go through Java serialization.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TrademarkSum implements Serializable{

	@SerializedName("payed")
	@Expose
	private String payed;

	@SerializedName("nonpay")
	@Expose
	private String nonpay;

	@SerializedName("total")
	@Expose
	private String total;
	@SerializedName("pass")
	@Expose
	private String pass;

	@SerializedName("apply")
	@Expose
	private String apply;
	
	public String getPayed() {
		return payed;
	}

	public void setPayed(String payed) {
		this.payed = payed;
	}

	public String getNonpay() {
		return nonpay;
	}

	public void setNonpay(String nonpay) {
		this.nonpay = nonpay;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getApply() {
		return apply;
	}

	public void setApply(String apply) {
		this.apply = apply;
	}
}
