package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field carries both Expose and SerializedName, so the mapping is the same whether or not
 * the Gson instance filters on Expose. Renaming a Java field does not change its JSON key, but
 * editing a SerializedName value does.
 */
public class CopyrightOrder {

	/**
	 *  申请税费
	 */
	@Expose
	@SerializedName("moneytax")
	private String moneytax;
	/**
	 *  申请服务费
	 *
	 */
	@Expose
	@SerializedName("moneyserve")
	private String moneyserve;
	/**
	 *  申请官费
	 *
	 */
	@Expose
	@SerializedName("moneyofficial")
	private String moneyofficial;
	/**
	 *  总费用
	 */
	@Expose
	@SerializedName("totalMoney")
	private String totalMoney;
	/**
	 *  音频地址
	 */
	@Expose
	@SerializedName("soundrecordurl")
	private String soundrecordurl;

	/**
	 * Callers compare this as the text "0" or "1" from its trailing note. Because it is a String,
	 * a missing key leaves it null rather than a default number.
	 */
	@Expose
	@SerializedName("applytype")
	private String applytype;//0是版权，1是专利

	@Expose
	@SerializedName("id")
	private String id;
	/*版权标题*/
	@Expose
	@SerializedName("copyrightName")
	private String copyrightName;

	@Expose
	@SerializedName("creationid")
	private String creationid;
	/*原创信息*/
	@Expose
	@SerializedName("copyrightstate")
	private String copyrightstate;//0是待提交，1是待确定，2是待缴费，4是待定稿，5是待领证

	/**
	 * Raw text from the JSON; nothing here parses or formats it.
	 */
	@Expose
	@SerializedName("ctime")
	private String ctime;

	@Expose
	@SerializedName("typestatus")
	private String typestatus;

	@Expose
	@SerializedName("copyrighttrade")
	private String copyrighttrade;//所属行业

	@Expose
	@SerializedName("paytype")
	private String paytype;//缴费方式
	@Expose
	@SerializedName("location")
	private String location;//原创版权文件
	/**
	 * The size arrives as a string, so sorting or summing sizes needs parsing first.
	 */
	@Expose
	@SerializedName("size")
	private String size;//文件大小
	@Expose
	@SerializedName("remark")
	private String remark;//文件说明

	/* 代办服务*/
	@Expose
	@SerializedName("copyrightserve")
	private String copyrightserve;
	/*联系方式*/
	@Expose
	@SerializedName("copyrightcontactionId")
	private String copyrightcontactionId;
	@Expose
	@SerializedName("copyrightcontactionName")
	private String copyrightcontactionName;

	/* 领证方式*/
	@Expose
	@SerializedName("copyrightreceiverName")
	private String copyrightreceiverName;//收件人姓名
	@Expose
	@SerializedName("copyrightreceiverId")
	private String copyrightreceiverId;
	@Expose
	@SerializedName("copyrightreceiverAddress")
	private String copyrightreceiverAddress;

	@Expose
	@SerializedName("copyrightreceiverTel")
	private String copyrightreceiverTel;
	@Expose
	@SerializedName("copyrightreceiverPostcode")
	private String copyrightreceiverPostcode;

	@Expose
	@SerializedName("cardnum")
	private String cardnum;

	//专利接口返回参数
	@Expose
	@SerializedName("md5")
	private String md5;
	/**
	 * Like the other patent-response fields down to inventionName, this is a String whatever its
	 * content, so any numeric value must be parsed by the caller.
	 */
	@Expose
	@SerializedName("seconds")
	private String seconds;
	@Expose
	@SerializedName("thumbnail")
	private String thumbnail;
	@Expose
	@SerializedName("type")
	private String type;
	@Expose
	@SerializedName("cryptstate")
	private String cryptstate;
	@Expose
	@SerializedName("creatOne")
	private String creatOne;
	@Expose
	@SerializedName("inventionName")
	private String inventionName;


