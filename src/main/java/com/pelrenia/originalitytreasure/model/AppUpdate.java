/*
 * Read-only holder for the newest release; versioncode is a long, so it can be compared with the
 * installed code without parsing.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * The newest app release: versioncode is compared with the installed version code, url is the APK
 * download address, content the release notes.
 */
public class AppUpdate implements Serializable {

    private long versioncode;
    private String url;
    private String content;

    public long getVersioncode() {
        return versioncode;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
