/*
 * Serializable grouping of one applicant, a list of certification prices and one receiver. The
 * accessors store and return the same objects and list without copying, so changes made through a
 * returned list show up in this bean.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;
import java.util.List;

public class CertificationInfoBean implements Serializable {
    private ApplicantBean applicant;
    private List<CertificationPriceBean> certificationPrices;
    private ReceiverBean receiver;

    public List<CertificationPriceBean> getcertificationPrices() {
        return certificationPrices;
    }

    public ApplicantBean getApplicant() {
        return applicant;
    }

    public ReceiverBean getReceiver() {
        return receiver;
    }

    public void setcertificationPrices(List<CertificationPriceBean> certificationPrices) {
        this.certificationPrices = certificationPrices;
    }

    public void setApplicant(ApplicantBean applicant) {
        this.applicant = applicant;
    }

    public void setReceiver(ReceiverBean receiver) {
        this.receiver = receiver;
    }
}
