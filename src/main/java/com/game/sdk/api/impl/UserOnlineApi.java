/*
 * Reports play sessions to the server: startGame opens one, updateTime reports time during it, and
 * stopGame closes it. Each public method only fills in a request builder with its path and ids,
 * and send builds and runs it. send also converts every success into a UOnlineInfo. The sessionID
 * that updateTime and stopGame need is the one carried by startGame's result, so calls go start,
 * then any number of updates, then stop.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.data.UOnlineInfo;

import org.json.JSONObject;

/**
 * 在线时长接口：开始游戏、定时上报、结束游戏
 */
public class UserOnlineApi {

    /**
     * 开始游戏，服务器分配会话
     */
    public static void startGame(String uid, final IApiListener<UOnlineInfo> listener) {
        send(new ApiRequest.Builder("/online/start")
                .addParam("uid", uid), listener);
    }

    /**
     * 定时上报在线时间
     */
    public static void updateTime(String uid, String sessionID, final IApiListener<UOnlineInfo> listener) {
        send(new ApiRequest.Builder("/online/update")
                .addParam("uid", uid)
                .addParam("sessionID", sessionID), listener);
    }

    /**
     * 结束游戏
     */
    public static void stopGame(String uid, String sessionID, final IApiListener<UOnlineInfo> listener) {
        send(new ApiRequest.Builder("/online/stop")
                .addParam("uid", uid)
                .addParam("sessionID", sessionID), listener);
    }

    /**
     * All three calls share this one response mapping, so a change to how UOnlineInfo is parsed
     * applies to start, update and stop alike.
     */
    private static void send(ApiRequest.Builder builder, final IApiListener<UOnlineInfo> listener) {
        builder.build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The session id comes back in "data"; without it the info holds "".
                        listener.onSuccess(UOnlineInfo.buildFromJSON(response.optJSONObject("data")));
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }
}
