/*
 * Coordinates a game SDK's startup, login, role reporting and payment through one shared instance.
 * It tracks an integer state that moves from none to initializing, initialized, logging in and
 * logged in. init checks the app parameters, loads plugins, gathers device details and registers
 * them through DeviceApi. Its success callback marks the SDK initialized, then on the UI thread
 * resends the device with its OAID, prepares the user-center web view, and either replays a queued
 * login or checks for an app update. Logout, a failed login and explicit logout all return the
 * state to initialized, while the lifecycle methods forward each Activity event to LoginManager
 * and ActivityLifeCycleManager.
 */
package com.game.sdk.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.DeviceApi;
import com.game.sdk.api.impl.RoleApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.activity.ActivityLifeCycleManager;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.permission.UGPermission;
import com.game.sdk.common.utils.ApkHelper;
import com.game.sdk.common.utils.IMEIUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.config.UGConfig;
import com.game.sdk.data.UDevice;
import com.game.sdk.data.UInitParams;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.URoleData;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.UGPlugins;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.login.ILoginListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.service.pay.IPayListener;
import com.game.sdk.service.pay.PayManager;
import com.game.sdk.store.UserStore;
import com.game.sdk.support.oaid.IOAIDResultListener;
import com.game.sdk.support.oaid.OAIDHelper;
import com.game.sdk.ui.activities.dialog.UpdateDialog;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.ui.utils.UserCenterHelper;
import com.game.sdk.utils.DeviceUtils;

import java.util.Locale;

public class SDKManager {
    /**
     * Shared instance, created by the first getInstance call and returned by every later one.
     */
    private static SDKManager instance;
    /**
     * Built in doInit and reused by updateDevice to resend the same record once the OAID is known;
     * updateDevice returns early while it is still null.
     */
    private UDevice deviceInfo;
    /**
     * Saved by every login call, together with currActivity, so the init callbacks can replay a
     * queued login or report its failure to the listener that asked for it.
     */
    private ILoginListener lastLoginListener;
    private ILogoutListener logoutListener;
    private Activity currActivity;
    private final int PERMISSION_REQ_CODE=20211215;

    /**
     * The values must stay ascending: doInit treats any state of 1 or more as busy or done, so
     * initializing, initialized, logging in and logged in all block a second init.
     */
    private final int STATE_NONE = 0;
    private final int STATE_INITIALIZING = 1;
    private final int STATE_INITIALIZED = 2;
    private final int STATE_LOGIN=3;
    private final int STATE_LOGIN_SUC=4;
    private int state;
    /**
     * Time in milliseconds at which login last entered STATE_LOGIN; login uses it to ignore
     * repeats that arrive within 2000 ms.
     */
    private long lastOpTime;
    /**
     * Kept from the last doInit so that login can start init again by itself when the state has
     * fallen back to STATE_NONE, for example after a failed init.
     */
    private UInitParams initParams;
    private IInitListener initListener;
    /**
     * Set by login while the SDK is not yet initialized; the init callbacks clear it and then
     * either run the login or fail it.
     */
    private boolean loginAfterInit;
    /**
     * True while the update dialog is open; login fails at once during that time, and the flag is
     * cleared by the dialog's cancel callback or by the next doInit.
     */
    private boolean checkUpdating;

    private SDKManager() {
        loginAfterInit = false;
        checkUpdating = false;
    }

    public static SDKManager getInstance() {
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }


