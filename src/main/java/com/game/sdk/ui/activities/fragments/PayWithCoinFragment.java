/*
 * Lets a logged-in user pay the current order with coins. onCreateView reuses the order view bound
 * by bindOrderView, shows the balance row and starts loadBalance. The server's answer fills
 * balance, and doCoinPay compares it with the order price before calling PayApi.payWithCoin. The
 * payment results are brought back to the UI thread before views or the flow callback are touched,
 * and the callback then reports success or the server's message.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;

/**
 * 钻石支付页面：显示用户的钻石余额(1钻石为1分)，余额足够时用钻石支付。
 */
public class PayWithCoinFragment extends CommonPayFragment {
    private TextView txtBalance;
    /**
     * -1 until the server has told the balance.
     */
    private long balance = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_pay_view"), container, false);
        bindOrderView(view);
        txtBalance = ResourceUtils.getViewByParent(view, "R.id.ug_pay_coin_balance");
        txtBalance.setVisibility(View.VISIBLE);
        Button btnPay = ResourceUtils.getViewByParent(view, "R.id.ug_pay_ok");
        btnPay.setText(ResourceUtils.getString(activity, "R.string.ug_pay_coin_ok"));
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCoinPay();
            }
        });
        // The query runs once per view creation; after a failed query, balance stays -1 until the
        // view is built again.
        loadBalance();
        return view;
    }

    /**
     * Without a logged-in user no query is sent, the balance text keeps its layout value and
     * balance stays -1.
     */
    private void loadBalance() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            return;
        }
        PayApi.getCoinBalance(user.getUid(), new IApiListener<Long>() {
            @Override
            public void onSuccess(final Long coins) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        balance = coins;
                        txtBalance.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_balance"), coins));
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.e("XSDK", "query coin balance failed. code:" + code + ";msg:" + msg);
                ResourceUtils.showTip(activity, "R.string.ug_pay_coin_query_failed");
            }
        });
    }

    private void doCoinPay() {
        UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            if (flowCallback != null) {
                flowCallback.onPayFailed("user not login");
            }
            return;
        }
        // A short (or unknown) balance is refused here with a tip; the page stays for cancel.
        if (balance < order.getPrice()) {
            // Example: a balance of 500 against a price of 600 shows the not-enough tip. A balance
            // of -1 shows the query-failed tip instead, since the amount was never known.
            ResourceUtils.showTip(activity, balance < 0 ? "R.string.ug_pay_coin_query_failed" : "R.string.ug_pay_coin_not_enough");
            return;
        }
        // hideLoading is called in both result runnables below, so the loading shown here closes
        // once the server answers either way.
        showLoading();
        PayApi.payWithCoin(user.getUid(), order, new IApiListener<UOrderResult>() {
            @Override
            public void onSuccess(UOrderResult result) {
                Log.d("XSDK", "coin pay success. orderID:" + result.getOrderID());
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (flowCallback != null) {
                            flowCallback.onPaySuccess();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "coin pay failed. code:" + code + ";msg:" + msg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (flowCallback != null) {
                            flowCallback.onPayFailed(msg);
                        }
                    }
                });
            }
        });
    }
}
