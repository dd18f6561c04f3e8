/*
 * Builds the phone-number login page and hands every outcome to a host through
 * IPhoneLoginFlowCallback rather than switching pages itself. GlobalConfig flags decide which
 * other entries are shown: password login, register, WeChat app, WeChat QR and TapTap. The phone,
 * WeChat and TapTap paths all stop with a toast until the protocol box is ticked. The login button
 * either sends an SMS code and then continues, or continues at once while the shared
 * "phone_sms_code" timer is alive and the number matches the static codeSentPhoneNum. The WeChat
 * QR path fetches a ticket from UserApi, asks WXLoginPlugin for a QR code, and forwards the image,
 * the scan and the final result to the host.
 */
package com.game.sdk.ui.activities.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GlobalTimer;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.taptap.ITapLoginListener;
import com.game.sdk.service.login.taptap.TapLoginPlugin;
import com.game.sdk.service.login.weixin.IWXLoginListener;
import com.game.sdk.service.login.weixin.WXLoginPlugin;
import com.game.sdk.ui.activities.dialog.ProtocolWebDialog;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.utils.UGLoadingUtils;
import com.game.sdk.ui.widgets.ExtendEditText;
import com.game.sdk.utils.DeviceUtils;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

public class PhoneLoginFragment extends BaseFragment {
    /**
     * Starts true, so the back entry stays hidden unless setHideBack(false) is called. This setter
     * and setPhoneNum may run before onCreateView; the stored value is then applied when the view
     * is built.
     */
    private boolean hideBack = true;
    private ExtendEditText txtPhoneNum;
    private Button btnLogin;
    private LinearLayout btnLoginBack;

    private CheckBox checkProtocol;
    private IPhoneLoginFlowCallback flowCallback;

    private String phoneNum;
    // The number the running "phone_sms_code" countdown's code was sent to from this page.
    private static String codeSentPhoneNum;

