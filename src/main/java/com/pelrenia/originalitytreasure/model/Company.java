/*
 * Read-only holder for a company's registration details. All fields are strings with no setters,
 * so values can only be filled in directly, never changed through this class.
 */
package com.pelrenia.originalitytreasure.model;

public class Company {
    private String acardnum;
    private String iname;
    private String liceurl;
    private String raddress;
    private String rname;
    private String rpostcode;
    private String rtel;


    public String getAcardnum() {
        return acardnum;
    }

    public String getIname() {
        return iname;
    }

    public String getLiceurl() {
        return liceurl;
    }

    public String getRaddress() {
        return raddress;
    }

    public String getRname() {
        return rname;
    }

    public String getRpostcode() {
        return rpostcode;
    }

    public String getRtel() {
        return rtel;
    }
}