	/**
	 * The accessors below are plain field reads and writes with no validation. Gson sets fields by
	 * reflection, so these methods are not run during parsing, and logic added to them would not
	 * apply to parsed objects.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCopyrightName() {
		return copyrightName;
	}

	public void setCopyrightName(String copyrightName) {
		this.copyrightName = copyrightName;
	}

	public String getCreationid() {
		return creationid;
	}

	public void setCreationid(String creationid) {
		this.creationid = creationid;
	}

	public String getCopyrightstate() {
		return copyrightstate;
	}

	/**
	 * Accepts any text. The codes in the field note are not enforced, so an unlisted value such as
	 * "3" is stored unchanged.
	 */
	public void setCopyrightstate(String copyrightstate) {
		this.copyrightstate = copyrightstate;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getTypestatus() {
		return typestatus;
	}

	public void setTypestatus(String typestatus) {
		this.typestatus = typestatus;
	}

	public String getCopyrighttrade() {
		return copyrighttrade;
	}

	public void setCopyrighttrade(String copyrighttrade) {
		this.copyrighttrade = copyrighttrade;
	}

	public String getMoneyofficial() {
		return moneyofficial;
	}

	public void setMoneyofficial(String moneyofficial) {
		this.moneyofficial = moneyofficial;
	}

	public String getMoneyserve() {
		return moneyserve;
	}

	public void setMoneyserve(String moneyserve) {
		this.moneyserve = moneyserve;
	}

	public String getMoneytax() {
		return moneytax;
	}

	public void setMoneytax(String moneytax) {
		this.moneytax = moneytax;
	}

	/**
	 * Returns the stored total as given. It is never derived from moneyofficial, moneyserve and
	 * moneytax, so the four can disagree if they are set separately.
	 */
	public String getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(String totalMoney) {
		this.totalMoney = totalMoney;
	}

	public String getSoundrecordurl() {
		return soundrecordurl;
	}

	public void setSoundrecordurl(String soundrecordurl) {
		this.soundrecordurl = soundrecordurl;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCopyrightserve() {
		return copyrightserve;
	}

	public void setCopyrightserve(String copyrightserve) {
		this.copyrightserve = copyrightserve;
	}

	public String getCopyrightcontactionId() {
		return copyrightcontactionId;
	}

	public void setCopyrightcontactionId(String copyrightcontactionId) {
		this.copyrightcontactionId = copyrightcontactionId;
	}

	public String getCopyrightcontactionName() {
		return copyrightcontactionName;
	}

	public void setCopyrightcontactionName(String copyrightcontactionName) {
		this.copyrightcontactionName = copyrightcontactionName;
	}

	public String getCopyrightreceiverName() {
		return copyrightreceiverName;
	}

	public void setCopyrightreceiverName(String copyrightreceiverName) {
		this.copyrightreceiverName = copyrightreceiverName;
	}

	public String getCopyrightreceiverId() {
		return copyrightreceiverId;
	}

	public void setCopyrightreceiverId(String copyrightreceiverId) {
		this.copyrightreceiverId = copyrightreceiverId;
	}

	public String getCopyrightreceiverAddress() {
		return copyrightreceiverAddress;
	}

	public void setCopyrightreceiverAddress(String copyrightreceiverAddress) {
		this.copyrightreceiverAddress = copyrightreceiverAddress;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getApplytype() {
		return applytype;
	}

	public void setApplytype(String applytype) {
		this.applytype = applytype;
	}

	public String getCopyrightreceiverTel() {
		return copyrightreceiverTel;
	}

	public void setCopyrightreceiverTel(String copyrightreceiverTel) {
		this.copyrightreceiverTel = copyrightreceiverTel;
	}

	public String getCopyrightreceiverPostcode() {
		return copyrightreceiverPostcode;
	}

	public void setCopyrightreceiverPostcode(String copyrightreceiverPostcode) {
		this.copyrightreceiverPostcode = copyrightreceiverPostcode;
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

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCryptstate() {
		return cryptstate;
	}

	public void setCryptstate(String cryptstate) {
		this.cryptstate = cryptstate;
	}

	public String getCreatOne() {
		return creatOne;
	}

	public void setCreatOne(String creatOne) {
		this.creatOne = creatOne;
	}

	public String getInventionName() {
		return inventionName;
	}

	public void setInventionName(String inventionName) {
		this.inventionName = inventionName;
	}
}
