/*
 * Mutable holder of five strings, deviceId, versionName, phoneType, systemType and channel, each
 * with a getter and setter. Nothing here reads the device itself. A caller fills each field before
 * the object is sent, and any field left unset stays null.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * The device and app details sent with feedback and user statistics.
 */
public class UserStatistics {

    private String deviceId;
    private String versionName;
    private String phoneType;
    private String systemType;
    private String channel;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