    public void setHideBack(boolean hide) {
        hideBack = hide;
        if (btnLoginBack != null) {
            btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Before the view exists only the field is stored, and onResume later writes it into the text
     * box. After that it also writes the box directly.
     */
    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        if (txtPhoneNum != null) {
            txtPhoneNum.setText(phoneNum);
        }
    }

    public void setFlowCallback(IPhoneLoginFlowCallback callback) {
        this.flowCallback = callback;
    }

    public PhoneLoginFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_phone_login_view"), container, false);

        RelativeLayout altTypesContainer = ResourceUtils.getViewByParent(rootView, "R.id.ug_other_login_types");
        View loginDiv = ResourceUtils.getViewByParent(rootView, "R.id.ug_other_login_types_margin");
        //普通方式隐藏时 且 微信登录也不显示 且 taptap登录也不显示
        if (!GlobalConfig.getInstance().isLoginNormalTypeOpen() && !GlobalConfig.getInstance().isWxLoginOpen() && !GlobalConfig.getInstance().isTapLoginOpen()) {
            altTypesContainer.setVisibility(View.GONE);
            loginDiv.setVisibility(View.GONE);
        } else {
            altTypesContainer.setVisibility(View.VISIBLE);
            loginDiv.setVisibility(View.VISIBLE);
            // With the password-login link hidden, only social icons remain in the strip, so they
            // are centred. Otherwise NO_GRAVITY gives placement back to the layout.
            if (!GlobalConfig.getInstance().isLoginNormalTypeOpen()) {
                altTypesContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                altTypesContainer.setGravity(Gravity.NO_GRAVITY);
            }
        }
        txtPhoneNum = ResourceUtils.getViewByParent(rootView, "R.id.ug_phone_num");

        final Button wxLoginBtn = ResourceUtils.getViewByParent(rootView, "R.id.ug_wx_login");
        final Button tapLoginBtn = ResourceUtils.getViewByParent(rootView, "R.id.ug_tap_login");
        TextView btnRegister = ResourceUtils.getViewByParent(rootView, "R.id.ug_user_register");
        btnRegister.setClickable(true);
        tapLoginBtn.setClickable(true);
        wxLoginBtn.setClickable(true);
        //如果微信登录和taptap登录都隐藏，要显示注册按钮
        if (!GlobalConfig.getInstance().isWxLoginOpen() && !GlobalConfig.getInstance().isTapLoginOpen()) {
            btnRegister.setVisibility(View.VISIBLE);
            tapLoginBtn.setVisibility(View.GONE);
            wxLoginBtn.setVisibility(View.GONE);
        } else {
            btnRegister.setVisibility(View.GONE);
            //未开放微信登录，不显示微信按钮
            wxLoginBtn.setVisibility(GlobalConfig.getInstance().isWxLoginOpen() ? View.VISIBLE : View.GONE);
            tapLoginBtn.setVisibility(GlobalConfig.getInstance().isTapLoginOpen() ? View.VISIBLE : View.GONE);
        }

        TextView btnAltLogin = ResourceUtils.getViewByParent(rootView, "R.id.ug_password_login");
        btnAltLogin.setClickable(true);
        //未开放其他方式登录，则不显示
        if (GlobalConfig.getInstance().isLoginNormalTypeOpen()) {
            btnAltLogin.setVisibility(View.VISIBLE);
        } else {
            btnAltLogin.setVisibility(View.GONE);
        }
        // Applies any earlier setHideBack value now that the view exists.
        btnLoginBack = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_back");
        btnLoginBack.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        btnLoginBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginBack();
                }
            }
        });

        checkProtocol = ResourceUtils.getViewByParent(rootView, "R.id.ug_protocol_check");
        TextView txtProtocol = ResourceUtils.getViewByParent(rootView, "R.id.ug_protocol_txt");
        // The clickable ranges (10–14, 17–21) and coloured ranges (9–15, 16–22) are fixed
        // character offsets into the ug_protocol_tip string. Any edit or translation that moves
        // the link words needs these numbers changed too, and an end offset past the string's
        // length makes setSpan throw.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ResourceUtils.getString(activity, "R.string.ug_protocol_tip"));
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolWebDialog.showDialog(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_user"),
                        GlobalConfig.getInstance().getUserProtocolURL());
            }
        }, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ProtocolWebDialog.showDialog(activity, ResourceUtils.getString(activity, "R.string.ug_protocol_private"),
                        GlobalConfig.getInstance().getPrivacyProtocolURL());
            }
        }, 17, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtProtocol.setText(ssb);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 16, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what makes the two ClickableSpans respond to taps; without it the
        // protocol links would be inert text.
        txtProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        txtProtocol.setText(ssb);

        wxLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked protocol box only shows a toast here; no login is started.
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cancel and failure both end in onSocialLoginFailed and the failure text is not
                // passed on, so the host cannot tell the two apart.
                WXLoginPlugin.getInstance().login(activity, new IWXLoginListener() {
                    @Override
                    public void onWXLoginSuccess(UUser user) {
                        if (flowCallback != null) {
                            flowCallback.onSocialLoginSuccess(user);
                        }
                    }

                    @Override
                    public void onWXLoginFailed(String failedMsg) {
                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onWXLoginCanceled() {
                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });

        // The QR button follows the WeChat flag alone, regardless of which branch above hid or
        // showed the other entries.
        final ImageButton wxQRLoginBtn = ResourceUtils.getViewByParent(rootView, "R.id.ug_wx_qr_login");
        wxQRLoginBtn.setClickable(true);
        wxQRLoginBtn.setVisibility(GlobalConfig.getInstance().isWxLoginOpen() ? View.VISIBLE : View.GONE);
        wxQRLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Loading is hidden again when the ticket is empty, when requireQRCode returns
                // false, when the ticket request fails, or when the QR image arrives.
                showLoading();
                // The ticket is requested for this device's ID. Both results are posted to the
                // main looper, so toasts and loading changes run on the UI thread whatever thread
                // calls the listener.
                UserApi.wxLoginTicket(DeviceUtils.getDeviceID(activity), new IApiListener<String>() {
                    @Override
                    public void onSuccess(final String ticket) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty ticket and a refused QR request show the same text with
                                // "(0)" or "(1)" appended, so the two cases can be told apart in
                                // reports.
                                if (ticket.isEmpty()) {
                                    Toast.makeText(activity,
                                            ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_fetch_error") + "(0)", Toast.LENGTH_SHORT).show();
                                    hideLoading();
                                } else {
                                    // Every QR event is delivered through the host callback, so no
                                    // QR code is requested when none is set.
                                    if (flowCallback != null) {
                                        // When this returns false, the attempt ends: a toast is
                                        // shown, loading is hidden and the plugin's OAuth
                                        // listeners are cleared so the one passed here is not
                                        // kept.
                                        if(!WXLoginPlugin.getInstance().requireQRCode(ticket, new OAuthListener() {
                                            @Override
                                            public void onAuthGotQrcode(String currentQrcodeUrl, byte[] imageData) {
                                                // Only the image bytes go to the host for display;
                                                // the QR URL is not used.
                                                UGLoadingUtils.hideLoading();
                                                flowCallback.onGetWxQRCode(imageData);
                                            }

                                            @Override
                                            public void onQrcodeScanned() {
                                                flowCallback.onWxQRCodeScanned();
                                            }

                                            @Override
                                            public void onAuthFinish(OAuthErrCode errCode, String authCode) {
                                                // Each OAuthErrCode becomes a localized message, and
                                                // success passes null instead, so the host can treat
                                                // a non-null message as failure. The auth code is
                                                // forwarded in every case, and any code not listed
                                                // gets the unknown-error text.
                                                switch (errCode) {
                                                    case WechatAuth_Err_OK:
                                                        flowCallback.onWxQRCodeAuthFinish(null, authCode);
                                                        break;
                                                    case WechatAuth_Err_NormalErr:
                                                        flowCallback.onWxQRCodeAuthFinish(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_normal_error"), authCode);
                                                        break;
                                                    case WechatAuth_Err_NetworkErr:
                                                        flowCallback.onWxQRCodeAuthFinish(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_network_error"), authCode);
                                                        break;
                                                    case WechatAuth_Err_JsonDecodeErr:
                                                        flowCallback.onWxQRCodeAuthFinish(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_json_error"), authCode);
                                                        break;
                                                    case WechatAuth_Err_Cancel:
                                                        flowCallback.onWxQRCodeAuthFinish(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_user_cancel"), authCode);
                                                        break;
                                                    case WechatAuth_Err_Timeout:
                                                        flowCallback.onWxQRCodeAuthFinish(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_timeout"), authCode);
                                                        break;
                                                    case WechatAuth_Err_Auth_Stopped:
                                                        flowCallback.onWxQRCodeAuthFinish(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_auth_stopped"), authCode);
                                                        break;
                                                    default:
                                                        flowCallback.onWxQRCodeAuthFinish(ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_unknown_error"), authCode);
                                                        break;
                                                }
                                            }
                                        })) {
                                            Toast.makeText(activity,
                                                    ResourceUtils.getString(activity, "R.string.ug_wx_qrcode_fetch_error") + "(1)", Toast.LENGTH_SHORT).show();
                                            hideLoading();
                                            WXLoginPlugin.getInstance().clearOAuthListeners();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The request's own failure message is shown as is; the code is
                                // not used.
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                hideLoading();
                            }
                        });
                    }
                });
            }
        });

        tapLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Handled like the WeChat app login: failure and cancel both report
                // onSocialLoginFailed with no message.
                TapLoginPlugin.getInstance().login(activity, new ITapLoginListener() {

                    @Override
                    public void onTapLoginSuccess(UUser user) {
                        if (flowCallback != null) {
                            flowCallback.onSocialLoginSuccess(user);
                        }
                    }

                    @Override
                    public void onTapLoginFailed(String message) {
                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }

                    @Override
                    public void onTapLoginCanceled() {
                        if (flowCallback != null) {
                            flowCallback.onSocialLoginFailed();
                        }
                    }
                });
            }
        });

        // Register and password-login are not gated by the protocol box; they only ask the host to
        // switch pages.
        btnRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginGotoRegister();
                }
            }
        });
        btnAltLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPhoneLoginGotoOtherLogin();
                }
            }
        });

        btnLogin = ResourceUtils.getViewByParent(rootView, "R.id.ug_login_ok");
        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number is rejected before the protocol box is looked at, so that check
                // takes precedence.
                if (UGActivityHelper.checkEmpty(activity, txtPhoneNum, "R.string.ug_phone_empty"))
                    return;
                if (!checkProtocol.isChecked()) {
                    Toast.makeText(activity,
                            ResourceUtils.getString(activity, "R.string.ug_protocol_toast"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A live "phone_sms_code" task means a code was sent within the countdown, so the
                // flow continues without sending another to the same number. PhoneNumInputFragment
                // reads the same key.
                if (GlobalTimer.getInstance().getTask("phone_sms_code") != null
                        && txtPhoneNum.getText().toString().equals(codeSentPhoneNum)) {
                    // Example: a code sent to number A starts the 60-second timer and stores A.
                    // Pressing login again with A inside that time continues here with no new SMS.
                    // Typing B, letting the countdown end, or having no stored number yet (null
                    // never equals the text) goes to doSendSMSCode instead.
                    if (flowCallback != null) {
                        flowCallback.onPhoneLoginContinue(txtPhoneNum.getText().toString());
                    }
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
        // Refills a number passed in through setPhoneNum before the view existed, once, so a
        // number typed since stays.
        if (!TextUtils.isEmpty(phoneNum)) {
            setPhoneNum(phoneNum);
            phoneNum = null;
        }
    }

    /**
     * Only the task's existence under "phone_sms_code" matters, because the listeners do nothing.
     * While it is alive, this page skips a new send to the same number and PhoneNumInputFragment
     * refuses one. The length is 60, the value the countdown's leftSecs starts from.
     */
    private void appendTimeDelay() {
        GlobalTimer.getInstance().delayRun("phone_sms_code", 60, new GlobalTimer.TTimerListener() {
            @Override
            public void onLeftTimeChanged(GlobalTimer.TDelayTask task) {

            }

            @Override
            public void onTimeOver() {
            }
        });
    }

    /**
     * Passes 0 as the first sendSMSCode argument, where PhoneNumInputFragment passes 1. Both
     * results come back through runOnUiThread, so the UI changes and the host call run on the main
     * thread.
     */
    private void doSendSMSCode(final String phoneNum) {
        showLoading();
        UserApi.sendSMSCode(0, phoneNum, new IApiListener() {
            @Override
            public void onSuccess(Object obj) {
                Log.d("XSDK", "sdk sms code send success");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timer is started and the number recorded before the host is told to
                        // continue, so returning to this page within the countdown finds both and
                        // skips a resend.
                        hideLoading();
                        appendTimeDelay();
                        codeSentPhoneNum = phoneNum;
                        ResourceUtils.showTip(activity, "R.string.ug_code_sent");
                        if (flowCallback != null) {
                            // The host receives the field's current text, not the phoneNum
                            // argument the code was sent to.
                            flowCallback.onPhoneLoginContinue(txtPhoneNum.getText().toString());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                // A failed send starts no timer and leaves codeSentPhoneNum unchanged, so the next
                // press with this number tries to send again.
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
     * Implemented by the host that switches pages. onPhoneLoginContinue runs on the main thread
     * with the entered number, either after a code is sent or when the live countdown lets the
     * send be skipped. A null errorMsg in onWxQRCodeAuthFinish means the QR authorisation
     * succeeded.
     */
    public interface IPhoneLoginFlowCallback {
        void onPhoneLoginContinue(String phoneNum);

        void onPhoneLoginGotoRegister();

        void onPhoneLoginGotoOtherLogin();

        void onPhoneLoginBack();

        void onSocialLoginSuccess(UUser user);

        void onSocialLoginFailed();

        void onWxQRCodeAuthFinish(String errorMsg, String authCode);

        void onWxQRCodeScanned();

        void onGetWxQRCode(byte[] imageData);
    }

}
