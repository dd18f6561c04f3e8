/*
 * Inflates the form and wires back, the password toggle, register and find-password to
 * ILoginFlowCallback methods. Login checks that both fields are non-empty, then calls
 * UserApi.login with the device ID and shows loading until the result is posted to the UI thread.
 * setHideBack and setUsername may run before the view exists: they store their values, which
 * onCreateView (back) and onResume (name) apply later.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.utils.DeviceUtils;

/**
 * 账号密码登录
 */
public class LoginFragment extends BaseFragment {
    private ExtendEditText txtUsername;
    private ExtendEditText txtPassword;
    private LinearLayout btnLoginBack;
    /**
     * Defaults to false, so the back button shows unless setHideBack(true) is called.
     */
    private boolean hideBack = false;
    /**
     * Starts false; each tap on the switch flips it and sets the matching icon.
     */
    private boolean passwordVisible = false;
    /**
     * The last name given to setUsername; it is written into the field again on every resume.
     */
    private String username;
    private ILoginFlowCallback flowCallback;

    public void setFlowCallback(ILoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * May run before the view exists; the value is applied again when it is created.
     */
    public void setHideBack(boolean hide) {
        hideBack = hide;
        if (btnLoginBack != null) {
            btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Kept so a name given before the view exists is filled in by onResume.
     */
    public void setUsername(String username) {
        this.username = username;
        if (txtUsername != null) {
            txtUsername.setText(username);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_login_view"), container, false);
        txtUsername = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_username");
        txtPassword = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_password");

        btnLoginBack = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_back");
        // Applies a setHideBack call made before the view existed.
        btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        btnLoginBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onLoginBackTo();
                }
            }
        });

        final ImageView passwordSwitchImg = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch_img");
        LinearLayout passwordSwitch = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch");
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, and both the field and the icon are then set from the
                // new value so they stay in step.
                passwordVisible = !passwordVisible;
                UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
                passwordSwitchImg.setImageResource(ResourceUtils.getResourceID(activity,
                        passwordVisible ? "R.drawable.ug_password_show" : "R.drawable.ug_password_hidden"));
            }
        });

        TextView btnRegister = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_register");
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onLoginGotoRegister();
                }
            }
        });

        TextView btnFindPassword = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_find_password");
        btnFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onLoginGotoFindPassword();
                }
            }
        });

        Button btnLogin = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_ok");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true result from either check stops the login; the name is checked before the
                // password.
                if (UGActivityHelper.checkEmpty(activity, txtUsername, "R.string.ug_username_empty")) return;
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_empty")) return;
                // The name is trimmed but the password is not, so leading or trailing spaces in a
                // password are sent as typed.
                doLogin(txtUsername.getText().toString().trim(), txtPassword.getText().toString());
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the stored name replaces whatever is in the name field.
        if (!TextUtils.isEmpty(username)) {
            setUsername(username);
        }
    }

    /**
     * The result is posted to the UI thread; the name typed becomes the quick-login name.
     */
    private void doLogin(final String name, String password) {
        // Loading stays up until one of the two callbacks hides it on the UI thread.
        showLoading();
        UserApi.login(name, password, DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser user) {
                Log.d("XSDK", "sdk account login success");
                // The listener's thread is not assumed, so the view work is posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The trimmed name as typed becomes the user's quick name before the
                        // callback sees the user.
                        user.setQuickName(name);
                        if (flowCallback != null) {
                            flowCallback.onLoginSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sdk account login failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The server's message is shown as it is; the fields keep their text so
                        // the user can try again.
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public interface ILoginFlowCallback {
        void onLoginGotoRegister();

        void onLoginBackTo();

        void onLoginGotoFindPassword();

        /**
         * Receives the user on the UI thread, with its quick name already set.
         */
        void onLoginSuccess(UUser user);
    }
}
