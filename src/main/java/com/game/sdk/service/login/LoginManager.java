/*
 * Runs the SDK login flow and holds the logged-in user, the host activity and login flags for the
 * rest of the SDK. login picks either a server silent login by device ID, optionally followed by
 * ID-card verification, or the normal flow that shows an auto-login dialog or the login screen.
 * Both paths end in onLoginSuccess or onLoginFailed. Success must pass AgeLimitManager's check
 * before doEnterGame marks the user logged in, notifies the listener and starts the floating view,
 * online reporting and analytics. logout and the lifecycle hooks undo the floating view and online
 * reporting.
 */
package com.game.sdk.service.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.UserStore;
import com.game.sdk.support.floatingview2.FloatWindowService;
import com.game.sdk.ui.activities.LoginActivity;
import com.game.sdk.ui.activities.dialog.AutoLoginDialog;
import com.game.sdk.ui.activities.dialog.UserCenterDrawerDialog;
import com.game.sdk.utils.DeviceUtils;

/**
 * 登录服务的管理器。
 */
public class LoginManager {

    private static LoginManager instance;

    private ILoginListener loginListener;
    private UUser currLoginUser;
    /**
     * Set only by doEnterGame, after the age check passes; isLogin needs it together with a user.
     */
    private boolean loginSuc;
    //是否自动登录
    private boolean autoLogin = true;

    //正在登陆中，一次只能处理一个登陆
    private volatile boolean logining = false;//正在登陆中

    //上下文内容
    private Activity context;
    // 个人中心的界面
    private UserCenterDrawerDialog userCenterDrawerDialog;

