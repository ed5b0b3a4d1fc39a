/*
 * Three strings, nonpay, payed and total, each with a getter and setter. Nothing here parses them
 * or checks that they agree with each other.
 */
package com.pelrenia.originalitytreasure.model;

public class Total {
    private String nonpay;
    private String payed;
    private String total;


    public String getNonpay() {
        return nonpay;
    }

    public void setNonpay(String nonpay) {
        this.nonpay = nonpay;
    }

    public String getPayed() {
        return payed;
    }

    public void setPayed(String payed) {
        this.payed = payed;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
