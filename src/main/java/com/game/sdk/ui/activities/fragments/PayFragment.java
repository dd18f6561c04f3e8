/*
 * A tap on the pay button starts loadPayMethods, which fetches the current user's methods and
 * offers them in PayListDialog. The chosen method goes to createOrder, and openPayPage opens the
 * returned payData in the browser before reporting onPayBegin. Each network result is posted to
 * the UI thread through ResourceUtils.runOnUIThread, where loading is hidden. The order inherited
 * from CommonPayFragment must be set before a tap.
 */
package com.game.sdk.ui.activities.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.dialog.PayListDialog;

import java.util.List;

/**
 * 支付页面：显示订单，选择服务器下发的支付方式后下单，在浏览器中打开支付页面。
 */
public class PayFragment extends CommonPayFragment {
    /**
     * Pay type 3 pays outside the SDK's sight: no result page follows it.
     */
    private static final int PAY_TYPE_UNTRACKED = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_pay_view"), container, false);
        bindOrderView(view);
        Button btnPay = ResourceUtils.getViewByParent(view, "R.id.ug_pay_ok");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap fetches the methods again; nothing is cached.
                loadPayMethods();
            }
        });
        return view;
    }

    private void loadPayMethods() {
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        // With no logged-in user the flow fails at once, and no request is made.
        if (user == null) {
            if (flowCallback != null) {
                flowCallback.onPayFailed("user not login");
            }
            return;
        }
        showLoading();
        PayApi.getPayMethods(user.getUid(), new IApiListener<List<PayMethod>>() {
            @Override
            public void onSuccess(final List<PayMethod> methods) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // An empty list ends like a failed request: a tip, no dialog, and the flow
                        // stays on this page.
                        if (methods.isEmpty()) {
                            ResourceUtils.showTip(activity, "R.string.ug_pay_no_method");
                            return;
                        }
                        PayListDialog.show(activity, methods, new PayListDialog.PayMethodChangedListener() {
                            @Override
                            public void onPayMethodChanged(PayMethod method) {
                                // The order uses the user captured at the tap, not a fresh lookup.
                                createOrder(user, method);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "get pay methods failed. code:" + code + ";msg:" + msg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ResourceUtils.showTip(activity, "R.string.ug_pay_no_method");
                    }
                });
            }
        });
    }

    private void createOrder(UUser user, PayMethod method) {
        showLoading();
        // Sends the order set through setOrder together with the chosen method's value.
        PayApi.createOrder(user.getUid(), order, method.getMethod(), new IApiListener<UOrderResult>() {
            @Override
            public void onSuccess(final UOrderResult result) {
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        openPayPage(result);
                    }
                });
            }

            @Override
            public void onFailed(int code, final String msg) {
                Log.e("XSDK", "create order failed. code:" + code + ";msg:" + msg);
                ResourceUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The server's message is inserted into the ug_pay_order_failed string.
                        ResourceUtils.showTip(activity, String.format(ResourceUtils.getString(activity, "R.string.ug_pay_order_failed"), msg));
                    }
                });
            }
        });
    }

    // payData is the pay page's address; the browser shows it, and the result page (if any) waits
    private void openPayPage(UOrderResult result) {
        try {
            // payData is parsed as an address and handed to whatever app opens ACTION_VIEW.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getPayData())));
        } catch (Exception e) {
            Log.e("XSDK", "open pay page failed. payData:" + result.getPayData(), e);
            if (flowCallback != null) {
                flowCallback.onPayFailed("open pay page failed");
            }
            // When opening fails, onPayBegin is never called.
            return;
        }
        if (flowCallback != null) {
            // Worked example: pay type 3 gives shouldTrackResult false, while any other type, such
            // as 1, gives true.
            flowCallback.onPayBegin(result.getPayType(), result, result.getPayType() != PAY_TYPE_UNTRACKED);
        }
    }
}
