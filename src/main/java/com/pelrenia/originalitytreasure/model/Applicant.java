/*
 * Serializable applicant record mapped to JSON through Gson annotations. Each field has @Expose
 * and a @SerializedName giving its JSON key, and the getters and setters only return and store
 * values.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @category 申请人实体
 */
public class Applicant implements Serializable {

	@Expose
	@SerializedName("id")
	private String id; //申请人ID

	@Expose
	@SerializedName("applicantName")
	private String applicantName; //申请人名字(姓名 企业名称)

	@Expose
	@SerializedName("cardnum")
	private String cardnum; //申请人身份证号

	@Expose
	@SerializedName("type")
	private String type; //申请人类型

	@Expose
	@SerializedName("frontcardurl")
	private String frontcardurl; //身份证正面KEY

	/**
	 * The Java field is reversecardUrl, but its JSON key stays all lowercase as reversecardurl.
	 */
	@Expose
	@SerializedName("reversecardurl")
	private String reversecardUrl; //身份证反面KEY

	@Expose
	@SerializedName("liceurl")
	private String liceurl; //营业执照

	/**
	 * Creation time is kept as text; no date parsing happens here.
	 */
	@Expose
	@SerializedName("ctime")
	private String ctime; //注册的时间

	@Expose
	@SerializedName("userid")
	private String userid;


	/**
	 * 获取id
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * 获取applicantName
	 */
	public String getApplicantName() {
		return applicantName;
	}

	/**
	 * 设置applicantName
	 */
	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	/**
	 * 获取cardnum
	 */
	public String getCardnum() {
		return cardnum;
	}

	/**
	 * 设置cardnum
	 */
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	/**
	 * 获取type
	 */
	public String getType() {
		return type;
	}

	/**
	 * 设置type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 获取frontcardurl
	 */
	public String getFrontcardurl() {
		return frontcardurl;
	}

	/**
	 * 设置frontcardurl
	 */
	public void setFrontcardurl(String frontcardurl) {
		this.frontcardurl = frontcardurl;
	}

	/**
	 * 获取reversecardUrl
	 */
	public String getReversecardUrl() {
		return reversecardUrl;
	}

	/**
	 * 设置reversecardUrl
	 */
	public void setReversecardUrl(String reverseCardUrl) {
		this.reversecardUrl = reverseCardUrl;
	}

	/**
	 * 获取liceurl
	 */
	public String getLiceurl() {
		return liceurl;
	}

	/**
	 * 设置liceurl
	 */
	public void setLiceurl(String liceurl) {
		this.liceurl = liceurl;
	}

	/**
	 * 获取ctime
	 */
	public String getCtime() {
		return ctime;
	}

	/**
	 * 设置ctime
	 */
	private void setCtime(String ctime) {
		this.ctime = ctime;
	}

	/**
	 * 获取userid
	 */
	private String getUserid() {
		return userid;
	}

	/**
	 * 设置userid
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
