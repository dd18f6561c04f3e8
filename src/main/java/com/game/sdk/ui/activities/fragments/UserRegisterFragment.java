/*
 * Registers an account with a username and password and hands the new UUser to
 * IRegisterFlowCallback. The form checks only that both fields are non-empty, trims the username,
 * and sends both with the device ID to UserApi.registerWithUserName. The server's answer is posted
 * to the UI thread. On success the typed username becomes the user's quick name before the
 * callback runs; on failure the server message is toasted. A password switch toggles the field
 * between shown and hidden.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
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
 * 用户名注册
 */
public class UserRegisterFragment extends BaseFragment {
    private ExtendEditText txtUsername;
    private ExtendEditText txtPassword;
    /**
     * Flipped on every tap of the switch; the field and the icon are both set from the new value,
     * so they match.
     */
    private boolean passwordVisible = false;
    private IRegisterFlowCallback flowCallback;

    public void setFlowCallback(IRegisterFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_register_user_view"), container, false);
        txtUsername = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_username");
        txtPassword = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_pwd");

        // Declared final because the click listener below captures it.
        final ImageView passwordSwitchImg = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch_img");
        LinearLayout passwordSwitch = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch");
        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
                passwordSwitchImg.setImageResource(ResourceUtils.getResourceID(activity,
                        passwordVisible ? "R.drawable.ug_password_show" : "R.drawable.ug_password_hidden"));
            }
        });

        TextView backLogin = ResourceUtils.getViewByParent(rootView, "R.id.ug_back_login");
        backLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onFromUserRegisterBack();
                }
            }
        });

        Button btnOk = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_ok");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtUsername, "R.string.ug_username_empty")) return;
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_empty")) return;
                // The username is trimmed but the password is not, so "  bob " registers as "bob",
                // while spaces in a password are kept.
                doRegister(txtUsername.getText().toString().trim(), txtPassword.getText().toString());
            }
        });
        return rootView;
    }

    /**
     * The result is posted to the UI thread; the new name becomes the quick-login name.
     */
    private void doRegister(final String username, String password) {
        showLoading();
        // The device ID is read at tap time and travels with every registration request.
        UserApi.registerWithUserName(username, password, DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser user) {
                Log.d("XSDK", "sdk register with username success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_register_suc");
                        // Uses the trimmed name passed in, not the field's current text, so edits
                        // made while the request runs do not change it.
                        user.setQuickName(username);
                        // Without a callback the tip still shows, but the user object goes
                        // nowhere.
                        if (flowCallback != null) {
                            flowCallback.onUserNameRegisterSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sdk register with username failed. code:" + code + ";msg:" + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fields keep their text after a failure, so the user can change the
                        // name and tap again.
                        hideLoading();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public interface IRegisterFlowCallback {
        void onFromUserRegisterBack();

        void onUserNameRegisterSuccess(UUser user);
    }
}
