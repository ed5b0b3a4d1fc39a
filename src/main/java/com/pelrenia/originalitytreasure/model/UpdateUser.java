/*
 * Read-only realname, mobile and telNumber strings. Serializable, so the answer can be put into a
 * Bundle.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * The user fields the server answers after a personal info update.
 */
public class UpdateUser implements Serializable {

    private String realname;
    private String mobile;
    private String telNumber;

    public String getRealname() {
        return realname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTelNumber() {
        return telNumber;
    }
}
