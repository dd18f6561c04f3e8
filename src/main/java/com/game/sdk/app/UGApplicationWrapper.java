/*
 * Keeps the running Application in a static field and loads the SDK's local parameters once the
 * Application is created. Both UGApplication and a game's own Application call in here.
 */
package com.game.sdk.app;

import android.app.Application;
import android.content.Context;

import com.game.sdk.common.log.Log;

/**
 * 游戏的Application要调用的入口。游戏没有自己的Application时在manifest中使用UGApplication；
 * 有自己的Application时在attachBaseContext和onCreate中调用这里的同名方法。
 */
public class UGApplicationWrapper {
    private static Application currApplication;

    public static void attachBaseContext(Application application, Context base) {
        // Set here already, so getCurrApplication returns the Application from attachBaseContext
        // onward, not only after onCreate.
        currApplication = application;
    }

    public static void onCreate(Application application) {
        currApplication = application;
        Log.d("XSDK", "UGApplicationWrapper onCreate. load local params.");
        // 读取渠道号和 assets/ug_dev.properties
        GlobalConfig.getInstance().loadLocalParams(application);
    }

    /**
     * @return 当前Application，没有经过onCreate时为null
     */
    public static Application getCurrApplication() {
        return currApplication;
    }
}
