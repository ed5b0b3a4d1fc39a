/*
 * Read-only view of a creation for the detail screens. secretstate is the one field that can be
 * changed in place; everything else keeps its parsed value.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A creation as the legacy detail screens read it. secretstate "1" means public; cryptstate tells
 * whether and how the file is encrypted; seconds is the audio/video length.
 */
public class OriginalityDetails implements Serializable {

    private String id;
    private String name;
    private String type;
    private String ctime;
    private String location;
    private String locationOri;
    private String thumbnail;
    private String md5;
    /**
     * seconds is also a string and has to be parsed before any arithmetic.
     */
    private String seconds;
    private String remark;
    /**
     * The flags are strings, not ints, so compare them as text, as in "1".equals(secretstate),
     * which also copes with null.
     */
    private String secretstate;
    private String cryptstate;
    private String foldername;
    private String inventionName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getCtime() {
        return ctime;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationOri() {
        return locationOri;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getMd5() {
        return md5;
    }

    public String getSeconds() {
        return seconds;
    }

    public String getRemark() {
        return remark;
    }

    public String getSecretstate() {
        return secretstate;
    }

    public void setSecretstate(String secretstate) {
        this.secretstate = secretstate;
    }

    public String getCryptstate() {
        return cryptstate;
    }

    public String getFoldername() {
        return foldername;
    }

    public String getInventionName() {
        return inventionName;
    }
}
