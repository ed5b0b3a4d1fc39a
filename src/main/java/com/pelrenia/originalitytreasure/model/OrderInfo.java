/*
 * Serializable fee summary for an order: official, service and tax fees, each paired with a status
 * string, plus a final payable fee, its status and a waiting-for-payment flag. Everything is a
 * String, so amounts must be parsed and the flag compared as text. Nothing is computed, and
 * finalPayFee is not derived from the three fees. Because it is Serializable, an instance can
 * travel in an Intent extra or Bundle.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	/**
	 *  官费
	 */
	private String officialFee;
	/**
	 *  服务费
	 */
	private String serviceFee;
	/**
	 *  税费
	 */
	private String taxFee;
	/**
	 *  官费状况
	 */
	private String officialFeeStatus;
	/**
	 *  服务费状况
	 */
	private String serviceFeeStatus;
	/**
	 *  税费状况
	 */
	private String taxFeeStatus;

	/**
	 * 最终支付费
	 */
	private String finalPayFee;
	/**
	 * 最终支付费状况
	 */
	private String finalPayFeeStatus;
	/**
	 * 是不是等待支付
	 */
	private String finalIsWaitPay;

	/**
	 * Getters return each field as stored, which may be null if it was never set.
	 */
	public String getOfficialFee() {
		return officialFee;
	}

	public String getServiceFee() {
		return serviceFee;
	}

	public String getTaxFee() {
		return taxFee;
	}

	public String getOfficialFeeStatus() {
		return officialFeeStatus;
	}

	public String getServiceFeeStatus() {
		return serviceFeeStatus;
	}

	public String getTaxFeeStatus() {
		return taxFeeStatus;
	}

	public String getFinalPayFee() {
		return finalPayFee;
	}

	public String getFinalPayFeeStatus() {
		return finalPayFeeStatus;
	}


	public String getFinalIsWaitPay() {
		return finalIsWaitPay;
	}

	public void setOfficialFee(String officialFee) {
		this.officialFee = officialFee;
	}

	public void setServiceFee(String serviceFee) {
		this.serviceFee = serviceFee;
	}

	public void setTaxFee(String taxFee) {
		this.taxFee = taxFee;
	}

	public void setOfficialFeeStatus(String officialFeeStatus) {
		this.officialFeeStatus = officialFeeStatus;
	}

	public void setServiceFeeStatus(String serviceFeeStatus) {
		this.serviceFeeStatus = serviceFeeStatus;
	}

	public void setTaxFeeStatus(String taxFeeStatus) {
		this.taxFeeStatus = taxFeeStatus;
	}

	public void setFinalPayFee(String finalPayFee) {
		this.finalPayFee = finalPayFee;
	}

	public void setFinalPayFeeStatus(String finalPayFeeStatus) {
		this.finalPayFeeStatus = finalPayFeeStatus;
	}


	/**
	 * Stores any text without checking it, so callers decide which strings mean waiting.
	 */
	public void setFinalIsWaitPay(String finalIsWaitPay) {
		this.finalIsWaitPay = finalIsWaitPay;
	}
}
