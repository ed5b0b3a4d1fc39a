/*
 * Read-only strings. money is kept as text, so any sum or formatting is left to the caller.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * A row of the 发票 list: what was bought, the amount and when.
 */
public class ReceiptInfo {
    private String name;
    private String money;
    private String ctime;

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getCtime() {
        return ctime;
    }
}
