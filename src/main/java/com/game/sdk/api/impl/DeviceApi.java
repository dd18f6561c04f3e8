/*
 * Device endpoints share a single form built from a UDevice plus the sub-channel id, and
 * ApiRequest sends and signs it. Init turns the reply's "data" object into a UGConfig, while
 * update ignores the body and only reports success. Server and network failures pass through with
 * their original code and message, and every listener call happens on ApiRequest's worker thread.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UDevice;

import org.json.JSONObject;

/**
 * 设备接口
 */
public class DeviceApi {

    /**
     * 初始化：上报设备信息，返回游戏配置
     *
     * @param device   设备信息
     * @param listener 监听器
     */
    public static void init(UDevice device, final IApiListener<UGConfig> listener) {
        build("/device/init", device)
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // The whole "data" object is passed to UGConfig.buildFromJSON.
                            listener.onSuccess(UGConfig.buildFromJSON(data));
                        } else {
                            // Code 4 is a local code for a code-0 reply without a "data" object;
                            // it differs from the negative codes in ApiRequest.
                            listener.onFailed(4, "init response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 更新设备信息(如拿到oaid之后)
     *
     * @param device   设备信息
     * @param listener 监听器，成功时收到null
     */
    public static void update(UDevice device, final IApiListener listener) {
        build("/device/update", device)
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Any code-0 reply counts as success, whatever its data.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * Init and update send exactly the same fields. osType is turned into a string by
     * concatenation, and any null field is sent as "".
     */
    private static ApiRequest build(String path, UDevice device) {
        return new ApiRequest.Builder(path)
                .addParam("deviceID", device.getDeviceID())
                .addParam("deviceType", device.getDeviceType())
                .addParam("osType", device.getOsType() + "")
                .addParam("osVersion", device.getOsVersion())
                .addParam("screenWidth", device.getScreenWidth())
                .addParam("screenHeight", device.getScreenHeight())
                .addParam("language", device.getLanguage())
                .addParam("oaid", device.getOaid())
                .addParam("imei", device.getImei())
                .addParam("androidID", device.getAndroidID())
                .addParam("mac", device.getMac())
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build();
    }
}
