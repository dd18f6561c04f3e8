/*
 * Shows the support QQ number from GlobalConfig and returns through onHelpBack when back is
 * tapped. The number is read once per view creation, so a config change appears only on a rebuilt
 * view. Each flow that opens the page sets its own callback, which decides where back leads.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.app.GlobalConfig;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;

/**
 * 帮助页面：显示客服QQ。找回密码和支付流程都会打开它。
 */
public class UserHelpFragment extends BaseFragment {
    private IUserHelpFlowCallback flowCallback;

    public void setFlowCallback(IUserHelpFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_user_help_view"), container, false);
        TextView txtQQ = ResourceUtils.getViewByParent(view, "R.id.ug_help_kefu_qq");
        // The string resource is a format whose placeholder receives the configured number.
        txtQQ.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_help_kefu_qq"),
                GlobalConfig.getInstance().getKefuQQ()));

        View btnBack = ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
        btnBack.setClickable(true);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    // With no callback set, back does nothing.
                    flowCallback.onHelpBack();
                }
            }
        });
        return view;
    }

    public interface IUserHelpFlowCallback {
        void onHelpBack();
    }
}
