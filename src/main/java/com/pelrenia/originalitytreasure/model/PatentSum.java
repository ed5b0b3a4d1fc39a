/*
 * Holds five patent count values, apply, total, pass, payed and nonpay, as Strings mapped by Gson
 * from keys of the same names. The class keeps no relation between them, so callers must parse
 * each value and handle null.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 专利统计实体
 * 
 */
public class PatentSum implements Serializable{
	/**
	 * With no serialVersionUID declared, adding or removing a field changes the computed stream
	 * version, and earlier serialized copies then fail to load with InvalidClassException.
	 */
	@Expose
	@SerializedName("apply")
	private String apply;

	@Expose
	@SerializedName("total")
	private String total;

	@Expose
	@SerializedName("pass")
	private String pass;


	@Expose
	@SerializedName("payed")
	private String payed;

	@Expose
	@SerializedName("nonpay")
	private String nonpay;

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
