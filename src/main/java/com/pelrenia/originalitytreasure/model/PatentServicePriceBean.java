/*
 * Keeps the price as unparsed text, so callers format or convert it. Serializable, so it can be
 * put in a Bundle or Intent extra.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * The price of a patent service step, as text.
 */
public class PatentServicePriceBean implements Serializable {

    private String price;

    public String getPrice() {
        return price;
    }
}
