/*
 * Holds nine String values about a user, such as realname, sex, passportid and licenseid, which
 * Gson maps by the keys in @SerializedName. Nothing here validates, formats or masks a value: each
 * setter stores its argument, null included, and each getter returns it unchanged.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息查询实体
 * 
 */
public class RealInfoSearch implements Serializable{

	/**
	 * idpicture and licenseurl are stored as received text; this class loads nothing they refer
	 * to. The key "idpicture" differs in case from "idPicture" in TrademarkRegistrationData, and
	 * JSON keys are case-sensitive.
	 */
	@Expose
	@SerializedName("idpicture")
	private String idpicture;

	@Expose
	@SerializedName("licenseid")
	private String licenseid;

	@Expose
	@SerializedName("sex")
	private String sex;

	/**
	 * registtype, usertype and passporttype are free text. No set of allowed values is enforced
	 * here, so callers that branch on them must handle unknown text and null.
	 */
	@Expose
	@SerializedName("registtype")
	private String registtype;

	@Expose
	@SerializedName("licenseurl")
	private String licenseurl;

	@Expose
	@SerializedName("passportid")
	private String passportid;

	@Expose
	@SerializedName("usertype")
	private String usertype;

	@Expose
	@SerializedName("realname")
	private String realname;

	@Expose
	@SerializedName("passporttype")
	private String passporttype;

	/**
	 * The accessors are listed in a different order from the fields, but each pair reads and
	 * writes only its own field. Gson bypasses them and sets the fields directly.
	 */
	public String getRegisttype() {
		return registtype;
	}

	public void setRegisttype(String registtype) {
		this.registtype = registtype;
	}

	public String getIdpicture() {
		return idpicture;
	}

	public void setIdpicture(String idpicture) {
		this.idpicture = idpicture;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getLicenseurl() {
		return licenseurl;
	}

	public void setLicenseurl(String licenseurl) {
		this.licenseurl = licenseurl;
	}

	public String getPassportid() {
		return passportid;
	}

	public void setPassportid(String passportid) {
		this.passportid = passportid;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getLicenseid() {
		return licenseid;
	}

	public void setLicenseid(String licenseid) {
		this.licenseid = licenseid;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPassporttype() {
		return passporttype;
	}

	public void setPassporttype(String passporttype) {
		this.passporttype = passporttype;
	}
}
