/*
 * Inflates the chooser and routes all three buttons through one click listener, which tells them
 * apart by comparing the clicked view. Each button becomes exactly one callback method. With no
 * callback set, every tap is ignored.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.ui.base.BaseFragment;

/**
 * 找回密码：选择方式（手机号重置，或者联系客服）。
 */
public class FindPasswordSelectFragment extends BaseFragment {
    private IFindPasswordSelectFlowCallback flowCallback;

    public void setFlowCallback(IFindPasswordSelectFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_find_pwd_select_view"), container, false);
        View btnBack = ResourceUtils.getViewByParent(view, "R.id.ug_btn_back");
        btnBack.setClickable(true);
        View btnByPhone = ResourceUtils.getViewByParent(view, "R.id.ug_find_pwd_by_phone");
        View btnByOther = ResourceUtils.getViewByParent(view, "R.id.ug_find_pwd_by_other");

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap, so a callback set after the view is built still takes
                // effect.
                if (flowCallback == null) return;
                if (v == btnByPhone) {
                    flowCallback.onFindPasswordByPhone();
                } else if (v == btnByOther) {
                    flowCallback.onFindPasswordByOther();
                } else {
                    // Any view other than the two choices means cancel; the only such view wired
                    // here is the back button.
                    flowCallback.onFindPasswordCancel();
                }
            }
        };
        btnBack.setOnClickListener(listener);
        btnByPhone.setOnClickListener(listener);
        btnByOther.setOnClickListener(listener);
        return view;
    }

    public interface IFindPasswordSelectFlowCallback {
        void onFindPasswordByPhone();

        void onFindPasswordByOther();

        void onFindPasswordCancel();
    }
}