    public void setLogoutListener(ILogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * Unlike logout, this also notifies the listener registered through setLogoutListener.
     */
    public void onLogout() {
        this.state = STATE_INITIALIZED;
        LoginManager.getInstance().logout();
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    public void switchAutoLogin(boolean autologin){
        UserStore.getInstance().saveAutoLoginState(autologin);
    }


    /**
     * checkPermission hands straight over to doInit, so init starts without any permission
     * request.
     */
    public void init(Activity context, UInitParams initParams, IInitListener listener) {
        Log.d("XSDK", "sdk init begin. begin to check permission...");
        checkPermission(context, initParams, listener);
    }

    private void checkPermission(Activity context, UInitParams initParams, IInitListener listener) {
        doInit(context, initParams, listener);
    }

    private void doInit(final Activity context, UInitParams initParams, final IInitListener listener) {

        // Bad arguments throw instead of reaching the listener. A login made before any init call
        // reaches this with null initParams and so throws.
        if (listener == null || initParams == null || TextUtils.isEmpty(initParams.getAppID()) || TextUtils.isEmpty(initParams.getAppKey())) {
            state = STATE_NONE;
            throw new RuntimeException("init params not valid.");
        }
        // A second init while one is running or finished is only logged, so the first listener
        // stays the one that gets the result.
        if (state >= STATE_INITIALIZING) {
            Log.w("XSDK", "sdk now is initialing or already initialized. please don't repeat initialize. curr state:" + state);
            return;
        }
        checkUpdating = false;
        this.initParams = initParams;
        this.initListener = listener;
        // The state is set before any asynchronous work, so a login arriving in the meantime sees
        // STATE_INITIALIZING and is queued rather than starting another init.
        this.state = STATE_INITIALIZING;

        Log.d("XSDK", "begin to load plugins.");
        // A plugin loading failure is only printed; init goes on without the plugins.
        try {
            UGPlugins.getInstance().initPlugins(UGApplicationWrapper.getCurrApplication());
        } catch (Exception e) {
            e.printStackTrace();
        }

        UGAnalytics.getInstance().onInitBegin();

        GlobalConfig.getInstance().setInitParams(initParams);

        try {
            deviceInfo = new UDevice();
            deviceInfo.setDeviceID(DeviceUtils.getDeviceID(context, ""));
            deviceInfo.setDeviceType(Build.MODEL);
            deviceInfo.setOsVersion(Build.VERSION.SDK_INT + "");
            deviceInfo.setScreenWidth(DeviceUtils.getScreenWidth(context) + "");
            deviceInfo.setScreenHeight(DeviceUtils.getScreenHeight(context) + "");
            deviceInfo.setLanguage(Locale.getDefault().getLanguage());
            deviceInfo.setOsType(1);
            // Left empty here and filled in later by updateDevice once OAIDHelper returns a value.
            deviceInfo.setOaid("");
            String imei = IMEIUtils.getIMEI(context);
            deviceInfo.setImei(imei);
            deviceInfo.setAndroidID(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            // Overwrites the Build.MODEL value set a few lines above.
            deviceInfo.setDeviceType(DeviceUtils.getModel(context));
            deviceInfo.setMac(DeviceUtils.getMacAddress(context));
            // The config returned on success is stored in GlobalConfig, where checkUpdate later
            // reads the version from.
            DeviceApi.init(deviceInfo, new IApiListener<UGConfig>() {
                @Override
                public void onSuccess(UGConfig config) {
                    state = STATE_INITIALIZED;
                    Log.d("XSDK", "ug sdk init success.");
                    GlobalConfig.getInstance().setConfig(config);
                    UGAnalytics.getInstance().onInitSuc();
                    // Callbacks may arrive off the UI thread; the follow-up work touches views and
                    // dialogs, so it is posted to the activity's UI thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateDevice(context);
                            UserCenterHelper.getInstance().instanceWebView(UGApplicationWrapper.getCurrApplication());
                            // With a queued login, the update check is skipped for this init;
                            // onInitSuccess fires first and then the saved login is replayed.
                            if (loginAfterInit) {
                                listener.onInitSuccess();
                                loginAfterInit = false;
                                login(currActivity, lastLoginListener);
                            } else {
                                // checkUpdate runs before onInitSuccess, so checkUpdating is
                                // already true when the game reacts by calling login, and that
                                // login is refused.
                                checkUpdate(context);
                                listener.onInitSuccess();
                            }

                        }
                    });
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    // Falling back to STATE_NONE lets a later login call start doInit again with
                    // the saved parameters.
                    state = STATE_NONE;
                    Log.e("XSDK", "ug sdk init failed. code:" + code + ";msg:" + msg);
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onInitFailed(1, msg);
                            // A login waiting for this init fails with it.
                            if (loginAfterInit) {
                                loginAfterInit = false;
                                lastLoginListener.onLoginFailed(-1, "sdk is not initialized");
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Errors while gathering device details are reported on the calling thread, not the UI
            // thread, with the same code 1 as an API failure.
            state = STATE_NONE;
            listener.onInitFailed(1, "sdk init failed with exception:" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Runs only after a successful init; OAID fetch or upload failures are only logged and leave
     * init's result unchanged.
     */
    private void updateDevice(Activity activity) {

        if (deviceInfo == null) {
            return;
        }

        try {
            OAIDHelper.fetchOAID(activity, new IOAIDResultListener() {
                @Override
                public void onOAIDValid(final String oaid) {
                    deviceInfo.setOaid(oaid);
                    DeviceApi.update(deviceInfo, new IApiListener() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.d("XSDK", "update device info success. oaid:" + oaid + ";device id:" + deviceInfo.getDeviceID());
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            Log.w("XSDK", "update device info failed. code:" + code + ";msg:" + msg);
                        }
                    });
                }

                @Override
                public void onOAIDFailed() {
                    Log.w("XSDK", "oaid fetch failed.");
                }
            });
        } catch (Exception e) {
            Log.e("XSDK",
                    "updateDevice failed with exception:" + e.getMessage(), e);
            e.printStackTrace();
        }
    }

    /**
     * 检查更新
     */
    private void checkUpdate(Activity context) {
        Log.d("XSDK", "begin to check apk version update...");

        if (GlobalConfig.getInstance().getVersion() == null) {
            Log.w("XSDK", "apk version check ignored. version is null.");
            return;
        }

        // Installed version is compared with the server's; e.g. installed 5 and server 6 opens the
        // dialog, while installed 6 or higher shows the notice instead.
        long versionCode = GlobalConfig.getInstance().getVersion().getVersionCode().intValue();
        if (ApkHelper.getVersionCode(context, context.getPackageName()) < versionCode) {
            checkUpdating = true;
            UpdateDialog.show(context, GlobalConfig.getInstance().getVersion(), new UpdateDialog.VersionUpdateListener() {
                @Override
                public void onCanceled() {
                    checkUpdating = false;
                }
            });
        } else {
            NoticeManager.getInstance().checkAndShowNotice(context, 1, null);
        }
    }

    /**
     * Records the activity and listener first, so even a queued or refused call replaces the ones
     * used by a pending replay.
     */
    public void login(Activity activity, final ILoginListener listener) {
        this.currActivity = activity;
        this.lastLoginListener = listener;

        // With no init running, init is restarted from the saved parameters and the login waits
        // for it; if init was never called these are null and doInit throws.
        if (state == STATE_NONE) {
            loginAfterInit = true;
            Log.w("XSDK", "sdk now is not initialized. sdk will auto call login after initialized.");
            doInit(currActivity, initParams, initListener);
            return;
        }else if (state == STATE_INITIALIZING) {
            loginAfterInit = true;
            Log.w("XSDK", "sdk now is initializing. sdk will auto call login after initializing.");
            return;
        }

        // Debounce: login at time t and again at t+1500 ms, still in STATE_LOGIN, ignores the
        // second; at t+2500 ms it proceeds even if the first has not answered.
        if(state==STATE_LOGIN){
            if(System.currentTimeMillis()-lastOpTime<2000){
                Log.w("XSDK", "sdk now is login, please don't login repeat. just ignore.");
                return;
            }
        }


        if (this.state == STATE_NONE) {
            Log.e("XSDK", "sdk now is not inited.");
            listener.onLoginFailed(-1, "sdk is not initialized");
            return;
        }

        if (checkUpdating) {
            Log.e("XSDK", "sdk now is checking update. please retry later");
            listener.onLoginFailed(-1, "sdk is checking update. please retry later");
            return;
        }

        // The state and timestamp are set before calling LoginManager so the debounce check above
        // covers the whole wait for its answer.
        state=STATE_LOGIN;
        lastOpTime=System.currentTimeMillis();

        Log.d("XSDK", "xsdk login begin...");
        // The wrapper updates the state before passing the result on: success moves it to
        // STATE_LOGIN_SUC, failure back to STATE_INITIALIZED so login can be retried.
        LoginManager.getInstance().login(activity, new ILoginListener() {
            @Override
            public void onLoginSuccess(UUser user) {
                state=STATE_LOGIN_SUC;
                if (listener != null) {
                    listener.onLoginSuccess(user);
                }
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                state=STATE_INITIALIZED;
                if (listener != null) {
                    listener.onLoginFailed(code, msg);
                }
            }
        });
    }


    /**
     * Resets the state without calling the logout listener, unlike onLogout.
     */
    public void logout(Activity context) {
        LoginManager.getInstance().logout();
        state=STATE_INITIALIZED;
    }

    /**
     * Analytics run first and are independent of login; types other than 1, 2 or 3 send no
     * analytics event but can still be uploaded below.
     */
    public void submitGameData(Activity context, URoleData roleData) {

        try {
            // A null type throws when the switch unboxes it; the first catch logs it, and the
            // second block then rejects the null type before any upload.
            switch (roleData.getType()) {
                case 1://create role
                    UGAnalytics.getInstance().onCreateRole(roleData);
                    break;
                case 2://IN GAME
                    UGAnalytics.getInstance().onEnterGame(roleData);
                    break;
                case 3://level up
                    UGAnalytics.getInstance().onLevelup(roleData);
                    break;
            }

        } catch (Exception e) {
            Log.e("XSDK", "submitGameData failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
        }

        try {

            // Roles are uploaded only for a logged-in user, since the upload needs that user's
            // uid.
            if (!LoginManager.getInstance().isLogin()) {
                Log.e("XSDK", "submitGameData failed. curr no login.");
                return;
            }

            // Requires a positive type plus non-empty server and role IDs; anything else is logged
            // and dropped without a callback to the caller.
            if (roleData.getType() == null || roleData.getType() <= 0 || TextUtils.isEmpty(roleData.getServerID()) || TextUtils.isEmpty(roleData.getRoleID())) {
                Log.e("XSDK", "submitGameData failed. invalid params.");
                return;
            }

            RoleApi.upload(roleData, LoginManager.getInstance().getCurrLoginUser().getUid(), DeviceUtils.getDeviceID(context), new IApiListener() {
                @Override
                public void onSuccess(Object o) {
                    Log.d("XSDK", "submitGameData success");
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.e("XSDK", "submitGameData failed. msg:" + msg);
                }
            });
        } catch (Exception e) {
            Log.e("XSDK", "submitGameData failed with exception. msg:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Without a login the payment is not started; a tip is shown and payListener is never called.
     */
    public void pay(Activity activity, UOrder order, IPayListener payListener) {
        if (!LoginManager.getInstance().isLogin()) {
            ResourceUtils.showTip(activity, "R.string.ug_login_invalid");
            return;
        }
        PayManager.getInstance().pay(activity, order, payListener);
    }


    /**
     * Only LoginManager is torn down; the state and saved listeners in this instance are kept.
     */
    public void exit(Activity context) {
        LoginManager.getInstance().onDestroy();
    }

    public void showFloatView(Activity context) {
        LoginManager.getInstance().showFloatingView(context);
    }

    public void hideFloatView(Activity context) {
        LoginManager.getInstance().hideFloatingView();
    }

    /**
     * A new drawer dialog is built on each call; its close callback only logs.
     */
    public void showUserCenter(Activity context) {
        UserCenterDrawerDialog dlg = new UserCenterDrawerDialog(context);
        dlg.setClosedListener(new UserCenterDrawerDialog.IUserCenterClosedListener() {
            @Override
            public void onClosed() {
                Log.d("XSDK", "user center view closed....");
            }
        });
        dlg.show();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ActivityLifeCycleManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    // life cycle binds.

    public void onCreate(Activity activity) {
        ActivityLifeCycleManager.getInstance().onCreate(activity);
    }

    /**
     * LoginManager is told before ActivityLifeCycleManager, and onStop, onResume and onPause below
     * keep the same order.
     */
    public void onStart(Activity activity) {
        LoginManager.getInstance().onStart(activity);
        ActivityLifeCycleManager.getInstance().onStart(activity);
    }

    public void onStop(Activity activity) {
        LoginManager.getInstance().onStop(activity);
        ActivityLifeCycleManager.getInstance().onStop(activity);
    }

    public void onResume(Activity activity) {
        Log.d("XSDK", "onResume in SDKManager");
        LoginManager.getInstance().onResume(activity);
        ActivityLifeCycleManager.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d("XSDK", "onPause in SDKManager");
        LoginManager.getInstance().onPause(activity);
        ActivityLifeCycleManager.getInstance().onPause(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        ActivityLifeCycleManager.getInstance().onNewIntent(activity, intent);
    }

    public void onDestroy(Activity activity) {
        ActivityLifeCycleManager.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        ActivityLifeCycleManager.getInstance().onRestart(activity);
    }

    public void onBackPressed(Activity activity) {
        ActivityLifeCycleManager.getInstance().onBackPressed(activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityLifeCycleManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void attachBaseContext(Activity activity, Context newBase) {
        ActivityLifeCycleManager.getInstance().attachBaseContext(activity, newBase);
    }




    /**
     * Permission results go to UGPermission first and then to ActivityLifeCycleManager.
     */
    public void onRequestPermissionResult(Activity activity,final int requestCode, final String[] permissions, final int[] grantResults){

        //权限
        UGPermission.getInstance().onRequestPermissionsResult(activity,requestCode, permissions, grantResults);
        ActivityLifeCycleManager.getInstance().onRequestPermissionResult(activity,requestCode, permissions, grantResults);

    }
}
