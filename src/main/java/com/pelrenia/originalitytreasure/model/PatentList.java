/*
 * Read-only strings for a patent order. PatentListAdapter shows patentname, ctime and paystates,
 * the last turned into text through Util.getPayState.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * A row of 我的专利: one patent order.
 */
public class PatentList {
    private String id;
    private String patentname;
    private String ctime;
    private String paystates;

    public String getId() {
        return id;
    }

    public String getPatentname() {
        return patentname;
    }

    public String getCtime() {
        return ctime;
    }

    public String getPaystates() {
        return paystates;
    }
}
