/*
 * Read-only result of adding a creation. Nothing in the class sets the fields; they arrive from
 * the parsed answer, and callers only read them through the getters.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * What addCreation answers for the creation just added (info is the legacy message text).
 */
public class AddCreationData implements Serializable {

    private String name;
    private String ctime;
    private String size;
    private String md5;
    private String info;

    public String getName() {
        return name;
    }

    public String getCtime() {
        return ctime;
    }

    public String getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    public String getInfo() {
        return info;
    }
}
