/*
 * Hosts the single real-name verification page. It connects the fragment's callback when the
 * fragment attaches, including after recreation, and pushes it only on a fresh start. When the
 * fragment reports success or cancel, the activity closes itself and then informs the shared
 * IDCardManager.
 */
package com.game.sdk.ui.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.service.idcard.IDCardManager;
import com.game.sdk.ui.activities.fragments.RealNameFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;

public class IDCardActivity extends BaseFragmentActivity
        implements RealNameFragment.IRealNameFlowCallback {

    private RealNameFragment realNameFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realNameFragment = findOrCreateFragment(RealNameFragment.class);
        if (savedInstanceState == null) {
            push(realNameFragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Covers fragments restored after recreation as well as the newly pushed one.
        if (fragment instanceof RealNameFragment) {
            ((RealNameFragment) fragment).setFlowCallback(this);
        }

    }

    //实名信息校验成功
    @Override
    public void onRealNameCheckSuccess(boolean realNamePass) {
        // The activity closes first; then IDCardManager is told that verification succeeded.
        finish();
        IDCardManager.getInstance().onIDCardVerifySuccess();
    }

    @Override
    public void onRealNameCheckCancel() {
        // The activity closes first; then IDCardManager is told that the user cancelled.
        finish();
        IDCardManager.getInstance().onIDCardVerifyCancel();
    }

}
