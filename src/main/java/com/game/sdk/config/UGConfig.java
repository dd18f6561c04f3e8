/*
 * Holds the game's settings returned by the init call. buildFromJSON fills every field once, with
 * a default for any missing key, and the getters return them unchanged. Switch fields are ints
 * compared against 1, and text fields default to "".
 */
package com.game.sdk.config;

import org.json.JSONObject;

/**
 * 游戏配置，初始化接口下发。开关类配置1为开启
 */
public class UGConfig {
    /**
     * Defaults to 1, so ordinary login stays on unless the server turns it off; every other switch
     * defaults to 0.
     */
    private int loginNormalState;
    private String loginType;           // "silent": 静默登录
    private int bindState;
    private int rnState;                // 实名认证
    private int rnLoginState;           // 登录后实名
    private int rnPayState;             // 支付前实名
    private int rnLimitState;           // 防沉迷限制
    private int onlineReportState;
    /**
     * 0 when the key is absent, a value callers have to handle before using it as a report period.
     */
    private int onlineReportIntervalMinutes;
    private int showFloatingView;
    private int coinSupport;
    private int wxLoginState;
    private String wxAppID;
    private int tapLoginState;
    private String tapClientID;
    private String userCenterURL;
    private String userProtocolURL;
    private String privacyProtocolURL;
    private String kefuQQ;
    /**
     * Null unless the response held a "version" object with a "versionCode" key.
     */
    private Version version;

    /**
     * 版本更新信息
     */
    public static class Version {
        /**
         * Boxed Integer, though buildFromJSON always gives it a number once a Version exists; a
         * versionCode that is not numeric becomes 0.
         */
        private Integer versionCode;
        private String versionName;
        private String downloadURL;
        private String updateContent;

        public Integer getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getDownloadURL() {
            return downloadURL;
        }

        public String getUpdateContent() {
            return updateContent;
        }
    }

    /**
     * 从初始化接口的data解析
     */
    public static UGConfig buildFromJSON(JSONObject json) {
        // json must not be null. Each opt call returns its fallback when the key is missing or its
        // value cannot be converted, so a partial response still yields a full config.
        UGConfig c = new UGConfig();
        c.loginNormalState = json.optInt("loginNormalState", 1);
        c.loginType = json.optString("loginType", "");
        c.bindState = json.optInt("bindState", 0);
        c.rnState = json.optInt("rnState", 0);
        c.rnLoginState = json.optInt("rnLoginState", 0);
        c.rnPayState = json.optInt("rnPayState", 0);
        c.rnLimitState = json.optInt("rnLimitState", 0);
        c.onlineReportState = json.optInt("onlineReportState", 0);
        c.onlineReportIntervalMinutes = json.optInt("onlineReportIntervalMinutes", 0);
        c.showFloatingView = json.optInt("showFloatingView", 0);
        c.coinSupport = json.optInt("coinSupport", 0);
        c.wxLoginState = json.optInt("wxLoginState", 0);
        c.wxAppID = json.optString("wxAppID", "");
        c.tapLoginState = json.optInt("tapLoginState", 0);
        c.tapClientID = json.optString("tapClientID", "");
        c.userCenterURL = json.optString("userCenterURL", "");
        c.userProtocolURL = json.optString("userProtocolURL", "");
        c.privacyProtocolURL = json.optString("privacyProtocolURL", "");
        c.kefuQQ = json.optString("kefuQQ", "");

        // 没有版本信息时不检查更新
        JSONObject v = json.optJSONObject("version");
        // has checks only that the key is present, so {"version":{"versionCode":"x"}} still builds
        // a Version with code 0.
        if (v != null && v.has("versionCode")) {
            Version version = new Version();
            version.versionCode = v.optInt("versionCode", 0);
            version.versionName = v.optString("versionName", "");
            version.downloadURL = v.optString("downloadURL", "");
            version.updateContent = v.optString("updateContent", "");
            c.version = version;
        }
        return c;
    }

    public int getLoginNormalState() {
        return loginNormalState;
    }

    public String getLoginType() {
        return loginType;
    }

    public int getBindState() {
        return bindState;
    }

    public int getRnState() {
        return rnState;
    }

    public int getRnLoginState() {
        return rnLoginState;
    }

    public int getRnPayState() {
        return rnPayState;
    }

    public int getRnLimitState() {
        return rnLimitState;
    }

    public int getOnlineReportState() {
        return onlineReportState;
    }

    public int getOnlineReportIntervalMinutes() {
        return onlineReportIntervalMinutes;
    }

    public int getShowFloatingView() {
        return showFloatingView;
    }

    public int getCoinSupport() {
        return coinSupport;
    }

    public int getWxLoginState() {
        return wxLoginState;
    }

    public String getWxAppID() {
        return wxAppID;
    }

    public int getTapLoginState() {
        return tapLoginState;
    }

    public String getTapClientID() {
        return tapClientID;
    }

    public String getUserCenterURL() {
        return userCenterURL;
    }

    public String getUserProtocolURL() {
        return userProtocolURL;
    }

    public String getPrivacyProtocolURL() {
        return privacyProtocolURL;
    }

    public String getKefuQQ() {
        return kefuQQ;
    }

    /**
     * Null means the server sent no usable version block. After buildFromJSON the string getters
     * return at least "", since every optString has a non-null fallback.
     */
    public Version getVersion() {
        return version;
    }
}
