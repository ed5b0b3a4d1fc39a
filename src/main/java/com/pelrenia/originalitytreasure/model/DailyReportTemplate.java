/*
 * Read-only holder for a single template string; no setter exists.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * The template text a new daily report starts from.
 */
public class DailyReportTemplate implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }
}
