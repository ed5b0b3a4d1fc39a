/*
 * Serializable set of choices for a certification submission: the creation id, the certificate
 * type, the ids of the chosen price, applicant and receiver, and an invoice name. All are Strings
 * with plain getters and setters.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class CertificationSubmitBean implements Serializable {
    /**
     * Each id is stored as given; nothing here checks that it is non-null or refers to an existing
     * record.
     */
    private String creationId;
    private String certificateType;
    private String priceId;
    private String applicantId;
    private String receiverId;
    /**
     * Free text; null means no invoice name was set.
     */
    private String invoiceName;

    public String getCreationId() {
        return creationId;
    }

    public String getCertificateType() {
        return certificateType;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getApplicantId() {
        return applicantId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getInvoiceName() {
        return invoiceName;
    }

    public void setCreationId(String creationId) {
        this.creationId = creationId;
    }

    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public void setApplicantId(String applicantId) {
        this.applicantId = applicantId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setInvoiceName(String invoiceName) {
        this.invoiceName = invoiceName;
    }
}
