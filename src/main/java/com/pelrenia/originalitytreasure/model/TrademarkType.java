/*
 * Read-only three-level class names as strings, the same shape as TrademarkTypeBean but not
 * Serializable.
 */
package com.pelrenia.originalitytreasure.model;

public class TrademarkType {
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
