package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

public class CopyrightDetails implements Serializable {

    private String typeDesc;

    public String getTypeDesc() {
        return typeDesc;
    }

    public void setTypeDesc(String typeDesc) {
        this.typeDesc = typeDesc;
    }

    private String name;
    public String getName() {
        return name;
    }

    private String orderNumber;
    public String getOrderNumber() {
        return orderNumber;
    }

    private String ctime;
    public String getCtime() {
        return ctime;
    }

    /**
     * Holds a key that refers to the file, not the file's content.
     */
    private String powerAttorneyFileKey;
    public String getPowerAttorneyFileKey() {
        return powerAttorneyFileKey;
    }

    private String description;
    public String getDescription() {
        return description;
    }

    private String soundrecordKey;
    public String getSoundrecordKey() {
        return soundrecordKey;
    }

    private ApplicantBean applicant;
    public ApplicantBean getApplicant() {
        return applicant;
    }

    private ReceiverBean receiver;
    public ReceiverBean getReceiver() {
        return receiver;
    }

    /**
     * A null list means no creations were set, so callers should check for null before iterating.
     */
    private List<OriginalityItem> creations;
    public List<OriginalityItem> getCreations() {
        return creations;
    }

    private InvoiceBean invoice;
    public InvoiceBean getInvoice() {
        return invoice;
    }

    /**
     * Nested order data stays null until set; nothing here fills it in from the other fields.
     */
    private OrderInfo orderInfo;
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

    public void setApplicant(ApplicantBean applicant) {
        this.applicant = applicant;
    }

    public void setReceiver(ReceiverBean receiver) {
        this.receiver = receiver;
    }

    public void setCreations(List<OriginalityItem> creations) {
        this.creations = creations;
    }

    public void setInvoice(InvoiceBean invoice) {
        this.invoice = invoice;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

}
