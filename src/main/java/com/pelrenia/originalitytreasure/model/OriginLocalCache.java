/*
 * Mutable row for creations waiting to be uploaded. The five-argument constructor builds a new
 * row, while the empty constructor with setters serves code that fills a row field by field.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * A creation kept on the device (table OriginLocalCache: title, type, userId, localPath, time) until it is
 * uploaded. localPath is the name of the local copy (its md5), time its upload name.
 */
public class OriginLocalCache implements Serializable {

    /**
     * Has no setter, and both constructors leave it 0, so a new row's id stays 0 until something
     * sets the field directly.
     */
    private int id;
    private String title;
    private String type;
    private String userId;
    private String localPath;
    private String time;

    public OriginLocalCache() {
    }

    /**
     * Arguments come in the order title, type, userId, localPath, time, the same order as the
     * table's columns.
     */
    public OriginLocalCache(String title, String type, String userId, String localPath, String time) {
        this.title = title;
        this.type = type;
        this.userId = userId;
        this.localPath = localPath;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
