/*
 * Serializable holder for one advertisement's settings: a type, an Android action string, an image
 * key, a link URL, a start and an end time, a display duration in seconds and an availability
 * flag. It only stores values.
 */
package com.pelrenia.originalitytreasure.model;

import java.io.Serializable;

/**
 * 广告
 */
public class Advertisement implements Serializable{

    private String type;
    private String androidAction;
    private String adImageKey;
    private String adUrl;

    /**
     * Start and end times are plain longs with no ordering check; nothing here rejects an endTime
     * earlier than startTime.
     */
    private long startTime; //广告开始时间
    private long endTime; //广告终止时间
    /**
     * No range check: zero or negative durations are stored as given.
     */
    private long showSeconds;

    /**
     * Availability is kept as a String, not a boolean, so callers compare its text; null means it
     * was never set.
     */
    private String isAvailable;

    /**
     * 是否可用
     */
    public String getIsAvailable() {
        return isAvailable;
    }

    /**
     * 设置是否可用
     */
    public void setIsAvailable(String isAvailable) {
        this.isAvailable = isAvailable;
    }

    /**
     * 获取图片key
     */
    public String getAdImageKey() {
        return adImageKey;
    }

    /**
     * 设置图片 key
     */
    public void setAdImageKey(String adImageKey) {
        this.adImageKey = adImageKey;
    }

    /**
     * 获取链接
     */
    public String getAdUrl() {
        return adUrl;
    }

    /**
     * 设置链接
     */
    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    /**
     * 获取type
     */
    public String getType() {
        return type;
    }

    /**
     * 设置type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取AndroidAction
     */
    public String getAndroidAction() {
        return androidAction;
    }

    /**
     * 设置AndroidAction
     */
    public void setAndroidAction(String androidAction) {
        this.androidAction = androidAction;
    }

    /**
     * 获取startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 设置startTime
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 获取endTime
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 设置endTime
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 获取ShowSeconds
     */
    public long getShowSeconds() {
        return showSeconds;
    }

    /**
     * 设置ShowSeconds
     */
    public void setShowSeconds(long showSeconds) {
        this.showSeconds = showSeconds;
    }
}
