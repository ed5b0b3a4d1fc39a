/*
 * Holds the details of one certificate order for a single creation: name, order number, creation
 * time, certificate type and recording key, plus nested creation, invoice, applicant, receiver and
 * order info objects. It has the same order fields and nested beans as PatentDetails but holds one
 * creation instead of a list. Every field has a getter and a setter that store and return the same
 * reference without copying or checking it, so a field never set reads as null.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class ToTestifyDetailBean implements Serializable {
    private String name;
    private String orderNumber;
    private String ctime;
    /**
     * A plain string; this class does not limit it to any set of values.
     */
    private String certificateType;
    private String soundrecordKey;
    /**
     * A single creation, not a list as in PatentDetails, so callers read it directly without
     * iterating.
     */
    private OriginalityItem creation;
    /**
     * The nested beans are kept by reference; changing one after the setter call changes what this
     * object returns.
     */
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

    public String getCertificateType() {
        return certificateType;
    }

    public String getSoundrecordKey() {
        return soundrecordKey;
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

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public void setSoundrecordKey(String soundrecordKey) {
        this.soundrecordKey = soundrecordKey;
    }

    public void setCreation(OriginalityItem creation) {
        this.creation = creation;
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

    /**
     * Declared last but works like the other getters and returns the same object passed to
     * setCreation.
     */
    public OriginalityItem getCreation() {
        return creation;
    }
}
