/*
 * Raw result interface; ApiRequest calls exactly one of these methods per execute.
 */
package com.game.sdk.api;

import org.json.JSONObject;

/**
 * 请求原始结果回调：code为0时收到整个返回的JSON，否则收到错误码和错误信息
 */
public interface IResponseCallback {

    void onSuccess(JSONObject response);

    void onFailed(int code, String msg);
}
