/*
 * Holds the session ID from a server JSON object; a null object or a missing key yields an empty
 * string, never null.
 */
package com.game.sdk.data;

import org.json.JSONObject;

/**
 * 在线信息：服务器为一次游戏分配的会话
 */
public class UOnlineInfo {
    private String sessionID;

    public static UOnlineInfo buildFromJSON(JSONObject json) {
        UOnlineInfo info = new UOnlineInfo();
        info.sessionID = json == null ? "" : json.optString("sessionID", "");
        return info;
    }

    public String getSessionID() {
        return sessionID;
    }
}
