/*
 * Receives intents from the WeChat SDK and hands them to WXLoginPlugin's API, which calls back
 * onReq or onResp here. If login has not yet created that API, handleIntent returns false and the
 * activity finishes at once.
 */
package com.game.sdk.service.login.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.sdk.common.log.Log;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信对应的回调类,回调类需要放到主工程中微信对应的包名
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!WXLoginPlugin.getInstance().handleIntent(getIntent(), this)){
            Log.d("XSDK", "WXEntryActivity finish for error.");
            finish();
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WXLoginPlugin.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //可选实现

        Log.d("XSDK", "weixin app login send req...");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("XSDK", "weixin app login onResp:"+baseResp.errCode+";msg:"+baseResp.errStr);
        // Only auth responses go to the plugin, which lets it cast them to SendAuth.Resp. Plugin
        // exceptions are printed, so finish still runs for every response.
        if(baseResp != null && baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            try {
                WXLoginPlugin.getInstance().onResp(baseResp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
