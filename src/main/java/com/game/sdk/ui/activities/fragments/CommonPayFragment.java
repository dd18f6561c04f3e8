/*
 * Holds the order and the callback for subclasses, which call bindOrderView from onCreateView to
 * fill the shared header and wire close and help to the callback. setOrder must run before the
 * view is built, because bindOrderView reads order without a null check. Prices are whole fen and
 * are turned into text by formatFen.
 */
package com.game.sdk.ui.activities.fragments;

import android.view.View;
import android.widget.TextView;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.UOrder;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.ui.base.BaseFragment;

import java.util.Locale;

/**
 * 支付页面的基类：持有订单和流程回调，显示商品名称和价格，处理取消和帮助。
 */
public abstract class CommonPayFragment extends BaseFragment {
    protected UOrder order;
    protected IPayFlowCallback flowCallback;

    public void setOrder(UOrder order) {
        this.order = order;
    }

    public void setFlowCallback(IPayFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    /**
     * Fills the product name and price of ug_pay_view and joins its cancel and help links.
     */
    protected void bindOrderView(View view) {
        TextView txtName = ResourceUtils.getViewByParent(view, "R.id.ug_pay_product_name");
        TextView txtPrice = ResourceUtils.getViewByParent(view, "R.id.ug_pay_price");
        txtName.setText(order.getProductName());
        // The fen price is formatted and placed into the ug_pay_price string; for example, 1999
        // becomes "19.99".
        txtPrice.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_price"), formatFen(order.getPrice())));

        ResourceUtils.getViewByParent(view, "R.id.ug_btn_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the close and help links do nothing.
                if (flowCallback != null) {
                    flowCallback.onPayCancel();
                }
            }
        });
        ResourceUtils.getViewByParent(view, "R.id.ug_pay_help").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayNeedHelp();
                }
            }
        });
    }

    /**
     * 分转元，例如 600 -> "6.00"
     */
    public static String formatFen(long fen) {
        // Division and remainder split the amount: 1999 / 100 = 19 and 1999 % 100 = 99 give
        // "19.99", and %02d turns 5 into "0.05". Locale.US keeps the dot and ASCII digits whatever
        // the device locale.
        return String.format(Locale.US, "%d.%02d", fen / 100, fen % 100);
    }

    public interface IPayFlowCallback {
        /**
         * shouldTrackResult false means the pay runs with no result page after it.
         */
        void onPayBegin(int payType, UOrderResult orderResult, boolean shouldTrackResult);

        void onPaySuccess();

        void onPayFailed(String error);

        void onPayCancel();

        void onPayNeedHelp();
    }
}
