/*
 * Collects a phone number for password recovery, sends an SMS code to it, and passes the number to
 * the host through IFindPasswordFlowCallback. It shares the "phone_sms_code" GlobalTimer key with
 * PhoneLoginFragment. While a countdown started by either page is alive, this page sends nothing
 * and shows the seconds left instead.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

public class PhoneNumInputFragment extends BaseFragment {
    private ExtendEditText txtPhoneNum;
    private Button btnSend;

    private IFindPasswordFlowCallback flowCallback;

    public void setFlowCallback(IFindPasswordFlowCallback callback) {
        this.flowCallback = callback;
    }

    public PhoneNumInputFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_phone_view"), container, false);

        txtPhoneNum = ResourceUtils.getViewByParent(rootView, "R.id.ug_phone_num");
        LinearLayout btnBack = ResourceUtils.getViewByParent(rootView, "R.id.ug_btn_back");
        btnBack.setClickable(true);
        btnSend = ResourceUtils.getViewByParent(rootView, "R.id.ug_phone_ok");
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneNumBack();
                }
            }
        });

        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty"))
                    return;
                // Unlike the login page, the number is not compared: any live countdown blocks the
                // send, even for a different number. The tip formats task.leftSecs into
                // ug_code_sent_quick_tip.
                GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask("phone_sms_code");
                if (task != null) {
                    ResourceUtils.showTip(activity, String.format(ResourceUtils.getString(activity, "R.string.ug_code_sent_quick_tip"), task.leftSecs.get()));
                } else {
                    doSendSMSCode(txtPhoneNum.getText().toString());
                }
            }
        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void appendTimeDelay() {
        // The listeners are empty; only the task's existence under the key matters. A send from
        // here does not update PhoneLoginFragment's codeSentPhoneNum, so the login page still
        // sends unless its number matches what it last sent itself.
        GlobalTimer.getInstance().delayRun("phone_sms_code", 60, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {

            }

            @Override
            public void onTimeOver() {
            }
        });
    }

    private void doSendSMSCode(final String phoneNum) {
        showLoading();
        // Passes 1 as the first argument, where the login page passes 0.
        UserApi.sendSMSCode(1, phoneNum,
                new IApiListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("XSDK", "sdk sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        appendTimeDelay(); // the reset page's resend button counts down from it
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                        if (flowCallback != null) {
                            // The host gets the number captured when the button was pressed, which
                            // is the number the code was sent to.
                            flowCallback.onPhoneNumContinue(phoneNum);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                // A failed send starts no countdown, so the button can be pressed again at once.
                Log.e("XSDK", "sms code send failed. code:" + code + "; msg:" + msg);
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

    /**
     * onPhoneNumContinue runs on the main thread and only after a successful send; onPhoneNumBack
     * comes straight from the back entry's click.
     */
    public interface IFindPasswordFlowCallback {
        void onPhoneNumBack();

        void onPhoneNumContinue(String phoneNum);
    }
}
