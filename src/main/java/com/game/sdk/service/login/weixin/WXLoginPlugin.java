/*
 * Logs in with WeChat by two routes: app authorization and QR-code scan. login checks the app ID,
 * creates and registers the IWXAPI once, checks that WeChat is installed and sends a SendAuth
 * request. The reply comes back through WXEntryActivity into handleIntent and onResp. onResp maps
 * the error code, and on success onVerify sends the auth code and device ID to UserApi.wxLogin,
 * posting the result to the main thread. For the QR route, requireQRCode signs a ticket and starts
 * DiffDevOAuth, while onQRCodeLogin passes a scanned code to the same onVerify. The listener and
 * activity fields are shared by both routes and set by whichever call came last.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.EncryptUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.utils.DeviceUtils;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 微信的登陆帮助类
 */
public class WXLoginPlugin {

    private static WXLoginPlugin instance;
    private WeakReference<Activity> context;
    private IWXLoginListener       listener;
    /**
     * Null until the first login, so handleIntent returns false until then.
     */
    private IWXAPI                 wxApi;
    /**
     * Created on the first requireQRCode call and reused for later QR requests.
     */
    private IDiffDevOAuth          oAuth;

    private WXLoginPlugin(){
    }

    public static WXLoginPlugin getInstance() {
        if(instance == null){
            instance = new WXLoginPlugin();
        }
        return instance;
    }

    public void login(final Activity activity, final IWXLoginListener listener){
        this.listener = listener;
        this.context = new WeakReference<Activity>(activity);

        try {
            String appID = GlobalConfig.getInstance().getWxAppID();
            if(TextUtils.isEmpty(appID)){
                ResourceUtils.showTip(activity, "R.string.ug_wx_appid_empty");
                listener.onWXLoginFailed(ResourceUtils.getString(activity,"R.string.ug_wx_appid_empty"));
                return;
            }

            // Built with the application context so the API does not hold the activity; later
            // logins reuse it.
            if(wxApi == null) {
                wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appID);
                wxApi.registerApp(appID);
            }

            // Checked on every login, so installing WeChat between attempts takes effect.
            if(!wxApi.isWXAppInstalled()) {
                Log.e("XSDK", "weixin is not installed");
                ResourceUtils.showTip(activity, "R.string.ug_wx_not_install");
                listener.onWXLoginFailed(ResourceUtils.getString(activity,"R.string.ug_wx_not_install"));
                return;
            }

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "xsdk_wx_login";
            // Returns at once; the user's decision arrives later via WXEntryActivity and onResp.
            wxApi.sendReq(req);
        } catch (Exception e) {
            listener.onWXLoginFailed("weixin login failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever the API exists; the event handler then gets onReq or onResp from the
     * SDK.
     */
    public boolean handleIntent(Intent intent, IWXAPIEventHandler eventHandler){
        if(this.wxApi != null){
            this.wxApi.handleIntent(intent, eventHandler);
            return true;
        }
        return false;
    }

    public void onResp(BaseResp resp){
        Log.d("XSDK", "weixin login callback resp:" + resp.errCode+";msg:"+resp.errStr);
        // Case order does not matter in a switch: ERR_OK verifies, ERR_USER_CANCEL cancels, and
        // any other code, such as a denied auth, gives a generic failure.
        switch (resp.errCode){
            default:
                listener.onWXLoginFailed("weixin login failed");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast holds because WXEntryActivity forwards only COMMAND_SENDAUTH responses
                // here.
                SendAuth.Resp wxResp = (SendAuth.Resp)resp;
                onVerify(wxResp.code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                listener.onWXLoginCanceled();
                break;
        }
    }

    private void onVerify(String code) {
        // The activity is needed only to read the device ID; if it has been collected,
        // verification fails at once.
        Activity ctx = context.get();
        if(ctx == null){
            listener.onWXLoginFailed("wx verify failed. activity is null");
            return;
        }
        // Both outcomes are posted to the main looper so the listener runs on the UI thread;
        // errorCode is not passed on.
        UserApi.wxLogin(DeviceUtils.getDeviceID(ctx), code, new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWXLoginSuccess(data);
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWXLoginFailed(msg);
                    }
                });
            }
        });
    }

    /**
     * Saves the listener and activity first, because onVerify and its callbacks read them from the
     * fields.
     */
    public void onQRCodeLogin(Activity activity, final String code, final IWXLoginListener listener) {
        this.listener = listener;
        this.context = new WeakReference<Activity>(activity);

        onVerify(code);
    }

    /**
     * 请求微信扫码登录的二维码
     * @param sdkTicket
     * @param listener
     */
    public boolean requireQRCode(String sdkTicket, OAuthListener listener){
        if (oAuth == null) {
            oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        }

        // Stops any earlier QR auth and drops its listeners, so only the listener passed now
        // receives QR events.
        clearOAuthListeners();

        // The signed string lists keys in alphabetical order, with an 8-character nonce and a
        // timestamp in seconds. For example, 1700000000123 ms gives "1700000000", and the signed
        // string is "appid=...&noncestr=...&sdk_ticket=...&timestamp=1700000000".
        String nonceStr = EncryptUtils.generateRandomString(8);
        String ts = String.valueOf(System.currentTimeMillis()/1000L);
        String appID = GlobalConfig.getInstance().getWxAppID();
        String sha1Tmp = String.format("appid=%s&noncestr=%s&sdk_ticket=%s&timestamp=%s",
                appID, nonceStr, sdkTicket, ts);
        String signature = EncryptUtils.sha1(sha1Tmp);

        // Returns the boolean from auth; QR image and scan results go to the given OAuthListener.
        return oAuth.auth(appID, "snsapi_userinfo", nonceStr, ts, signature, listener);
    }

    /**
     * Does nothing before the first requireQRCode call, because oAuth is still null then.
     */
    public void clearOAuthListeners(){
        if (oAuth != null) {
            oAuth.removeAllListeners();
            oAuth.stopAuth();
        }
    }

}
