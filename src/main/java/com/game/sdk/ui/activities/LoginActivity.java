/*
 * Drives the SDK login screen as a stack of fragments. onCreate picks the first page,
 * onAttachFragment links each fragment's flow callback back to this activity, and those callbacks
 * push or pop pages. Successful login paths store the user in LoginManager and may then pass
 * through phone binding and the real-name page. triggerLoginSuccess (or the real-name dialog for
 * under-18 users) then closes the activity and reports success to LoginManager. The WeChat QR flow
 * and SMS-code login call remote APIs whose results are handled back on the UI thread.
 */
package com.game.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.login.weixin.IWXLoginListener;
import com.game.sdk.service.login.weixin.WXLoginPlugin;
import com.game.sdk.store.AccountStore;
import com.game.sdk.ui.activities.dialog.RealNameTipDialog;
import com.game.sdk.ui.activities.fragments.LoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneBindFragment;
import com.game.sdk.ui.activities.fragments.PhoneLoginFragment;
import com.game.sdk.ui.activities.fragments.PhoneRegisterFragment;
import com.game.sdk.ui.activities.fragments.QuickLoginFragment;
import com.game.sdk.ui.activities.fragments.RealNameFragment;
import com.game.sdk.ui.activities.fragments.SMSCodeFragment;
import com.game.sdk.ui.activities.fragments.UserRegisterFragment;
import com.game.sdk.ui.activities.fragments.WXQRCodeFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.utils.DeviceUtils;

/**
 * Implements one flow-callback interface per hosted page, so each fragment hands its navigation
 * decisions to this activity instead of reaching other fragments itself.
 */
