/*
 * Checks payment requests, tracks one order in progress, opens PayActivity after a notice check,
 * and sends results back. pay rejects missing or invalid input, ignores repeat requests within two
 * seconds of the last accepted one, and otherwise records the order, listener and time. When the
 * notice closes, it starts PayActivity with the order. Each of the three result methods passes the
 * saved order to the saved listener and then clears it, so the next pay is accepted at once.
 */
package com.game.sdk.service.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.service.notice.NoticeManager;
import com.game.sdk.ui.activities.PayActivity;

/**
 * 支付管理类 负责和支付相关的一切逻辑
 */
public class PayManager {

    private static PayManager instance;
    private IPayListener      listener;
    private UOrder currPayingOrder;
    private long lastOpTime;


    private PayManager(){

    }

    public static PayManager getInstance() {

        if(instance == null){
            instance = new PayManager();
        }
        return instance;
    }

    /**
     * 支付功能入口
     * @param context
     * @param order
     * @param listener
     */
    public void pay(final Activity context, final UOrder order, final IPayListener listener){
        // The failure callback gets the order as passed, which is null when the order was missing.
        if(context == null || order == null){
            ResourceUtils.showTip(context, ResourceUtils.getString(context,"R.string.ug_params_invalid"));
            if(listener != null) {
                listener.onPayFailed(order, "params error");
            }
            return;
        }

        // The price is cut to an int before the test, so a price whose intValue is 0, such as 0.5
        // in a decimal type, is rejected.
        if(order.getPrice().intValue()<=0 || TextUtils.isEmpty(order.getProductID()) || TextUtils.isEmpty(order.getProductName())
                || TextUtils.isEmpty(order.getServerID()) || TextUtils.isEmpty(order.getRoleID())){
            ResourceUtils.showTip(context, ResourceUtils.getString(context,"R.string.ug_params_invalid"));
            if(listener != null) {
                listener.onPayFailed(order, "params error");
            }
            return;
        }

        // Example: accepted at 10000 ms with no result yet, a call at 11500 ms is ignored with no
        // callback, while one at 12100 ms replaces the order and listener.
        if(currPayingOrder != null && System.currentTimeMillis() - lastOpTime < 2000){
            Log.w("XSDK", "now is paying. just ignore");
            return;
        }

        currPayingOrder = order;
        this.listener = listener;
        lastOpTime = System.currentTimeMillis();

        // PayActivity starts only once the notice callback fires.
        NoticeManager.getInstance().checkAndShowNotice(context, 3, new NoticeManager.INoticeCallback() {
            @Override
            public void onNoticeClosed() {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("order", order);
                context.startActivity(intent);
            }
        });

    }

    /**
     * 成功回调
     */
    public void onPaySuccess(){
        if(this.listener != null){
            listener.onPaySuccess(currPayingOrder);
        }
        currPayingOrder = null;
    }

    /**
     * 失败回调
     */
    public void onPayFailed(int errorCode, String errorMsg){
        if(this.listener != null){
            listener.onPayFailed(currPayingOrder,errorMsg);
        }
        currPayingOrder = null;
    }

    public void onPayCancel(){
        if(this.listener != null){
            listener.onPayCanceled(currPayingOrder);
        }
        currPayingOrder = null;
    }

}
