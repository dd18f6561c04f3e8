/*
 * Holds the logged-in user. buildFromJSON fills the server's fields in place, and callers set
 * quick name, login type and online info afterwards through setters.
 */
package com.game.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户
 */
public class UUser {
    private String uid;
    private String token;
    private String loginName;       // 用户名或手机号
    private int age;
    private boolean needRealName;
    private boolean needBind;
    private boolean newAccount;
    private int accountType;        // 账号类型：1用户名，2手机，3游客，4微信，6TapTap
    private boolean hideFloatingView;
    private String quickName;       // 快速登录时显示的名字
    /**
     * Not read from JSON; AccountStore copies it into the saved account.
     */
    private int loginType;          // 本次登录方式，同上
    /**
     * Stays null until setOnlineInfo is called.
     */
    private UOnlineInfo onlineInfo;

    /**
     * uid和token必须有，缺少时抛出JSONException
     */
    public void buildFromJSON(JSONObject json) throws JSONException {
        // The two required keys are read first, so a missing one throws before any optional field
        // is touched.
        this.uid = json.getString("uid");
        this.token = json.getString("token");
        // Optional keys fall back to empty, 0 or false; quickName, loginType and onlineInfo are
        // never set here and keep whatever they held.
        this.loginName = json.optString("loginName", "");
        this.age = json.optInt("age", 0);
        this.needRealName = json.optBoolean("needRealName", false);
        this.needBind = json.optBoolean("needBind", false);
        this.newAccount = json.optBoolean("newAccount", false);
        this.accountType = json.optInt("accountType", 0);
        this.hideFloatingView = json.optBoolean("hideFloatingView", false);
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginName() {
        return loginName;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isNeedRealName() {
        return needRealName;
    }

    public void setNeedRealName(boolean needRealName) {
        this.needRealName = needRealName;
    }

    public boolean isNeedBind() {
        return needBind;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public int getAccountType() {
        return accountType;
    }

    public boolean isHideFloatingView() {
        return hideFloatingView;
    }

    public void setHideFloatingView(boolean hideFloatingView) {
        this.hideFloatingView = hideFloatingView;
    }

    /**
     * When set, quickName replaces loginName as the name AccountStore saves for this account.
     */
    public String getQuickName() {
        return quickName;
    }

    public void setQuickName(String quickName) {
        this.quickName = quickName;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public UOnlineInfo getOnlineInfo() {
        return onlineInfo;
    }

    public void setOnlineInfo(UOnlineInfo onlineInfo) {
        this.onlineInfo = onlineInfo;
    }
}
