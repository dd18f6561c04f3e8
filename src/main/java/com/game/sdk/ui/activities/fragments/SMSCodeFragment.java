/*
 * Collects the SMS code for a number chosen on an earlier page and hands the number and trimmed
 * code to onSMSCodeContinue; the code is not checked with the server here. doResend asks UserApi
 * for a new code and restarts the shared countdown. onResume refreshes the shown number and
 * reattaches a running countdown each time the page comes back.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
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
 * 手机验证码输入: the code sent by the phone page is entered here; resending shares the
 * "phone_sms_code" countdown with the phone page.
 */
public class SMSCodeFragment extends BaseFragment {
    private static final String TIMER_KEY = "phone_sms_code";

    /**
     * Set by the host through setPhoneNum. It is shown on resume and passed through unchanged on
     * continue and resend.
     */
    private String phoneNum;
    private TextView txtPhone;
    private ExtendEditText txtCode;
    private TextView btnResend;
    private ISMSCodeFlowCallback flowCallback;

    public void setFlowCallback(ISMSCodeFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_sms_code_view"), container, false);
        txtPhone = ResourceUtils.getViewByParent(rootView, "R.id.ug_sms_phone");
        txtCode = ResourceUtils.getViewByParent(rootView, "R.id.ug_sms_code");
        btnResend = ResourceUtils.getViewByParent(rootView, "R.id.ug_sms_resend");
        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doResend();
            }
        });

        LinearLayout btnBack = ResourceUtils.getViewByParent(rootView, "R.id.ug_sms_back");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onSMSCodeBack();
                }
            }
        });

        Button btnOk = ResourceUtils.getViewByParent(rootView, "R.id.ug_sms_ok");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_code_empty")) return;
                if (flowCallback != null) {
                    // The code is trimmed, so "123456 " reaches the callback as "123456"; the
                    // number is taken from the field set by the host, not from any view.
                    flowCallback.onSMSCodeContinue(phoneNum, txtCode.getText().toString().trim());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // super.onResume runs first here. The views used below already exist, since onCreateView
        // precedes onResume.
        super.onResume();
        txtPhone.setText(GUtils.markPhone(phoneNum));
        // The countdown started by the phone page (or an earlier resend) goes on on this button.
        GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask(TIMER_KEY);
        if (task != null) {
            UGActivityHelper.delaySMSSend(activity, btnResend, TIMER_KEY, task.leftSecs.get());
        }
    }

    private void doResend() {
        // Any live task under the key blocks the resend, whether this page or the phone page
        // started it, so no second request goes out inside one countdown.
        if (GlobalTimer.getInstance().getTask(TIMER_KEY) != null) {
            return; // still counting down
        }
        showLoading();
        // Type 0 is sent here, unlike the 1 that the reset page sends for an existing account.
        UserApi.sendSMSCode(0, phoneNum, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk sms code resend success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Sets a fresh 60-second task under TIMER_KEY, which the check at the top
                        // of doResend then sees until it ends.
                        UGActivityHelper.delaySMSSend(activity, btnResend, TIMER_KEY, 60);
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sms code resend failed. code:" + code + "; msg:" + msg);
                // No countdown starts on failure, so the user can tap resend again at once after
                // the toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public interface ISMSCodeFlowCallback {
        void onSMSCodeBack();

        void onSMSCodeContinue(String phoneNum, String smsCode);
    }
}
