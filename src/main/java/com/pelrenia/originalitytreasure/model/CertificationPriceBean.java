/*
 * Serializable price option with an id, a type, a price, its unit and a remark, all Strings.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

public class CertificationPriceBean implements Serializable {
    private String priceId;
    private String type;
    /**
     * Price and unit are separate Strings; nothing here parses the price as a number or checks the
     * unit, so callers must convert before any arithmetic.
     */
    private String price;
    private String priceunit;
    private String remark;

    public String getType() {
        return type;
    }

    public String getPriceId() {
        return priceId;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceunit() {
        return priceunit;
    }

    public String getRemark() {
        return remark;
    }

    public void setPriceId(String priceId) {
        this.priceId = priceId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceunit(String priceunit) {
        this.priceunit = priceunit;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(String type) {
        this.type = type;
    }
}
