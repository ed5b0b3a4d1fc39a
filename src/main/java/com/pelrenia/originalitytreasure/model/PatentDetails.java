/*
 * Holds the details of one patent order as a read model: identifiers, state flags, fee amounts,
 * file keys and locations, plus nested creations, invoice, applicant, receiver and order info.
 * Many fields have only a getter, so in the shown code they can be filled only by reflection, such
 * as field-based deserialization, and otherwise read as null. Amounts and states are plain
 * strings; nothing here parses, sums or compares them.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

public class PatentDetails implements Serializable {

    /**
     * From here to size, most fields have only a getter; setters exist just for liceurl, location,
     * md5, path, reduceurl, size, id and number.
     */
    private String address;
    private String applicantname;
    /**
     * Like the other money fields it is kept as text, so a caller doing arithmetic must parse it
     * and handle null or non-numeric values itself.
     */
    private String confmoney;
    private String creatOne;
    private String cryptstate;
    private String id;
    private String inventionName;
    private String liceurl;
    private String location;
    private String md5;
    private String moneyofficial;
    private String moneyserve;
    private String moneytax;
    private String number;
    private String patentname;
    private String path;
    private String paystates;
    private String reduceurl;
    private String remark;
    private String seconds;
    private String state;
    private String stategenre;
    private String thumbnail;
    private String type;
    /**
     * Has a setter but no getter, so a size stored through setSize cannot be read back through
     * this class's public methods.
     */
    private String size;

    /**
     * From here down, every field except those above has both a getter and a setter.
     */
    private String name;
    private String orderNumber;
    private String ctime;
    private String powerAttorneyFileKey;
    private String description;
    private String soundrecordKey;
    private String serviceTypeName;
    /**
     * A list of creations, where ToTestifyDetailBean holds just one creation; it may be null if
     * never set.
     */
    private List<OriginalityItem> creations;
    private InvoiceBean invoice;
    private ApplicantBean applicant;
    private ReceiverBean receiver;
    private OrderInfo orderInfo;

    public String getName() {
        return name;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getCtime() {
        return ctime;
    }

    public String getPowerAttorneyFileKey() {
        return powerAttorneyFileKey;
    }

    public String getDescription() {
        return description;
    }

    public String getSoundrecordKey() {
        return soundrecordKey;
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * object's contents.
     */
    public List<OriginalityItem> getCreations() {
        return creations;
    }

    /**
     * The nested beans are returned by reference too; changing one changes what this object
     * reports.
     */
    public InvoiceBean getInvoice() {
        return invoice;
    }

    public ApplicantBean getApplicant() {
        return applicant;
    }

    public ReceiverBean getReceiver() {
        return receiver;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setPowerAttorneyFileKey(String powerAttorneyFileKey) {
        this.powerAttorneyFileKey = powerAttorneyFileKey;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSoundrecordKey(String soundrecordKey) {
        this.soundrecordKey = soundrecordKey;
    }

    public void setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
    }

    public void setCreations(List<OriginalityItem> creations) {
        this.creations = creations;
    }

    public void setInvoice(InvoiceBean invoice) {
        this.invoice = invoice;
    }

    public void setApplicant(ApplicantBean applicant) {
        this.applicant = applicant;
    }

    public void setReceiver(ReceiverBean receiver) {
        this.receiver = receiver;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getAddress() {
        return address;
    }

    public String getApplicantname() {
        return applicantname;
    }

    public String getConfmoney() {
        return confmoney;
    }

    public String getCreatOne() {
        return creatOne;
    }

    public String getCryptstate() {
        return cryptstate;
    }

    /**
     * There is a setter for id but not for inventionName, patentname or state, so those can be
     * filled only by reflection.
     */
    public String getId() {
        return id;
    }

    public String getInventionName() {
        return inventionName;
    }

    public String getLiceurl() {
        return liceurl;
    }

    public void setLiceurl(String liceurl) {
        this.liceurl = liceurl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMoneyofficial() {
        return moneyofficial;
    }

    public String getMoneyserve() {
        return moneyserve;
    }

    public String getMoneytax() {
        return moneytax;
    }

    public String getNumber() {
        return number;
    }

    public String getPatentname() {
        return patentname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPaystates() {
        return paystates;
    }

    public String getReduceurl() {
        return reduceurl;
    }

    public void setReduceurl(String reduceurl) {
        this.reduceurl = reduceurl;
    }

    public String getRemark() {
        return remark;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getState() {
        return state;
    }

    public String getStategenre() {
        return stategenre;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    /**
     * setSize is the only way to write size, and no getter reads it back.
     */
    public void setSize(String size) {
        this.size = size;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
