/*
 * A plain mutable holder for device details: every string starts null and osType starts 0, and
 * each field is filled through its setter with no checks or conversions.
 */
package com.game.sdk.data;

/**
 * 设备信息，初始化和更新设备时上报
 */
public class UDevice {
    /**
     * deviceID is kept apart from the hardware identifiers below; this class never derives it from
     * them.
     */
    private String deviceID;
    private String deviceType;
    private String osVersion;
    /**
     * Screen width and height are held as strings, not ints, and no parsing happens here.
     */
    private String screenWidth;
    private String screenHeight;
    private String language;
    /**
     * Stays 0 until setOsType is called.
     */
    private int osType;     // 1: android
    /**
     * oaid, imei, androidID and mac are each optional here: nothing requires any of them to be
     * set, so readers must handle null.
     */
    private String oaid;
    private String imei;
    private String androidID;
    private String mac;

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getAndroidID() {
        return androidID;
    }

    public void setAndroidID(String androidID) {
        this.androidID = androidID;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
