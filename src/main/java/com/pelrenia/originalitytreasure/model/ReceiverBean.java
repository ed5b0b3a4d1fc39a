/*
 * Has no setters. Unlike Receiver it also carries id and postcode and is Serializable, which lets
 * TrademarkDetails, itself Serializable, hold one as its receiver.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A postal receiver (address) for paper certificates and business documents.
 */
public class ReceiverBean implements Serializable {

    private String id;
    private String name;
    private String tel;
    private String address;
    private String postcode;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }
}
