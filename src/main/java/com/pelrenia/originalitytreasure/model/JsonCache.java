/*
 * Mutable row object for the cache table. The no-argument constructor with setters suits code that
 * fills fields one by one, and the three-argument constructor builds a complete row.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A server answer cached on the device (table jsoncache: jsonname, content, version).
 */
public class JsonCache implements Serializable {

    private String jsonname;
    private String content;
    private String version;

    public JsonCache() {
    }

    /**
     * Sets all three columns at once, so a row built this way is never half filled.
     */
    public JsonCache(String jsonname, String content, String version) {
        this.jsonname = jsonname;
        this.content = content;
        this.version = version;
    }

    public String getJsonname() {
        return jsonname;
    }

    public void setJsonname(String jsonname) {
        this.jsonname = jsonname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
