/*
 * Carries everything one trademark screen needs in a single object: identity and order fields,
 * nested objects and lists, and a run of flat strings. Nearly all fields are read-only; liceurl
 * and size are the only ones that can be set after construction. Amounts and states are strings,
 * so nothing here parses or totals them.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

/**
 * A trademark business. The current screens read the order fields (orderInfo, applicant, receiver,
 * invoice, creations, trademarkTypes); the legacy screens read the flat ones (price, money*, trademarkPayState "2" = paid).
 */
public class TrademarkDetails implements Serializable {

    private String id;
    private String name;
    private String orderNumber;
    private String ctime;
    private String description;
    private String soundrecordKey;
    private String powerAttorneyFileKey;
    /**
     * Fields left unset stay null, so readers check these nested objects before use. Java
     * serialization of this class also writes them. OrderInfo, ApplicantBean, InvoiceBean and
     * OriginalityItem must therefore be Serializable, as ReceiverBean and TrademarkTypeBean are,
     * or writing throws NotSerializableException.
     */
    private OrderInfo orderInfo;
    private ApplicantBean applicant;
    private ReceiverBean receiver;
    private InvoiceBean invoice;
    /**
     * The getters return these lists as held, not copies, so a caller that changes a returned list
     * changes this object.
     */
    private List<OriginalityItem> creations;
    private List<TrademarkTypeBean> trademarkTypes;
    /**
     * Flat fields read by the legacy screens. price and the three money parts are separate
     * strings, and nothing here checks that they add up.
     */
    private String price;
    private String trademarkPayState;
    private String moneyserve;
    private String moneyofficial;
    private String moneytax;
    private String md5;
    private String seconds;
    private String thumbnail;
    private String inventor;
    private String address;
    private String applicantname;
    private String classifystate;
    private String liceurl;
    private String size;
    private String registid;
    private String number;
    private String state;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getCtime() {
        return ctime;
    }

    public String getDescription() {
        return description;
    }

    public String getSoundrecordKey() {
        return soundrecordKey;
    }

    public String getPowerAttorneyFileKey() {
        return powerAttorneyFileKey;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public ApplicantBean getApplicant() {
        return applicant;
    }

    public ReceiverBean getReceiver() {
        return receiver;
    }

    public InvoiceBean getInvoice() {
        return invoice;
    }

    public List<OriginalityItem> getCreations() {
        return creations;
    }

    public List<TrademarkTypeBean> getTrademarkTypes() {
        return trademarkTypes;
    }

    public String getPrice() {
        return price;
    }

    public String getTrademarkPayState() {
        return trademarkPayState;
    }

    public String getMoneyserve() {
        return moneyserve;
    }

    public String getMoneyofficial() {
        return moneyofficial;
    }

    public String getMoneytax() {
        return moneytax;
    }

    public String getMd5() {
        return md5;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getInventor() {
        return inventor;
    }

    public String getAddress() {
        return address;
    }

    public String getApplicantname() {
        return applicantname;
    }

    public String getClassifystate() {
        return classifystate;
    }

    public String getLiceurl() {
        return liceurl;
    }

    /**
     * Lets a caller replace liceurl after the object is built. The new value is what getLiceurl
     * returns and what serialization writes.
     */
    public void setLiceurl(String liceurl) {
        this.liceurl = liceurl;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getRegistid() {
        return registid;
    }

    public String getNumber() {
        return number;
    }

    public String getState() {
        return state;
    }
}
