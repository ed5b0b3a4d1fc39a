/*
 * Holds one entry of a creation listing as plain strings: ids, times, storage location, checksum,
 * thumbnail, type and two state values. OriginalityListAdapter draws one per row and matches its
 * id against the item being played. Only name and secretstate can be changed through setters;
 * every other field is read-only from outside.
 */
package com.pelrenia.originalitytreasure.model;

public class OriginalityList {
    private String cryptstate;
    private String ctime;
    private String id;
    private String location;
    private String md5;
    private String name;
    private String storageCard;
    private String thumbnail;
    private String type;
    private String secretstate;


    public String getCryptstate() {
        return cryptstate;
    }

    public String getCtime() {
        return ctime;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStorageCard() {
        return storageCard;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public void setSecretstate(String secretstate) {
        this.secretstate = secretstate;
    }
}
