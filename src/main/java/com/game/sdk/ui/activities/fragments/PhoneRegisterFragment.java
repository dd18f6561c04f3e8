/*
 * Runs the phone-number sign-up screen and leaves all navigation to an IRegisterFlowCallback.
 * onCreateView finds views by resource name and wires a password toggle, an SMS button, two
 * navigation links and a submit button. A successful doSendSMSCode starts a 60-second cooldown on
 * the SMS button under the GlobalTimer key "phone_sms_code", and onResume reads the same key so a
 * cooldown still running shows again. Submit checks the three fields, then doRegister sends them
 * with the device ID and passes the new user to the callback. Both network listeners post to the
 * UI thread before they touch views or call the callback.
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
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.utils.DeviceUtils;

/**
 * 手机号注册
 */
public class PhoneRegisterFragment extends BaseFragment {
    private Button continueButton;
    private TextView btnSendSMS;
    private ExtendEditText txtPhoneNum;
    private ExtendEditText txtSmsCode;
    private ExtendEditText txtPassword;
    /**
     * Starts false, so the field opens hidden; each tap on the switch flips it, and the icon and
     * the field are both set from its new value.
     */
    private boolean passwordVisible = false;

    /**
     * Stays null until setFlowCallback is called; every use checks for null, so link taps and a
     * finished registration do nothing beyond local UI until a callback is set.
     */
    private IRegisterFlowCallback flowCallback;

    public void setFlowCallback(IRegisterFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_register_phone_view"), container, false);

        txtPhoneNum = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_phone_num");
        txtSmsCode = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_phone_code");
        txtPassword = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_phone_pwd");

        btnSendSMS = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_send_sms");
        btnSendSMS.setClickable(true);
        TextView gotoUsername = ResourceUtils.getViewByParent(rootView, "R.id.ug_goto_username");
        gotoUsername.setClickable(true);
        TextView backLogin = ResourceUtils.getViewByParent(rootView, "R.id.ug_back_login");
        backLogin.setClickable(true);

        continueButton = ResourceUtils.getViewByParent(rootView, "R.id.ug_register_ok");
        LinearLayout passwordSwitchButton = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch");
        passwordSwitchButton.setClickable(true);
        ImageView passwordSwitchImg = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_switch_img");
        // Flips the flag first and then applies it, so the field and the icon always follow the
        // same value: the show icon when visible, the hidden icon otherwise.
        passwordSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordVisible = !passwordVisible;
                UGActivityHelper.switchPasswordVisibility(txtPassword, passwordVisible);
                if (passwordVisible) {
                    passwordSwitchImg.setImageResource(ResourceUtils.getResourceID(view.getContext(), "R.drawable.ug_password_show"));
                } else {
                    passwordSwitchImg.setImageResource(ResourceUtils.getResourceID(view.getContext(), "R.drawable.ug_password_hidden"));
                }
            }
        });

        btnSendSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSendSMSCode();
            }
        });

        gotoUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onGotoUsernameRegister();
                }
            }
        });

        backLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    flowCallback.onFromPhoneRegisterBack();
                }
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in field order and return at the first empty one, so only one
                // message shows at a time and doRegister is reached only when all three fields are
                // filled.
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty")) return;
                if (UGActivityHelper.checkEmpty(activity, txtSmsCode, "R.string.ug_code_empty")) return;
                if (UGActivityHelper.checkEmpty(activity, txtPassword, "R.string.ug_password_empty")) return;

                doRegister(txtPhoneNum.getText().toString(), txtSmsCode.getText().toString(), txtPassword.getText().toString());
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        // Restores the cooldown after the screen was paused: if GlobalTimer still holds a task
        // under the key that doSendSMSCode uses, the button restarts with its remaining seconds,
        // for example 42 when 18 of the 60 have passed; with no task the button stays as it is.
        GlobalTimer.TDelayTask task = GlobalTimer.getInstance().getTask("phone_sms_code");
        if (task != null) {
            UGActivityHelper.delaySMSSend(activity, btnSendSMS, "phone_sms_code", task.leftSecs.get());
        }
        super.onResume();
    }

    /**
     * Shows the loading state and sends the number, code, password and device ID; whichever
     * listener fires first hides the loading state again.
     */
    private void doRegister(String phoneNumber, String code, String pwd) {
        showLoading();
        UserApi.registerWithPhone(phoneNumber, code, pwd, DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
            @Override
            public void onSuccess(final UUser data) {
                Log.d("XSDK", "sdk register with phone success");
                // The listener may run off the main thread, so the tip, hideLoading and the
                // callback are posted to it; on success the callback receives the user object
                // returned by the API.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_register_suc");
                        if (flowCallback != null) {
                            flowCallback.onPhoneRegisterSuccess(data);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String errorMsg) {
                // On failure the screen stays open with its fields intact and the server's message
                // is toasted, so the user can correct the input and submit again.
                Log.e("XSDK", "sdk register with phone failed. code:" + errorCode + ";msg:" + errorMsg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Sends the phone number as typed, with no local empty check; any rejection comes back through
     * onFailed and its message is toasted.
     */
    private void doSendSMSCode() {
        showLoading();
        UserApi.sendCodeForNoneExistsPhoneNum(txtPhoneNum.getText().toString(), new IApiListener() {
            @Override
            public void onSuccess(Object data) {
                Log.d("XSDK", "sdk sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The cooldown starts only after the server accepts the send, so a failed
                        // request leaves the button usable; 60 is the full length in seconds that
                        // onResume later resumes from.
                        UGActivityHelper.delaySMSSend(activity, btnSendSMS, "phone_sms_code", 60);
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode, final String errorMsg) {
                Log.e("XSDK", "sms code send failed. code:" + errorCode + "; msg:" + errorMsg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Implemented by the host to move between screens: one call switches to username sign-up, one
     * receives the registered user, and one leaves back to login.
     */
    public interface IRegisterFlowCallback {
        void onGotoUsernameRegister();
        void onPhoneRegisterSuccess(UUser data);
        void onFromPhoneRegisterBack();
    }
}
