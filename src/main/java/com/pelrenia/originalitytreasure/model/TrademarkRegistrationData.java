/*
 * Collects the values of one trademark registration entry, such as applyuser, tel, email, address,
 * location, thumbnail and md5, into fields that Gson reads from and writes to JSON under the keys
 * in @SerializedName. Every field is a String except type, which is an int. Each setter stores its
 * argument as given and each getter returns it; the class derives nothing and checks nothing.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 
 * 商标注册list data
 */
public class TrademarkRegistrationData implements Serializable{

	@Expose
	@SerializedName("applyuser")
	private String applyuser;

	@Expose
	@SerializedName("ideaname")
	private String ideaname;
	/**
	 * The JSON key "idPicture" is camel-cased, while RealInfoSearch uses "idpicture". Keys are
	 * case-sensitive, so one payload does not fill both classes.
	 */
	@Expose
	@SerializedName("idPicture")
	private String idPicture;
	@Expose
	@SerializedName("soundRecordUrl")
	private String soundRecordUrl;
	/**
	 * Held as one String exactly as received; any splitting into separate ids is up to the caller.
	 */
	@Expose
	@SerializedName("ids")
	private String ids;
	@Expose
	@SerializedName("use")
	private String use;
	@Expose
	@SerializedName("tel")
	private String tel;
	@Expose
	@SerializedName("email")
	private String email;
	@Expose
	@SerializedName("country")
	private String country;
	@Expose
	@SerializedName("address")
	private String address;
	/**
	 * mTmpLicenseurl and licenseurl are separate keys; no member copies one into the other.
	 */
	@Expose
	@SerializedName("mTmpLicenseurl")
	private String mTmpLicenseurl;
	@Expose
	@SerializedName("creationContent")
	private String creationContent;
	/**
	 * As a primitive int, this field stays 0 when the key is absent or when Gson reads a JSON
	 * null. A stored 0 therefore cannot be told apart from a missing value, and a JSON value that
	 * is not an integer makes parsing fail.
	 */
	@Expose
	@SerializedName("type")
	private int type;
	@Expose
	@SerializedName("location")
	private String location;
	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;

	@Expose
	@SerializedName("md5")
	private String md5;
	@Expose
	@SerializedName("seconds")
	private String seconds;

	@Expose
	@SerializedName("licenseurl")
	private String licenseurl;

	/**
	 * Stored as a String, so a postcode with leading zeros, such as "01234", keeps them.
	 */
	@Expose
	@SerializedName("zipCode")
	private String zipCode;
	public String getApplyuser() {
		return applyuser;
	}

	public void setApplyuser(String applyuser) {
		this.applyuser = applyuser;
	}

	public String getIdeaname() {
		return ideaname;
	}

	public void setIdeaname(String ideaname) {
		this.ideaname = ideaname;
	}

	public String getIdPicture() {
		return idPicture;
	}

	public void setIdPicture(String idPicture) {
		this.idPicture = idPicture;
	}

	public String getSoundRecordUrl() {
		return soundRecordUrl;
	}

	public void setSoundRecordUrl(String soundRecordUrl) {
		this.soundRecordUrl = soundRecordUrl;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getUse() {
		return use;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreationContent() {
		return creationContent;
	}

	public void setCreationContent(String creationContent) {
		this.creationContent = creationContent;
	}

	/**
	 * Returns 0 for any entry whose JSON had no type key.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getLicenseurl() {
		return licenseurl;
	}

	public void setLicenseurl(String licenseurl) {
		this.licenseurl = licenseurl;
	}

	/**
	 * The lowercase m after get follows the field name. Gson ignores these accessors and always
	 * uses the key "mTmpLicenseurl", whatever they are called.
	 */
	public String getmTmpLicenseurl() {
		return mTmpLicenseurl;
	}

	public void setmTmpLicenseurl(String mTmpLicenseurl) {
		this.mTmpLicenseurl = mTmpLicenseurl;
	}
}
