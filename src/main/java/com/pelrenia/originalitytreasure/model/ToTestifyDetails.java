/*
 * Holds one record as Gson reads it from JSON: every field has @Expose and a @SerializedName key
 * spelled like the field, and the class is Serializable, so an instance can go through Java
 * serialization, for example as an Intent extra. All values except the nested creationDetail are
 * kept as Strings, including amounts, sizes and times, so any parsing or formatting is left to the
 * code that reads them. The accessors only read and write fields, with no checks, trimming or
 * defaults, so a key missing from the JSON leaves its field null.
 */
package com.pelrenia.originalitytreasure.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ToTestifyDetails implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("creid")
    private String creid;
    @Expose
    @SerializedName("cname")
    private String cname;
    /**
     * Held as the raw String from the JSON, like secretstate, cryptstate and expressstatus;
     * compare these with equals rather than ==, since Gson builds new String objects that are not
     * the same instances as literals in code.
     */
    @Expose
    @SerializedName("state")
    private String state;
    @Expose
    @SerializedName("ctype")
    private String ctype;
    /**
     * The only non-String field: Gson builds an OriginalityDetails from the nested JSON object
     * under creationDetail and leaves this null when the key is absent or null. Java serialization
     * of an instance with this set also needs OriginalityDetails to be serializable, or it throws
     * NotSerializableException.
     */
    @Expose
    @SerializedName("creationDetail")
    private OriginalityDetails creationDetail;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("linkman")
    private String linkman;
    @Expose
    @SerializedName("tel")
    private String tel;
    @Expose
    @SerializedName("postcode")
    private String postcode;
    @Expose
    @SerializedName("location")
    private String location;
    /**
     * Gson key matching is case-sensitive, and the keys here mix camelCase (locationOri,
     * creationDetail, inventionName) with all-lowercase (foldername, invoicename), so each
     * annotation must keep the exact case the JSON uses.
     */
    @Expose
    @SerializedName("locationOri")
    private String locationOri;
    @Expose
    @SerializedName("remark")
    private String remark;
    /**
     * Kept as text, so no rounding happens here; arithmetic needs an explicit parse, which throws
     * on null or non-numeric text.
     */
    @Expose
    @SerializedName("money")
    private String money;
    @Expose
    @SerializedName("throughtime")
    private String throughtime;
    @Expose
    @SerializedName("foldername")
    private String foldername;
    @Expose
    @SerializedName("invoicename")
    private String invoicename;
    @Expose
    @SerializedName("invoiceid")
    private String invoiceid;
    /**
     * Stored exactly as received; nothing in this class computes or verifies a hash.
     */
    @Expose
    @SerializedName("md5")
    private String md5;
    @Expose
    @SerializedName("secretstate")
    private String secretstate;
    @Expose
    @SerializedName("cremark")
    private String cremark;
    @Expose
    @SerializedName("size")
    private String size;
    /**
     * The one key with an underscore, copied into the field and into the accessor names
     * getTrade_flag and setTrade_flag.
     */
    @Expose
    @SerializedName("trade_flag")
    private String trade_flag;
    @Expose
    @SerializedName("applicantname")
    private String applicantname;
    @Expose
    @SerializedName("receivername")
    private String receivername;
    @Expose
    @SerializedName("use")
    private String use;
    /**
     * certime, availabletime, ptime and throughtime are all Strings in whatever format the JSON
     * carries; nothing here converts them to dates, so ordering or comparing them needs parsing by
     * the caller.
     */
    @Expose
    @SerializedName("certime")
    private String certime;
    @Expose
    @SerializedName("availabletime")
    private String availabletime;
    @Expose
    @SerializedName("ptime")
    private String ptime;
    @Expose
    @SerializedName("cetype")
    private String cetype;
    @Expose
    @SerializedName("realname")
    private String realname;
    @Expose
    @SerializedName("userid")
    private String userid;
    @Expose
    @SerializedName("cryptstate")
    private String cryptstate;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("expressstatus")
    private String expressstatus;
    @Expose
    @SerializedName("expressno")
    private String expressno;
    @Expose
    @SerializedName("inventionName")
    private String inventionName;
    @Expose
    @SerializedName("transno")
    private String transno;
    @Expose
    @SerializedName("orderno")
    private String orderno;

    /**
     * The accessors from here on return or store the field as given, with no copying or
     * validation, and they do not follow the field order above.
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAvailabletime() {
        return availabletime;
    }

    public void setAvailabletime(String availabletime) {
        this.availabletime = availabletime;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getExpressno() {
        return expressno;
    }

    public void setExpressno(String expressno) {
        this.expressno = expressno;
    }

    public String getExpressstatus() {
        return expressstatus;
    }

    public void setExpressstatus(String expressstatus) {
        this.expressstatus = expressstatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreid() {
        return creid;
    }

    public void setCreid(String creid) {
        this.creid = creid;
    }

    public String getCertime() {
        return certime;
    }

    public void setCertime(String certime) {
        this.certime = certime;
    }

    public String getCetype() {
        return cetype;
    }

    public void setCetype(String cetype) {
        this.cetype = cetype;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getInvoicename() {
        return invoicename;
    }

    public void setInvoicename(String invoicename) {
        this.invoicename = invoicename;
    }

    public String getInvoiceid() {
        return invoiceid;
    }

    public void setInvoiceid(String invoiceid) {
        this.invoiceid = invoiceid;
    }

    public String getTrade_flag() {
        return trade_flag;
    }

    public void setTrade_flag(String trade_flag) {
        this.trade_flag = trade_flag;
    }

    public String getLocationOri() {
        return locationOri;
    }

    public void setLocationOri(String locationOri) {
        this.locationOri = locationOri;
    }

    public String getCremark() {
        return cremark;
    }

    public void setCremark(String cremark) {
        this.cremark = cremark;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setFoldername(String foldername) {
        this.foldername = foldername;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getSecretstate() {
        return secretstate;
    }

    public void setSecretstate(String secretstate) {
        this.secretstate = secretstate;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getApplicantname() {
        return applicantname;
    }

    public void setApplicantname(String applicantname) {
        this.applicantname = applicantname;
    }

    public String getReceivername() {
        return receivername;
    }

    public void setReceivername(String receivername) {
        this.receivername = receivername;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getThroughtime() {
        return throughtime;
    }

    public void setThroughtime(String throughtime) {
        this.throughtime = throughtime;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getUse() {
        return use;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    /**
     * Returns the held object itself, not a copy, so changes made through it show up in this
     * record and in any later serialization of it.
     */
    public OriginalityDetails getCreationDetail() {
        return creationDetail;
    }

    /**
     * Stores the reference given; setting null drops the nested object, and Gson then leaves the
     * creationDetail key out of its output unless serializeNulls is enabled.
     */
    public void setCreationDetail(OriginalityDetails creationDetail) {
        this.creationDetail = creationDetail;
    }

    public String getTransno() {
        return transno;
    }

    public void setTransno(String transno) {
        this.transno = transno;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }
}
