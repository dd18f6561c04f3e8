/*
 * Shows the most recently used saved account and logs it back in with its stored token.
 * onCreateView wires an account switcher, an other-login link and the login button, then loads
 * AccountStore's last account through updateAccount, which sets lastAccount and refreshes the
 * labels together. The switcher opens UserListDialog, where choosing an account swaps the
 * selection, and removing the selected one falls back to the store's new last account or, when
 * none is left, closes the dialog and moves to full login. doAutoLogin calls UserApi.autoLogin,
 * and on either result hands control to the IQuickLoginFlowCallback on the UI thread.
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

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.UserApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.GUtils;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UUser;
import com.game.sdk.store.AccountStore;
import com.game.sdk.store.AccountStore.UserAccountItem;
import com.game.sdk.ui.activities.dialog.UserListDialog;
import com.game.sdk.ui.base.BaseFragment;
import com.game.sdk.ui.utils.TimeUtils;
import com.game.sdk.utils.DeviceUtils;

/**
 * 快速登录
 */
public class QuickLoginFragment extends BaseFragment {
    private TextView txtCurrSelected;
    private TextView txtLoginedTime;
    private Button btnLogin;

    /**
     * The account the login button acts on, or null when the store has none. It should change
     * through updateAccount so the labels match; the removal handler assigns it directly only to
     * test for null first.
     */
    private AccountStore.UserAccountItem lastAccount;
    private IQuickLoginFlowCallback flowCallback;
    private ImageView imgQuickLogin;
    /**
     * Holds the dialog most recently opened by the switcher, so the removal handler can close it
     * once no saved account is left.
     */
    private UserListDialog userListDialog;

    public void setFlowCallback(IQuickLoginFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View loginView = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_quick_login_view"), container, false);

        txtCurrSelected = ResourceUtils.getViewByParent(loginView, "R.id.ug_selected_account");
        txtLoginedTime = ResourceUtils.getViewByParent(loginView, "R.id.ug_last_time");
        imgQuickLogin = ResourceUtils.getViewByParent(loginView, "R.id.ug_quick_login_img");
        LinearLayout quickChange = ResourceUtils.getViewByParent(loginView, "R.id.btn_curr_account");
        quickChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userListDialog = UserListDialog.show(activity, new UserListDialog.UserAccountChangedListener() {
                    @Override
                    public void onAccountChanged(UserAccountItem accountItem) {
                        updateAccount(accountItem);
                    }

                    @Override
                    public void onAccountRemoved(UserAccountItem accountItem) {
                        // Only removing the account currently shown changes this screen, matched
                        // by uid; removing any other account leaves it as it is.
                        if (accountItem.getUid().equals(lastAccount.getUid())) {
                            // Re-reads the store after the removal; with nothing left the dialog
                            // is closed and the flow moves to full login with false, otherwise the
                            // store's new last account is shown.
                            lastAccount = AccountStore.getInstance().getLastAccount();
                            if (lastAccount == null) {
                                if (userListDialog != null) {
                                    userListDialog.closeSelf();
                                }

                                if (flowCallback != null) {
                                    flowCallback.onQuickLoginGotoLogin(false);
                                }
                            } else {
                                updateAccount(AccountStore.getInstance().getLastAccount());
                            }
                        }
                    }
                });
            }
        });
        TextView otherWay = ResourceUtils.getViewByParent(loginView, "R.id.ug_other_login");
        otherWay.setClickable(true);
        otherWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flowCallback != null) {
                    // Passes true here, while the removal path passes false when no account is
                    // left.
                    flowCallback.onQuickLoginGotoLogin(true);
                }
            }
        });
        btnLogin = ResourceUtils.getViewByParent(loginView, "R.id.ug_login_ok");
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doAutoLogin();
            }
        });

        // Fills the labels at creation; a null account clears both labels, and a later tap on
        // login then reaches doAutoLogin's redirect branch.
        updateAccount(AccountStore.getInstance().getLastAccount());

        return loginView;
    }

    /**
     * Sets the field and refreshes the icon, name and last-login labels together. For example, an
     * item with login type 2 gets the phone icon and its name passed through GUtils.markPhone,
     * types 6 and 4 get their own icons with the plain name, and any other type gets the generic
     * user icon.
     */
    private void updateAccount(UserAccountItem lastAccount) {
        this.lastAccount = lastAccount;

        if (this.lastAccount != null) {
            // login type decides the icon; phone accounts show a masked number
            switch (this.lastAccount.getLoginType()) {
                case 2:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_common_iphone"));
                    txtCurrSelected.setText(GUtils.markPhone(this.lastAccount.getName()));
                    break;
                case 6:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_login_tap"));
                    txtCurrSelected.setText(this.lastAccount.getName());
                    break;
                case 4:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_login_wx"));
                    txtCurrSelected.setText(this.lastAccount.getName());
                    break;
                default:
                    imgQuickLogin.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_login_user"));
                    txtCurrSelected.setText(this.lastAccount.getName());
                    break;
            }
            // The localized format string takes one argument, the text TimeUtils.formatLastTime
            // builds from the item's stored last-login time.
            txtLoginedTime.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_last_login_time"), TimeUtils.formatLastTime(activity, this.lastAccount.getLastLoginTime())));
        } else {
            txtCurrSelected.setText("");
            txtLoginedTime.setText("");
        }
    }

    private void doAutoLogin() {
        // A missing account or a login type of 0 or below cannot be used for auto login; the user
        // goes to the full login form, given lastAccount, which may be null, to pre-fill.
        if (lastAccount == null || lastAccount.getLoginType() <= 0) {
            Log.e("XSDK", "the lastAccount is null. can not login");
            ResourceUtils.showTip(activity, "R.string.ug_auto_login_failed");
            if (flowCallback != null) {
                flowCallback.onQuickLoginGotoLoginWithFillAccount(lastAccount);
            }
            return;
        }
        showLoading();
        // The login type, uid and token all come from the stored item, while the device ID is read
        // at call time.
        UserApi.autoLogin(lastAccount.getLoginType(), lastAccount.getUid(),
                lastAccount.getToken(), DeviceUtils.getDeviceID(activity), new IApiListener<UUser>() {
                    @Override
                    public void onSuccess(final UUser data) {
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // Gives the returned user the stored display name before the
                                // callback receives it; lastAccount is read when the result
                                // arrives, not when the request was sent.
                                data.setQuickName(lastAccount.getName());
                                if (flowCallback != null) {
                                    flowCallback.onQuickLoginSuccess(data);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(final int errorCode, final String errorMsg) {
                        // Failure follows the same path as the precondition above: a tip, then the
                        // full login form pre-filled with lastAccount.
                        Log.d("XSDK", "auto login code send failed. code:" + errorCode + "; msg:" + errorMsg);
                        ResourceUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                ResourceUtils.showTip(activity, "R.string.ug_auto_login_failed");
                                if (flowCallback != null) {
                                    flowCallback.onQuickLoginGotoLoginWithFillAccount(lastAccount);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Implemented by the host: the first call opens full login with a flag, the second opens it
     * pre-filled with an account, and the third receives the logged-in user.
     */
    public interface IQuickLoginFlowCallback {
        void onQuickLoginGotoLogin(boolean showBackBtn);
        void onQuickLoginGotoLoginWithFillAccount(UserAccountItem lastAccount);
        void onQuickLoginSuccess(UUser data);
    }
}
