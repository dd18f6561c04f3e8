/*
 * Shows the four choices after an outside payment and forwards each tap to the
 * IPayResultFlowCallback that the hosting flow sets with setFlowCallback. One listener serves all
 * four buttons and picks the callback by comparing the clicked view with each button. Until a
 * callback is set, taps do nothing. Only the done button changes its own state, and the page keeps
 * no other state.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;

/**
 * 支付结果页面：用户在浏览器中支付后选择已完成(查询订单)、重新支付、取消或帮助。
 */
public class PayResultFragment extends BaseFragment {
    /**
     * Set by the host before the page is used; while it is null, every button is a no-op.
     */
    private IPayResultFlowCallback flowCallback;

    public void setFlowCallback(IPayResultFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_pay_result_view"), container, false);
        final View btnDone = ResourceUtils.getViewByParent(view, "R.id.ug_pay_result_done");
        final View btnRetry = ResourceUtils.getViewByParent(view, "R.id.ug_pay_result_retry");
        final View btnCancel = ResourceUtils.getViewByParent(view, "R.id.ug_pay_result_cancel");
        final View btnHelp = ResourceUtils.getViewByParent(view, "R.id.ug_pay_result_help");
        // Views are compared by identity, so only the four views bound above can match; any other
        // view falls through every branch.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback == null) {
                    return;
                }
                if (v == btnDone) {
                    // The order check ends the pay either way, so it runs once.
                    btnDone.setEnabled(false);
                    flowCallback.onPayResultComplete();
                } else if (v == btnRetry) {
                    flowCallback.onPayResultRetry();
                } else if (v == btnCancel) {
                    flowCallback.onPayResultCancel();
                } else if (v == btnHelp) {
                    flowCallback.onPayResultNeedHelp();
                }
            }
        };
        // btnDone stays disabled for the life of this view; a later onCreateView builds a fresh,
        // enabled button.
        btnDone.setOnClickListener(listener);
        btnRetry.setOnClickListener(listener);
        btnCancel.setOnClickListener(listener);
        btnHelp.setOnClickListener(listener);
        return view;
    }

    public interface IPayResultFlowCallback {
        void onPayResultComplete();

        void onPayResultRetry();

        void onPayResultCancel();

        void onPayResultNeedHelp();
    }
}
