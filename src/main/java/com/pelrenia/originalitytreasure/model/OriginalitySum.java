/*
 * Holds three count values, total, isCerts and noCerts, as Strings that Gson maps from JSON keys
 * of the same names. Nothing here checks that the two parts add up to total.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 原创版权统计实体
 * 
 */
public class OriginalitySum implements Serializable{
	/**
	 * Fixing the version at 1 keeps serialized instances readable after compatible changes to the
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("total")
	private String total;

	@Expose
	@SerializedName("isCerts")
	private String isCerts;

	@Expose
	@SerializedName("noCerts")
	private String noCerts;

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getIsCerts() {
		return isCerts;
	}

	public void setIsCerts(String isCerts) {
		this.isCerts = isCerts;
	}

	public String getNoCerts() {
		return noCerts;
	}

	public void setNoCerts(String noCerts) {
		this.noCerts = noCerts;
	}
}
