/*
 * Hosts four password-recovery pages as fragments: method selection, phone-number input, password
 * reset and help. The activity implements each page's flow callback and turns those callbacks into
 * push or popBackStack calls on the base class. onAttachFragment connects each page to the
 * activity, including pages that are restored after the activity is recreated. Success or cancel
 * starts LoginActivity and closes this one.
 */
package com.game.sdk.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.game.sdk.ui.activities.fragments.FindPasswordSelectFragment;
import com.game.sdk.ui.activities.fragments.PhoneNumInputFragment;
import com.game.sdk.ui.activities.fragments.ResetPasswordFragment;
import com.game.sdk.ui.activities.fragments.UserHelpFragment;
import com.game.sdk.ui.base.BaseFragmentActivity;
import com.game.sdk.ui.utils.UGActivityHelper;

public class FindPasswordActivity extends BaseFragmentActivity implements
        FindPasswordSelectFragment.IFindPasswordSelectFlowCallback,
        PhoneNumInputFragment.IFindPasswordFlowCallback,
        ResetPasswordFragment.IResetPasswordFlowCallback,
        UserHelpFragment.IUserHelpFlowCallback {

    private FindPasswordSelectFragment selectFragment;
    private PhoneNumInputFragment phoneNumInputFragment;
    private ResetPasswordFragment resetPasswordFragment;
    private UserHelpFragment helpFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //选择方式页面
        selectFragment = findOrCreateFragment(FindPasswordSelectFragment.class);

        //手机号输入页面
        phoneNumInputFragment = findOrCreateFragment(PhoneNumInputFragment.class);

        //重置密码
        resetPasswordFragment = findOrCreateFragment(ResetPasswordFragment.class);

        //帮助页面
        helpFragment = findOrCreateFragment(UserHelpFragment.class);

        // After recreation the fragment manager restores the back stack, so the first page is
        // pushed only on a fresh start to avoid adding it twice.
        if (savedInstanceState == null) {
            push(selectFragment); //入口默认显示这个fragment
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Called for each fragment as it attaches, whether newly pushed or restored, so every page
        // gets its callback whichever way it was created.
        if (fragment instanceof FindPasswordSelectFragment) { //绑定选择方式页面的回调接口
            ((FindPasswordSelectFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof PhoneNumInputFragment) { //绑定手机号输入页面的回调接口
            ((PhoneNumInputFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof ResetPasswordFragment) {
            ((ResetPasswordFragment) fragment).setFlowCallback(this);
        } else if (fragment instanceof UserHelpFragment) {
            ((UserHelpFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    public void onHelpBack() {
        // Pops the top back-stack entry and shows the page beneath it.
        fragmentManager.popBackStack(); //回退到选择方式页面
    }

    @Override
    public void onPhoneNumBack() { //返回处理：关闭自身
        fragmentManager.popBackStack();
    }

    @Override
    public void onPhoneNumContinue(String phoneNum) {
        //设置手机号给下一个页面，重置密码页面
        resetPasswordFragment.setPhoneNum(phoneNum);
        push(resetPasswordFragment);
    }

    @Override
    public void onResetPasswordBack() { //返回处理
        fragmentManager.popBackStack();
    }

    @Override
    public void onResetPasswordSuccess() { //重置密码成功处理: 回退到登录页面
        // Login is started before finish so the recovery screens close and leave the login screen
        // on top.
        UGActivityHelper.startForActivity(this, new Intent(this, LoginActivity.class), 8000);
        finish();
    }

    //查询方式选择页面回调方法:使用手机方式重置
    @Override
    public void onFindPasswordByPhone() {
        push(phoneNumInputFragment);
    }

    @Override
    public void onFindPasswordByOther() {
        push(helpFragment);
    }

    @Override
    public void onFindPasswordCancel() {
        Intent intent = new Intent(this, LoginActivity.class);
        // Extras read by LoginActivity when it opens after a cancel.
        intent.putExtra("showQuickLogin", true);
        intent.putExtra("fillAccount", false);
        UGActivityHelper.startForActivity(this, intent, 8000);
        finish();
    }

}
