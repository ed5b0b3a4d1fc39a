package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class does not implement Serializable, unlike the other model classes in this package, so
 * passing an instance to ObjectOutputStream.writeObject throws NotSerializableException. Its
 * fields only cross boundaries as JSON.
 */
public class Copyright {

    @Expose
    @SerializedName("applytype")
    private String applytype;
    /**
     * Because this is held as a String, leading zeros and long digit runs are kept exactly as
     * received, where a numeric type would drop or overflow them.
     */
    @Expose
    @SerializedName("cardnum")
    private String cardnum;
    @Expose
    @SerializedName("copyrightName")
    private String copyrightName;
    /**
     * The contact fields and the receiver fields are independent keys; no member copies contact
     * details into receiver details or the other way round.
     */
    @Expose
    @SerializedName("copyrightcontactionId")
    private String copyrightcontactionId;
    @Expose
    @SerializedName("copyrightcontactionName")
    private String copyrightcontactionName;
    @Expose
    @SerializedName("copyrightreceiverAddress")
    private String copyrightreceiverAddress;
    @Expose
    @SerializedName("copyrightreceiverId")
    private String copyrightreceiverId;
    @Expose
    @SerializedName("copyrightreceiverName")
    private String copyrightreceiverName;
    @Expose
    @SerializedName("copyrightreceiverPostcode")
    private String copyrightreceiverPostcode;
    @Expose
    @SerializedName("copyrightreceiverTel")
    private String copyrightreceiverTel;
    @Expose
    @SerializedName("copyrightserve")
    private String copyrightserve;
    @Expose
    @SerializedName("copyrightstate")
    private String copyrightstate;
    @Expose
    @SerializedName("copyrighttrade")
    private String copyrighttrade;
    @Expose
    @SerializedName("creatOne")
    private String creatOne;
    @Expose
    @SerializedName("creationid")
    private String creationid;
    @Expose
    @SerializedName("ctime")
    private String ctime;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("md5")
    private String md5;
    /**
     * moneyofficial, moneyserve, moneytax and totalMoney are four separate Strings. Nothing here
     * adds the first three or checks totalMoney against them, so a caller needing a sum must parse
     * each one and handle null or non-numeric text.
     */
    @Expose
    @SerializedName("moneyofficial")
    private String moneyofficial;
    @Expose
    @SerializedName("moneyserve")
    private String moneyserve;
    @Expose
    @SerializedName("moneytax")
    private String moneytax;
    @Expose
    @SerializedName("paytype")
    private String paytype;
    @Expose
    @SerializedName("remark")
    private String remark;
    @Expose
    @SerializedName("size")
    private String size;
    /**
     * soundrecordurl, thumbnail and location are stored as received text; this class loads nothing
     * they refer to.
     */
    @Expose
    @SerializedName("soundrecordurl")
    private String soundrecordurl;
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("totalMoney")
    private String totalMoney;
    /**
     * Unlike the int type field in TrademarkRegistrationData, this type is a String. A JSON number
     * such as 2 arrives as "2", and comparisons need equals rather than ==.
     */
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("typestatus")
    private String typestatus;
    @Expose
    @SerializedName("inventionName")
    private String inventionName;
    /**
     * Uses the same JSON key as cryptstate in CertificationtInfo, so both classes pick up the
     * value from their payloads the same way.
     */
    @Expose
    @SerializedName("cryptstate")
    private String cryptstate;
    /**
     * The duration is kept as text; a caller doing arithmetic with it must parse it and handle
     * null.
     */
    @Expose
    @SerializedName("seconds")
    private String seconds;

    /**
     * Gson fills the fields directly by reflection and skips these accessors, so checks added to a
     * setter would not run when parsing JSON.
     */
    public String getCryptstate() {
        return cryptstate;
    }

    public void setCryptstate(String cryptstate) {
        this.cryptstate = cryptstate;
    }

    public String getInventionName() {
        return inventionName;
    }

    public void setInventionName(String inventionName) {
        this.inventionName = inventionName;
    }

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

    public String getCreatOne() {
        return creatOne;
    }

    public void setCreatOne(String creatOne) {
        this.creatOne = creatOne;
    }
}
