/*
 * Read-only holder for an introduction text and a phone number.
 */
package com.pelrenia.originalitytreasure.model;

public class BussIntroduct {
    private String introduction;
    private String phone;


    public String getIntroduction() {
        return introduction;
    }

    public String getPhone() {
        return phone;
    }
}
