package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

/**
 * Read-only view of a submitted patent order. Nested invoice, applicant, receiver and order data,
 * and the creations list, stay null until set. There are no defaults.
 */
public class PatentDetails implements Serializable {

    private String name;
    private String orderNumber;
    private String ctime;
    private String powerAttorneyFileKey;
    private String description;
    private String soundrecordKey;
    private String serviceTypeName;
    /**
     * Holds several creations, whereas ToTestifyDetailBean holds exactly one.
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
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public List<OriginalityItem> getCreations() {
        return creations;
    }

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
}
