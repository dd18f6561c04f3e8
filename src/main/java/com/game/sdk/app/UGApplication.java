/*
 * Forwards attachBaseContext and onCreate to UGApplicationWrapper, each after the super call, so
 * the SDK's setup runs in one place whichever Application the game uses.
 */
package com.game.sdk.app;

import android.app.Application;
import android.content.Context;

/**
 * 游戏没有自己的Application时，在AndroidManifest.xml中把application的name设为本类。
 */
public class UGApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        UGApplicationWrapper.attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UGApplicationWrapper.onCreate(this);
    }
}
