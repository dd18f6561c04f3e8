/*
 * A lazy singleton that starts the SDK's plugins from an Application; at present it only hands the
 * application to OAIDHelper.init.
 */
package com.game.sdk.plugin;

import android.app.Application;

import com.game.sdk.common.log.Log;
import com.game.sdk.support.oaid.OAIDHelper;

/**
 * Starts the SDK's optional plugins when the SDK initializes; a plugin whose module is not added
 * only logs.
 */
public class UGPlugins {

    private static UGPlugins instance;

    private UGPlugins() {
    }

    public static UGPlugins getInstance() {
        if (instance == null) {
            instance = new UGPlugins();
        }
        return instance;
    }

    public void initPlugins(Application application) {
        // Logged before the OAID call, so the step shows in the log even if init then throws.
        Log.d("XSDK", "init plugins: oaid");
        OAIDHelper.init(application);
    }
}