public class LoginActivity extends BaseFragmentActivity implements QuickLoginFragment.IQuickLoginFlowCallback,
        LoginFragment.ILoginFlowCallback, PhoneLoginFragment.IPhoneLoginFlowCallback, SMSCodeFragment.ISMSCodeFlowCallback,
        UserRegisterFragment.IRegisterFlowCallback, PhoneBindFragment.IPhoneBindFlowCallback,
        RealNameFragment.IRealNameFlowCallback, WXQRCodeFragment.IWXQRCodeFlowCallback,
        PhoneRegisterFragment.IRegisterFlowCallback {

    /**
     * Read from the launch intent; when true and a last account exists, the first page is quick
     * login instead of phone login.
     */
    private boolean showQuickLogin = false;
    /**
     * Read from the launch intent; when true, a last account that is a phone account with a
     * non-empty name pre-fills the phone login page.
     */
    private boolean fillAccount = false;

    private QuickLoginFragment quickLoginFragment;
    private LoginFragment loginFragment;
    private PhoneLoginFragment phoneLoginFragment;
    private SMSCodeFragment smsCodeFragment;
    private UserRegisterFragment userRegisterFragment;
    private PhoneBindFragment bindFragment;
    private RealNameFragment realNameFragment;
    private WXQRCodeFragment wxQRCodeFragment;
    private PhoneRegisterFragment phoneRegisterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showQuickLogin = getIntent().getBooleanExtra("showQuickLogin", false);
        fillAccount = getIntent().getBooleanExtra("fillAccount", false);

        // Every page is obtained on each creation, restored or not, so later callbacks always have
        // an instance to push; the callback itself is set in onAttachFragment.
        quickLoginFragment = findOrCreateFragment(QuickLoginFragment.class);
        phoneLoginFragment = findOrCreateFragment(PhoneLoginFragment.class);
        smsCodeFragment = findOrCreateFragment(SMSCodeFragment.class);
        loginFragment = findOrCreateFragment(LoginFragment.class);
        userRegisterFragment = findOrCreateFragment(UserRegisterFragment.class);
        bindFragment = findOrCreateFragment(PhoneBindFragment.class);
        realNameFragment = findOrCreateFragment(RealNameFragment.class);
        wxQRCodeFragment = findOrCreateFragment(WXQRCodeFragment.class);
        phoneRegisterFragment = findOrCreateFragment(PhoneRegisterFragment.class);

        // Only a fresh start pushes the first page; after recreation the restored back stack
        // already shows one, and pushing again would stack a duplicate.
        if (savedInstanceState == null) {
            AccountStore.UserAccountItem item = AccountStore.getInstance().getLastAccount();
            if (item != null && showQuickLogin) {
                push(quickLoginFragment);
            } else {
                // Example: fillAccount true and a last phone account named with its number puts
                // that number into the phone page; a non-phone account or an empty name leaves the
                // field as it was.
                if (fillAccount && item != null && item.isPhone() && !TextUtils.isEmpty(item.getName())){
                    phoneLoginFragment.setPhoneNum(item.getName());
                }
                push(phoneLoginFragment);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every attach, including fragments the system restores after recreation, so the
        // callback link is rebuilt without relying on onCreate having pushed anything.
        if (fragment instanceof QuickLoginFragment) {
            ((QuickLoginFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneLoginFragment) {
            ((PhoneLoginFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof SMSCodeFragment) {
            ((SMSCodeFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof UserRegisterFragment) {
            ((UserRegisterFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneBindFragment) {
            ((PhoneBindFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof RealNameFragment) {
            ((RealNameFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof WXQRCodeFragment) {
            ((WXQRCodeFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneRegisterFragment) {
            ((PhoneRegisterFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onQuickLoginGotoLogin(boolean showBackBtn) {
        // The flag is inverted: showBackBtn false hides the back button on the phone page.
        phoneLoginFragment.setHideBack(!showBackBtn);
        // Clears any number pre-filled in onCreate so switching from quick login starts with an
        // empty field.
        phoneLoginFragment.setPhoneNum("");
        push(phoneLoginFragment);
    }

    @Override
    public void onQuickLoginGotoLoginWithFillAccount(AccountStore.UserAccountItem account) {
        // The username page is used only when normal login is enabled and the account is a normal
        // account; otherwise the phone page is shown.
        if (GlobalConfig.getInstance().isLoginNormalTypeOpen() && account.isNormalAccount()) {
            // 显示账号登录界面
            loginFragment.setHideBack(false);
            loginFragment.setUsername(account.getName());
            push(loginFragment);
        } else {
            // 显示手机登录页面
            phoneLoginFragment.setHideBack(false);
            // Only an account whose login type is 2 has its name copied in as the phone number;
            // other types leave the phone field unchanged.
            if (account.getLoginType() == 2) {
                phoneLoginFragment.setPhoneNum(account.getName());
            }
            push(phoneLoginFragment);
        }
    }

    @Override
    public void onQuickLoginSuccess(UUser user) {
        LoginManager.getInstance().setCurrLoginUser(user);
        // Binding is offered only when the config enables it and the server marks the user as
        // needing it; in all other cases the flow goes straight to the real-name check.
        if (GlobalConfig.getInstance().isBindOpen() && user.isNeedBind()) {
            push(bindFragment); // 进入绑定手机流程
        } else {
            checkRealName(); // 进入实名认证流程
        }
    }

    @Override
    public void onLoginGotoRegister() {
        push(userRegisterFragment);
    }

    @Override
    public void onLoginBackTo() {
        // Pops the top page, returning to whichever page pushed this one.
        fragmentManager.popBackStack();
    }

    @Override
    public void onLoginGotoFindPassword() {
        // The activity finishes right after starting the password page, so nothing on this stack
        // survives that switch.
        UGActivityHelper.startForActivity(this, new Intent(this, FindPasswordActivity.class), 8002);
        finish(); // 当前流程已经结束,sdk直接关闭
    }

    @Override
    public void onLoginSuccess(UUser user) {
        LoginManager.getInstance().setCurrLoginUser(user);
        // Same bind rule as quick login: config on and the user needs binding.
        if (GlobalConfig.getInstance().isBindOpen() && user.isNeedBind()) {
            push(bindFragment); // 进入绑定手机流程
        } else {
            checkRealName(); // 进入实名认证流程
        }
    }

    @Override
    public void onFromUserRegisterBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onUserNameRegisterSuccess(UUser user) {
        LoginManager.getInstance().setCurrLoginUser(user);
        // Unlike the other login paths, username registration goes to binding whenever binding is
        // enabled, without checking isNeedBind.
        if (GlobalConfig.getInstance().isBindOpen()) {
            push(bindFragment); // 进入绑定手机流程
        } else {
            checkRealName(); // 进入实名认证流程
        }
    }

    @Override
    public void onPhoneBindSuccess() {
        // Success and cancel both end the binding step the same way, so skipping binding never
        // blocks login.
        onPhoneBindFinished();
    }

    @Override
    public void onPhoneBindCancel() {
        onPhoneBindFinished();
    }

    @Override
    public void onRealNameCheckSuccess(boolean needShownConfirmDialog) {
        // The activity finishes before the age branch, so the tip dialog below is shown on
        // LoginManager's context rather than on this activity.
        finish();
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // Age sets the outcome: 18 or more reports success at once; 17 shows the over-16 tip, 10
        // the over-8 tip, and 5 the below-8 tip.
        if (user.getAge() >= 18) {
            LoginManager.getInstance().onLoginSuccess();
        } else {
            String tips = "";
            if (user.getAge() >= 16) {
                tips = ResourceUtils.getString(LoginManager.getInstance().getContext(), "R.string.ug_rn_tip_over_16");
            } else if (user.getAge() >= 8) {
                tips = ResourceUtils.getString(LoginManager.getInstance().getContext(), "R.string.ug_rn_tip_over_8");
            } else {
                tips = ResourceUtils.getString(LoginManager.getInstance().getContext(), "R.string.ug_rn_tip_below_8");
            }
            RealNameTipDialog.showDialog(LoginManager.getInstance().getContext(),
                    tips, !needShownConfirmDialog, new RealNameTipDialog.IRealNameTipClickListener() {
                        @Override
                        public void onClicked() {
                            // With the confirm dialog needed, the click closes the context
                            // activity and ends the process, so login success is never reported on
                            // that path.
                            if (needShownConfirmDialog) {
                                LoginManager.getInstance().getContext().finish();
                                System.exit(0);
                            } else {
                                LoginManager.getInstance().onLoginSuccess();
                            }
                        }
                    });
        }
    }

    @Override
    public void onRealNameCheckCancel() {
        // Cancelling the real-name page still finishes login as a success.
        triggerLoginSuccess();
    }



    @Override
    public void onPhoneLoginBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneLoginContinue(String phoneNum) {
        // The number must be set before the push so the SMS page knows which phone the code
        // belongs to.
        smsCodeFragment.setPhoneNum(phoneNum);
        push(smsCodeFragment);
    }



    @Override
    public void onSMSCodeBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onSMSCodeContinue(String phoneNum, String smsCode) {
        // The SMS page only collects input; the network login runs here in the activity.
        doPhoneLogin(phoneNum, smsCode);
    }


    @Override
    public void onPhoneLoginGotoRegister() {
        push(phoneRegisterFragment);
    }

    @Override
    public void onGotoUsernameRegister() {
        push(userRegisterFragment);
    }

    @Override
    public void onFromPhoneRegisterBack() {
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneRegisterSuccess(UUser user) {
        // Phone registration reuses onLoginSuccess, so the isNeedBind check and real-name step
        // apply to it as well.
        onLoginSuccess(user);
    }

    @Override
    public void onPhoneLoginGotoOtherLogin() {
        push(loginFragment);
    }

    @Override
    public void onSocialLoginSuccess(UUser user) {
        LoginManager.getInstance().setCurrLoginUser(user);
        if (GlobalConfig.getInstance().isBindOpen() && user.isNeedBind()) {
            push(bindFragment); // 进入绑定手机流程
        } else {
            checkRealName(); // 进入实名认证流程
        }
    }

    @Override
    public void onSocialLoginFailed() {
        // On failure only a tip is shown and the current page stays, so the user can pick another
        // way to log in.
        ResourceUtils.showTip(this, "R.string.ug_social_login_failed");
    }

    @Override
    public void onGetWxQRCode(byte[] qrCode) {
        // A null or empty image shows an error toast with a suffix appended and pushes no QR page.
        if (qrCode == null || qrCode.length == 0) {
            Toast.makeText(this, ResourceUtils.getString(this, "R.string.ug_wx_qrcode_fetch_error") + "(2)",
                    Toast.LENGTH_SHORT).show();
        } else {
            wxQRCodeFragment.setQRCodeImage(qrCode);
            push(wxQRCodeFragment);
        }
    }

    @Override
    public void onWxQRCodeAuthFinish(String error, String returnParams) {
        // Listeners are cleared first so no further scan or auth events from this QR session
        // arrive.
        WXLoginPlugin.getInstance().clearOAuthListeners();

        // The QR request's loading ends here too when no code image ever came (e.g. no network).
        hideLoading();
        // popBackStack throws once state is saved. In that case the pop is skipped and the QR page
        // stays on the stack; without a QR page shown there is nothing to pop.
        if (!fragmentManager.isStateSaved() && wxQRCodeFragment.isAdded()) {
            fragmentManager.popBackStack();
        }

        // A non-null error only shows a toast; a null error means returnParams is exchanged for a
        // user through the plugin.
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        } else {
            WXLoginPlugin.getInstance().onQRCodeLogin(this, returnParams, new IWXLoginListener() {
                @Override
                public void onWXLoginSuccess(UUser user) {
                    LoginActivity.this.onSocialLoginSuccess(user);
                }

                @Override
                public void onWXLoginFailed(String reason) {
                    LoginActivity.this.onSocialLoginFailed();
                }

                @Override
                public void onWXLoginCanceled() {
                    // A cancel during the exchange is handled the same as a failure.
                    LoginActivity.this.onSocialLoginFailed();
                }
            });
        }
    }

    @Override
    public void onWxQRCodeScanned() {
        // Only updates the QR page's display; login continues when onWxQRCodeAuthFinish is called.
        wxQRCodeFragment.markAsScanned();
    }

    @Override
    public void onWXQRCodeCancel() {
        // Clears listeners before leaving so a late scan result is not handled after the QR page
        // is gone.
        WXLoginPlugin.getInstance().clearOAuthListeners();
        fragmentManager.popBackStack();
    }



    private void onPhoneBindFinished() {
        // Every bind ending funnels into the real-name check.
        checkRealName();
    }

    private void checkRealName() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // The real-name page appears only when the config asks for it after login and the user
        // still needs it; otherwise login completes.
        if (GlobalConfig.getInstance().isShowIDCardAfterLogin() && user.isNeedRealName()) {
            push(realNameFragment);
        } else {
            triggerLoginSuccess();
        }
    }

    private void triggerLoginSuccess() {
        // The activity closes before LoginManager is notified of success.
        finish();
        LoginManager.getInstance().onLoginSuccess();
    }

    private void doPhoneLogin(String phoneNum, String code) {
        // The loading indicator is hidden in both API callbacks on the UI thread.
        showLoading();
        // Auto-register is on when the local config is unset or empty, or equals "true" in any
        // case; "TRUE" turns it on, "false" or "yes" turns it off.
        String autoRegisterConfig = GlobalConfig.getInstance().getLocalConfig("ug.phone.login.auto.register");
        UserApi.phoneLogin(phoneNum, code, DeviceUtils.getDeviceID(this),
                TextUtils.isEmpty(autoRegisterConfig) || "true".equalsIgnoreCase(autoRegisterConfig),
                new IApiListener<UUser>() {
                    @Override
                    public void onSuccess(final UUser user) {
                        Log.d("XSDK", "sdk phone login success");
                        // The API callback may run off the main thread, so UI work and fragment
                        // pushes are posted to it.
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();

                                // Stores the typed phone number as the user's quick name before
                                // the user is saved.
                                user.setQuickName(phoneNum);
                                LoginManager.getInstance().setCurrLoginUser(user);

                                // SMS login skips the binding step and goes straight to the
                                // real-name rule used by checkRealName.
                                if (GlobalConfig.getInstance().isShowIDCardAfterLogin() && user.isNeedRealName()) {
                                    push(realNameFragment);
                                } else {
                                    triggerLoginSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        Log.e("XSDK", "sdk phone login failed. code:" + code + ";msg:" + msg);
                        LoginActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // The server's message is shown as-is; the SMS page stays so the
                                // code can be retyped.
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle overrides only log and defer to the base class.
        Log.d("XSDK", "onResume called in LoginActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in LoginActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("XSDK", "onStop called in LoginActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("XSDK", "onDestroy called in LoginActivity");
    }
}
