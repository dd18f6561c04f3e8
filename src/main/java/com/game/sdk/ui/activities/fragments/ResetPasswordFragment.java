/*
 * Sets a new password for the account of a phone number that the previous page gives through
 * setPhoneNum. The number is never typed here: showPhoneTip shows it, doSendSMSCode can ask for a
 * fresh code for it, and doReset sends the number, code and new password. Success and back go to
 * IResetPasswordFlowCallback. The page shares the "phone_sms_code" GlobalTimer key with the page
 * that sent the first code, so the resend button shows the same countdown. Failures leave the page
 * open with the server's message.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 重置密码：输入发到手机上的验证码和新密码。手机号由上一页通过setPhoneNum传入。
 */
public class ResetPasswordFragment extends BaseFragment {
    /**
     * Expected to be set before the page resumes, since onResume shows it and both requests send
     * it as it is.
     */
    private String phoneNum;
    private TextView txtPhoneTip;
    private TextView btnSendSMS;
    private ExtendEditText txtCode;
    private ExtendEditText txtPassword;
    /**
     * Each tap flips this flag, then sets both the field and the icon from the new value, so the
     * two cannot drift apart.
     */
    private boolean passwordVisible = false;
    private IResetPasswordFlowCallback flowCallback;

    public void setFlowCallback(IResetPasswordFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    // May run before the view exists; onResume shows it then.
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        if (txtPhoneTip != null) {
            showPhoneTip();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_reset_pwd_view"), container, false);
        txtPhoneTip = ResourceUtils.getViewByParent(view, "R.id.ug_reset_phone_tip");
        txtCode = ResourceUtils.getViewByParent(view, "R.id.ug_reset_code");
        txtPassword = ResourceUtils.getViewByParent(view, "R.id.ug_reset_pwd");
        btnSendSMS = ResourceUtils.getViewByParent(view, "R.id.ug_reset_send_sms");
        btnSendSMS.setClickable(true);
        View btnBack = ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
        btnBack.setClickable(true);
        Button btnOk = ResourceUtils.getViewByParent(view, "R.id.ug_reset_ok");
        View passwordSwitch = ResourceUtils.getViewByParent(view, "R.id.ug_password_switch");
        passwordSwitch.setClickable(true);
        ImageView passwordSwitchImg = ResourceUtils.getViewByParent(view, "R.id.ug_password_switch_img");

        passwordSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
                passwordSwitchImg.setImageResource(ResourceUtils.getResourceID(v.getContext(),
                        passwordVisible ? "R.drawable.ug_password_show" : "R.drawable.ug_password_hidden"));
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onResetPasswordBack();
                }
            }
        });

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No empty check is made: the number came from the previous page and is not typed
                // here.
                doSendSMSCode();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_code_empty")) return;
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_empty")) return;
                // Neither value is trimmed, so leading or trailing spaces in the password become
                // part of it.
                doReset(txtCode.getText().toString(), txtPassword.getText().toString());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so a number set while the page was away is shown when it returns.
        showPhoneTip();
        // The code was sent by the phone page; its countdown goes on on the resend button.
        GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask("phone_sms_code");
        if (task != null) {
            // The remaining seconds are read once here. For example, with 42 seconds left on the
            // phone page, the button counts on from 42 instead of restarting at 60.
            UGActivityHelper.delaySMSSend(activity, btnSendSMS, "phone_sms_code", task.leftSecs.get());
        }
        super.onResume();
    }

    /**
     * The number passes through GUtils.markPhone before filling the format string's placeholder.
     */
    private void showPhoneTip() {
        txtPhoneTip.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_reset_pwd_phone_tip"),
                GUtils.markPhone(phoneNum)));
    }

    private void doSendSMSCode() {
        // The loading is closed on both outcomes: in the posted success runnable and in
        // showFailed.
        showLoading();
        // Type 1 as on the phone page: a code for an existing account.
        UserApi.sendSMSCode(1, phoneNum, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Restarting the shared key at 60 seconds also gives any other page that
                        // resumes with "phone_sms_code" the same countdown.
                        UGActivityHelper.delaySMSSend(activity, btnSendSMS, "phone_sms_code", 60);
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("XSDK", "sms code send failed. code:" + code + "; msg:" + msg);
                showFailed(msg);
            }
        });
    }

    private void doReset(String code, String password) {
        showLoading();
        // On failure the typed code and password stay in their fields, so the user can correct one
        // and tap again.
        UserApi.resetPassword(phoneNum, code, password, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk reset password success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_reset_pwd_suc");
                        // With no callback set, the success tip shows but the page stays.
                        if (flowCallback != null) {
                            flowCallback.onResetPasswordSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("XSDK", "sdk reset password failed. code:" + code + "; msg:" + msg);
                showFailed(msg);
            }
        });
    }

    /**
     * Posted to the UI thread so that hideLoading and the toast run there, whatever thread the
     * listener reports on.
     */
    private void showFailed(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface IResetPasswordFlowCallback {
        void onResetPasswordBack();

        void onResetPasswordSuccess();
    }
}
