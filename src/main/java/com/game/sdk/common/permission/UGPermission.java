/*
 * Lazily created singleton whose only method takes a forwarded permission result and writes its
 * request code to the debug log. The permissions and grant results are not read and nothing is
 * stored.
 */
package com.game.sdk.common.permission;

import android.app.Activity;

import com.game.sdk.common.log.Log;

/**
 * Runtime permissions. The SDK requests none, so a result that the game forwards is only logged.
 */
public class UGPermission {

    private static UGPermission instance;

    private UGPermission() {
    }

    public static UGPermission getInstance() {
        if (instance == null) {
            instance = new UGPermission();
        }
        return instance;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d("XSDK", "permission result ignored. requestCode:" + requestCode);
    }
}
