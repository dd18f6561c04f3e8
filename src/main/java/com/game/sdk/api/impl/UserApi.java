/*
 * Wraps the SDK's user endpoints as static calls. Each method builds an ApiRequest for one path,
 * adds its form parameters, executes it and turns the IResponseCallback result into an
 * IApiListener call. Most login and registration calls also send channelID from
 * GlobalConfig.getSubChannel and pass the reply through parseLoginResult, which builds a UUser
 * from the data object and tags it with a numeric login type; getMessage works the same way
 * through parseMessageResult and UMessage. Request failures are forwarded unchanged, while a
 * successful reply without a usable data object becomes failure code 4 with a message naming the
 * call. The SMS, password reset and bind calls ignore the body and report success with null.
 */
package com.game.sdk.api.impl;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.IResponseCallback;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UMessage;
import com.game.sdk.data.UUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户接口
 */
public class UserApi {

    /**
     * 用户注册
     *
     * @param username 用户名
     * @param password 密码
     * @param deviceID 设备id
     */
    public static void registerWithUserName(String username, String password, String deviceID, final IApiListener<UUser> listener) {
        // The channel number is concatenated onto an empty string so it is sent as text.
        // GlobalConfig.getSubChannel gives 0 until loadLocalParams has parsed a numeric
        // XSDK_CHANNEL_ID meta-data value.
        new ApiRequest.Builder("/user/registerWithName")
                .addParam("username", username)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The registration reply is parsed exactly like a login reply and tagged
                        // with login type 1, the same value login() uses, so later code reading
                        // the type cannot tell the two apart.
                        UUser result = parseLoginResult(1, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            // parseLoginResult returns null when data is missing or not a JSON
                            // object, or when buildFromJSON throws. That null surfaces here as
                            // code 4, never as a success with a null user.
                            listener.onFailed(4, "registerWithUserName response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        // Request-level failures keep the ApiRequest's own code and message; no
                        // retry or remapping happens in this class.
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 手机号注册
     *
     * @param phoneNum 手机号
     * @param code     验证码
     * @param password 密码
     * @param deviceID 设备id
     */
    public static void registerWithPhone(String phoneNum, String code, String password, String deviceID, final IApiListener<UUser> listener) {
        new ApiRequest.Builder("/user/registerWithPhone")
                .addParam("phoneNum", phoneNum)
                .addParam("code", code)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Phone registration uses login type 2, the same value phoneLogin uses, so
                        // both phone flows tag the resulting user identically.
                        UUser result = parseLoginResult(2, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(4, "registerWithPhone response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 为未注册的手机号发送验证码
     *
     * @param phone    手机号
     */
    public static void sendCodeForNoneExistsPhoneNum(String phone, final IApiListener listener) {
        // validType is fixed at "2" here. sendSMSCode posts to the same endpoint with a
        // caller-chosen type, so sendSMSCode(2, phone, l) sends the same request as this method.
        new ApiRequest.Builder("/user/smsCode")
                .addParam("phoneNum", phone)
                .addParam("validType", "2")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The reply body is never read, and success only means the request itself
                        // succeeded. The raw-typed listener always receives null.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     *  发送短信验证码通过短信验证码类型
     * @param type 验证码类型
     * @param phone 手机号
     * @param listener 返回接口
     */
    public static void sendSMSCode(int type,String phone,final IApiListener listener){
        // type + "" sends the int as its decimal text; for example, 3 goes out as "3".
        new ApiRequest.Builder("/user/smsCode")
                .addParam("phoneNum", phone)
                .addParam("validType", type+"")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // As with the fixed-type variant, the listener gets null and any content
                        // in the reply is dropped.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 用户登录
     *
     * @param username 用户名
     * @param password 密码
     * @param deviceID 设备id
     */
    public static void login(String username, String password, String deviceID, final IApiListener<UUser> listener) {
        // Username and password are added exactly as passed in; no transformation happens in this
        // method.
        new ApiRequest.Builder("/user/login")
                .addParam("username", username)
                .addParam("password", password)
                .addParam("deviceID", deviceID)
                .addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Tagged with login type 1, matching registerWithUserName.
                        UUser result = parseLoginResult(1, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(4, "login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 游客登录/游戏免登录
     *
     * @param deviceID 设备id
     * @param listener 监听器
     */
    public static void silentLogin(String deviceID, final IApiListener<UUser> listener) {
        // Only the device ID and channel are sent, so the server has nothing else to identify the
        // caller by.
        new ApiRequest.Builder("/user/silentLogin")
                .addParam("deviceID", deviceID)
                .addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Login type 3 is used only by this call among the fixed-type logins.
                        UUser result = parseLoginResult(3, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(4, "silent login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * Sends the device ID, the given code and the channel to /user/wxLogin. On success it hands
     * the listener a UUser tagged with login type 4, and a reply without data becomes failure code
     * 4.
     */
    public static void wxLogin(String deviceID, String code, final IApiListener<UUser> listener) {
        new ApiRequest.Builder("/user/wxLogin")
                .addParam("deviceID", deviceID)
                .addParam("code", code)
                .addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        UUser result = parseLoginResult(4, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(4, "wx login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * Requests a ticket string from /user/wxLoginTicket and passes it to a String listener. Unlike
     * the login calls, a reply without a data object is still reported as success.
     */
    public static void wxLoginTicket(String appID, final IApiListener<String> listener) {
        new ApiRequest.Builder("/user/wxLoginTicket")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // optString falls back to "" when ticket is absent, so a successful
                            // call can deliver an empty string. Callers should test for emptiness,
                            // not null.
                            String ticket = data.optString("ticket", "");
                            listener.onSuccess(ticket);
                        } else {
                            // A missing data object also ends in onSuccess with "", never in
                            // onFailed.
                            listener.onSuccess(""); // 未返回数据
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * Posts openID and tokenData with the device ID and channel to /user/tapLogin. A parsed reply
     * yields a UUser tagged with login type 6; failure handling matches the other login calls.
     */
    public static void tapLogin(String deviceID, String openID, String tokenData, final IApiListener<UUser> listener) {
        new ApiRequest.Builder("/user/tapLogin")
                .addParam("deviceID", deviceID)
                .addParam("openID", openID)
                .addParam("tokenData", tokenData)
                .addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        UUser result = parseLoginResult(6, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(4, "tap login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 手机登录
     *
     * @param phoneNum    手机号
     * @param code        验证码
     * @param deviceID    设备id
     * @param autoRegiste 是否自动注册
     * @param listener    返回值
     */
    public static void phoneLogin(String phoneNum, String code, String deviceID, boolean autoRegiste, final IApiListener listener) {
        // autoRegiste only chooses the endpoint: true posts to /user/loginWithPhone, false to
        // /user/loginPhoneWithoutRegister. Parameters and reply handling are identical for both.
        String url = autoRegiste ? "/user/loginWithPhone" : "/user/loginPhoneWithoutRegister";
        new ApiRequest.Builder(url)
                .addParam("phoneNum", phoneNum)
                .addParam("code", code)
                .addParam("deviceID", deviceID)
                .addParam("channelID", ""+GlobalConfig.getInstance().getSubChannel())
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Login type 2 again, matching registerWithPhone. Because the listener is
                        // raw-typed, the UUser is passed as a plain Object.
                        UUser result = parseLoginResult(2, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(4, "phone login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 重置密码
     *
     * @param phoneNum 手机号
     * @param code     验证码
     * @param password 密码
     */
    public static void resetPassword(String phoneNum, String code, String password, final IApiListener listener) {
        new ApiRequest.Builder("/user/resetPassword")
                .addParam("password", password)
                .addParam("phoneNum", phoneNum)
                .addParam("code", code)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Only request success is reported; the body is not inspected and the
                        // listener receives null.
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 游客绑定手机【手机绑定】
     *
     * @param phoneNum 手机号码
     * @param code     验证码
     * @param listener 返回值
     */
    public static void bind(String uid, String phoneNum, String code, final IApiListener listener) {
        // The uid names the account the phone number is attached to. Like resetPassword, the call
        // reports success with null and ignores the body.
        new ApiRequest.Builder("/user/bind")
                .addParam("uid", uid)
                .addParam("phoneNum", phoneNum)
                .addParam("code", code)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        listener.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 认证用户信息
     *
     * @param uid      用户ID
     * @param idCard   身份证号
     * @param name     名字
     * @param listener 返回接口
     */
    public static void verifyIDCard(String uid, String idCard, String name, final IApiListener<Boolean> listener) {
        new ApiRequest.Builder("/user/idCardVerify")
                .addParam("uid", uid)
                .addParam("idCard", idCard)
                .addParam("name", name)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject data = response.optJSONObject("data");
                        // A reply without a data object fails with code -1, unlike the login
                        // parsers, whose null result becomes code 4.
                        if(data == null){
                            listener.onFailed(-1,"data parse failed");
                            return;
                        }
                        // limitState defaults to 0 when absent. The listener gets true only for
                        // exactly 1; for example, 0 or 2 both yield false.
                        int limitState = data.optInt("limitState", 0);
                        listener.onSuccess(limitState == 1);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 自动登录
     *
     * @param loginType 登录类型
     * @param uid       用户标识
     * @param token     登录态token
     * @param deviceID  设备ID
     * @param listener  监听器
     */
    public static void autoLogin(final int loginType, String uid, String token, String deviceID, final IApiListener<UUser> listener) {
        // Only uid, token and device ID are sent. The caller's loginType is copied onto the parsed
        // UUser, so passing 4 tags the user like wxLogin and passing 2 like phoneLogin.
        new ApiRequest.Builder("/user/autoLogin")
                .addParam("uid", uid)
                .addParam("token", token)
                .addParam("deviceID", deviceID)
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // loginType is captured because it is final, so the value at call time is
                        // the one applied when the reply arrives.
                        UUser result = parseLoginResult(loginType, response);
                        if (result != null) {
                            listener.onSuccess(result);
                        } else {
                            listener.onFailed(4, "login response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        listener.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * 获取公告
     *
     * @param posType 公告类型
     */
    public static void getMessage(final int posType, final IApiListener<UMessage> listener) {
        new ApiRequest.Builder("/user/message")
                .addParam("posType", posType + "")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        UMessage message = parseMessageResult(response);
                        if(message != null){
                            listener.onSuccess(message);
                        }else{
                            listener.onFailed(4,"get message response parse failed");
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        listener.onFailed(errorCode, errorMessage);
                    }
                });
    }

    /**
     * 解析登录返回结果
     *
     * @param loginType 登录类型
     * @param response  返回数据
     */
    private static UUser parseLoginResult(int loginType, JSONObject response) {
        try {
            // optJSONObject returns null both when data is missing and when it is not an object,
            // and either case yields null to the caller.
            JSONObject callbackData = response.optJSONObject("data");
            if (callbackData == null) return null;

            UUser result = new UUser();
            // The catch exists because buildFromJSON can throw JSONException; optJSONObject itself
            // never throws. Other runtime exceptions are not caught and leave onSuccess.
            result.buildFromJSON(callbackData);
            // Set after buildFromJSON, so the caller's login type wins over anything populated
            // from the JSON.
            result.setLoginType(loginType);
            return result;
        } catch (JSONException e) {
            Log.e("XSDK", "login failed. response parse failed with exception.", e);
            // The logged null is what each login callback turns into failure code 4.
            return null;
        }
    }

    /**
     * 解析公告信息
     *
     * @param response  返回数据
     */
    private static UMessage parseMessageResult(JSONObject response) {
        try {
            // Same null contract as parseLoginResult: a missing data object or a JSONException
            // from UMessage.buildFromJSON gives null.
            JSONObject callbackData = response.optJSONObject("data");
            if (callbackData == null) return null;

            UMessage message = new UMessage();
            message.buildFromJSON(callbackData);
            return message;
        } catch (JSONException e) {
            Log.e("XSDK", "get message failed. response parse failed with exception.", e);
            return null;
        }
    }
}
