/*
 * Hosts the pay fragments for one order read from the launch intent under the key "order", with
 * onAttachFragment linking each fragment's flow callback back here. onPayBegin records the pay
 * type and order result that onResume and checkOrder later read. checkOrder asks the server for
 * the order's status before reporting success or failure. Each ending shows a tip through the
 * application context, finishes the activity and notifies PayManager.
 */
package com.game.sdk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.app.GlobalConfig;
import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderQueryResult;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.plugin.analytics.UGAnalytics;
import com.game.sdk.service.idcard.AgeLimitManager;
import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.service.idcard.IIDCardListener;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.service.pay.PayManager;
import com.game.sdk.ui.activities.fragments.CommonPayFragment;
import com.game.sdk.ui.activities.fragments.PayFragment;
import com.game.sdk.ui.activities.fragments.PayResultFragment;
import com.game.sdk.ui.activities.fragments.PayWithCoinFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;

/**
 * Runs one payment: a real-name check when needed, an age check, then the pay page (the coin
 * page when coins are on), an optional result page for tracked payments, and help. It always
 * closes through onPaySuccess, onPayFailed or doPayCancel, except for the type 3 early exit in
 * onResume.
 */
public class PayActivity extends BaseFragmentActivity implements CommonPayFragment.IPayFlowCallback, UserHelpFragment.IUserHelpFlowCallback,
        PayResultFragment.IPayResultFlowCallback {
    /**
     * Handed to the pay page and the age check, and sent with the purchase analytics events.
     */
    private UOrder order;
    private CommonPayFragment payFragment;
    private UserHelpFragment helpFragment;
    private PayResultFragment resultFragment;

    /**
     * Set by onPayBegin; onResume reads these two flags to decide whether to close.
     */
    private volatile boolean isPayBegin = false;
    private volatile int currPayType = 0;
    /**
     * Kept from onPayBegin so checkOrder can query this order's ID; null means no order was
     * created.
     */
    private UOrderResult orderResult = null;
    /**
     * True only when the result page was pushed for the latest pay begin, which stops onResume
     * from closing the activity.
     */
    private boolean payResultShowed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        order = (UOrder) getIntent().getSerializableExtra("order");

        // With coins on, the coin page takes the pay page's place.
        payFragment = GlobalConfig.getInstance().isCoinSupport() ? findOrCreateFragment(PayWithCoinFragment.class) : findOrCreateFragment(PayFragment.class);
        helpFragment = findOrCreateFragment(UserHelpFragment.class);
        resultFragment = findOrCreateFragment(PayResultFragment.class);

        // The order is set on every creation, so a restored pay page gets it too.
        payFragment.setOrder(order);
        // The pay flow and its purchase-begin event start only on a fresh start; a recreated
        // activity keeps its restored stack.
        if (savedInstanceState == null) {
            checkRealNameBeforePay();

            UGAnalytics.getInstance().onPurchaseBegin(order);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only one of the two pay page types is ever created per activity, chosen by the coin
        // setting.
        if (fragment instanceof PayFragment) {
            ((PayFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PayWithCoinFragment) {
            ((PayWithCoinFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof UserHelpFragment) {
            ((UserHelpFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PayResultFragment) {
            ((PayResultFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onPayNeedHelp() {
        push(helpFragment);
    }

    @Override
    public void onPaySuccess() {
        // The application context is used because this activity is about to finish.
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_success");
        finish();
        PayManager.getInstance().onPaySuccess();

        UGAnalytics.getInstance().onPurchase(order);
    }

    @Override
    public void onPayFailed(String error) {
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_failed");
        finish();
        // Failures are always reported with code -1 and the given error text.
        PayManager.getInstance().onPayFailed(-1, error);
    }

    @Override
    public void onPayCancel() {
        doPayCancel();
    }

    @Override
    public void onPayBegin(int payType, UOrderResult orderResult, boolean shouldTrackResult) {
        isPayBegin = true;
        currPayType = payType;
        this.orderResult = orderResult;
        // Reset on every begin, so a retry without result tracking does not keep an earlier true
        // value.
        payResultShowed = false;
        if (shouldTrackResult) {
            payResultShowed = true;
            push(resultFragment);
        }
    }

    @Override
    public void onHelpBack() {
        fragmentManager.popBackStack();
    }

    /**
     * When the config asks for it and the user still needs the real-name check, it runs first; a
     * cancel there cancels the pay.
     */
    private void checkRealNameBeforePay() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        // The check is skipped and payment starts when the config does not require it, no user is
        // logged in, or the user needs no real-name check.
        if (!GlobalConfig.getInstance().isShowIDCardBeforePay() || user == null || !user.isNeedRealName()) {
            doPay();
            return;
        }
        IDCardManager.getInstance().startIDCardActivity(this, new IIDCardListener() {
            @Override
            public void onIDCardVerifySuccess(UUser user) {
                doPay();
            }

            @Override
            public void onIDCardVerifyCanceled(UUser user) {
                doPayCancel();
            }
        });
    }

    private void doPay() {
        // 进入充值流程前检查用户年龄是否受限
        AgeLimitManager.getInstance().checkAgeLimitBeforePay(order, new AgeLimitManager.IPayCheckListener() {
            @Override
            public void onCheckResult(boolean canPay) {
                if (canPay) {
                    push(payFragment);
                } else {
                    Log.e("XSDK", "pay canceled by id card limit system");
                    doPayCancel();
                }
            }
        });
    }

    private void doPayCancel() {
        ResourceUtils.showTip(UGApplicationWrapper.getCurrApplication(), "R.string.ug_pay_cancel");
        finish();
        PayManager.getInstance().onPayCancel();
    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.d("XSDK", "onResume called in PayActivity");
        // Coming back to the activity after a type 3 payment began, with no result page shown,
        // finishes without a tip or a PayManager callback.
        if (isPayBegin && currPayType == 3 && !payResultShowed) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("XSDK", "onPause called in PayActivity");
    }



    @Override
    public void onPayResultComplete() {
        Log.d("XSDK", "onPayResultComplete called in PayActivity");
        // The user's confirmation on the result page triggers a server check instead of trusting
        // the client.
        checkOrder();
    }

    @Override
    public void onPayResultRetry() {
        Log.d("XSDK", "onPayResultRetry called in PayActivity");
        // Pops the result page back to the pay page so another attempt can start.
        fragmentManager.popBackStack();
    }

    @Override
    public void onPayResultCancel() {
        Log.d("XSDK", "onPayResultCancel called in PayActivity");
        // Cancelling from the result page follows the normal cancel path.
        onPayCancel();
    }

    @Override
    public void onPayResultNeedHelp() {
        Log.d("XSDK", "onPayResultNeedHelp called in PayActivity");
        onPayNeedHelp();
    }

    public void checkOrder() {
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        // No logged-in user means the order cannot be queried, so the payment is reported failed.
        if (user == null) {
            Log.e("XSDK", "checkOrder failed. user is not exists. not login ? ");
            onPayFailed("user not login");
            return;
        }

        // Without a result from onPayBegin there is no order ID to query.
        if (orderResult == null) {
            Log.e("XSDK", "checkOrder failed. orderResult is null. create order failed?");
            onPayFailed("order create failed. order result is null");
            return;
        }

        Log.d("XSDK", "h5 pay begin check order for game charge...");
        PayApi.queryOrder(user.getUid(),
                orderResult.getOrderID(),
                new IApiListener<UOrderQueryResult>() {
                    @Override
                    public void onSuccess(final UOrderQueryResult data) {
                        PayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only status 3 counts as success; every other status, including
                                // one not finished yet, is reported as a failure.
                                if (data.getStatus() == 3) {
                                    onPaySuccess();
                                } else {
                                    onPayFailed("order check result: not success");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(int code, final String msg) {
                        PayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed query reports the API message as the pay error.
                                onPayFailed(msg);
                            }
                        });
                    }
                });
    }
}
