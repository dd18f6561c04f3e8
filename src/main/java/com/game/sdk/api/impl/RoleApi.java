/*
 * Sends a role report to "/role/upload" and passes the outcome on to the caller's listener. upload
 * copies the role fields, the user and device ids and the sub channel from GlobalConfig into one
 * request. It then executes the request and maps the response callback onto the listener, dropping
 * the response body.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.data.URoleData;

import org.json.JSONObject;

/**
 * 角色接口
 */
public class RoleApi {

    /**
     * 上报角色数据
     *
     * @param roleData 角色数据
     * @param uid      用户ID
     * @param deviceID 设备ID
     * @param listener 监听器，成功时收到null
     */
    public static void upload(URoleData roleData, String uid, String deviceID, final IApiListener listener) {
        // Numeric fields are turned into strings with + "" because every parameter is added as
        // text. The listener must not be null, since both callbacks call it.
        new ApiRequest.Builder("/role/upload")
                .addParam("uid", uid)
                .addParam("deviceID", deviceID)
                .addParam("type", roleData.getType() + "")
                .addParam("serverID", roleData.getServerID())
                .addParam("serverName", roleData.getServerName())
                .addParam("roleID", roleData.getRoleID())
                .addParam("roleName", roleData.getRoleName())
                .addParam("roleLevel", roleData.getRoleLevel() + "")
                .addParam("channelID", "" + GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Whatever the server returns on success is discarded here.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }
}
