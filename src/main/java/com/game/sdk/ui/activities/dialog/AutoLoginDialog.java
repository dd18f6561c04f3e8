/*
 * Shows the last signed-in account for about two seconds, then closes and signs that account back
 * in, unless the player taps the switch button first. onCreate fills in the name and wires the
 * switch, then reqLogin schedules the delayed close through dismissDialog. That close either hands
 * control back to the listener or calls UserApi.autoLogin, and a success goes through
 * checkRealName to LoginManager. The volatile canceld flag is set by the switch click (when a
 * listener is present) and by the delayed close, and once it is set the other path does nothing.
 * The listener is cleared after each call, so one listener gets at most one outcome.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.store.AccountStore;
import com.game.sdk.utils.DeviceUtils;

public class AutoLoginDialog extends Dialog {
    /**
     * Starts false and is only ever set to true. The switch click checks it before acting, and the
     * delayed close checks it before dismissing.
     */
    private volatile boolean canceld;
    private Activity context;
    private AccountStore.UserAccountItem lastLoginAccount;
    /**
     * Gets (autoLogin, canClose) once: (false, true) from the switch click or from an exception
     * while starting the login, (true, true) when the stored login type is zero or less, and (code
     * is 5 or 1, false) after a failed autoLogin.
     */
    private volatile ChangeAccountListener changeAccountListener;
    /**
     * Set by the switch click, so that autoLogin results arriving on the UI thread afterwards are
     * dropped.
     */
    private volatile boolean isChangeClicked;


    public AutoLoginDialog(Activity act) {
        // The dialog theme is looked up by resource name at runtime.
        super(act, ResourceUtils.getResourceID(act, "R.style.ug_common_dialog_auto_login"));
        context = act;
    }

    public AutoLoginDialog(final Activity act, int theme) {
        super(act, theme);
        context = act;
    }

    public AutoLoginDialog(Activity act, AccountStore.UserAccountItem last) {
        this(act);
        // The other constructors leave lastLoginAccount null, and then reqLogin only schedules the
        // close.
        lastLoginAccount = last;
    }

    public void setChangeAccountListener(ChangeAccountListener lis) {
        this.changeAccountListener = lis;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The back key can't close it, so it closes only through the switch click or the delayed
        // dismissDialog.
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getResourceID(context, "R.layout.ug_auto_login_view"));

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Fills the whole screen over a transparent background.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // set name
        TextView txtLastName = ResourceUtils.getViewByWindow(window, "R.id.ug_auto_login_username");
        // Phone-number accounts are shown masked through GUtils.markPhone; other names are shown
        // as stored. With no account there is no name, and reqLogin closes the dialog.
        if (lastLoginAccount != null && lastLoginAccount.isPhone()) {
            txtLastName.setText(GUtils.markPhone(lastLoginAccount.getName()));
        } else if (lastLoginAccount != null) {
            txtLastName.setText(lastLoginAccount.getName());
        }

        // set switch
        LinearLayout llSwitch = ResourceUtils.getViewByWindow(window, "R.id.ug_login_switch");
        llSwitch.setEnabled(true);
        llSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the delayed close has started the login, late clicks are ignored.
                if (canceld) {
                    Log.d("XSDK", "sdk auto login ignore switch account click. canceled now");
                    return;
                }

                // This closes the dialog even with no listener, but canceld then stays false, so
                // the delayed close still runs and the auto login goes ahead.
                dismiss();

                if (changeAccountListener != null) {
                    canceld = true;
                    isChangeClicked = true;
                    changeAccountListener.onChangeAccount(false, true);
                    changeAccountListener = null;
                }
            }
        });

        isChangeClicked = false;
        reqLogin();

        // add anim
        window.setWindowAnimations(ResourceUtils.getResourceID(context, "R.style.ug_anim_auto_login"));
    }


    /**
     * Finishes the login. When the user must verify a real name, LoginManager.onLoginSuccess waits
     * for the ID-card activity's success callback, and a cancel leaves the login unfinished;
     * otherwise it is called at once.
     */
    private void checkRealName(UUser user) {
        if (user.isNeedRealName()) {
            IDCardManager.getInstance().startIDCardActivity(context, new IIDCardListener() {

                @Override
                public void onIDCardVerifySuccess(UUser user) {
                    LoginManager.getInstance().onLoginSuccess();
                }

                @Override
                public void onIDCardVerifyCanceled(UUser user) {
                }
            });
        } else {
            LoginManager.getInstance().onLoginSuccess();
        }

    }


    /**
     * When the scheduled close fires with an account and no switch click, the stored login type
     * picks the path. Zero or less clears the token and returns (true, true) to the listener;
     * anything higher calls UserApi.autoLogin with the type, uid, token and device ID.
     */
    private void reqLogin() {
        // With no account the switch still opens the login page; else the dialog just closes.
        if (lastLoginAccount == null) {
            dismissDialog(null);
            return;
        }

        dismissDialog(new DismissCallback() {
            @Override
            public void onDismiss() {

                try {
                    // From here on, switch clicks are ignored, so the switch can't race the login
                    // result.
                    canceld = true;

                    if (lastLoginAccount.getLoginType() <= 0) {
                        // The empty token is written back to AccountStore before the listener is
                        // told.
                        lastLoginAccount.setToken("");
                        AccountStore.getInstance().updateAccount(lastLoginAccount);
                        if (changeAccountListener != null) {
                            changeAccountListener.onChangeAccount(true, true);
                            changeAccountListener = null;
                        }
                        return;
                    }

                    UserApi.autoLogin(lastLoginAccount.getLoginType(), lastLoginAccount.getUid(), lastLoginAccount.getToken(), DeviceUtils.getDeviceID(context), new IApiListener<UUser>() {
                        @Override
                        public void onSuccess(final UUser data) {
                            // Both results are moved onto the UI thread before they touch the
                            // dialog flags, the listener or LoginManager.
                            ResourceUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isChangeClicked) {
                                        Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                        return;
                                    }

                                    // Carries the stored display name onto the returned user
                                    // before it becomes the current login user.
                                    data.setQuickName(lastLoginAccount.getName());
                                    LoginManager.getInstance().setCurrLoginUser(data);
                                    checkRealName(data);
                                }
                            });
                        }

                        @Override
                        public void onFailed(final int code, final String msg) {
                            Log.d("XSDK", "auto login code send failed. code:" + code + "; msg:" + msg);
                            ResourceUtils.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The token is cleared and saved even when the result is then
                                    // ignored because of a switch click.
                                    lastLoginAccount.setToken("");
                                    AccountStore.getInstance().updateAccount(lastLoginAccount);
                                    if (isChangeClicked) {
                                        Log.d("XSDK", "auto login failed. just ignored because change account clicked ");
                                        return;
                                    }

                                    ResourceUtils.showTip(context, "R.string.ug_auto_login_failed");
                                    if (changeAccountListener != null) {
                                        // autoLogin is true only for codes 5 and 1: code 5 sends
                                        // (true, false) and code 2 sends (false, false).
                                        changeAccountListener.onChangeAccount(code == 5 || code == 1, false);
                                        changeAccountListener = null;
                                    }
                                }
                            });
                        }
                    });

                } catch (Exception e) {
                    // An exception thrown while starting the login, in this callback, falls back
                    // to (false, true).
                    e.printStackTrace();

                    if (changeAccountListener != null) {
                        changeAccountListener.onChangeAccount(false, true);
                        changeAccountListener = null;
                    }
                }
            }
        });
    }

    /**
     * Waits 2000 ms on a Handler bound to the calling thread's looper, then dismisses unless
     * canceld is set. The callback runs in finally, so a failed dismiss still starts the login.
     * When canceld is set, neither the dismiss nor the callback runs.
     */
    private void dismissDialog(final DismissCallback callback) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canceld) {
                    return;
                }

                try {
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                }
            }
        }, 2000);
    }

    public interface ChangeAccountListener {
        void onChangeAccount(boolean autoLogin, boolean canClose);
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
