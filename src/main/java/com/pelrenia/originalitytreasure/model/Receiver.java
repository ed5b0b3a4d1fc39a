/*
 * Read-only holder of a receiver's address, name and tel as strings, with no setters.
 */
package com.pelrenia.originalitytreasure.model;

public class Receiver {
    private String address;
    private String name;
    private String tel;


    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }
}