    /**
     * Throws instead of returning null or a destroyed activity, so callers can use the result
     * directly.
     */
    public Activity getContext() {
        if (context == null) {
            throw new RuntimeException("curr login context is null");
        }

        //如果界面被销毁了，抛出异常，请游戏检查一下。
        if (context.isDestroyed()) {
            throw new RuntimeException("curr login context is destroyed");
        }

        return context;
    }

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (null == instance) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 登录游戏
     *
     * @param loginActivity 当前游戏的上游内容
     * @param listener      登录结果侦听器
     */
    public void login(Activity loginActivity, ILoginListener listener) {
        // The activity is kept for later dialogs, age checks and the floating view; the listener
        // receives the final result.
        this.context = loginActivity;
        this.loginListener = listener;
        //通知统计
        UGAnalytics.getInstance().onLoginBegin();
        //判断静默登陆配置是否打开，以决定走哪个登陆流程
        if (GlobalConfig.getInstance().isSilentLogin()) {

         //静默登陆,请求服务器接口
            UserApi.silentLogin(DeviceUtils.getDeviceID(loginActivity), new IApiListener<UUser>() {
                @Override
                public void onSuccess(UUser user) {
                    // Called before the ID-card step, so the account is saved even if verification
                    // is later cancelled.
                    setCurrLoginUser(user);
                    //判断实名制配置是否打开和用户是否需要实名制，来决定是否跳转实名制认证页面
                    loginActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //认证页面跳转时，需判断是否需要实名制，因为有可能在请求成功前服务器端就将实名制关了。
                            if (GlobalConfig.getInstance().isShowIDCardAfterLogin()&&currLoginUser.isNeedRealName()){
                                // The ID-card outcome decides the login: verified goes on to
                                // onLoginSuccess, cancelled fails it with code -1.
                                IDCardManager.getInstance().startIDCardActivity(loginActivity, new IIDCardListener() {
                                    @Override
                                    public void onIDCardVerifySuccess(UUser user) {
                                        //通知实名制认证成功
                                        onLoginSuccess();
                                    }

                                    @Override
                                    public void onIDCardVerifyCanceled(UUser user) {
                                        //通知实名制认证失败
                                        onLoginFailed(3, -1, "idCard verify canceled");
                                    }
                                });
                            }else {
                                //通知登陆成功
                                onLoginSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    // The failure is posted to the UI thread with type 3, like the success branch.
                    loginActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //通知登陆失败
                            onLoginFailed(3, errorCode, errorMsg);
                        }
                    });

                }
            });
        } else {
            //走正常登陆流程
            normalLogin();
        }
    }


    /**
     * 调起SDK进行正常的登录流程
     */
    private synchronized void normalLogin() {
        // The flag stays set until onLoginSuccess, onLoginFailed or logout clears it, so a second
        // call is dropped; the newer listener, already stored by login, gets the pending result
        // instead.
        if (logining) {
            Log.w("XSDK", "sdk now is logining... just ignored");
            return;
        }

        logining = true;

        // 允许用户更换账号
        final AccountStore.UserAccountItem account = AccountStore.getInstance().getLastAccount();
        //获取全局配置的登录开关状态。
        boolean autoState = UserStore.getInstance().getAutoLoginState();

        // The dialog needs a cached token, the stored auto-login switch on and autoLogin still
        // true; logout clears autoLogin and only doEnterGame sets it again, so after a logout the
        // login screen opens.
        if (account != null && !TextUtils.isEmpty(account.getToken()) && autoState && autoLogin) {
            //弹窗选择是否自动登录
            AutoLoginDialog autoLoginDialog = new AutoLoginDialog(context, account);
            //选择不是当前用户回调
            autoLoginDialog.setChangeAccountListener(new AutoLoginDialog.ChangeAccountListener() {
                @Override
                public void onChangeAccount(boolean autoLogin, boolean showQuickLogin) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    //当不是自动登录又或者是从上次的登录方式中进来时，快速登录按钮应当显示出来
                    intent.putExtra("showQuickLogin", showQuickLogin || !autoLogin);
                    intent.putExtra("fillAccount", autoLogin);
                    context.startActivity(intent);
                }
            });
            autoLoginDialog.show();
        }
        //没有账户缓存，直接调起登陆界面
        else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("showQuickLogin", true);
            intent.putExtra("fillAccount", false);
            context.startActivity(intent);
        }
    }


    /**
     * 退出登录
     */
    public void logout() {
        // With the listener cleared, a login result still in flight reaches no caller.
        loginListener = null;
        currLoginUser = null;
        loginSuc = false;
        autoLogin = false;
        logining = false;
        //隐藏悬浮窗
        FloatWindowService.getInstance().hideFloatView();
        //停止游戏,停止上报在线时长
        OnlineManager.getInstance().stopGame();
    }

    /**
     * 生命周期销毁
     */
    public void onDestroy() {
        //停止游戏,停止上报在线时长
        OnlineManager.getInstance().stopGame();
    }

    public boolean isLogin() {
        return loginSuc && currLoginUser != null;
    }

    public void onLoginSuccess() {
        // Cleared before the age check, so a blocked or failed check still lets a new normalLogin
        // start.
        logining = false;

        Log.d("XSDK", "sdk login success. ");

        if (null == currLoginUser) {
            Log.e("XSDK", "onLoginSuccess failed. curr login User is null");
            return;
        }

        // Entry waits for the age check; when it fails, loginSuc stays false and the login
        // listener is never called.
        AgeLimitManager.getInstance().checkAgeLimit(
                context,
                currLoginUser,
                new AgeLimitManager.IAgeLimitCheckListener() {
                    @Override
                    public void onCheckResult(boolean checkSuc) {
                        if (!checkSuc) {
                            Log.d("XSDK", "curr can not enter game. because of age limit.");
                            return;
                        }

                        doEnterGame();
                    }
                }
        );
    }

    private void doEnterGame() {
        // Set before showFloatingView, which shows the view only when isLogin is true.
        loginSuc = true;
        autoLogin = true;

        if (null != loginListener) {
            loginListener.onLoginSuccess(currLoginUser);
        }

        // 展示悬浮窗
        showFloatingView(context);
        // 开始统计在线时间
        OnlineManager.getInstance().startGame(context, currLoginUser);
        // 埋点：统计新注册
        if (currLoginUser.isNewAccount()) {
            // A new account records a registration event before the login event.
            UGAnalytics.getInstance().onRegister(currLoginUser.getAccountType(), currLoginUser, true);
        }
        // 埋点：登录成功
        UGAnalytics.getInstance().onLogin(currLoginUser.getAccountType(), currLoginUser, true);

        NoticeManager.getInstance().checkAndShowNotice(context, 2);
    }

    public void onLoginFailed(int type, int code, String msg) {
        logining = false;

        Log.e("XSDK",
                "sdk login failed. login type:" + type
                        + ";error msg:" + msg
                        + ";code:" + code);

        // The listener always gets 1 and the message; type and code appear only in the log.
        if (loginListener != null) {
            loginListener.onLoginFailed(1, msg);
        }
    }

    public void setCurrLoginUser(UUser currLoginUser) {
        this.currLoginUser = currLoginUser;
        AccountStore.getInstance().saveAccount(currLoginUser);
    }

    public UUser getCurrLoginUser() {
        return currLoginUser;
    }

    /**
     * 显示悬浮窗
     *
     * @param activity 当前上下文
     */
    public void showFloatingView(final Activity activity) {
        // Reached from onResume and doEnterGame; every guard must pass, ending with isLogin, so
        // the view stays hidden until the age check has let the user in.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (currLoginUser == null) {
            return;
        }

        // 根据具体配置，决定是否展示圆球
        if (!GlobalConfig.getInstance().isShowFloatingView()) {
            Log.d("XSDK",
                    "floating view is hide for curr game."
                            + " if you want to show, you can switch it in the management console.");
            return;
        }

        // 根据用户切换，决定是否展示。
        if (currLoginUser.isHideFloatingView()) {
            Log.d("XSDK", "floating view is hide from user center. don't show floating view.");
            return;
        }

        if (isLogin()) {
            FloatWindowService.getInstance().showFloatView(activity);
            // The click listener is replaced on every call and keeps the activity passed in here
            // for the user-center dialog.
            FloatWindowService.getInstance().setListener(new FloatWindowService.IFloatingViewListener() {
                @Override
                public void onViewClicked() {
                    Log.d("XSDK", "floating view on clicked....");
                    // 防止快速点击打开两个用户中心的对话框。
                    if (userCenterDrawerDialog == null) {
                        userCenterDrawerDialog = new UserCenterDrawerDialog(activity);
                        userCenterDrawerDialog.setClosedListener(new UserCenterDrawerDialog.IUserCenterClosedListener() {
                            @Override
                            public void onClosed() {
                                Log.d("XSDK", "user center view closed....");
                                // Clearing the field on close lets the next click open a fresh
                                // dialog.
                                userCenterDrawerDialog = null;
                            }
                        });
                        userCenterDrawerDialog.show();
                    } else {
                        Log.d("XSDK", "user center view already exists....");
                    }
                }
            });
        }
    }

    public void hideFloatingView() {
        FloatWindowService.getInstance().hideFloatView();
    }

    public void onStart(Activity context) {
    }

    /**
     * The floating view follows the host activity: shown on resume when allowed, hidden on pause.
     */
    public void onResume(Activity context) {
        showFloatingView(context);
    }

    public void onPause(Activity context) {
        hideFloatingView();
    }

    public void onStop(Activity context) {
    }
}
