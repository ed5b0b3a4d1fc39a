/*
 * Read-only holder for the report text and its ctime string.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * One daily report entry of a user.
 */
public class DailyReport implements Serializable {

    private String content;
    private String ctime;

    public String getContent() {
        return content;
    }

    public String getCtime() {
        return ctime;
    }
}
