/*
 * Queries "/user/ageLimitInfo" for one user and turns the "data" object of the response into a
 * UAgeLimitInfo for the listener. Transport failures pass through unchanged. A successful response
 * without a "data" object is reported as a failure of its own.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.data.UAgeLimitInfo;

import org.json.JSONObject;

/**
 * 防沉迷接口
 */
public class UserAgeLimitApi {

    /**
     * 查询用户当前的防沉迷限制：是否限制、剩余游戏时间、当月累计充值
     *
     * @param uid      用户ID
     * @param listener 监听器
     */
    public static void queryLimitInfo(String uid, final IApiListener<UAgeLimitInfo> listener) {
        new ApiRequest.Builder("/user/ageLimitInfo")
                .addParam("uid", uid)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        // optJSONObject gives null when "data" is absent or is not an object, so a
                        // reply such as {"code":0} reaches onFailed with code 4 rather than an
                        // empty info.
                        if (data != null) {
                            listener.onSuccess(UAgeLimitInfo.buildFromJSON(data));
                        } else {
                            listener.onFailed(4, "age limit response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }
}
