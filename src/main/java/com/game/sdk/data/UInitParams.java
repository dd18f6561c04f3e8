/*
 * Immutable init settings given once at construction: app ID, app key and screen orientation, with
 * no validation of any of them.
 */
package com.game.sdk.data;

/**
 * 初始化参数：游戏的appID、appKey和屏幕方向(1竖屏，2横屏)
 */
public class UInitParams {
    private String appID;
    private String appKey;
    private int orientation;

    public UInitParams(String appID, String appKey, int orientation) {
        this.appID = appID;
        this.appKey = appKey;
        this.orientation = orientation;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getOrientation() {
        return orientation;
    }
}
