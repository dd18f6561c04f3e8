/*
 * Collects a real name and ID number for the user held by LoginManager and submits them for
 * verification. The OK button checks that both fields are filled before calling doVerify, and the
 * close button reports a cancel to the IRealNameFlowCallback. On success the current user is
 * marked as no longer needing real-name checks and given an age computed from the ID number, then
 * the callback receives the server's isLimited flag. On failure only the server's message is shown
 * and the screen stays open.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.AgeUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.UGActivityHelper;
import com.game.sdk.ui.widgets.ExtendEditText;

/**
 * 实名认证
 */
public class RealNameFragment extends BaseFragment {
    private IRealNameFlowCallback flowCallback;
    private ExtendEditText txtName;
    private ExtendEditText txtIDCard;
    /**
     * Root view kept in a field; the click listeners' own view parameters shadow this name inside
     * them.
     */
    private View view;

    public void setFlowCallback(IRealNameFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_real_name_view"), container, false);
        txtName = ResourceUtils.getViewByParent(view, "R.id.ug_real_name");
        txtIDCard = ResourceUtils.getViewByParent(view, "R.id.ug_real_name_card");

        Button btn = ResourceUtils.getViewByParent(view, "R.id.ug_real_name_ok");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UGActivityHelper.checkEmpty(activity, txtName, "R.string.ug_real_name_empty")) return;
                if (UGActivityHelper.checkEmpty(activity, txtIDCard, "R.string.ug_id_card_empty")) return;
                // The ID number goes first and the name second, matching doVerify's parameter
                // order.
                doVerify(txtIDCard.getText().toString(), txtName.getText().toString());
            }
        });
        // Closing the page reports a cancel; each host decides what that means for the login.
        View btnClose = ResourceUtils.getViewByParent(view, "R.id.ug_real_name_close");
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onRealNameCheckCancel();
                }
            }
        });
        return view;
    }

    /**
     * Needs a logged-in user: the uid is read from LoginManager when the request is sent, and the
     * current user is read again when a successful result arrives.
     */
    private void doVerify(final String idCard, String realName) {
        showLoading();
        UserApi.verifyIDCard(LoginManager.getInstance().getCurrLoginUser().getUid(), idCard,
                realName, new IApiListener<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean isLimited) {
                        Log.d("XSDK", "sdk verify id card success");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ResourceUtils.showTip(activity, "R.string.ug_verify_id_card_suc");
                                // The user is fetched again on the UI thread rather than captured,
                                // so the update goes to whichever user LoginManager holds at that
                                // moment; the age comes from idCard, the value that was sent.
                                UUser currLoginUser = LoginManager.getInstance().getCurrLoginUser();
                                currLoginUser.setNeedRealName(false);
                                currLoginUser.setAge(AgeUtils.getAgeByIDNumber(idCard));
                                if (flowCallback != null) {
                                    // isLimited arrives as a Boolean and is unboxed into the
                                    // callback's boolean parameter.
                                    flowCallback.onRealNameCheckSuccess(isLimited);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int errorCode, final String errorMsg) {
                        Log.e("XSDK", "sdk verify id card failed. code:" + errorCode + ";msg:" + errorMsg);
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
     * Implemented by the host: one call receives the server's limit flag after a successful check,
     * the other is made when the user closes the page.
     */
    public interface IRealNameFlowCallback {
        void onRealNameCheckSuccess(boolean isLimited);
        void onRealNameCheckCancel();

    }
}
