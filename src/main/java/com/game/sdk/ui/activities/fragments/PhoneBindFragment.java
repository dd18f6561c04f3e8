/*
 * Binds a phone number to the logged-in account in two server steps. doSendSMSCode asks for a code
 * for a number no account uses yet and starts a 60-second countdown on the send button. doBind
 * then sends the user's uid, the number and the typed code. Success and skip go to
 * IPhoneBindFlowCallback, while failures only close the loading and toast the server message,
 * leaving the page open for another try. The countdown lives in GlobalTimer under its own key, so
 * it outlasts this view and onResume reattaches it.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 绑定手机号：登录后按配置和用户状态出现。跳过等同于取消，登录流程继续。
 */
public class PhoneBindFragment extends BaseFragment {
    // Own timer key: the login page's "phone_sms_code" countdown is for another number.
    private static final String TIMER_KEY = "bind_sms_code";

    private ExtendEditText txtPhoneNum;
    private ExtendEditText txtCode;
    private TextView btnSendSMS;
    /**
     * When null, a successful bind still shows its tip but nothing moves the flow on, and skip
     * does nothing.
     */
    private IPhoneBindFlowCallback flowCallback;

    public void setFlowCallback(IPhoneBindFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_bind_phone_view"), container, false);
        txtPhoneNum = ResourceUtils.getViewByParent(view, "R.id.ug_bind_phone_num");
        txtCode = ResourceUtils.getViewByParent(view, "R.id.ug_bind_phone_code");
        btnSendSMS = ResourceUtils.getViewByParent(view, "R.id.ug_bind_send_sms");
        btnSendSMS.setClickable(true);
        Button btnOk = ResourceUtils.getViewByParent(view, "R.id.ug_bind_ok");
        TextView btnSkip = ResourceUtils.getViewByParent(view, "R.id.ug_bind_skip");
        btnSkip.setClickable(true);

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the number's format is left to the server, whose
                // message comes back through showFailed.
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) return;
                doSendSMSCode(txtPhoneNum.getText().toString());
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) return;
                if (UGActivityHelper.checkEmpty(activity, txtCode, "R.string.ug_code_empty")) return;
                // Both fields must be non-empty. The number is read again at this tap, so a number
                // edited after the code was sent goes to the server as it is now typed.
                doBind(txtPhoneNum.getText().toString(), txtCode.getText().toString());
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneBindCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // A countdown still running goes on on the new button.
        GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask(TIMER_KEY);
        if (task != null) {
            UGActivityHelper.delaySMSSend(activity, btnSendSMS, TIMER_KEY, task.leftSecs.get());
        }
        super.onResume();
    }

    private void doSendSMSCode(String phoneNum) {
        // Every path below ends in hideLoading: on success in the posted runnable and on failure
        // in showFailed.
        showLoading();
        // The number to bind must not belong to another account yet.
        UserApi.sendCodeForNoneExistsPhoneNum(phoneNum, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk bind sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // 60 is the countdown in seconds. It is stored under TIMER_KEY so onResume
                        // can hand the remaining seconds to a rebuilt button.
                        UGActivityHelper.delaySMSSend(activity, btnSendSMS, TIMER_KEY, 60);
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "bind sms code send failed. code:" + code + "; msg:" + msg);
                showFailed(msg);
            }
        });
    }

    private void doBind(String phoneNum, String code) {
        showLoading();
        // The uid comes from the current login user at tap time, so binding needs a logged-in
        // session.
        UserApi.bind(LoginManager.getInstance().getCurrLoginUser().getUid(), phoneNum, code, new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk bind phone success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_bind_suc");
                        if (flowCallback != null) {
                            flowCallback.onPhoneBindSuccess();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "sdk bind phone failed. code:" + code + "; msg:" + msg);
                showFailed(msg);
            }
        });
    }

    /**
     * Shared by both requests; it posts the loading close and the toast to the UI thread so views
     * are touched only there.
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

    public interface IPhoneBindFlowCallback {
        void onPhoneBindSuccess();

        void onPhoneBindCancel();
    }
}
