/*
 * Opens the real-name verification screen and relays its outcome to the caller's listener,
 * attaching the user that LoginManager currently holds.
 */
package com.game.sdk.service.idcard;

import android.app.Activity;
import android.content.Intent;

import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.IDCardActivity;

/**
 * 实名制管理器
 */
public class IDCardManager {

    private static IDCardManager instance;

    private IDCardManager() {
    }

    public static IDCardManager getInstance() {
        if (instance == null) {
            instance = new IDCardManager();
        }

        return instance;
    }

    private IIDCardListener listener;

    /**
     * 开启实名制认证流程
     *
     * @param activity 当前游戏界面的上下文内容
     * @param listener 实名制结果的侦听器
     */
    public void startIDCardActivity(Activity activity, IIDCardListener listener) {
        // Only one listener is held: a new start replaces it, and it stays after a result, so a
        // repeated callback reaches it again.
        this.listener = listener;
        activity.startActivity(new Intent(activity, IDCardActivity.class));
    }

    public void onIDCardVerifySuccess(){
        if(listener != null){
            listener.onIDCardVerifySuccess(LoginManager.getInstance().getCurrLoginUser());
        }
    }

    public void onIDCardVerifyCancel(){
        if (listener != null){
            listener.onIDCardVerifyCanceled(LoginManager.getInstance().getCurrLoginUser());
        }
    }
}
