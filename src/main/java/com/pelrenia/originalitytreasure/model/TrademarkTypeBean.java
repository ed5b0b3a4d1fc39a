/*
 * Has no setters. Serializable, which TrademarkDetails needs because it keeps a List of these and
 * is Serializable itself.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A trademark class chosen for a trademark application: first, second and third level names.
 */
public class TrademarkTypeBean implements Serializable {

    private String first;
    private String second;
    private String third;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
