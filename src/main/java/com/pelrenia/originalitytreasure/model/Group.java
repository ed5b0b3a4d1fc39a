/*
 * Read-only holder for an id, a realname and a createNum, all kept as strings.
 */
package com.pelrenia.originalitytreasure.model;

public class Group {
    private String createNum;
    private String id;
    private String realname;


    public String getCreateNum() {
        return createNum;
    }

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }
}
