/*
 * Runs a TapTap authorization and then a server login for the current device. login saves the
 * listener and a weak reference to the activity, checks the configured client ID, initializes the
 * TapTap helper once, registers result callbacks and starts authorization with the
 * "public_profile" scope. On success, onVerify packs the current access token into JSON and sends
 * it with the device ID and openid to UserApi.tapLogin. The server result is posted to the main
 * thread. Cancel and error go to the listener passed to that login call, while results from
 * onVerify go to the listener saved by the latest login call.
 */
package com.game.sdk.service.login.taptap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.utils.DeviceUtils;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * TapTap登陆的帮助类
 */
public class TapLoginPlugin {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static TapLoginPlugin instance;
    /**
     * Held weakly so a pending login does not keep the activity alive; onVerify reports a failure
     * if it has been cleared.
     */
    private WeakReference<Activity> context;
    /**
     * Replaced on each login call; onVerify and its server callbacks read it from here.
     */
    private ITapLoginListener       listener;
    /**
     * Set only after init returns without throwing, so a failed init is tried again on the next
     * login.
     */
    private volatile boolean alreadyInit = false;

    private TapLoginPlugin(){

    }

    public static TapLoginPlugin getInstance() {
        if(instance == null){
            instance = new TapLoginPlugin();
        }
        return instance;
    }

    public void login(final Activity activity, final ITapLoginListener listener){
        this.listener = listener;
        this.context = new WeakReference<Activity>(activity);

        try {
            String clientID = GlobalConfig.getInstance().getTapClientID();
            // A null or empty client ID shows a tip and fails before any TapTap call is made.
            if(TextUtils.isEmpty(clientID)){
                ResourceUtils.showTip(activity, "R.string.ug_tap_client_id_empty");
                listener.onTapLoginFailed(ResourceUtils.getString(activity, "R.string.ug_tap_client_id_empty"));
                return;
            }

            if(!alreadyInit) {
                TapLoginHelper.init(activity, clientID);
                alreadyInit = true;
            }

            // Registered again on every login call, so callbacks from this authorization use this
            // call's listener.
            TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
                @Override
                public void onLoginSuccess(AccessToken accessToken) {
                    Log.d("XSDK", "TapTap authorization success");
                    // The profile is read when authorization succeeds; its openid and name go to
                    // server verification.
                    Profile profile = TapLoginHelper.getCurrentProfile();
                    onVerify(profile.getOpenid(), profile.getName());
                }

                @Override
                public void onLoginCancel() {
                    Log.d("XSDK", "TapTap authorization cancelled");
                    listener.onTapLoginCanceled();
                }

                @Override
                public void onLoginError(AccountGlobalError err) {
                    Log.d("XSDK", "TapTap authorization failed. cause: " + err.getCode() + ";" + err.getMessage());
                    listener.onTapLoginFailed(err.getMessage());
                }
            });

            // Returns before the user acts; the outcome arrives later through the callback
            // registered above.
            TapLoginHelper.startTapLogin(activity, "public_profile");
        } catch (Exception e) {
            listener.onTapLoginFailed("TapTap login failed with exception:" + e.getMessage());
            Log.e("XSDK", e.getMessage());
            e.printStackTrace();
        }
    }

    public void logout(){
        try {
            // Errors from the TapTap logout are printed and not passed on.
            TapLoginHelper.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tap登陆后的后续校验
     * @param openID
     * @param nickname
     */
    private void onVerify(String openID, String nickname){
        // The activity may have been collected since login; without it no device ID can be read.
        Activity ctx = context.get();
        if(ctx == null){
            listener.onTapLoginFailed("TapTap verify failed. activity is null");
            return;
        }

        AccessToken token = TapLoginHelper.getCurrentAccessToken();
        if(token == null){
            listener.onTapLoginFailed("TapTap verify failed. access token is null");
            Log.e("XSDK","TapTap verify failed. access token is null");
            return;
        }

        // Stays null if building the JSON throws, and the isEmpty check below then reports a parse
        // failure.
        String accessTokenStr = null;

        try {
            // Copies the five token fields kid, access_token, token_type, mac_key and
            // mac_algorithm into one JSON string for the server.
            JSONObject tokenObj = new JSONObject();
            tokenObj.put("kid", token.kid);
            tokenObj.put("access_token", token.access_token);
            tokenObj.put("token_type", token.token_type);
            tokenObj.put("mac_key", token.mac_key);
            tokenObj.put("mac_algorithm", token.mac_algorithm);

            accessTokenStr = tokenObj.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if(TextUtils.isEmpty(accessTokenStr)){
            listener.onTapLoginFailed("TapTap verify failed. access token parse failed");
            Log.e("XSDK","TapTap verify failed. access token parse failed");
            return;
        }

        // Posting both results to the main looper means the listener always runs on the UI thread,
        // whatever thread UserApi calls back on; the error code is dropped and only the message is
        // passed on.
        UserApi.tapLogin(DeviceUtils.getDeviceID(context.get()), openID, accessTokenStr, new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTapLoginSuccess(data);
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String msg) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTapLoginFailed(msg);
                    }
                });
            }
        });
    }
}
